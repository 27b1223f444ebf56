/*
 * Runs when the Spring context is refreshed and registers this application's services with a
 * remote registration endpoint. It first probes the configured EAI REST URL through
 * EaiRegisterUtil.tryEaiPath. Only an HTTP 200 leads to building the registration body with
 * EaiInfoUtils.getSrvRegInfo, which is given the repository's service id list and the EAI
 * properties. The body is posted to the EAI server URL plus a configurable path, and
 * EaiRegisterUtil.retryRegProdApSrv sends it. Exceptions are logged rather than thrown, so a
 * failed registration does not propagate to the event publisher.
 */
package com.drarenor.lcdp.modeldriven.listener;

import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.persistconn.TokenProvider;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.entity.DWJsonEntity;
import com.drarenor.lcdp.modeldriven.utils.EaiRegisterUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.Async;

/**
 * 类描述：bean初始化触发器
 */
public class ModelDrivenApplicationListener implements ApplicationListener<ContextRefreshedEvent> {

    private static Logger log = LoggerFactory.getLogger(ModelDrivenApplicationListener.class);

    /**
     * Prefix of the form [ModelDrivenApplicationListener] used in the error logs below.
     */
    private final static String CLASS_LOG_TAG = "[" +ModelDrivenApplicationListener.class.getSimpleName()+"]";

    @Autowired
    private DWEAIHeaderRepository eaiHeaderRepository;

    @Autowired
    DWEAIProperties properties;

    @Autowired
    Environment environment;

    @Autowired
    private DWHttpClient dwHttpClient;


    @Autowired
    EaiRegisterUtil eaiRegisterUtil;

    @Override
    @Async
    public void onApplicationEvent(ContextRefreshedEvent event) {
        if (event instanceof ContextRefreshedEvent) {
            HttpResponse tryHttpResponse;
            String threadName = Thread.currentThread().getName();
            try {
                // The same property is read here and again for host.resturl, so the probed address
                // and the advertised one match.
                tryHttpResponse = eaiRegisterUtil.tryEaiPath(environment.getProperty("lcdp.modeldriven.eai.reg.prod.resturl"));
                if (tryHttpResponse!=null && tryHttpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
                    log.info("[{}] <<< begin to register esp service after spring context initialize compeleted",threadName);
                    Map<String, Object> result = EaiInfoUtils.getSrvRegInfo(eaiHeaderRepository::getEaiServiceIdList, properties);
                    //添加配置中的可读restURL写入请求参数中
                    Map<String, Object> hostMap = (Map<String, Object>) result.get("host");
                    // result.get("host") must be a Map. Otherwise the cast or put throws, and the
                    // generic catch below only logs it.
                    hostMap.put("resturl",environment.getProperty("lcdp.modeldriven.eai.reg.prod.resturl"));

                    String host = properties.getServerUrl();
                    // Defaults to /CROSS/RESTful/regProdApSrv when the property is unset. It is
                    // appended to getServerUrl() with no separator, so the path needs its leading
                    // slash.
                    String regSrv = environment.getProperty("lcdp.modeldriven.eai.reg.prod.srv.path","/CROSS/RESTful/regProdApSrv");
                    HttpPost post = new HttpPost(host + regSrv);
                    post.setEntity(new DWJsonEntity(result));
                    EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
                    post.addHeader("digi-action", "reg");
                    post.addHeader("Content-Type", "application/json; charset=utf-8");
                    String appToken = TokenProvider.getAppToken();
                    post.addHeader("digi-middleware-auth-app", appToken);
                    eaiRegisterUtil.retryRegProdApSrv(post,dwHttpClient);
                }else if(tryHttpResponse==null){
                    log.error("[{}]<<< '/eai' is not avaliable",threadName);
                }else {
                    log.error("[{}]<<< '/eai response status is {}'",threadName,tryHttpResponse.getStatusLine().getStatusCode());
                }
            } catch (InterruptedException e) {
                log.error("{}[onApplicationEvent][{}] register esp service error, InterruptedException ({}) ",CLASS_LOG_TAG,threadName,ExceptionUtils.getMessage(e));
                // Restores the interrupt flag that the throw cleared, so later code on this thread
                // can still see the interruption.
                Thread.currentThread().interrupt();
            } catch(Exception e) {
                log.error("{}[onApplicationEvent][{}] <<< register esp service error, Exception ({})  ",CLASS_LOG_TAG,threadName,ExceptionUtils.getMessage(e));
            }
        }
    }

}
