/*
 * Builds EAI service ids by joining a product prefix, a table name converted by ModelStringUtil,
 * and fixed suffixes with dots, and works back from a service id to a table name. Every method is
 * static, and the private constructor throws, so the class is never instantiated. The list-get
 * builders leave out a blank prefix instead of producing a leading dot.
 */
package com.drarenor.lcdp.modeldriven.utils;

import org.apache.commons.lang3.StringUtils;

public class EaiServiceNameUtil {

	private EaiServiceNameUtil() {
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * 轉換eaiUseNo成為EAI服務用名稱
	 * 
	 * @param data 表單Id
	 * @return 轉換後eaiUseNo
	 */
	public static String covertToServiceName(String data) {
		return ModelStringUtil.replaceUnderScoreToDot(data);
	}
	
	public static String getEaiPrefixName (String prodPrefix, String masterTableName) {
        // Gives "<prodPrefix>.<converted table name>".
        return String.join(".", prodPrefix, EaiServiceNameUtil.covertToServiceName(masterTableName));
    }
	
	public static String getChildListGetEaiServiceId(String eaiServicePrefix, String tableName) {
        String eaiServiceName = EaiServiceNameUtil.covertToServiceName(tableName);
        String eaiServiceIdForServiceMapping = "";
        // A null, empty or whitespace prefix is left out, giving "<converted name>.list.get"
        // instead of ".<name>.list.get".
        if (StringUtils.isNotBlank(eaiServicePrefix)){
            eaiServiceIdForServiceMapping = String.join(".", eaiServicePrefix, eaiServiceName, "list.get");
        } else {
            eaiServiceIdForServiceMapping = String.join(".", eaiServiceName, "list.get");
        }
        return eaiServiceIdForServiceMapping;
    }
	
	public static String getBMChildListGetEaiServiceId(String eaiServicePrefix, String tableName) {
        String eaiServiceName = EaiServiceNameUtil.covertToServiceName(tableName);
        String eaiServiceIdForServiceMapping = "";
        if (StringUtils.isNotBlank(eaiServicePrefix)){
            // Same as the non-BM builder, but with "std" placed before list.get, for example
            // "<prefix>.<name>.std.list.get".
            eaiServiceIdForServiceMapping = String.join(".", eaiServicePrefix, eaiServiceName, "std", "list.get");
        } else {
            eaiServiceIdForServiceMapping = String.join(".", eaiServiceName, "std", "list.get");
        }
        return eaiServiceIdForServiceMapping;
    }
	
	public static String getEaiProd(String eaiTableName, String userExposePrefixEaiId) {
		String eaiMasterId = ModelStringUtil.replaceUnderScoreToDot(eaiTableName);
		// When the exposed id is exactly the converted table name, there is no product part, so an
		// empty string is returned.
		if(userExposePrefixEaiId.equals(eaiMasterId)) {
			return "";
		}
		// Strips the trailing "." plus the converted name, so "p.q.<name>" becomes "p.q";
		// removeEnd returns the id unchanged when that suffix is absent.
		return StringUtils.removeEnd(userExposePrefixEaiId, "." + eaiMasterId);
	}
	
	public static String convertEaiIdTypeForServiceMapping(String prod) {
		return ModelStringUtil.replaceUnderScoreAndDashToDot(prod.toLowerCase());
	}
	
	public static String getTableNameByListGet(String serviceName, String modelDrivenProdPrefix) {
		String targetTableName = "";
		// Only ids ending in ".get" yield a table name; any other id returns an empty string.
		if (StringUtils.endsWith(serviceName, ".get")) {
			if (StringUtils.endsWith(serviceName, ".list.get")) {
				// replaceFirst treats modelDrivenProdPrefix as a regular expression. After the
				// suffix is removed, the remaining dots become underscores, so "order.item"
				// becomes "order_item".
				targetTableName = ModelDataUtil.replaceLast(serviceName.replaceFirst(modelDrivenProdPrefix, ""), ".list.get", "").replace(".", "_");
			}else {
				targetTableName = ModelDataUtil.replaceLast(serviceName.replaceFirst(modelDrivenProdPrefix, ""), ".get", "").replace(".", "_");
			}
		}
		return targetTableName;
	}
	
	public static String getTableName(String serviceName, String modelDrivenProdPrefix, String serviceType) {
		String targetTableName = "";
		// Only a serviceType of exactly ".get" is resolved; any other type gives an empty string.
		if(serviceType.equals(".get")) {
			targetTableName = getTableNameByListGet(serviceName, modelDrivenProdPrefix);
		}
		return targetTableName;
	}

}
