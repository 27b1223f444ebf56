/*
 * Reads a list of table names through the injected DBExecuteHandler and, if it holds any, passes
 * that same list to upgradeModelDrivenDatabase. An empty result only logs a warning, and failures
 * are logged rather than thrown.
 */
package com.drarenor.lcdp.modeldriven.database;

import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.lcdp.modeldriven.utils.DBExecuteHandler;

import java.util.List;

import net.sf.jsqlparser.JSQLParserException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ModelDrivenDatabasePatch {

    @Autowired
    DBExecuteHandler dbExecuteService;

    private static final Logger log = LoggerFactory.getLogger(ModelDrivenDatabasePatch.class);
    private static String logTag = "[" + ModelDrivenDatabasePatch.class.getSimpleName() + "]";

    public void upgrade() {
        List<String> daoQueryResult = null;
        try {
            daoQueryResult = dbExecuteService.getDBTableNames();
            // CollectionUtils.isEmpty is true for both null and an empty list, so either result
            // skips the upgrade.
            if (CollectionUtils.isEmpty(daoQueryResult)) {
                log.warn("{}[upgrade] ignored to upgrade tables to db(no tables)", logTag);
            } else {
                dbExecuteService.upgradeModelDrivenDatabase(daoQueryResult);
            }
        } catch (DWEaiException | JSQLParserException e) {
            // Only these two checked exceptions are caught; the root cause message is logged and
            // upgrade returns normally.
            String errorMessage = ExceptionUtils.getRootCauseMessage(e);
            log.error("{} upgrade database failed, cause:{}", logTag, errorMessage);
        }
    }


}//end class
