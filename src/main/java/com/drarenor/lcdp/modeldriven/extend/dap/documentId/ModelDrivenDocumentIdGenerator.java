/*
 * Hands out runs of serial numbers per document-id group and formats them into ids. Each group has
 * one counter, named by the key that generateRedisKeyGroup builds. The counter lives in Redis when
 * a Redis service is injected; otherwise it lives in the dw_lcdp_documentid table, which the
 * constructor creates if it is missing. When a group has no counter yet, it is seeded from the
 * finder's largest existing id. deleteIdList moves the counter back down when the ids at its top
 * have been deleted.
 */
package com.drarenor.lcdp.modeldriven.extend.dap.documentId;

import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.data.exceptions.DWDataOptimisticLockingException;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.redis.service.DWRedisService;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.dto.DocumentIdInfo;
import com.drarenor.exception.DWSerialLengthOutOfBoundsException;
import com.drarenor.lcdp.modeldriven.extend.ModelDrivenDaoProvider;
import com.drarenor.lcdp.modeldriven.utils.DBExecuteHandler;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.util.DocumentIdFinder;
import com.drarenor.util.DocumentIdFormatter;
import com.drarenor.util.DocumentIdSetting;
import com.drarenor.utils.DWTenantUtils;

import io.jsonwebtoken.lang.Assert;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.transaction.annotation.Transactional;

public class ModelDrivenDocumentIdGenerator {

    private static final Log logger = LogFactory.getLog(ModelDrivenDocumentIdGenerator.class);

    /**
     * Besides formatting, this instance is the target of the reflective fetchSerialNo calls that
     * turn an existing id back into its serial number.
     */
    private ModelDrivenDocumentIdFormatter formatter = new ModelDrivenDocumentIdFormatter();

    private String appId;

    /**
     * Supplies the largest stored document id for a group, which is used to seed a counter that
     * does not exist yet.
     */
    @Autowired(required = false)
    private DocumentIdFinder finder;

    /**
     * Whether this is null picks the storage for every counter: Redis when present, the
     * dw_lcdp_documentid table when absent.
     */
    @Autowired(required = false)
    private DWRedisService redisTemplate;

    /**
     * The value becomes one segment of every counter key and defaults to an empty string when the
     * property is unset.
     */
    @Value("${appId:}")
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * This is the first segment of every counter key, in both Redis and the table's groupkey
     * column.
     */
    private String redisPrefixFolder = "DAP:DocumentId";

