/*
 * Holds per-thread state for model-driven processing: a model code, draft and published models, a
 * target DAO, a free-form extra map and a per-table cache of published schemas. getContext lazily
 * creates one instance per thread and binds it in a ThreadLocal. The static lookups
 * getActualModelTable and getPublishedTableCache always read through the calling thread's
 * instance. unload drops that binding, so the next getContext on the thread starts from a fresh
 * object with default values.
 */
package com.drarenor.lcdp.modeldriven.context;

import com.drarenor.app.dao.DWDao;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;

public class ModelDrivenContext implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A value bound here stays with its thread until unload runs, so on reused threads later work
     * sees the earlier context.
     */
    private final static ThreadLocal<ModelDrivenContext> currentModelDrivenContextOfThread = new ThreadLocal<ModelDrivenContext>();

    private String code;
    private boolean newModelPublish = true;
    private ModelDTO draftModel;
    private ModelDTO publishedModel;
    private DWDao targetDao;
    /**
     * Keys are chosen by callers; getActualModelTable expects the key actualModelTablesFromDB to
     * hold a Map from table name to ModelTable.
     */
    private Map<String, Object> extraMap = new ConcurrentHashMap<>();
    private Map<String, ModelTableSchemaCache> publishedTableCache = new ConcurrentHashMap();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isNewModelPublish() {
        return newModelPublish;
    }

    public void setNewModelPublish(boolean newModelPublish) {
        this.newModelPublish = newModelPublish;
    }

    public ModelDTO getDraftModel() {
        return draftModel;
    }

    public void setDraftModel(ModelDTO draftModel) {
        this.draftModel = draftModel;
    }

    public ModelDTO getPublishedModel() {
        return publishedModel;
    }

    public void setPublishedModel(ModelDTO publishedModel) {
        this.publishedModel = publishedModel;
    }

    public Map<String, Object> getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(Map<String, Object> extraMap) {
        this.extraMap = extraMap;
    }

    public Map<String, ModelTableSchemaCache> getPublishedTableCache() {
        return publishedTableCache;
    }

    public void setPublishedTableCache(Map<String, ModelTableSchemaCache> publishedTableCache) {
        this.publishedTableCache = publishedTableCache;
    }

    public DWDao getTargetDao() {
        return targetDao;
    }

    public void setTargetDao(DWDao targetDao) {
        this.targetDao = targetDao;
    }

    public void clear() {

    }

    @Override
    public ModelDrivenContext clone() throws CloneNotSupportedException {

        // super.clone makes a shallow copy, so the clone shares the models, DAO and both map
        // instances with the original, and entries added through either one are seen by both.
        ModelDrivenContext modelDrivenContext = (ModelDrivenContext) super.clone();

        return modelDrivenContext;
    }

    public static ThreadLocal<ModelDrivenContext> getCurrentLogContextOfThread() {
        return currentModelDrivenContextOfThread;
    }

    /**
     * Never returns null: a missing context is created and bound to the calling thread before it
     * is returned.
     */
    public static ModelDrivenContext getContext() {
        ModelDrivenContext context = currentModelDrivenContextOfThread.get();
        if (context == null) {
            context = new ModelDrivenContext();
            currentModelDrivenContextOfThread.set(context);
        }
        return context;
    }

    public static ModelTable getActualModelTable(String tableName) {
        Map<String, ModelTable> dbModelTables = (Map<String, ModelTable>) ModelDrivenContext.getContext().extraMap.get("actualModelTablesFromDB");
        // MapUtils.getObject yields null both when the map is absent and when the table is not in
        // it.
        ModelTable actualModelTable = (ModelTable) MapUtils.getObject(dbModelTables, tableName);
        return actualModelTable;
    }

    public static ModelTableSchemaCache getPublishedTableCache(String tableName) {
        ModelTableSchemaCache modelTableSchemaCache = ModelDrivenContext.getContext().publishedTableCache.get(tableName);
        return modelTableSchemaCache;
    }

    public void unload() {
        // Removes whatever the calling thread holds, whichever instance this is called on.
        this.currentModelDrivenContextOfThread.remove();
    }
}
