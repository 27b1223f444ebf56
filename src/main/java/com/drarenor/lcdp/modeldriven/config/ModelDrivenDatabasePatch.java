/*
 * Upgrades the model-driven database by reading the current table names through the injected
 * handler and passing them back to it, skipping the upgrade when none come back.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.lcdp.modeldriven.utils.DBExecuteHandler;

import java.util.List;

import net.sf.jsqlparser.JSQLParserException;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ModelDrivenDatabasePatch {

    @Autowired
    DBExecuteHandler dbExecuteService;

    private static final Logger log = LoggerFactory.getLogger(ModelDrivenDatabasePatch.class);

    private static String logTag = "[" + ModelDrivenDatabasePatch.class.getSimpleName() + "]";

    public void upgrade() throws JSQLParserException {
        List<String> daoQueryResult = dbExecuteService.getDBTableNames();
        // CollectionUtils.isEmpty treats a null list and an empty list alike, so either case only
        // logs a warning and returns.
        if(CollectionUtils.isEmpty(daoQueryResult)){
            log.warn("{}[upgrade] ignored to upgrade tables to db(no tables)",logTag);
            return;
        }
        // Gets the same table-name list just read, so the upgrade works from the tables present at
        // this call.
        dbExecuteService.upgradeModelDrivenDatabase(daoQueryResult);
    }



}
