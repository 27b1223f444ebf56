/*
 * Turns changes to a model's master-table rows into event-center events and sends them in the
 * background. handleEventCenter parses the model schema and picks out the affected rows. It builds
 * a source id from the app, the table and the operation, then maps that id to an enabled target
 * event id. callEventCenter builds the event envelope on the calling thread, reading the request
 * token and user profile before the hand-off. A pooled executor then delivers the event over ESP
 * or HTTP, depending on the configured protocol.
 */
package com.drarenor.lcdp.modeldriven.eventcenter;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.eai.DWEAIBuilder;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.entity.DWJsonEntity;
import com.drarenor.lcdp.modeldriven.eventcenter.config.EventCenterProperties;
import com.drarenor.lcdp.modeldriven.eventcenter.constant.EventCenterProtocolEnum;
import com.drarenor.lcdp.modeldriven.eventcenter.constant.EventCenterTriggerTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelEventMapping;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.EventCenterEventDTO;
import com.drarenor.lcdp.modeldriven.pojo.EventCenterEventHeaderDTO;
import com.drarenor.lcdp.modeldriven.service.impl.ModelDataEntryService;
import com.drarenor.lcdp.modeldriven.utils.DataEntryTokenUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * Spring singleton whose fields are only injected collaborators, so calls share no mutable state.
 */
@Component
public class EventCenterUtil {
    private static final Logger log = LoggerFactory.getLogger(EventCenterUtil.class);

    @Autowired
    DWHttpClient dwHttpClient;

    @Autowired
    @Qualifier("eventTaskExecutor")
    ThreadPoolTaskExecutor eventTaskExecutor;

    @Autowired
    EventCenterProperties eventCenterProperties;

    @Autowired
    ModelDataEntryService modelDataEntryService;

    /**
     * Builds the key that event mappings are matched on, in the form "/appId/table/operation"
     * using the operation's value. With app "a1" and table "orders", VALID gives
     * "/a1/orders/manage_status/Y". An operation without a case here returns an empty string,
     * which matches no mapping.
     */
    public String getSourceId(String tableName,EventCenterTriggerTypeEnum opeartorType) {
        String sourceId = "";
        switch (opeartorType){
            case CREATE:
                sourceId = String.format("/%s/%s/%s", DataEntryTokenUtil.getCurrentAppId(),tableName,opeartorType.getValue());
                break;
            case UPDATE:
                sourceId = String.format("/%s/%s/%s", DataEntryTokenUtil.getCurrentAppId(),tableName,opeartorType.getValue());
                break;
            case DELETE:
                sourceId = String.format("/%s/%s/%s", DataEntryTokenUtil.getCurrentAppId(),tableName,opeartorType.getValue());
                break;
            // VALID and INVALID ignore the enum value and encode the management status instead: Y
            // for valid, V for invalid.
            case VALID:
                sourceId = String.format("/%s/%s/%s/%s", DataEntryTokenUtil.getCurrentAppId(),tableName,"manage_status","Y");
                break;
            case INVALID:
                sourceId = String.format("/%s/%s/%s/%s", DataEntryTokenUtil.getCurrentAppId(),tableName,"manage_status","V");
                break;
        }
        return sourceId;
    }

    /**
     * Only the first mapping whose source id equals the key, ignoring case, is considered. If that
     * mapping's eventEnable is not "Y" (any case), the result is null even when a later duplicate
     * mapping is enabled. Null is also returned when the schema has no mappings.
     */
    public String getTargetId(String sourceId, ModelSchemaDTO schema) {
        List<ModelEventMapping> eventMappings = schema.getEventMappings();
        if(CollectionUtils.isNotEmpty(eventMappings)) {
            Optional<ModelEventMapping> modelEventMapping = eventMappings.stream().filter(eventMapping ->
                    sourceId.equalsIgnoreCase(eventMapping.getSourceId()))
                    .findFirst();
            if(modelEventMapping.isPresent()) {
                if("Y".equalsIgnoreCase(modelEventMapping.get().getEventEnable())){
                    return modelEventMapping.get().getTargetId();
                }
            }
        }
        return null;
    }

    /**
     * Wraps the body in a header with the target app and tenant, the current time and a new random
     * trace id. The initiator is taken from the current service context profile's userId, userSid
     * and userName entries, so this must run on a thread that carries the request context.
     */
    public EventCenterEventDTO buildEvent(String eventId,String appid, String tenantid,Object eventParams) throws Exception {
        EventCenterEventDTO eventCenterEventDTO = new EventCenterEventDTO();
        eventCenterEventDTO.setEventId(eventId);
        EventCenterEventHeaderDTO eventCenterEventHeaderDTO = new EventCenterEventHeaderDTO();
        eventCenterEventHeaderDTO.setAppId(appid);
        eventCenterEventHeaderDTO.setTenantid(tenantid);
        eventCenterEventHeaderDTO.setEventSendTime(new Date());
        eventCenterEventHeaderDTO.setTraceId(UUID.randomUUID().toString());
        Map initiator = new HashMap();
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        initiator.put("initiatorId", profile.get("userId"));
        initiator.put("initiatorNo", profile.get("userSid"));
        initiator.put("initiatorName", profile.get("userName"));
        eventCenterEventHeaderDTO.setInitiator(initiator);
        eventCenterEventDTO.setEventHeader(eventCenterEventHeaderDTO);
        eventCenterEventDTO.setEventBody(eventParams);
        return eventCenterEventDTO;
    }

