/*
 * Turns database errors raised during model-driven work into messages a user can read.
 * filterSQLException is the entry point: for a dataView query that has "querySQL" in the context,
 * it wraps the root cause in a DWEaiException that carries the query text; otherwise it hands off
 * to dealSQLException. dealSQLException walks the cause chain, copies the innermost SQLException's
 * message onto each wrapper, and stores parsed SQL info under "exceptionDXLSqlInfo".
 * errorMessageV2 builds the localized text from the ModelDrivenContext extra map
 * ("exceptionAlterDDL", "exceptionDXLSqlInfo", "draftModelTables"). For duplicate-key errors it
 * resolves the key's columns through getConstrainMemberColumn, getKeyName, getIndexColumnI18n and
 * getColumnI18n.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.pojo.ExceptionSQLInfo;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class ModelDrivenExceptionUtils {

    private final static Logger log = LoggerFactory.getLogger(ModelDrivenExceptionUtils.class);

    /**
     * Bracketed simple class name, for example "[ModelDrivenExceptionUtils]", used as a prefix on
     * log lines.
     */
    private static final String CLASS_LOG_TAG = "[" + ModelDrivenExceptionUtils.class.getSimpleName() + "]";

    /**
     * Resource key of the template appended when an ALTER DDL was running; it is formatted with
     * the table name and then the list of altered columns.
     */
    private static final String MESSAGE_KEY = "lcdp.modeldriven.publish.fail.SqlExceptionShowAlterColumn";

    /**
     * Instance field, evaluated once when the component is constructed, so it holds the locale of
     * that moment; getIndexColumnI18n uses it only when the request header has no "locale".
     */
    String localContextLocal = LocaleContextHolder.getLocale().toString();

    /**
     * 过滤SQLException异常
     */
    public Throwable filterSQLException(Throwable e) {
        try {
            Map<String, Object> modelDrivenContextExtraMap = ModelDrivenContext.getContext().getExtraMap();
            // A missing "crudType" defaults to the empty string, which sends the call to the
            // dealSQLException branch.
            String crudType = (String) modelDrivenContextExtraMap.getOrDefault("crudType", "");
            if ( StringUtils.equals(crudType, "dataView") && modelDrivenContextExtraMap.containsKey("querySQL")) {
                Throwable rootCause = ExceptionUtils.getRootCause(e);
                DWEaiException dweaiException = new DWEaiException();
                if (rootCause instanceof SQLException) {
                    // errorMessageV2 falls back to the root exception when there is no next exception. Any exception
                    // thrown in this block is caught below, logged, and the original throwable is
                    // returned unchanged.
                    String message = errorMessageV2(rootCause);

                    // Limits the message to 200 characters including the ellipsis, so a
                    // 250-character message becomes its first 197 characters followed by "...".
                    dweaiException.setMessage(StringUtils.abbreviate(message,200));
                    // The SQL state comes from the root exception itself, not from the next
                    // exception that errorMessageV2 inspects.
                    dweaiException.setSqlCode(((SQLException) rootCause).getSQLState());
                } else {
                    dweaiException.setMessage(rootCause.getMessage());
                }
                Map<String,Object> parameters = new HashMap<>();
                String returnSql = (String) modelDrivenContextExtraMap.get("querySQL");
                parameters.put("returnSql",returnSql);
                dweaiException.setParameter(parameters);
                // Reassigning e makes the wrapper, not the original error, the value returned to
                // the caller.
                e = dweaiException;
            } else {
                // The return value is ignored; the method's effects are the rewritten detail
                // messages and the "exceptionDXLSqlInfo" context entry, and e itself is returned.
                dealSQLException(e);
            }
            return e;
        } catch (Exception ex) {
            log.error("ModelDrivenExceptionUtils.filterSQLException error!", ex);
        }
        return e;
    }

    /**
     * 处理SQLException异常
     *
     * @param throwable 异常
     */
    public Throwable dealSQLException(Throwable throwable) throws Exception {
        // The reflective lookup of Throwable's private message field happens before the null
        // check, so a missing field throws even for null input.
        Field superDetailMessage = Throwable.class.getDeclaredField("detailMessage");
        if (throwable == null) {
            return throwable;
        }
        // Base case at the innermost throwable. Only an SQLException with a chained next exception
        // is parsed, and the result is shared through the context for errorMessageV2 and
        // getConstrainMemberColumn.
        if (throwable.getCause() == null) {
            if(throwable instanceof SQLException && ((SQLException) throwable).getNextException() != null) {
                ExceptionSQLInfo exceptionSQLInfo = ModelSqlParserUtil.getExceptionSQLInfo(throwable);
                ModelDrivenContext.getContext().getExtraMap().put("exceptionDXLSqlInfo", exceptionSQLInfo);
            }
            return throwable;
        }
        // Recursing first means the chain is processed from the innermost cause outward. Each
        // level returns either itself or an SQLException found below it.
        Throwable causeExceptions = dealSQLException(throwable.getCause());
        if(causeExceptions == null) {
            return throwable;
        }
        // 取得被封裝的SQLException異常，並更新message
        if (causeExceptions instanceof SQLException) {
            SQLException sqlException = (SQLException) causeExceptions;
            // Example: for RuntimeException -> DataAccessException -> SQLException("Duplicate
            // entry ..."), both wrappers get the SQLException's text, and the SQLException is
            // passed upward. An SQLException in the middle of the chain is returned by its own
            // level at the final return, so the levels above it still copy its message.
            superDetailMessage.setAccessible(true);
            superDetailMessage.set(throwable, sqlException.getMessage());
            return sqlException;
        }
        return throwable;
    }


    /**
     * Throwable分为errorCode及SQLException
     */
    public String errorMessageV2(Throwable throwable) {
        String message = throwable.getMessage();
        Map<String, Object> modelDrivenContextExtraMap = ModelDrivenContext.getContext().getExtraMap();
        // The unchecked cast relies on callers passing an SQLException, as filterSQLException
        // checks.
        SQLException sqlException =  Optional.ofNullable(((SQLException) throwable).getNextException()).orElse((SQLException) throwable);

        if (StringUtils.startsWith(sqlException.getSQLState(), "23") || message.indexOf("Duplicate entry") != -1 ) {
            //SQLState starts with 23, indicate an integrity constraint violation
            //Template:【Duplicate entry '{value}' for key '{table}.{index}'】

            Matcher matcherDuplicateEntry = ModelDBConstants.PATTERN_DUPLICATE_ENTRY.matcher(message);
            // Group 1 is the duplicated value and group 2 the key name, which may be
            // table-qualified; getKeyName strips the table part later.
            if (matcherDuplicateEntry.find()) {
                String rowValue = matcherDuplicateEntry.group(1);
                String fullKeyName = matcherDuplicateEntry.group(2);
                // Each entry carries "indexColumnName" and "indexColumnComment", plus
                // "indexColumnValue" when the failing statement could be parsed.
                List<Map<String,Object>> keyColumnsMembers = getConstrainMemberColumn(fullKeyName);
                String i18nDescription;
                if(CollectionUtils.isNotEmpty(keyColumnsMembers)) {
                    List<String> columnNames = new ArrayList<>();
                    for(Map<String,Object> tableColumnName :keyColumnsMembers){
                        // Example: column code with comment "Code" and value A01 becomes
                        // "code=Code=A01". A member whose value was not found still has the key,
                        // so it renders as "code=Code=null".
                        String keyMemberColumn = String.format("%s=%s", tableColumnName.get("indexColumnName"), tableColumnName.get("indexColumnComment"));
                        if(tableColumnName.containsKey("indexColumnValue")){
                            keyMemberColumn += "=" + tableColumnName.get("indexColumnValue");
                        }
                        columnNames.add(keyMemberColumn);
                    }
                    String memberStr = String.join(", ", columnNames);
                    // The template receives the duplicated value, the full key name and the joined
                    // members, in that order.
                    i18nDescription = String.format(ResourceBundleUtils.getString("sqlException.duplicateentry.WithConstrainMember"), rowValue, fullKeyName, memberStr);
                }else{
                    i18nDescription = String.format(ResourceBundleUtils.getString("sqlException.duplicateentry"), rowValue, fullKeyName);
                }

                // Result has the form "errCode:P.LCDP.102.0001  description:...", with two spaces
                // before "description".
                return String.format("errCode:%s  description:%s", "P.LCDP.102.0001", i18nDescription);
            }
            // Reached when the duplicate pattern does not match. The raw message is kept, and the
            // ALTER context, when present, is appended.
            Map<String, Object> currentModifyColumns = (Map<String, Object>) modelDrivenContextExtraMap.get("exceptionAlterDDL");
            if (MapUtils.isNotEmpty(currentModifyColumns)) {
                String tableName = (String) currentModifyColumns.get("exceptionAlterDDLTable");
                List<String> modifyColumnNames = (List<String>) currentModifyColumns.getOrDefault("exceptionAlterDDLColumns", new ArrayList<>());
                // The column list is formatted with List.toString, for example "[col_a, col_b]".
                String alterInfo = String.format(ResourceBundleUtils.getString(MESSAGE_KEY), tableName, modifyColumnNames);
                message += ", " + alterInfo;
            }

        } else {
            Map<String, Object> currentModifyColumns = (Map<String, Object>) modelDrivenContextExtraMap.get("exceptionAlterDDL");
            if (MapUtils.isNotEmpty(currentModifyColumns)) {
                String tableName = (String) currentModifyColumns.get("exceptionAlterDDLTable");
                List<String> modifyColumnNames = (List<String>) currentModifyColumns.getOrDefault("exceptionAlterDDLColumns", new ArrayList<>());
                String alterInfo = String.format(ResourceBundleUtils.getString(MESSAGE_KEY), tableName, modifyColumnNames);
                message += ", " + alterInfo;
            }else{
                // Uses the SQL info that dealSQLException stored. Without it, or when the pattern
                // below does not match, the message stays unchanged.
                ExceptionSQLInfo exceptionSQLInfo = (ExceptionSQLInfo) modelDrivenContextExtraMap.get("exceptionDXLSqlInfo");
                if(exceptionSQLInfo!=null){
                    String errorMessage = exceptionSQLInfo.getErrorMessage();
                    // The parsed error message is only logged; the returned text is built from the
                    // exception's own message.
                    log.error("{} {}", CLASS_LOG_TAG, errorMessage);
                    Matcher matcherDuplicateEntry = ModelDBConstants.PATTERN_SQL_EXECUTE_EXCEPTION_ENTRY.matcher(message);
                    if (matcherDuplicateEntry.find()) {
                        String filteredMessage = matcherDuplicateEntry.group(1);
                        String tableName = exceptionSQLInfo.getTableName();
                        Matcher tableMatch = ModelDBConstants.PATTERN_TABLE_ENTRY.matcher(filteredMessage);
                        // Every occurrence of the matched table text is replaced with the table
                        // name taken from the parsed SQL, and only when that name is not blank.
                        if(tableMatch.find() && StringUtils.isNotBlank(tableName)){
                            String fullTableName = tableMatch.group(1);
                            filteredMessage = filteredMessage.replace(fullTableName, tableName);
                        }
                        // Result has the form "errCode:P.LCDP.100.0000  description:" followed by
                        // the extracted part of the message.
                        message = String.format("errCode:%s  description:%s", "P.LCDP.100.0000", filteredMessage);
                    }
                }
            }
        }
        return message;
    }

    /**
     * Returns the member column names of the index named in an error. During an ALTER, the source
     * is the draft table from "draftModelTables" for "exceptionAlterDDLTable". When there is no
     * draft model, it is the published current-level table's remaining indexes. The result is
     * empty when neither applies or no index name matches.
     */
    public List<String> getConstrainMember(String fullKeyName) {
        List<String> indexMembers = new ArrayList<>();
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> currentModifyColumns = (Map<String, Object>) modelDrivenContext.getExtraMap().get("exceptionAlterDDL");
        if (MapUtils.isNotEmpty(currentModifyColumns)) {
            String tableName = (String) currentModifyColumns.get("exceptionAlterDDLTable");
            Map<String, ModelTable> draftModelTableMap = (Map) ModelDrivenContext.getContext().getExtraMap().get("draftModelTables");
            // Requires "draftModelTables" to contain the altered table; if it does not, modelTable
            // is null and the stream call below throws.
            ModelTable modelTable = draftModelTableMap.get(tableName);
            String keyName = getKeyName(fullKeyName, tableName);
            Optional<TableIndex> optionTableIndex = modelTable.getIndexes().stream().filter(index-> index.getName().equals(keyName)).findFirst();
            if(optionTableIndex.isPresent()){
                TableIndex tableIndex = optionTableIndex.get();
                if(Objects.nonNull(tableIndex)) {
                    indexMembers = tableIndex.getMember();
                }
            }
        } else if (modelDrivenContext.getDraftModel() == null) {
            ModelDTO publishedModel = modelDrivenContext.getPublishedModel();
            ModelSchemaDTO modelSchema = publishedModel.getSchema();
            ModelTable modelTable = ModelSchemaUtil.getCurrentLevelModelTable(modelSchema);
            ModelTableSchemaCache modelTableSchemaCache = ModelSchemaUtil.getModelTableSchemaCache(modelTable);
            Map<String, Object> indexesMap = modelTableSchemaCache.getPublishedRemainIndexes();
            String tableName = modelTable.getName();
            String keyName = getKeyName(fullKeyName, tableName);
            if (indexesMap.containsKey(keyName)) {
                TableIndex tableIndex = (TableIndex) indexesMap.get(keyName);
                indexMembers = tableIndex.getMember();
            }
        }
        return indexMembers;
    }

    /**
     * Like getConstrainMember, but returns per-column maps with localized comments. In the
     * parsed-SQL branch it also adds the value the failing statement supplied for each column. A
     * JSQLParserException is logged at warn level, and the list built so far is returned.
     */
    public List<Map<String,Object>> getConstrainMemberColumn(String fullKeyName) {
        List<Map<String,Object>> returnValue = new LinkedList<>();
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> currentModifyColumns = (Map<String, Object>) modelDrivenContext.getExtraMap().get("exceptionAlterDDL");
        ExceptionSQLInfo exceptionSQLInfo = (ExceptionSQLInfo) modelDrivenContext.getExtraMap().get("exceptionDXLSqlInfo");
        if (MapUtils.isNotEmpty(currentModifyColumns)) {
            String tableName = (String) currentModifyColumns.get("exceptionAlterDDLTable");
            Map<String, ModelTable> draftModelTableMap = (Map) ModelDrivenContext.getContext().getExtraMap().get("draftModelTables");
            ModelTable targetModelTable = draftModelTableMap.get(tableName);
            ModelTableSchemaCache modelTableSchemaCache = ModelSchemaUtil.getModelTableSchemaCache(targetModelTable);
            Map<String, Object> indexesMap = modelTableSchemaCache.getPublishedRemainIndexes();
            String keyName = getKeyName(fullKeyName, tableName);
            // The name "PRIMARY" is resolved by building a primary-key index from the table's
            // primary-key columns, not from indexesMap.
            if ("PRIMARY".equals(keyName)) {
                List<String> pks = ModelSchemaUtil.getPrimaryKeys(targetModelTable.getColumns());
                TableIndex pkIndex = new TableIndex("PRIMARY", pks);
                pkIndex.setType(IndexTypeEnum.PRIMARY_KEY);
                returnValue = getIndexColumnI18n(pkIndex,targetModelTable);
            }else if (indexesMap.containsKey(keyName)) {
                TableIndex tableIndex = (TableIndex) indexesMap.get(keyName);
                returnValue = getIndexColumnI18n(tableIndex,targetModelTable);
            }
        } else if(exceptionSQLInfo !=null && exceptionSQLInfo.getSqlParam()!=null) {
            ModelDTO publishedModel = modelDrivenContext.getPublishedModel();
            ModelSchemaDTO modelSchema = publishedModel.getSchema();
            try {
                // Parses the statement kept in "exceptionDXLSqlInfo" to find the target table name
                // and the key values it inserted under "indexKeyInfo".
                Map<String, Object> sqlInfoMap = ModelSqlParserUtil.getSqlCommandInfo(exceptionSQLInfo.getSqlParam());
                String tableName = (String) sqlInfoMap.get("tableName");
                Map<String, ModelSchemaDTO> modelSchemaTableMap = ModelSchemaUtil.getModelSchemaMap(modelSchema);
                // Looks up the parsed table in the published schema map and takes its
                // current-level table.
                ModelTable targetModelTable = ModelSchemaUtil.getCurrentLevelModelTable(modelSchemaTableMap.get(tableName));
                ModelTableSchemaCache modelTableSchemaCache = ModelSchemaUtil.getModelTableSchemaCache(targetModelTable);
                Map<String, Object> indexesMap = modelTableSchemaCache.getPublishedRemainIndexes();
                String keyName = getKeyName(fullKeyName, tableName);
                if ("PRIMARY".equals(keyName)) {
                    List<String> pks = ModelSchemaUtil.getPrimaryKeys(targetModelTable.getColumns());
                    TableIndex pkIndex = new TableIndex("PRIMARY", pks);
                    pkIndex.setType(IndexTypeEnum.PRIMARY_KEY);
                    returnValue = getIndexColumnI18n(pkIndex,targetModelTable);
                }else if (indexesMap.containsKey(keyName)) {
                    TableIndex tableIndex = (TableIndex) indexesMap.get(keyName);
                    returnValue = getIndexColumnI18n(tableIndex,targetModelTable);
                }
                if(CollectionUtils.isNotEmpty(returnValue)) {
                    // A column missing from the parsed key values gets null. It is still put into
                    // the map, so errorMessageV2 shows it as "=null".
                    Map<String, Object> insertKeyValueMap = (Map<String, Object>) sqlInfoMap.get("indexKeyInfo");
                    for (Map<String, Object> member : returnValue) {
                        String columnName = (String) member.get("indexColumnName");
                        Object value = insertKeyValueMap.get(columnName);
                        member.put("indexColumnValue", value);
                    }
                }
            } catch (JSQLParserException e) {
                log.warn(e.getMessage());
            }
        }
        return returnValue;
    }

    /**
     * Keeps the table's columns whose names equal an index member, in the table's column order.
     * Example: columns [id, code, name] with members [name, code] give [code, name]. The result is
     * empty when there are no members or the table is null.
     */
    public List<TableColumn> getValidTableColumns(ModelTable targetModelTable, List<String> indexMembers) {
        List<TableColumn> targetColumns = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(indexMembers) && targetModelTable!=null){
            targetColumns = targetModelTable.getColumns().stream().filter(targetColumn -> indexMembers.stream().anyMatch(indexMemberName -> targetColumn.getColumnName().equals(indexMemberName))).collect(Collectors.toList());
        }
        return targetColumns;
    }

    /**
     * Strips a table qualifier from a key name. Example: "orders.uk_code" with table "orders"
     * splits into ["", "uk_code"], and the last element "uk_code" is returned. If the table text
     * is not found, the whole name is returned.
     */
    public String getKeyName(String messageKeyName, String tableName) {
        if (StringUtils.contains(messageKeyName, ".")) {
            log.debug("{} key({}) contain '.', maybe MySQL 8.0 +", CLASS_LOG_TAG, messageKeyName);
            // The table name followed by "." is used as a regular expression, as String.split
            // requires.
            String[] keyNameSplit = messageKeyName.split(tableName + ".");
            return keyNameSplit[keyNameSplit.length - 1];
        } else {
            return messageKeyName;
        }
    }

    /**
     * Builds one map per index member column, in table column order, using the request's "locale"
     * header or the locale captured at construction. A null index gives an empty list.
     */
    public List<Map<String,Object>> getIndexColumnI18n(TableIndex tableIndex,ModelTable targetModelTable){
        List<Map<String,Object>> returnValue = new LinkedList<>();
        if (Objects.nonNull(tableIndex)) {
            String locale = DWServiceContext.getContext().getRequestHeader().getOrDefault("locale", localContextLocal).toString();
            List<String> indexMembers = tableIndex.getMember();
            // 查找对应的 TableColumn 对象
            List<TableColumn> targetColumns = getValidTableColumns(targetModelTable, indexMembers);
            for(TableColumn tableColumn :targetColumns){
                Map<String,Object> memberInfo = getColumnI18n(tableColumn,locale);
                returnValue.add(memberInfo);
            }
        }
        return returnValue;
    }

    /**
     * The HashMap is mutable because getConstrainMemberColumn later adds "indexColumnValue" to it.
     * The comment text comes from DBColumnUtil for the given locale.
     */
    public Map<String,Object> getColumnI18n(TableColumn tableColumn, String locale) {
        Map<String, Object> columnI18nInfo = new HashMap<>();
        columnI18nInfo.put("indexColumnName", tableColumn.getColumnName());
        String columni18nOrComment = DBColumnUtil.getMessageLang(tableColumn, locale);
        columnI18nInfo.put("indexColumnComment", columni18nOrComment);
        return columnI18nInfo;
    }

}
