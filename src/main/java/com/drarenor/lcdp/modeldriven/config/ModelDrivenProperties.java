/*
 * Holds model-driven settings: upgrade type, directory and version, the current base version and
 * its source, ESP and Nacos registration switches, tenant-extension options and a map of version
 * information. A single shared instance lives in a static field, published through setProperties
 * and read through getProperties. Callers must publish before reading, because the static getter
 * throws instead of returning null. Two tenant settings get defaults through @Value on their
 * setters, which Spring applies only to an instance it manages.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.lcdp.modeldriven.environment.version.VersionSourceEnum;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;

public class ModelDrivenProperties {
    /**
     * Name constant for registering an instance as a bean.
     */
    public static final String BEAN_NAME = "dw-modeldriven-properties";

    /**
     * Static holder behind getProperties; it stays null until setProperties is called, and
     * setProperties(null) resets it to that state.
     */
    private static ModelDrivenProperties properties;

    /**
     * 升级类型，默认 auto
     */
    private String upgradeType = "auto";
    /**
     * 升级文件目录或文件
     */
    private String upgradeDir;
    /**
     * 升级版本 与文件对应
     */
    private String upgradeVersion;
    /**
     * 当前服务使用那个base version
     */
    private String currentVersion;

    /**
     * 当前版本的来源
     */
    private VersionSourceEnum currentSource;

    /** 是否開啟ESP註冊*/
    private boolean espEnabledRegistration = true;

    /**是否開啟Nacos註冊*/
    private boolean nacosEnabledRegistration = true;

    /** 是否启用租户扩展支持，默认false */
    private boolean tenantExtendEnabled = false;

    private String tenantDaoName;

    private String tenantDataSourceClass;

    /**
     * 查询到所有的版本信息
     */
    private Map<String, String> currentMap = new HashMap<>();

    public String getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getUpgradeDir() {
        return upgradeDir;
    }

    public void setUpgradeDir(String upgradeDir) {
        this.upgradeDir = upgradeDir;
    }

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public Map<String, String> getCurrentMap() {
        return currentMap;
    }

    public void setCurrentMap(Map<String, String> currentMap) {
        this.currentMap = currentMap;
    }

    public VersionSourceEnum getCurrentSource() {
        return currentSource;
    }

    public void setCurrentSource(VersionSourceEnum currentSource) {
        this.currentSource = currentSource;
    }

    public boolean isEspEnabledRegistration() {
        return espEnabledRegistration;
    }

    public void setEspEnabledRegistration(boolean espEnabledRegistration) {
        this.espEnabledRegistration = espEnabledRegistration;
    }

    public boolean isNacosEnabledRegistration() {
        return nacosEnabledRegistration;
    }

    public void setNacosEnabledRegistration(boolean nacosEnabledRegistration) {
        this.nacosEnabledRegistration = nacosEnabledRegistration;
    }

    public boolean isTenantExtendEnabled() {
        return tenantExtendEnabled;
    }

    public void setTenantExtendEnabled(boolean tenantExtendEnabled) {
        this.tenantExtendEnabled = tenantExtendEnabled;
    }
    /**
     * Without the property, tenantDaoName becomes "modelDrivenTenantDao"; on an instance not
     * managed by Spring it stays null until set by hand.
     */
    @Value("${lcdp.modeldriven.tenantExtend.daoName:modelDrivenTenantDao}")
    public void setTenantDaoName(String tenantDaoName) {
        this.tenantDaoName = tenantDaoName;
    }

    public String getTenantDaoName() {
        return tenantDaoName;
    }

    public String getTenantDataSourceClass() {
        return tenantDataSourceClass;
    }

    /**
     * The value is kept as a class name string; no class is loaded or checked when it is set.
     */
    @Value("${lcdp.modeldriven.tenantExtend.class:com.drarenor.app.dao.datasource.DWTenantDataSource}")
    public void setTenantDataSourceClass(String tenantDataSourceClass) {
        this.tenantDataSourceClass = tenantDataSourceClass;
    }

    /**
     * Throws DWRuntimeException while no instance has been published, so a caller that runs too
     * early fails here instead of getting null.
     */
    public static ModelDrivenProperties getProperties() {
        if (properties == null) {
            throw new DWRuntimeException("ModelDrivenProperties properties is not ready, please contact lcdp-modeldriven for this issue");
        }

        return properties;
    }

    public static void setProperties(ModelDrivenProperties properties) {
        ModelDrivenProperties.properties = properties;
    }

    @Override
    public String toString() {
        return "ModelDrivenProperties{" +
                "upgradeType='" + upgradeType + '\'' +
                ", upgradeDir='" + upgradeDir + '\'' +
                ", upgradeVersion='" + upgradeVersion + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                ", currentSource=" + currentSource +
                ", espEnabledRegistration=" + espEnabledRegistration +
                ", nacosEnabledRegistration=" + nacosEnabledRegistration +
                ", tenantExtendEnabled=" + tenantExtendEnabled +
                ", tenantDaoName=" + tenantDaoName +
                ", currentMap=" + currentMap +
                '}';
    }
}