    /**
     * Fire-and-forget: returns as soon as the task is queued. The DTO and protocol are resolved
     * first, so the task uses the values current at call time. Exceptions inside the task are
     * wrapped and thrown on the executor thread only. A protocol other than ESP or HTTP sends
     * nothing.
     */
    public void callEventCenter(String eventId,String appid, String tenantid,Object eventParams,String token) throws Exception {
        EventCenterEventDTO dto = this.buildEvent(eventId,appid,tenantid,eventParams);
        EventCenterProtocolEnum serviceType = this.eventCenterProperties.getServiceType();
        eventTaskExecutor.execute(() -> {
            switch (serviceType) {
                case ESP:
                    try {
                        invokeEsp(dto );
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    break;
                case HTTP:
                    try {
                        invokeHttp(dto ,token);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    break;
            }
        });
    }

    /**
     * Serialising the DTO and parsing it back yields a plain Map with the same field names the
     * JSON would carry, which is what the EAI builder is given. The log line is written only after
     * execute returns, so a failed call leaves no info entry.
     */
    private void invokeEsp(EventCenterEventDTO dto) throws Exception {
        Gson gson = DWGsonProvider.getGson();
        new DWEAIBuilder("eventcenterprod", "event.trigger.process", gson.fromJson(gson.toJson(dto), Map.class))
                .build().execute();
        log.info("[EventCenterUtil][{}] invokeEsp,  dataInfo={}", Thread.currentThread().getName(), dto.toString());
    }

    /**
     * Every failure here, including a missing URL, is caught and logged rather than thrown. A
     * non-200 status is logged as an error together with the response body, and the event is not
     * retried.
     */
    private void invokeHttp(EventCenterEventDTO dto,String token) throws Exception {
        try {
            if (this.eventCenterProperties == null || StringUtils.isBlank(eventCenterProperties.getUrl())) {
                throw new RuntimeException("event center Url can not be null");
            }
            String eventCenterUrl = eventCenterProperties.getUrl();
            HttpPost post = new HttpPost(eventCenterUrl);
            post.setHeader("token", token);
            post.setEntity(new DWJsonEntity(dto));
            EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
            // Limits connecting and leasing a pooled connection to 10 seconds each; no read
            // timeout is set here.
            RequestConfig requestConfig = RequestConfig
                    .custom()
                    .setConnectTimeout(10000)
                    .setConnectionRequestTimeout(10000)
                    .build();
            post.setConfig(requestConfig);
            log.info("[EventCenterUtil][{}] invokeHttp,  dataInfo={}", Thread.currentThread().getName(), dto.toString());
            HttpResponse response = dwHttpClient.execute(post, new DWRequestOption(false));
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                log.error(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            } else {
                log.debug("send successful response info :{}", EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log.error("send event center event failed", e);
        }
    }

    /**
     * Sends only affected rows that satisfy a trigger filter. A row passes if, for at least one
     * map in triggerKeys, every key in that map equals the row's value. Values are compared by
     * toString, so 1 and "1" match. With triggerKeys [{id:1}] and rows [{id:1},{id:2}], only
     * {id:1} is sent.
     */
    public void handleEventCenter(DWDataRow modelInfos, EventCenterTriggerTypeEnum opeartorType, Map<String, Object> influncedDatas,List<Map<String, Object>> triggerKeys) throws Exception {
        String token = DWServiceContext.getContext().getToken();
        ModelSchemaDTO masterModelSchema = ModelSchemaUtil.parseModelSchema(modelInfos);
        String masterTableName = masterModelSchema.getName();

        String targetAppid = (String)modelInfos.get("app_id");
        String targetTenantid = (String)modelInfos.get("target_tenant_id");
        // Only the entry under the master table name is used; data for other tables in the map is
        // ignored.
        Object influncedDatasObj = influncedDatas.get(masterTableName);
        log.debug("=====influncedDatas:{}", influncedDatasObj);
        if(influncedDatasObj instanceof List){
            if(CollectionUtils.isNotEmpty((List)influncedDatasObj)){
                // keep only rows whose values match every key of at least one trigger key set
                influncedDatasObj = ((List<Object>) influncedDatasObj).stream().filter(influncedData -> {
                    return triggerKeys.stream().anyMatch(keyMap -> keyMap.keySet().stream().allMatch(key -> {
                        Object dbValue = ((Map) influncedData).get(key);
                        Object paramValue = keyMap.get(key);
                        return dbValue != null && paramValue != null && dbValue.toString().equals(paramValue.toString());

                    }));
                }).collect(Collectors.toList());

                // The filtered list is sent as the body, wrapped as {tableName: rows}.
                String sourceId = this.getSourceId(masterTableName,opeartorType);
                log.debug("======sourceId:{},=====influncedData:{}", sourceId,influncedDatasObj);

                String targetId = this.getTargetId(sourceId,masterModelSchema);
                log.debug("======targetId:{}", targetId);

                Map influncedDataParam = new HashMap<>();
                influncedDataParam.put(masterTableName, influncedDatasObj);

                if(StringUtils.isNotEmpty(targetId)) {
                    this.callEventCenter(targetId, targetAppid, targetTenantid, influncedDataParam, token);
                }

            }
        }else{
            // An effectively final copy is needed so the lambda below can read it.
            Object influncedDatasObjTmp = influncedDatasObj;
            // A single row uses the same trigger-key rule as the list branch. An empty or null
            // value fails without evaluating the keys.
            boolean isManageStatus = !ObjectUtils.isEmpty(influncedDatasObjTmp) && triggerKeys.stream().anyMatch(keyMap -> keyMap.keySet().stream().allMatch(key -> {
                Object dbValue = ((Map) influncedDatasObjTmp).get(key);
                Object paramValue = keyMap.get(key);
                    return dbValue != null && paramValue != null && dbValue.toString().equals(paramValue.toString());

            }));
            if(!ObjectUtils.isEmpty(influncedDatasObj)&&isManageStatus){
                String sourceId = this.getSourceId(masterTableName, opeartorType);
                log.debug("======sourceId:{},=====influncedDatasObj:{}", sourceId, influncedDatasObj);

                String targetId = this.getTargetId(sourceId, masterModelSchema);
                log.debug("======targetId:{}", targetId);

                // A single row is wrapped in a one-element list, so receivers always get
                // {tableName: [rows]} whichever branch ran.
                Map influncedDataParam = new HashMap<>();
                List influncedDataLst = new ArrayList();
                influncedDataLst.add(influncedDatasObjTmp);
                influncedDataParam.put(masterTableName, influncedDataLst);
                // The event is sent only when getTargetId found an enabled mapping; otherwise the
                // change is dropped.
                if(StringUtils.isNotEmpty(targetId)) {
                    log.debug("======targetId:{}", targetId);
                    this.callEventCenter(targetId, targetAppid, targetTenantid, influncedDataParam, token);
                }
            }
        }


    }

    /**
     * Same flow as the filtered overload, but every affected row for the master table is sent,
     * with no trigger-key check.
     */
    public void handleEventCenter(DWDataRow modelInfos, EventCenterTriggerTypeEnum opeartorType, Map<String, Object> influncedDatas) throws Exception {
        String token = DWServiceContext.getContext().getToken();
        ModelSchemaDTO masterModelSchema = ModelSchemaUtil.parseModelSchema(modelInfos);
        String masterTableName = masterModelSchema.getName();

        String targetAppid = (String)modelInfos.get("app_id");
        String targetTenantid = (String)modelInfos.get("target_tenant_id");
        modelDataEntryService.getUniqueIndex(masterModelSchema, masterTableName);
        Object influncedDatasObj = influncedDatas.get(masterTableName);
        log.debug("=====influncedDatas:{}", influncedDatasObj);
        // A non-empty list is sent whole; an empty list sends nothing.
        if(influncedDatasObj instanceof List){
            if(CollectionUtils.isNotEmpty((List)influncedDatasObj)){

                String sourceId = this.getSourceId(masterTableName,opeartorType);
                log.debug("======sourceId:{},=====influncedData:{}", sourceId,influncedDatasObj);

                String targetId = this.getTargetId(sourceId,masterModelSchema);
                log.debug("======targetId:{}", targetId);

                Map influncedDataParam = new HashMap<>();
                influncedDataParam.put(masterTableName, influncedDatasObj);

                if(StringUtils.isNotEmpty(targetId)) {
                    this.callEventCenter(targetId, targetAppid, targetTenantid, influncedDataParam, token);
                }

            }
        }else if(!ObjectUtils.isEmpty(influncedDatasObj)){
            // A single non-empty value is treated as one row and wrapped into a list below.
            Object influncedDatasObjTmp = influncedDatasObj;
            String sourceId = this.getSourceId(masterTableName, opeartorType);
            log.debug("======sourceId:{},=====influncedDatasObj:{}", sourceId, influncedDatasObj);

            String targetId = this.getTargetId(sourceId, masterModelSchema);
            log.debug("======targetId:{}", targetId);

            Map influncedDataParam = new HashMap<>();
            List influncedDataLst = new ArrayList();
            influncedDataLst.add(influncedDatasObjTmp);
            influncedDataParam.put(masterTableName, influncedDataLst);
            // As in the filtered overload, a missing or disabled mapping leaves the single row
            // unsent.
            if(StringUtils.isNotEmpty(targetId)) {
                log.debug("======targetId:{}", targetId);
                this.callEventCenter(targetId, targetAppid, targetTenantid, influncedDataParam, token);
            }
        }


    }
}
