/*
 * Turns four configuration entries, one per CRUD operation, into service registration data. Each
 * of lcdp.bmd.crud.create, update, delete and get holds a comma-separated pair, where item 0 names
 * an interface class and item 1 names its implementation class. getInterfaceServices resolves only
 * the interfaces as a map keyed create, update, delete and get, and getInterfs returns them as a
 * list in that order. getImplementServices pairs a map from getInterfaceServices with the
 * implementations, while getImplements resolves both on its own. Every call rereads and reparses
 * the configuration, and no result is cached.
 */
package com.drarenor.lcdp.modeldriven.customize;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BMDataCrudUtils {

    /**
     * Returns the interface classes keyed by operation name. If a property comes back null, split
     * returns null and the [0] read throws NullPointerException. An empty or comma-only value
     * yields an empty array and an ArrayIndexOutOfBoundsException.
     */
    public static Map<String, Class<?>> getInterfaceServices() {
        String bmdCrudCreateService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.create");
        String bmdCrudUpdateService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.update");
        String bmdCrudDeleteService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.delete");
        String bmdCrudGetService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.get");
        // StringUtils.split collapses adjacent commas and drops empty items, so "a,,b" gives [a,
        // b] and b is still item 1. Whitespace is not trimmed, so a space after the comma becomes
        // part of the class name handed to Class.forName.
        String[] createServiceItems = StringUtils.split(bmdCrudCreateService, ",");
        String[] updateServiceItems = StringUtils.split(bmdCrudUpdateService, ",");
        String[] deleteServiceItems = StringUtils.split(bmdCrudDeleteService, ",");
        String[] getServiceItems = StringUtils.split(bmdCrudGetService, ",");
        String intfCreateServiceName = createServiceItems[0];
        String intfUpdateServiceName = updateServiceItems[0];
        String intfDeleteServiceName = deleteServiceItems[0];
        String intfGetServiceName = getServiceItems[0];
        Map<String, Class<?>> bmdInterfaces = new HashMap<>();
        try {
            // Class.forName loads and initializes each class in the order create, update, delete,
            // get, and stops at the first unknown name. The cast is unchecked because of erasure,
            // so a class that is not a DWService is not rejected here.
            Class<? extends DWService> bmdCreateIntfClazz = (Class<? extends DWService>) Class.forName(intfCreateServiceName);
            Class<? extends DWService> bmdUpdateIntfClazz = (Class<? extends DWService>) Class.forName(intfUpdateServiceName);
            Class<? extends DWService> bmdDeleteIntfClazz = (Class<? extends DWService>) Class.forName(intfDeleteServiceName);
            Class<? extends DWService> bmdGetIntfClazz = (Class<? extends DWService>) Class.forName(intfGetServiceName);

            bmdInterfaces.put("create", bmdCreateIntfClazz);
            bmdInterfaces.put("update", bmdUpdateIntfClazz);
            bmdInterfaces.put("delete", bmdDeleteIntfClazz);
            bmdInterfaces.put("get", bmdGetIntfClazz);

            return bmdInterfaces;
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as an unchecked exception that wraps the
            // ClassNotFoundException, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one DWServiceInfo per operation, each with the first argument "commons". It pairs the
     * interface taken from bmdInterfs with the implementation named by item 1 of the same
     * property. bmdInterfs is expected to carry the four keys put by getInterfaceServices, and a
     * missing key passes null as the interface.
     */
    public static Map<String, DWServiceInfo> getImplementServices(Map<String, Class<?>> bmdInterfs) {
        String bmdCrudCreateService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.create");
        String bmdCrudUpdateService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.update");
        String bmdCrudDeleteService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.delete");
        String bmdCrudGetService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.get");

        String[] createServiceItems = StringUtils.split(bmdCrudCreateService, ",");
        String[] updateServiceItems = StringUtils.split(bmdCrudUpdateService, ",");
        String[] deleteServiceItems = StringUtils.split(bmdCrudDeleteService, ",");
        String[] getServiceItems = StringUtils.split(bmdCrudGetService, ",");

        // Item 1 must exist, or a property holding only an interface name throws
        // ArrayIndexOutOfBoundsException here, before any class is loaded.
        String implCreateServiceName = createServiceItems[1];
        String implUpdateServiceName = updateServiceItems[1];
        String implDeleteServiceName = deleteServiceItems[1];
        String implGetServiceName = getServiceItems[1];
        Map<String, DWServiceInfo> bmdImplements = new HashMap<>();
        try {
            // newInstance runs the implementation's no-arg constructor once per call and keeps
            // only the instance's class, which is the same class object Class.forName returned. A
            // class without an accessible no-arg constructor, or an abstract class or interface,
            // fails with InstantiationException or IllegalAccessException.
            Class<?> bmdCreateImplClazz = Class.forName(implCreateServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataCreateServiceInfo = new DWServiceInfo("commons", bmdInterfs.get("create"), (Class) bmdCreateImplClazz);
            bmdImplements.put("create", commonBMDataCreateServiceInfo);

            Class<?> bmdUpdateImplClazz = Class.forName(implUpdateServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataUpdateServiceInfo = new DWServiceInfo("commons", bmdInterfs.get("update"), (Class) bmdUpdateImplClazz);
            bmdImplements.put("update", commonBMDataUpdateServiceInfo);

            Class<?> bmdDeleteImplClazz = Class.forName(implDeleteServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataDeleteServiceInfo = new DWServiceInfo("commons", bmdInterfs.get("delete"), (Class) bmdDeleteImplClazz);
            bmdImplements.put("delete", commonBMDataDeleteServiceInfo);

            Class<?> bmdGetImplClazz = Class.forName(implGetServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataGetServiceInfo = new DWServiceInfo("commons", bmdInterfs.get("get"), (Class) bmdGetImplClazz);
            bmdImplements.put("get", commonBMDataGetServiceInfo);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return bmdImplements;
    }

    /**
     * Performs the same lookup as getInterfaceServices but returns a list. Its fixed order of
     * create, update, delete, get is the only link from a position to an operation.
     */
    public static List<Class<?>> getInterfs() {
        String bmdCrudCreateService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.create");
        String bmdCrudUpdateService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.update");
        String bmdCrudDeleteService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.delete");
        String bmdCrudGetService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.get");
        String[] createServiceItems = StringUtils.split(bmdCrudCreateService, ",");
        String[] updateServiceItems = StringUtils.split(bmdCrudUpdateService, ",");
        String[] deleteServiceItems = StringUtils.split(bmdCrudDeleteService, ",");
        String[] getServiceItems = StringUtils.split(bmdCrudGetService, ",");
        String intfCreateServiceName = createServiceItems[0];
        String intfUpdateServiceName = updateServiceItems[0];
        String intfDeleteServiceName = deleteServiceItems[0];
        String intfGetServiceName = getServiceItems[0];
        List<Class<?>> interfList = new ArrayList<>();
        try {
            Class<?> bmdCreateIntfClazz = Class.forName(intfCreateServiceName);
            Class<?> bmdUpdateIntfClazz = Class.forName(intfUpdateServiceName);
            Class<?> bmdDeleteIntfClazz = Class.forName(intfDeleteServiceName);
            Class<?> bmdGetIntfClazz = Class.forName(intfGetServiceName);

            interfList.add(bmdCreateIntfClazz);
            interfList.add(bmdUpdateIntfClazz);
            interfList.add(bmdDeleteIntfClazz);
            interfList.add(bmdGetIntfClazz);
            return interfList;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves interfaces and implementations in one pass from the configuration alone and returns
     * DWServiceInfo objects in the order create, update, delete, get. Unlike getImplementServices,
     * it needs no map from the caller.
     */
    public static List<DWServiceInfo> getImplements() {
        List<DWServiceInfo> impletList = new ArrayList<>();
        String bmdCrudCreateService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.create");
        String bmdCrudUpdateService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.update");
        String bmdCrudDeleteService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.delete");
        String bmdCrudGetService = DWApplicationConfigUtils.getProperty("lcdp.bmd.crud.get");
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
        // All four interfaces are loaded before any implementation is instantiated, so a bad
        // interface name fails before any constructor runs.
        try {
            Class<?> bmdCreateIntfClazz = Class.forName(intfCreateServiceName);
            Class<?> bmdUpdateIntfClazz = Class.forName(intfUpdateServiceName);
            Class<?> bmdDeleteIntfClazz = Class.forName(intfDeleteServiceName);
            Class<?> bmdGetIntfClazz = Class.forName(intfGetServiceName);

            Class<?> bmdCreateImplClazz = Class.forName(implCreateServiceName).newInstance().getClass();
            // The casts to raw Class are unchecked, so nothing here verifies that the
            // implementation class implements the interface it is paired with.
            DWServiceInfo commonBMDataCreateServiceInfo = new DWServiceInfo("commons", (Class) bmdCreateIntfClazz, (Class) bmdCreateImplClazz);
            impletList.add(commonBMDataCreateServiceInfo);

            Class<?> bmdUpdateImplClazz = Class.forName(implUpdateServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataUpdateServiceInfo = new DWServiceInfo("commons", (Class) bmdUpdateIntfClazz, (Class) bmdUpdateImplClazz);
            impletList.add(commonBMDataUpdateServiceInfo);

            Class<?> bmdDeleteImplClazz = Class.forName(implDeleteServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataDeleteServiceInfo = new DWServiceInfo("commons", (Class) bmdDeleteIntfClazz, (Class) bmdDeleteImplClazz);
            impletList.add(commonBMDataDeleteServiceInfo);

            Class<?> bmdGetImplClazz = Class.forName(implGetServiceName).newInstance().getClass();
            DWServiceInfo commonBMDataGetServiceInfo = new DWServiceInfo("commons", (Class) bmdGetIntfClazz, (Class) bmdGetImplClazz);
            impletList.add(commonBMDataGetServiceInfo);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return impletList;
    }

}