    /**
     * Beans are fetched through SpringContextUtils here, so the Spring context must already be
     * available when this object is constructed.
     */
    public ModelDrivenDocumentIdGenerator() {
        DBExecuteHandler dbExecuteHandler = getDBExecuteHandler();
        // 若dw_lcdp_documentid表不存在，则登记表及字段设定并建表
        boolean existedDocumentidTable = dbExecuteHandler
                .checkTableExist("dw_lcdp_documentid");
        // When the table is missing, it is first registered in the platform metadata tables and
        // then created. The metadata rows are inserted before the DDL runs.
        if (!existedDocumentidTable ) {
            DWDao dao = getDefaultDao();
            String rdbmsTableSql = "insert into dw_rdbms_tables  (table_name, table_display_name, table_description, delete_constraint) values(?, ?, ?, 'N')";
            dao.update(ModelDataUtil.getDisabledCommonDataSetOperationOption(), rdbmsTableSql,
                    new Object[] { "dw_lcdp_documentid", "dw_lcdp_documentid", "取号中间表" });
            // Each row group has 12 placeholders, with status_code fixed to 'Y'. Every params row
            // must therefore supply exactly 12 values, in column order.
            String rdbmsFieldSql = "insert into dw_rdbms_fields  (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, default_value, nullable, is_version, size, scale, is_auto_increment)  values "
                    + "(?, ?, ?, ?, ?, 'Y', ?, ?, ?, ? , ?, ?, ?),"
                    + "(?, ?, ?, ?, ?, 'Y', ?, ?, ?, ? , ?, ?, ?),"
                    + "(?, ?, ?, ?, ?, 'Y', ?, ?, ?, ? , ?, ?, ?)";
            List params = new ArrayList<>();
            params.addAll(Arrays.stream(new Object[] {
                    "dw_lcdp_documentid", 1, "groupkey", "Y", "VARCHAR", "键名", "null", "N","N", 20, 0, "N",
                    "dw_lcdp_documentid", 2, "groupvalue", "N", "BIGINT", "租戶sid", "null", "Y", "N", 20, 0, "N",
                    "dw_lcdp_documentid", 3, "version", "N", "VARCHAR", "樂觀鎖", "null", "Y", "Y", 50, 0, "N"
            }).collect(Collectors.toList()));
            // When tenants are enabled, a fourth field row for the tenant column is added. Its
            // placeholders and values must be appended together.
            if (DWTenantUtils.isTenantenabled()) {
                rdbmsFieldSql = rdbmsFieldSql + ","+"(?, ?, ?, ?, ?, 'Y', ?, ?, ?, ? , ?, ?, ?)";
                params.addAll(Arrays.stream(new Object[] {
                        "dw_lcdp_documentid", 4, DWTenantUtils.getTenantColumnName(), "Y", "BIGINT","租戶sid", "null", "Y", "N", 20, 0, "N"
                }).collect(Collectors.toList()));
            }
            dao.update(ModelDataUtil.getDisabledCommonDataSetOperationOption(), rdbmsFieldSql, params.toArray());

            // mysql
            String createDocumentidTable = String.format(
                    " CREATE TABLE IF NOT EXISTS `dw_lcdp_documentid` ("
                            + " `groupkey` VARCHAR(500) NOT NULL COMMENT '键名' COLLATE '%s',"
                            + "`groupvalue` BIGINT(20) NOT NULL DEFAULT 0 COMMENT '键值' COLLATE '%s',"
                            + "`version` VARCHAR(50) NOT NULL DEFAULT 1 COMMENT '樂觀鎖' COLLATE '%s',"
                                    + (DWTenantUtils.isTenantenabled()
                                    ? "`" + DWTenantUtils.getTenantColumnName() + "` BIGINT(20) NULL DEFAULT NULL COMMENT '租戶sid',"
                                    : "")
                                    + "PRIMARY KEY (`groupkey`) USING BTREE, UNIQUE KEY (`groupkey`"
                                    + (DWTenantUtils.isTenantenabled()
                                    ? ", `" + DWTenantUtils.getTenantColumnName() + "`"
                                    : "")
                                    + ") USING BTREE) COMMENT '取号中间表' COLLATE '%s' ",
                    "utf8mb4_bin", "utf8mb4_bin", "utf8mb4_bin", "utf8mb4_bin");
            // The DDL uses MySQL syntax with utf8mb4_bin collation, and groupkey is the primary
            // key.
            dao.update(ModelDataUtil.getDisabledCommonDataSetOperationOption(), createDocumentidTable);
        }
    }

    /**
     * Returns a single formatted id. A number of 0 makes the serial range empty, and then get(0)
     * throws IndexOutOfBoundsException.
     */
    public String getId(ModelDrivenDocumentIdSetting setting) throws Exception {
        Assert.notNull(setting, "ModelDrivenDocumentIdSetting setting can't null");
        // Despite the variable name, only counts above 1 are rejected.
        boolean isSettingNumberNotZero = setting.getNumber() > 1;
        if (isSettingNumberNotZero) {
            throw new DWDataException("setting.setNumber can't greater than 1");
        }
        String result = generateId(setting).get(0);
        return result;
    }

    /**
     * Returns setting.getNumber() ids with consecutive serials, in ascending order.
     */
    public List<String> getIdList(ModelDrivenDocumentIdSetting setting) throws Exception {
        List<String> result = generateId(setting);
        return result;
    }

    /*
     * generate formatted documentIds
     */
    private List<String> generateId(ModelDrivenDocumentIdSetting setting) throws Exception {
        if (setting == null) {
            throw new DWDataException("DocumentIdSetting can'n be null ");
        }
        List<String> result = new ArrayList<>();
        // The serials come back consecutive and ascending, and each one is formatted with the same
        // setting.
        List<Long> serialIds = generateSerialId(setting);
        for (long serialId : serialIds) {
            result.add(formatter.format(serialId, setting));
            logger.debug("serialId:" + serialId);
        }
        return result;
    }

