/*
 * Chooses, per request context, which DWDao the model-driven module uses: the default dw-dao bean
 * or a tenant DAO bean named in the module properties. The Spring constructor writes all settings
 * and DAOs into static fields. Every instance therefore shares one state with the static getters
 * and setters, and getTargetDao works only after that constructor has run. getTargetDao caches its
 * choice in the current ModelDrivenContext, so later calls in the same context reuse it.
 */
package com.drarenor.lcdp.modeldriven.extend;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWDaoImpl;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenProperties;
import com.drarenor.lcdp.modeldriven.config.db.ModelDrivenDaoProperties;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 加载模型驱动模块专用的数据库DAO提供器。
 */
@Component
public class ModelDrivenDaoProvider {

    /**
     * 日志。
     */
    private static final Logger log = LoggerFactory.getLogger(ModelDrivenDaoProvider.class);

    /**
     * 类别识别用的Log Tag。
     */
    private static final String CLASS_LOG_TAG = "[" + ModelDrivenDaoProvider.class.getSimpleName() + "]";

    /**
     * 模块设定。
     */
    private static ModelDrivenProperties modelDrivenProperties;

    /**
     * DAO设定。
     */
    private static ModelDrivenDaoProperties modelDrivenDaoProperties;

    /**
     * 预设的DAO。
     */
    private static DWDao dwDao;

    /**
     * 租户的DAO。
     */
    private static DWDao tenantDao;


    /**
     * Both property beans are optional and are stored as null when absent. The tenant DAO lookup
     * is skipped only when the module properties are missing or tenant extension is turned off.
     */
    @Autowired
    public ModelDrivenDaoProvider(@Qualifier("dw-dao") DWDaoImpl dwDao,
                                  @Qualifier("modeldrivenDaoProperties") Optional<ModelDrivenDaoProperties> optionalModelDrivenDaoProperties,
                                  @Qualifier("dw-modeldriven-properties") Optional<ModelDrivenProperties> optionalModelDrivenProperties) {
        // 将预设 dwDao实体 传入 modelDrivenDao实体。
        ModelDrivenDaoProvider.dwDao = dwDao;

        // 将模块设定与DAO设定存入 modelDrivenDao实体。
        ModelDrivenDaoProvider.modelDrivenDaoProperties = optionalModelDrivenDaoProperties.orElse(null);
        ModelDrivenDaoProvider.modelDrivenProperties = optionalModelDrivenProperties.orElse(null);

        // 若没有模块设定或设定值中 没有启用扩展租户 就不需要多租户扩展。
        if (modelDrivenProperties == null || !modelDrivenProperties.isTenantExtendEnabled()) {
            // Returning here leaves tenantDao unchanged. Unless it is set through setTenantDao it
            // stays null, and getTargetDao then picks dwDao.
            return;
        }

        // 设定值中 有启用扩展租户 且 设定值中有指定租户DAO 再判断是否有该bean。
        String tenantDaoName = modelDrivenProperties.getTenantDaoName();
        // isNotEmpty rejects both a null and an empty name. containsBean is checked first so that
        // getBean is never asked for a bean that does not exist.
        if (StringUtils.isNotEmpty(tenantDaoName) && SpringContextUtils.getContext().containsBean(tenantDaoName)) {
            // 若有找到租户daoBean就存入 modelDrivenDao实体。
            ModelDrivenDaoProvider.tenantDao = (DWDao) SpringContextUtils.getBean(tenantDaoName);
            log.debug("{} tenantDao({}) found", CLASS_LOG_TAG, tenantDaoName);
        } else {
            // Reached when the name is empty or no such bean exists. Startup continues, the tenant
            // DAO stays as it was, and requests use dwDao.
            log.warn("{} init: tenantDao({}) not found", CLASS_LOG_TAG, tenantDaoName);
        }
    }

    /**
     * 取得目标数据库DAO。
     *
     * @return 预设数据库DAO或租户数据库DAO。
     */
    public DWDao getTargetDao() {
        // Each call starts from the current ModelDrivenContext. A DAO already stored there wins
        // over any new decision, even if the tenant profile has changed since.
        final ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();

        // 如果ModelDrivenContext已经有存DAO
        final DWDao contextTargetDao = modelDrivenContext.getTargetDao();
        if (contextTargetDao != null) {
            log.debug("{}[getModelDrivenDao] found existing ModelDrivenContext targetDao ({})", CLASS_LOG_TAG, contextTargetDao.getClass());
            return contextTargetDao;
        }

        // 根据当前租户环境资料判断，取得适当的DAO来做使用
        final Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        // 当以下条件成立：
        // 1.存在租户DAO 2.允许启用租户扩展 3.存在租户环境资讯。
        // 则使用租户DAO。
        final boolean isTenantMode = (tenantDao != null
                && modelDrivenProperties.isTenantExtendEnabled()
                && MapUtils.isNotEmpty(profile));

        // Example: with extension enabled, the tenant bean found and a non-empty profile, the
        // result is tenantDao. The same setup with an empty or null profile gives dwDao, and that
        // choice is then cached for the rest of the context.
        DWDao matchedDao = (isTenantMode) ? tenantDao : dwDao;

        if (matchedDao == null) {
            log.warn("{}[getModelDrivenDao] No valid DAO found! (tenantMode: {})", CLASS_LOG_TAG, isTenantMode);
            matchedDao = dwDao;
        }

        // This logs on every non-tenant decision, whichever of the three conditions failed.
        if (!isTenantMode) {
            log.debug("{}[getModelDrivenDao] fallback to dwDao (tenantDao null, extend disabled, or profile empty)", CLASS_LOG_TAG);
        }

        // 存入 ModelDrivenContext。
        modelDrivenContext.setTargetDao(matchedDao);

        // The returned DAO is the one just stored, so the next call in this context returns from
        // the cached branch above.
        return matchedDao;
    }

    /**
     * Getter.
     *
     * @return 租户的DAO。
     */
    public static DWDao getTenantDao() {
        return tenantDao;
    }

    /**
     * Setter.
     *
     * @param tenantDao 租户DAO。
     */
    public static void setTenantDao(DWDao tenantDao) {
        ModelDrivenDaoProvider.tenantDao = tenantDao;
    }

    /**
     * Getter.
     *
     * @return DAO设定。
     */
    public static ModelDrivenDaoProperties getModelDrivenDaoProperties() {
        return modelDrivenDaoProperties;
    }

    /**
     * Setter.
     *
     * @param modelDrivenDaoProperties DAO设定。
     */
    public static void setModelDrivenDaoProperties(ModelDrivenDaoProperties modelDrivenDaoProperties) {
        ModelDrivenDaoProvider.modelDrivenDaoProperties = modelDrivenDaoProperties;
    }

}
