/*
 * Reads the four BMData CRUD services (create, update, delete, get) from application config, where
 * each lcdp.bmd.crud.* property holds "interfaceClass,implementationClass". getInterfaceServices
 * loads the interface classes into a map keyed by operation. getImplementServices takes that map,
 * instantiates each implementation class and pairs it with its interface as a DWServiceInfo in
 * module "commons". getImplements does both steps in one pass and returns a list in create,
 * update, delete, get order. The operation keys link the two map methods, so getImplementServices
 * expects the map that getInterfaceServices returns. Class lookup and instantiation failures are
 * wrapped in DWRuntimeException.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BMDataCrudUtils {
    private BMDataCrudUtils() {
        throw new IllegalStateException("Utility class");
    }
    /**
     * Each property is split on commas: index 0 is the interface class name and index 1 is the
     * implementation class name.
     */
    private static final String CONF_BMD_CRUD_CREATE = "lcdp.bmd.crud.create";
    private static final String CONF_BMD_CRUD_UPDATE = "lcdp.bmd.crud.update";
    private static final String CONF_BMD_CRUD_DELETE = "lcdp.bmd.crud.delete";
    private static final String CONF_BMD_CRUD_GET = "lcdp.bmd.crud.get";
    /**
     * These keys are shared between the interface map and the implementation map, so both methods
     * must use the same constants.
     */
    private static final String KEY_BMD_INTF_CREATE = "create";
    private static final String KEY_BMD_INTF_UPDATE = "update";
    private static final String KEY_BMD_INTF_DELETE = "delete";
    private static final String KEY_BMD_INTF_GET = "get";

    public static Map<String,Class<?>> getInterfaceServices() {
        String bmdCrudCreateService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_CREATE);
        String bmdCrudUpdateService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_UPDATE);
        String bmdCrudDeleteService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_DELETE);
        String bmdCrudGetService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_GET);
        // StringUtils.split returns null for a null property and merges adjacent commas, so an
        // unset property makes the [0] access below throw outside the try block, without any
        // DWRuntimeException wrapping.
        String[] createServiceItems = StringUtils.split(bmdCrudCreateService, ",");
        String[] updateServiceItems = StringUtils.split(bmdCrudUpdateService, ",");
        String[] deleteServiceItems = StringUtils.split(bmdCrudDeleteService, ",");
        String[] getServiceItems = StringUtils.split(bmdCrudGetService, ",");

        // Only the first entry of each property is read here, so a value naming just the interface
        // class is enough for this method.
        String intfCreateServiceName = createServiceItems[0];
        String intfUpdateServiceName = updateServiceItems[0];
        String intfDeleteServiceName = deleteServiceItems[0];
        String intfGetServiceName = getServiceItems[0];

        Map<String,Class<?>> bmdInterfaces = new HashMap<>();
        try {
            // BMD interfaces
            Class<? extends DWService> bmdCreateIntfClazz = (Class<? extends DWService>) Class.forName(intfCreateServiceName);
            Class<? extends DWService> bmdUpdateIntfClazz = (Class<? extends DWService>) Class.forName(intfUpdateServiceName);
            Class<? extends DWService> bmdDeleteIntfClazz = (Class<? extends DWService>) Class.forName(intfDeleteServiceName);
            Class<? extends DWService> bmdGetIntfClazz = (Class<? extends DWService>) Class.forName(intfGetServiceName);
            bmdInterfaces.put(KEY_BMD_INTF_CREATE, bmdCreateIntfClazz);
            bmdInterfaces.put(KEY_BMD_INTF_UPDATE, bmdUpdateIntfClazz);
            bmdInterfaces.put(KEY_BMD_INTF_DELETE, bmdDeleteIntfClazz);
            bmdInterfaces.put(KEY_BMD_INTF_GET, bmdGetIntfClazz);
            // A new map is built on every call, and it holds exactly the four operation keys.
            return bmdInterfaces;
        } catch (ClassNotFoundException e) {
            // Only a missing class is caught; the message names the method so the failing step can
            // be found in logs.
            throw new DWRuntimeException("BMDataCrudUtil getInterfaceServices error", e);
        }
    }

    public static Map<String,DWServiceInfo> getImplementServices(Map<String,Class<?>> bmdInterfs) {
        String bmdCrudCreateService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_CREATE);
        String bmdCrudUpdateService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_UPDATE);
        String bmdCrudDeleteService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_DELETE);
        String bmdCrudGetService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_GET);
        String[] createServiceItems = StringUtils.split(bmdCrudCreateService, ",");
        String[] updateServiceItems = StringUtils.split(bmdCrudUpdateService, ",");
        String[] deleteServiceItems = StringUtils.split(bmdCrudDeleteService, ",");
        String[] getServiceItems = StringUtils.split(bmdCrudGetService, ",");

        // Index 1 requires at least two comma-separated entries per property; with fewer, an
        // ArrayIndexOutOfBoundsException escapes without wrapping.
        String implCreateServiceName = createServiceItems[1];
        String implUpdateServiceName = updateServiceItems[1];
        String implDeleteServiceName = deleteServiceItems[1];
        String implGetServiceName = getServiceItems[1];

        Map<String,DWServiceInfo> bmdImplements = new HashMap<>();
        try {
            // BMData implements
            Class<?> bmdCreateImplClazz = Class.forName(implCreateServiceName).newInstance().getClass();
            // The interface comes from the caller's map under the same operation key; if that key
            // is missing, the DWServiceInfo is built with a null interface.
            DWServiceInfo commonBMDataCreateServiceInfo = new DWServiceInfo("commons", bmdInterfs.get(KEY_BMD_INTF_CREATE), (Class<? extends DWService>) bmdCreateImplClazz);
            // Results are stored under the same keys as the input map, so callers can look up
            // interface and implementation by one key.
            bmdImplements.put(KEY_BMD_INTF_CREATE, commonBMDataCreateServiceInfo);

            Class<?> bmdUpdateImplClazz = Class.forName(implUpdateServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataUpdateServiceInfo = new DWServiceInfo("commons", bmdInterfs.get(KEY_BMD_INTF_UPDATE), (Class<? extends DWService>) bmdUpdateImplClazz);
            bmdImplements.put(KEY_BMD_INTF_UPDATE, commonBMDataUpdateServiceInfo);

            Class<?> bmdDeleteImplClazz = Class.forName(implDeleteServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataDeleteServiceInfo = new DWServiceInfo("commons", bmdInterfs.get(KEY_BMD_INTF_DELETE), (Class<? extends DWService>) bmdDeleteImplClazz);
            bmdImplements.put(KEY_BMD_INTF_DELETE, commonBMDataDeleteServiceInfo);

            Class<?> bmdGetImplClazz = Class.forName(implGetServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataGetServiceInfo = new DWServiceInfo("commons", bmdInterfs.get(KEY_BMD_INTF_GET), (Class<? extends DWService>) bmdGetImplClazz);
            bmdImplements.put(KEY_BMD_INTF_GET, commonBMDataGetServiceInfo);
            // All four entries are built before returning, so one failure discards the whole map.
            return bmdImplements;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new DWRuntimeException("BMDataCrudUtil getImplementServices error", e);
        }
    }

    /**
     * Works on its own: it reads and splits the config again and needs no map from the other
     * methods.
     */
    public static List<DWServiceInfo> getImplements() {
        List<DWServiceInfo> impletList = new ArrayList<>();
        String bmdCrudCreateService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_CREATE);
        String bmdCrudUpdateService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_UPDATE);
        String bmdCrudDeleteService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_DELETE);
        String bmdCrudGetService = DWApplicationConfigUtils.getProperty(CONF_BMD_CRUD_GET);
        String[] createServiceItems = StringUtils.split(bmdCrudCreateService, ",");
        String[] updateServiceItems = StringUtils.split(bmdCrudUpdateService, ",");
        String[] deleteServiceItems = StringUtils.split(bmdCrudDeleteService, ",");
        String[] getServiceItems = StringUtils.split(bmdCrudGetService, ",");

        String intfCreateServiceName = createServiceItems[0];
        String intfUpdateServiceName = updateServiceItems[0];
        String intfDeleteServiceName = deleteServiceItems[0];
        String intfGetServiceName = getServiceItems[0];

        String implCreateServiceName = createServiceItems[1];
        String implUpdateServiceName = updateServiceItems[1];
        String implDeleteServiceName = deleteServiceItems[1];
        String implGetServiceName = getServiceItems[1];
        // All four interface classes are loaded before any implementation is instantiated, so a
        // missing interface class fails before any constructor runs.
        try {
            // BMD interfaces
            Class<?> bmdCreateIntfClazz = Class.forName(intfCreateServiceName);
            Class<?> bmdUpdateIntfClazz = Class.forName(intfUpdateServiceName);
            Class<?> bmdDeleteIntfClazz = Class.forName(intfDeleteServiceName);
            Class<?> bmdGetIntfClazz = Class.forName(intfGetServiceName);
            // BMData implements
            Class<?> bmdCreateImplClazz = Class.forName(implCreateServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataCreateServiceInfo = new DWServiceInfo("commons", (Class<? extends DWService>) bmdCreateIntfClazz, (Class<? extends DWService>) bmdCreateImplClazz);
            // The list order is fixed as create, update, delete, get, matching the order of the
            // statements.
            impletList.add(commonBMDataCreateServiceInfo);

            Class<?> bmdUpdateImplClazz = Class.forName(implUpdateServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataUpdateServiceInfo = new DWServiceInfo("commons", (Class<? extends DWService>) bmdUpdateIntfClazz, (Class<? extends DWService>) bmdUpdateImplClazz);
            impletList.add(commonBMDataUpdateServiceInfo);

            Class<?> bmdDeleteImplClazz = Class.forName(implDeleteServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataDeleteServiceInfo = new DWServiceInfo("commons", (Class<? extends DWService>) bmdDeleteIntfClazz, (Class<? extends DWService>) bmdDeleteImplClazz);
            impletList.add(commonBMDataDeleteServiceInfo);

            Class<?> bmdGetImplClazz = Class.forName(implGetServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataGetServiceInfo = new DWServiceInfo("commons", (Class<? extends DWService>) bmdGetIntfClazz, (Class<? extends DWService>) bmdGetImplClazz);
            impletList.add(commonBMDataGetServiceInfo);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new DWRuntimeException("BMDataCrudUtil getImplements error", e);
        }
        return impletList;
    }
}