    /**
     * Reserves a block of setting.getNumber() serials and returns them in order. For example, if
     * the counter holds 10 and the number is 3, the counter becomes 13 and the result is [11, 12,
     * 13].
     */
    @Transactional
    public List<Long> generateSerialId(DocumentIdSetting setting) throws Exception {
        List<Long> result = new ArrayList<>();
        // The same key names the Redis entry and the groupkey row in the table.
        String redisKeyGroup = generateRedisKeyGroup(setting);
        long currentId = 0;
        if (redisTemplate != null) {
            // lock
            RedisTemplate origRedisTemplate = ((RedisTemplate) redisTemplate.getOperator());
            // A separate ":lock" key guards seeding and incrementing, so concurrent callers do not
            // both seed the counter from the finder.
            String redisGroupLock = redisKeyGroup + ":lock";
            while (true) {
                DefaultRedisScript defaultRedisScript=new DefaultRedisScript();
                defaultRedisScript.setResultType(Long.class);
                // setnx followed by pexpire runs as one script. The lock is therefore taken and
                // given its 30-second expiry in one step, so a holder that crashes cannot leave it
                // behind forever.
                defaultRedisScript.setScriptText("if redis.call('setnx', KEYS[1], ARGV[1]) == 1 then redis.call('pexpire', KEYS[1], ARGV[2]) return 1 else return 0 end");
                List keyList= Arrays.asList(redisGroupLock);
                // time out 30s
                Long getLock = (Long) origRedisTemplate.execute(defaultRedisScript,keyList,1,30000);
                // The script returns 1 only to the caller that created the lock key. Every other
                // caller sleeps and tries again.
                if (getLock == 1l) {
                    try {
                        // A missing counter is seeded with the serial of the finder's largest id,
                        // or 0 if there is none. The first block then continues after the ids that
                        // already exist.
                        if (!redisTemplate.hasKey(redisKeyGroup)) {
                            int maxSeriaNo = 0;
                            String documentId = finder.getMaxSerialNo(setting.getGroup(), setting);
                            if (documentId != null && !documentId.equals("")) {
                                // fetchSerialNo is declared on the base formatter class. It is
                                // looked up there and made accessible so the call still works if
                                // it is not public.
                                Method fetchSerialNoMethod = DocumentIdFormatter.class.getDeclaredMethod("fetchSerialNo", String.class, DocumentIdSetting.class);
                                fetchSerialNoMethod.setAccessible(true);
                                maxSeriaNo = (int) fetchSerialNoMethod.invoke(formatter, documentId, setting);
                            }
                            // A failed write throws here, which stops an increment from running
                            // against an unseeded key.
                            if (!redisTemplate.set(redisKeyGroup, maxSeriaNo)) {
                                throw new DWBusinessException(String.format("%s generate documentid exception caused by redis set operation error", redisKeyGroup));
                            }
                        }
                        // 判断流水号的流水号是否越界
                        if (setting.isSerialLengthOutOfBoundsExceptionEnable()) {
                            // The length check runs before incrBy, so a rejected request leaves
                            // the counter as it was. For example, with stored 998, number 3 and
                            // length 3, the sum 1001 has 4 digits and the call throws.
                            Integer maxSeriaNo = Integer.parseInt(redisTemplate.get(redisKeyGroup).toString());
                            maxSeriaNo = maxSeriaNo + setting.getNumber();
                            if (maxSeriaNo.toString().length() > setting.getSerialIdLength()) {
                                throw new DWSerialLengthOutOfBoundsException("serial length was out of bounds");
                            }
                        }
                        // incrBy returns the counter after the increment, which is the last serial
                        // of this block.
                        currentId = redisTemplate.incrBy(redisKeyGroup, setting.getNumber());
                    } finally {
                        // The lock is deleted in finally, so it is released even when seeding or
                        // the length check throws.
                        origRedisTemplate.delete(redisGroupLock);
                    }
                    break;
                } else {
                    Thread.sleep(500);
                }
            }
        } else {
            // Table branch: no lock is used here. Concurrent writers are handled through
            // optimistic-locking exceptions and a recursive retry.
            int maxSeriaNo = 0;
            DWDao dao = getDefaultDao();
            DWQueryInfo queryInfo = new DWQueryInfo("dw_lcdp_documentid");
            queryInfo.addEqualInfo("groupkey", redisKeyGroup);
            DWDataSet daoResult =dao.select(queryInfo);
            DWDataTable documentidTable = daoResult.getTable("dw_lcdp_documentid");
            // If a row already exists for the key, its groupvalue is increased by the requested
            // count and written back.
            if(documentidTable.getRows()!=null&&documentidTable.getRows().size() >0) {
                DWDataRow documentidRow = documentidTable.getRows().get(0);

                // The stored value is read as a Long and narrowed to int. The new value is
                // computed as a long.
                maxSeriaNo = ((Long)documentidRow.get("groupvalue")).intValue();
                currentId = (long) maxSeriaNo + setting.getNumber();
                // State "U" marks the row for update when dao.execute writes the data set back.
                documentidRow.setState("U");
                documentidRow.set("groupvalue", currentId);
                try{
                    dao.execute(daoResult);
                }catch(Exception e){
                    // An optimistic-lock conflict means another writer changed the row first, so
                    // the whole read-and-increment is run again. Any other error is rethrown.
                    if(e instanceof DWDataOptimisticLockingException){
                        return generateSerialId(setting);
                    }else {
                        throw e;
                    }
                }
            }else{
                // There is no row yet, so the starting value comes from the finder's largest id,
                // the same way the Redis branch seeds.
                String documentId = finder.getMaxSerialNo(setting.getGroup(), setting);
                if (documentId != null && !documentId.equals("")) {
                    Method fetchSerialNoMethod = DocumentIdFormatter.class.getDeclaredMethod("fetchSerialNo", String.class, DocumentIdSetting.class);
                    fetchSerialNoMethod.setAccessible(true);
                    maxSeriaNo = (int) fetchSerialNoMethod.invoke(formatter, documentId, setting);
                }
                currentId = (long) maxSeriaNo + setting.getNumber();
                // insert value
                try {
                    DWDataSetOperationOption option = new DWDataSetOperationOption();
                    option.setManagementFieldEnabled(false);
                    String sqlString = "insert into `dw_lcdp_documentid` (`groupkey`,`groupvalue` ${tenantName}) values(?,? ${tenantValue})";
                    String executableSql = String.format(sqlString);
                    // Only groupkey and groupvalue are bound here. If the insert hits an
                    // optimistic-lock conflict, the method retries, and the retry then takes the
                    // update path.
                    dao.update(option, executableSql, new Object[] { redisKeyGroup, currentId});
                }catch (DWDataOptimisticLockingException e) {
                    return generateSerialId(setting);
                }catch (Exception e) {
                    throw e;
                }
            }
        }


        // This turns the counter's final value back into the block's first serial. For example,
        // currentId 13 and number 3 give startId 11.
        long startId = currentId - setting.getNumber() + 1;
        for (long i = startId; i <= currentId; i++) {
            result.add(i);
            logger.debug("Fetch redis serialNo=" + i);
        }
        return result;
    }

