/*
 * Receives registration events on the executor named in @Async, so the publishing thread does not
 * wait for the HTTP call. It copies the trace id from the event into the log4j ThreadContext. It
 * then runs the processor through DWSourceAppSwitchProcessor, handing it the hostProd value from
 * the event's EAI properties. Every exception is caught and logged, so a failed registration shows
 * only in the log.
 */
package com.drarenor.lcdp.modeldriven.event;

import com.drarenor.app.merge.processor.DWSourceAppSwitchProcessor;
import com.drarenor.app.service.eai.DWEAIHeader;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.BEAN_REG_PROCESSOR;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.KEY_LOG_TRACEID;

public class EaiRegisterApplicationListener {
	private static final Logger log = LoggerFactory.getLogger(EaiRegisterApplicationListener.class);
	private static final String CLASS_LOG_TAG = "["+EaiRegisterApplicationListener.class.getSimpleName()+"]";
	
	/**
	 * Looked up by its BEAN_REG_PROCESSOR name, with injection marked optional.
	 */
	@Autowired(required = false)
	@Qualifier(BEAN_REG_PROCESSOR)
	EaiRegisterProcessor eaiRegisterProcessor;

	/**
	 * This executor name must stay equal to BEAN_REG_EVENT_EXECUTOR, or the annotation will not
	 * resolve to the pool built in the auto-configuration.
	 */
	@Async("lcdp-eai-reg-event-executor")
	@EventListener
	public void onApplicationEvent(EaiServiceRegisterEvent eaiServiceRegisterEvent) {
		log.debug("{}[{}] enter onApplicationEvent",CLASS_LOG_TAG,Thread.currentThread().getName());
		if (Objects.isNull(eaiServiceRegisterEvent)) {
			return;
		}
		EaiRegDataInfo dataInfo = eaiServiceRegisterEvent.getDataInfo();
		String code = dataInfo.getModelCodeName();
		// Worker threads are reused, so the trace id captured by the publisher is set here for
		// each event, and this run's log lines carry the caller's trace id.
		ThreadContext.put(KEY_LOG_TRACEID,(String) dataInfo.getExtraInfo().get(KEY_LOG_TRACEID));

		if(log.isDebugEnabled())
			log.debug("{}[{}] regEaiService, code={}, dataInfo={}",
					CLASS_LOG_TAG,Thread.currentThread().getName(),code,dataInfo);

		try {
			DWSourceAppSwitchProcessor switchContextAppIdProcessor = new DWSourceAppSwitchProcessor();
			switchContextAppIdProcessor.process(
					()->{
						return dataInfo.getEaiProperties().getHostProd();
					},
					()->{
						eaiRegisterProcessor.execute(dataInfo);

						// Service ids are gathered only for the debug line below.
						List<String> eaiServiceIds = dataInfo.getEaiHeaders().stream()
								.map(DWEAIHeader::getEAIServiceId)
								.collect(Collectors.toList());
						if(log.isDebugEnabled()){
							log.debug("{} regEaiService finished. dataInfo ==> {}", CLASS_LOG_TAG, eaiServiceIds);
						}

						return null;
					}
			);

		} catch (Exception e) {
			log.error("{} error:{}",CLASS_LOG_TAG,e.toString(),e);
		}

	}

}
