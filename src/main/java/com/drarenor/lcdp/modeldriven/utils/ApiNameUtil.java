/*
 * Returns the last dot-separated segment of a service name, e.g. "a.b.get" gives "get"; with no
 * dot, the whole name.
 */
package com.drarenor.lcdp.modeldriven.utils;

public class ApiNameUtil {
    private ApiNameUtil() {
		throw new IllegalStateException("Utility class");
    }
	public static String getServiceNameType(String serviceName){
        String[] serviceNameToken = serviceName.split("\\."); //分割出最後為服務名 get, post, put, delete
        return serviceNameToken[serviceNameToken.length - 1];
	}
}