    /**
     * Lowers each group's counter past deleted ids at its top and reports the counter per group.
     * Entries with an empty id list get no result map.
     */
    public List<Map<String,Object>> deleteIdList(List<DocumentIdInfo> params) throws Exception {
        // 参数校验
        paramVarify(params);
        List<Map<String,Object>> results = new ArrayList<Map<String,Object>>();
        for (DocumentIdInfo param:params){
            List<String> ids = param.getIds();
            DocumentIdSetting setting = param.getSetting();
            Map result = new HashMap<String,Object>();
            if(CollectionUtils.isNotEmpty(ids)){
                String redisKeyGroup = generateRedisKeyGroup(setting);
                Integer maxSeriaNo = 0;
                // 未配置缓存时，流水号与取号时一样记在 dw_lcdp_documentid
                DWDataSet daoResult = null;
                DWDataRow documentidRow = null;
                // Without Redis, the row and its data set are kept so that the same row can be
                // updated at the end.
                if (redisTemplate == null) {
                    DWQueryInfo queryInfo = new DWQueryInfo("dw_lcdp_documentid");
                    queryInfo.addEqualInfo("groupkey", redisKeyGroup);
                    daoResult = getDefaultDao().select(queryInfo);
                    DWDataTable documentidTable = daoResult.getTable("dw_lcdp_documentid");
                    // If no row matches, the counter counts as missing, just as a missing Redis
                    // key does.
                    documentidRow = documentidTable.getRows().isEmpty() ? null : documentidTable.getRows().get(0);
                }
                // 查询缓存中的最大流水号
                // 缓存中的流水号不存在
                if (redisTemplate == null ? documentidRow == null : !redisTemplate.hasKey(redisKeyGroup)) {
                    // 从数据中查询最大流水号
                    String documentId = finder.getMaxSerialNo(setting.getGroup(), setting);
                    // A missing counter is taken from the finder's largest id. Only a non-zero
                    // value is written back to Redis.
                    if (documentId != null && !documentId.equals("")) {
                        Method fetchSerialNoMethod = DocumentIdFormatter.class.getDeclaredMethod("fetchSerialNo", String.class, DocumentIdSetting.class);
                        fetchSerialNoMethod.setAccessible(true);
                        maxSeriaNo = (Integer) fetchSerialNoMethod.invoke(formatter, documentId, setting);
                    }
                    if(maxSeriaNo!=0 && redisTemplate != null)
                        redisTemplate.set(redisKeyGroup, maxSeriaNo);
                } else {
                    // Redis values are cast directly to Integer here. Table values are read as
                    // Long and narrowed.
                    maxSeriaNo = redisTemplate == null ? ((Long) documentidRow.get("groupvalue")).intValue() : (Integer) redisTemplate.get(redisKeyGroup);
                }
                // The last ":" segment of the key holds the group plus the optional "{length}" and
                // the suffix. It is used in the reported group name.
                String[] keys = redisKeyGroup.split(":");
                //最大序列号为0的时候，判定已经删除重置了，直接结束进行下次循环
                if(maxSeriaNo==0)
                {
                    // A counter of 0 means nothing is left to roll back. The group is reported
                    // with maxSerialNo 0 and its ids are skipped.
                    result.put("group", String.format("%s{%s}", keys[keys.length - 1],setting.getSerialIdLength()));
                    result.put("maxSerialNo",maxSeriaNo);
                    results.add(result);
                    continue;
                }
                // Each id is parsed back to its serial and the list is sorted in descending order,
                // so the walk below meets the highest serials first.
                List<Integer> idLst = ids.stream().map(
                        id -> {
                            try {
                                Method fetchSerialNoMethod = DocumentIdFormatter.class.getDeclaredMethod("fetchSerialNo", String.class, DocumentIdSetting.class);
                                fetchSerialNoMethod.setAccessible(true);
                                // 获取注号流水号内容
                                return (Integer) fetchSerialNoMethod.invoke(formatter, id, setting);
                            }catch (Exception e){
                                throw new DWRuntimeException("failed to get 'ModelDrivenDocumentIdFormatter.fetchSerialNo' method ",e);
                            }
                        }
                ).sorted(Comparator.comparing(id -> id, (id1, id2) -> Integer.compare(id2, id1))).collect(Collectors.toList());
                // The counter drops once for each deleted serial that continues the run down from
                // the current maximum. For example, max 10 and deleted serials [10, 9, 7] give 8.
                // If 10 is not among them, the counter stays at 10.
                boolean startMatchFlag = false;
                // 判定缓存中记录的最大流水号对应的单据是否被删除，若删除则需要找出对应的未被删除的单据的最大流水号。
                for(Iterator<Integer> it = idLst.iterator(); it.hasNext();) {
                    Integer id = it.next();
                    if(id.equals(maxSeriaNo)){
                        startMatchFlag = true;
                        maxSeriaNo--;
                    }else{
                        if(startMatchFlag){ //下一个未被删除的单据
                            // The first gap after a match ends the run. Serials below the gap
                            // belong to ids that have not been deleted.
                            break;
                        }
                    }
                }
                //刷新最新的流水号到缓存(未配置缓存时到 dw_lcdp_documentid)
                if (redisTemplate != null) {
                    // The adjusted value is always written, even when it has not changed. In the
                    // table case the row is written only if one was found.
                    redisTemplate.set(redisKeyGroup, maxSeriaNo);
                } else if (documentidRow != null) {
                    documentidRow.setState("U");
                    documentidRow.set("groupvalue", (long) maxSeriaNo);
                    getDefaultDao().execute(daoResult);
                }
                result.put("group", String.format("%s{%s}", keys[keys.length - 1],setting.getSerialIdLength()));
                result.put("maxSerialNo",maxSeriaNo);
                results.add(result);
            }
        }
        return results;
    }

