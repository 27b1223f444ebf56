/*
 * Builds the parameterized statement that records a service mapping for the published model's
 * current-level table. The mapping is keyed by an EAI id derived from the app prod. The model is
 * read from the shared ModelDrivenContext, so a published model must be set there before the call.
 * The constant statement and its bound values are returned together in a SqlParam.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.utils.EaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BMDataModelSqlGenerator {

    private BMDataModelSqlGenerator() {
        throw new IllegalStateException("Utility class");
    }

    private static final Logger log = LoggerFactory.getLogger(BMDataModelSqlGenerator.class);
    private static final String CLASS_LOG_TAG = "[" + BMDataModelSqlGenerator.class.getSimpleName() + "]";

    /**
     * 取得「建立數據模型之 ServiceMapping」sql
     *  - 避免重複同名時有產生，需 INSERT ON DUPLICATE KEY
     */
    public static SqlParam generateInsertServiceMappingSql() {
        final ModelDTO model = ModelDrivenContext.getContext().getPublishedModel();
        final ModelSchemaDTO modelSchema = model.getSchema();
        final ModelTable modelTable = ModelSchemaUtil.getCurrentLevelModelTable(modelSchema, false);
        final String tableName = modelTable.getName();

        final String appProd = model.getAppInfo().getProd();    // 依 app prod 不同而有別
        final String targetProd = model.getAppInfo().getTargetProd();

        // The app prod is converted first, and the converted value, not the raw prod, is combined
        // with the table name into the EAI id.
        final String modelDrivenProdPrefix = EaiServiceNameUtil.convertEaiIdTypeForServiceMapping(appProd);
        final String eaiIdOfServiceMapping = EaiServiceNameUtil.getEaiPrefixName(modelDrivenProdPrefix, tableName);
        log.debug("{}[generateInsertServiceMappingSql] *** BMD *** get eaiIdOfServiceMapping {}", CLASS_LOG_TAG, eaiIdOfServiceMapping);

        // The same three values are bound twice in the same order, once for the insert and once
        // for the update on a duplicate key, so the statement's placeholders must follow that
        // order.
        return new SqlParam(BMConstants.BM_INSERT_SERVICE_MAPPING_ON_DUPLICATE_KEY,
                new Object[] {tableName, eaiIdOfServiceMapping, targetProd, tableName, eaiIdOfServiceMapping, targetProd});
    }
}
