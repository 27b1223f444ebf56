/*
 * Registers new EAI service headers with a remote registration endpoint, and builds such headers
 * for a database table from the annotated methods of a shared CRUD interface. autoRegisterEAI
 * either hands the headers to an optional event publisher as an asynchronous event or, when that
 * is not set up, posts the registration info over HTTP and waits for the reply. refreshEaiService
 * derives exposed service ids from the table name and a list of postfixes, producing DWEAIHeader
 * lists of the kind autoRegisterEAI accepts.
 */
package com.drarenor.lcdp.modeldriven.event;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.entity.DWJsonEntity;
import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring component whose collaborators are all field-injected, so it must be obtained from the
 * container rather than constructed directly.
 */
@Component
public class EaiRegisterUtil {

    private static final Logger log = LoggerFactory.getLogger(EaiRegisterUtil.class);

    @Autowired
    DWEAIProperties eaiProperties;

    @Autowired
    DWEAIHeaderRepository dwEAIHeaderRepository;

    @Autowired
    DWEAIServiceDefinitionParser dwEaiServiceDefinitionParser;

    @Autowired
    DWServiceCommonsProvider serviceCommonsProvider;

    /**
     * Optional beans: the asynchronous path is taken only when both this properties bean and the
     * publisher below exist and isAsync() is true.
     */
    @Autowired(required = false)
    @Qualifier("lcdp-eai-reg-event-properties")
    EaiRegisterEventProperties eaiRegisterEventProperties;

    @Autowired(required = false)
    @Qualifier("lcdp-eai-reg-event-publisher")
    EaiRegisterEventPublisher eaiRegisterEventPublisher;

    @Autowired
    private DWHttpClient dwHttpClient;

    /**
     * 拿到新服务id 自动化向中台注册
     */
    public Object autoRegisterEAI(List<DWEAIHeader> newEaiHeaders, String code) throws Exception {
        // On the asynchronous path this empty map is the return value, so callers get a Map there
        // and an HttpResponse or null on the synchronous path.
        Map<String, Object> resultValue = new HashMap<>();
        // 若实作了eaiRegisterEventPublisher且异步执行开关为on, 使用异步注册机制
        if (   eaiRegisterEventPublisher != null
            && eaiRegisterEventProperties != null
            && eaiRegisterEventProperties.isAsync()) {
            log.debug("[autoRegisterEAI] using ASync... code({}) eaiRegisterEventPublisher ({}), eaiRegisterEventProperties({})", code, eaiRegisterEventPublisher, eaiRegisterEventProperties);
            EaiRegDataInfo eaiRegDataInfo = new EaiRegDataInfo();
            eaiRegDataInfo.setEaiHeaders(newEaiHeaders);
            eaiRegDataInfo.setModelCodeName(code);
            eaiRegDataInfo.setEaiProperties(eaiProperties);
            // The event carries the headers, model code name and shared EAI properties, so the
            // publisher's listener has everything needed to register later.
            EaiServiceRegisterEvent dataEvent = new EaiServiceRegisterEvent(eaiRegDataInfo);
            log.debug("[autoRegisterEAI] starting call eaiRegisterEventPublisher in code({})", code);
            eaiRegisterEventPublisher.publishDataChangeEvent(dataEvent);
            log.debug("[autoRegisterEAI] finished call eaiRegisterEventPublisher in code({})", code);
            return resultValue;
        }

        log.debug("using Sync... code({}) eaiRegisterEventPublisher({}), eaiRegisterEventProperties({})", code, eaiRegisterEventPublisher, eaiRegisterEventProperties);
        // A null header list throws here; an empty list still goes on to post a request built from
        // no ids.
        List<String> newEaiServiceIds = newEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());

        log.info("EAI Services start auto-registering code({}), newEaiServiceIds({})...", code, newEaiServiceIds);
        // The empty map is replaced by the registration payload built from the ids and the EAI
        // properties, and that payload becomes the JSON body.
        resultValue = EaiInfoUtils.getSrvRegInfo(() -> newEaiServiceIds, eaiProperties);

        //2.构建启动请求
        HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());
        post.setEntity(new DWJsonEntity(resultValue));
        EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
        // Marks the request as a registration action for the endpoint.
        post.addHeader("digi-action", "reg");

        //3.执行启动请求
        HttpResponse response = null;
        try {
            // Any exception from the call or from reading the status is caught below, so response
            // stays null when execute itself fails.
            response = dwHttpClient.execute(post, new DWRequestOption(
                    false));
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 status is only logged with the response body; the response is still
            // returned to the caller.
            if (statusCode != HttpStatus.SC_OK) {
                log.error("Something wrong in the process of eai services auto-registration...");
                log.error(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            } else {
                log.info("EAI Services have rigistered automatically.");
            }
        } catch (Exception e) {
            log.error("eai auto register failed!", e);
        } finally {
            log.info("EAI Services finished auto-registering...");
        }
        // Null when the request threw before a response arrived.
        return response;
    }

    /**
     * 针对某个服务生产eai服务id
     */
    public List<DWEAIHeader> refreshEaiService(String tableName) {
        DWDataSetOperationOption options = new DWDataSetOperationOption();
        options.setTenantEnabled(false);
        options.setManagementFieldEnabled(false);
        new DWQueryInfo();

        // Underscores become dots, so a table named sales_order yields the prefix sales.order.
        String userExposePrefixEaiId = tableName.replaceAll("_", ".");

        Map<String, List<Class<?>>> commonsInterfaces = this.serviceCommonsProvider.getInterfaceServices();
        // A missing commons entry makes this null and the stream call throws.
        List<Class<?>> interfList = commonsInterfaces.get("commons");
        // If the interface is not among the commons services, the Optional is empty and the get()
        // below throws NoSuchElementException.
        Optional<Class<?>> eaiClazz = interfList.stream().filter(p -> p.getTypeName().equals("com.drarenor.lcdp.modeldriven.service.IEAIModelDrivenCrudService")).findFirst();

        List<DWEAIHeader> newHeaders = new ArrayList<>();
        List<String> dapStandardEaiPostFixNames = ModelDrivenConstants.EAI_POSTFIX_NAMES;
        // Only methods carrying the EAIService annotation are considered; the rest are skipped.
        for (Method method : eaiClazz.get().getMethods()) {
            if (!method.isAnnotationPresent(EAIService.class)) continue;
            EAIService realEaiService = method.getAnnotation(EAIService.class);
            String realEAIServiceId = realEaiService.id();
            // 处理非常标准的 单表eai
            for (String postFix : dapStandardEaiPostFixNames) {
                // Every postfix the id ends with adds one header, so an id matching two postfixes
                // yields two headers.
                if (realEAIServiceId.endsWith(postFix)) {
                    // 按.拆分后缀
                    String[] postFixToken = postFix.split("\\.");
                    DWEAIHeader headerV = new DWEAIHeader("commons", String.join(".", userExposePrefixEaiId, postFixToken[2]), eaiClazz.get());
                    newHeaders.add(headerV);
                    log.debug("serviceMapping: add headerV expose_eai_id:" + headerV.getEAIServiceId());
                }
            }
        }

        List<DWEAIHeader> refreshedHeaders = new ArrayList<>();
        refreshedHeaders.addAll(newHeaders);
        List<DWHeader> oldDWEAIHeaders = this.dwEAIHeaderRepository.getHeaders("commons");
        for (DWHeader tempHeader : oldDWEAIHeaders) {
            if(tempHeader instanceof DWEAIHeader) {
                refreshedHeaders.add((DWEAIHeader) tempHeader);
            }
        }
        // Returns only the headers built from this table.
        return newHeaders;
    }

}