    /**
     * Builds prefix:appId:table:column:[tenantSid:]group[{length}]suffix. For example, appId
     * "app", table "order", column "no", group "PO" and length 4 with accurate matching give
     * "DAP:DocumentId:app:order:no:PO{4}".
     */
    private String generateRedisKeyGroup(DocumentIdSetting setting) throws Exception {
        StringBuilder redisKeyGroup = new StringBuilder();
        redisKeyGroup.append(redisPrefixFolder).append(":").append(appId).append(":");
        redisKeyGroup.append(setting.getTableName()).append(":").append(setting.getColumnName()).append(":");
        // Tenant settings add the caller's tenant sid from the service context profile, so each
        // tenant gets its own counter.
        if (setting.isTenant()) {
            Map<String,Object> profile = DWServiceContext.getContext().getProfile();
            redisKeyGroup.append(profile.get(DWTenantUtils.getIAMTenantSidKey()))
                    .append(":");
        }
        String group = setting.getGroup();
        // With accurate matching, the serial length is part of the key, so groups that differ only
        // in length count separately.
        if (setting.isAccurateRuleMatchEnable()) {
            redisKeyGroup.append(group).append("{" + setting.getSerialIdLength() + "}").append(setting.getSuffix());
        } else {
            redisKeyGroup.append(group).append(setting.getSuffix());
        }
        logger.debug("current redisKeyGroup is " + redisKeyGroup.toString());
        return redisKeyGroup.toString();
    }

