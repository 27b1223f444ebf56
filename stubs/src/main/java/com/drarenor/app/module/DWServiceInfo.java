// Stand-in for the host framework's service registration entry (module, service interface, implementation); the
// project only makes these and hands them to DWServiceCommonsProvider, which does not read them.
package com.drarenor.app.module;

public class DWServiceInfo {

    public DWServiceInfo(String moduleName, Class<?> serviceInterface, Class<?> implementation) {
    }
}