    /**
     * Checks every id before any counter is touched. A null or empty list passes without checks.
     */
    private void paramVarify(List<DocumentIdInfo> params) throws DWArgumentException{
        if(params != null && CollectionUtils.size(params) >0) {
            for (DocumentIdInfo param : params) {
                DocumentIdSetting setting = param.getSetting();
                String tableName = setting.getTableName();
                String columnName = setting.getColumnName();

                if (tableName == null || columnName == null){
                    // tableName , columnName can not be null
                    throw new DWArgumentException("lcdp-modeldriven", "setting tableName or columnName can't be null");
                }
                param.getIds().forEach(id->{
                    String settingGroup="";
                    try {
                        settingGroup = setting.getGroup();
                    } catch (Exception e) {
                        throw new DWRuntimeException("documentId number format wrong",e);
                    }
                    // The id must start with the group. The text between the group and the last
                    // occurrence of the suffix is taken as the serial part.
                    String idGroup=id.substring(0,settingGroup.length());
                    // With an empty suffix, lastIndexOf returns the id's length, so "PO0007" with
                    // group "PO" yields "0007".
                    String idSerialNoStr=id.substring(settingGroup.length(),id.lastIndexOf(setting.getSuffix()));
                    // The serial-part length is compared with serialIdLength only when the
                    // out-of-bounds check is enabled.
                    if(!idGroup.equals(settingGroup)||(setting.isSerialLengthOutOfBoundsExceptionEnable()&&idSerialNoStr.length()!=setting.getSerialIdLength())){
                        throw new RuntimeException(String.format("id :%s not match the setting pattern:%s{%s}",id,settingGroup,setting.getSerialIdLength()));
                    }
                });
            }
        }
    }

    /**
     * The DAO comes from the Spring context on each call rather than being held in a field.
     */
    private DWDao getDefaultDao(){
        return SpringContextUtils.getBean(ModelDrivenDaoProvider.class).getTargetDao();
    }

    private DBExecuteHandler getDBExecuteHandler() {
        DBExecuteHandler dbExecuteHandler = (DBExecuteHandler) SpringContextUtils.getBean("DBExecuteHandler");
        return dbExecuteHandler;
    }
}
