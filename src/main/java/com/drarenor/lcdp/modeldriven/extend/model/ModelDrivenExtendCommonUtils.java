package com.drarenor.lcdp.modeldriven.extend.model;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetBuilder;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.gateway.filter.DWInnerInvocationUtils;
import com.drarenor.gateway.service.permission.DWSecurityContext;
import com.drarenor.gateway.service.permission.util.DWSecurityTokenUtil;
import com.drarenor.utils.DWTenantUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ObjectUtils;

/**
 * common util for this module
 */
public class ModelDrivenExtendCommonUtils {

	
	private static final Log log = LogFactory.getLog(ModelDrivenExtendCommonUtils.class);

	/**
	 * get current tenant id from context
	 * 
	 * @return current tenant id from context
	 */
	public static String tenantName() {
        DWServiceContext context = DWServiceContext.getContext();
        if (context.getProfile().get("tenantId") == null) {
            return "";
        }
        String tenantName = context.getProfile().get("tenantId").toString();
		return tenantName;
	}

	/**
	 * get current tenantsid from context
	 * 
	 * @return current tenantsid from context
	 */
	public static long tenantId() {
        DWServiceContext context = DWServiceContext.getContext();
        if (context.getProfile().get("tenantSid") == null) {
            return 9999;
        }
        long tenantSid = Long.parseLong(context.getProfile().get("tenantSid").toString());
		return tenantSid;
	}

	/**
	 * get current user's token from context
	 * 
	 * @return current user's token from context
	 */
	public static String token() {
	    DWServiceContext context = DWServiceContext.getContext();
		return context.getToken();
	}
	
	/**
	 * token used between services
	 * @return inner token from the current profile
	 */
	public static String innerToken(){
	    Map profile =DWServiceContext.getContext().getProfile();
	    String innerToken = DWInnerInvocationUtils.getInnerToken(profile);
	    return innerToken;
	}

	/**
	 * get current user id from context
	 * 
	 * @return current user id from context
	 */
	public static String userId() {
        DWServiceContext context = DWServiceContext.getContext();
		return context.getProfile().getOrDefault("userId", "").toString();
	}
	
	/**
	 * get current userInfo
	 * 
	 * @return current userInfo
	 */
	public static UserInfo getUserInfo(){
		return UserInfo.getIntance();
	}
	
	/**
	 * get eoc information,eocinfo maybe map or string
	 * @param headers request headers
	 * @return eoc map
	 */
	public static Map getEocHeader(Map<String, Object> headers) {
		Gson gson = DWGsonProvider.getGson();
		Object eocInfo = headers.get("digi-eocmap");
		if (eocInfo != null) {
			if (eocInfo instanceof String) {
				String digiEocmap =(String)headers.get("digi-eocmap");
				Map<String, String> eocMap = new HashMap<>();
				Map<String, String> parsedEocMap = gson.fromJson(digiEocmap, eocMap.getClass());
				return parsedEocMap;
			}
			return (Map) eocInfo;
		}
		return new HashMap<>();
	}

	/**
	 * 格式化json字符串
	 * @param json json字符串
	 * @return json map
	 */
	public static Map formateJson(String json) {
		Map obj= new HashMap<>();
		if (!"".equals(json)) {
			Gson gson = DWGsonProvider.getGson();
			obj = gson.fromJson(json,new TypeToken<Map<String,Object>>(){}.getType());
		}
		
		return obj;
	}

	/**
	 * get particular data from digi-host
	 * 
	 * @param headers request header
	 * @param key jsonKey
	 * @return part data
	 */
	public static Map getDataFromDigiHeader(Map<String, Object> headers, String key) {
		Object data = headers.get(key);
		return data == null? null: formateJson(data.toString());
	}
	
	/**
	 * 格式化json对象
	 * @param obj json对象
	 * @return json字符串
	 */
	public static String formateToJson(Map obj) {
		Gson gson = DWGsonProvider.getGson();
		return gson.toJson(obj);
	}

	/**
	 * 根据传入的参数来构建request请求的参数
	 * @param para 参数
	 * @return map对象
	 */
	public static Map buildReqStdData(Map para) {
		Map paraMap = new HashMap<>();
		paraMap.put("parameter", para);
		Map stdPara = new HashMap<>();
		stdPara.put("std_data", paraMap);
		return stdPara;
	}

	/**
	 * 根据传入的参数来构建request请求的具体
	 * @param para 参数
	 * @return json字符串
	 */
	public static String buildReqStdJson(Map para) {
		Map map =buildReqStdData(para);
		return formateToJson(map);
	}

	/**
	 * 转换成标准数据
	 * @param jsonResult 结果json字符串
	 * @return 标准数据
	 */
	public static ModelDrivenExtendStdData toStdData(String jsonResult){
		Map mapResult = formateJson(jsonResult);
		if(mapResult ==null) {
			return null;
		}
		Map stdData = (Map)mapResult.get("std_data");
		if(stdData ==null) {
			if (mapResult.containsKey("error")) {
				return ModelDrivenExtendStdDataBuilder.build(ModelDrivenExtendMessageUtils.buildBmpFullMessageCode("0014594"), mapResult.get("error").toString());
			}else {
				return ModelDrivenExtendStdDataBuilder.build(ModelDrivenExtendMessageUtils.buildBmpFullMessageCode("0014594"), jsonResult);
			}
		}else {
			Map execution = (Map)stdData.get("execution");
			if(!"0".equals(execution.get("code"))){
				return ModelDrivenExtendStdDataBuilder.build(execution.get("code").toString(), execution.getOrDefault("description", "").toString(), execution.getOrDefault("stacktrace", "").toString());
			} else {
				ModelDrivenExtendStdData data = ModelDrivenExtendStdDataBuilder.build();
				data.setParameter((Map)stdData.get("parameter"));
				return data;
			}
		}
	}
	
	public static ModelDrivenExtendStdData toStdData(Map<String, Object> messageBody) {
		Map stdDataMap = (Map)messageBody.get("std_data");
		Map parameter = (Map)stdDataMap.get("parameter");
		ModelDrivenExtendStdData modelDrivenExtendStdData = new ModelDrivenExtendStdData();
		modelDrivenExtendStdData.setParameter(parameter);
		return modelDrivenExtendStdData;
	 }

	/**
	 * Map列表的转换
	 * @param source 来源数据
	 * @param mapping 映射关系
	 * @return 映射对象
	 */
	public static List<Map<String,Object>> convertMapList(List<Map> source,Map<String,String> mapping){
		List<Map<String,Object>> result = new ArrayList<>();
		if(source == null) {
			return result;
		}
		for (Map map : source) {
			Map data = new HashMap<>();
			for (Map.Entry<String, String> entry : mapping.entrySet()) {
				data.put(entry.getKey(), map.get(entry.getValue()));
			}
			result.add(data);
		}
		return result;
	}
	
	/**
	 * Map列表的转换
	 * @param source 来源数据
	 * @param mapping 映射关系
	 * @return 映射对象
	 * @throws ParseException system to date error
	 */
	public static List<Map<String,Object>> convertMapListWithSysProperties(List<Map> source,Map<String,String> mapping) throws ParseException{

		String date = ModelDrivenExtendDateUtils.formateSystemTimeYYYYMMDDHHMMSS();
		String tenantName = tenantName();
		long tenantId = tenantId();
		List<Map<String,Object>> result = convertMapList(source,mapping);
		for (Map item : result) {
			item.put("create_date", date);
			item.put("create_by", "");
			item.put("modified_date", date);
			item.put("modified_by", "");
			item.put("tenantname", tenantName);
			item.put("tenantsid", tenantId);
		}
		return result;
	}
	
	/**
	 * 转换成DWDataSet对象
	 * @param tableName 表名
	 * @param state 状态
	 * @param source
	 * @param mapping
	 * @return
	 */
	public static DWDataSet convertDwDataSet(String tableName,String state,List<Map> source,Map<String,String> mapping){
		DWDataSet dataSet = new DWDataSetBuilder().addTable(tableName).createDataSet();
		if(source == null) {
			return dataSet;
		}
		DWDataTable table = dataSet.getTable(tableName);
		for (Map map : source) {
			DWDataRow row = table.newRow();
			row.set("$state", state);
			for (Map.Entry<String, String> entry : mapping.entrySet()) {
				row.set(entry.getKey(), map.get(entry.getValue()));
			}
		}
		return dataSet;
	}

	/**
	 * 转换成List对象
	 * @param dataSet dataSet
	 * @param tableName tableName
	 * @return listMap
	 */
	public static List<Map<String, Object>> convertToList(DWDataSet dataSet, String tableName) {
		List<Map<String,Object>> list = new ArrayList<>();
		DWDataTable table= dataSet.getTable(tableName);
		for (DWDataRow iter : table.getRows()) {
			list.add(iter.getData());
		}
		return list;
	}
	
	/**
	 * 设置默认值
	 * @param item
	 * @param pro
	 * @param value
	 */
	public static void setDefaultValue(Map item,String pro,Object value) {
		if(!item.containsKey(pro)) {
			item.put(pro, value);
		}
	}
	
	/**
	 * set DataRow Value with default value if empty
	 * @param row dw table row
	 * @param propertyName dataRow set key
	 * @param value dataRow set value
	 * @param defaultValue default value when value is empty
	 */
	public static void setRowValue(DWDataRow row,String propertyName,Object value,Object defaultValue) {
		if(value != null && StringUtils.isNotEmpty(value.toString())) {
			row.set(propertyName, value);
		}else {
			row.set(propertyName, defaultValue);
		}
	}
	
	/**
	 * 校验为空
	 * @param value
	 * @return
	 */
	public static boolean isEmpty(Object value) {
		return value == null|| StringUtils.isEmpty(value.toString());
	}
	
	/**
	 * 检验不为空
	 * @param value
	 * @return
	 */
	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}
	
	/**
	 * 检验是否为数字
	 * @param value
	 * @return
	 */
	public static boolean isNumber(Object value) {
		if(value == null|| StringUtils.isEmpty(value.toString())) {
			return false;
		}
		try {
			new BigDecimal(value.toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	
	}
	/**
	 * list<map> from DWDataRowCollection, with manager fields removed
	 * @param rows dwdatarowcollection
	 * @param withManagePros not used; manager fields are always removed
	 * @return insert list<map>
	 */
	public static List<Map<String, Object>> getListMapFromDwRowColl(DWDataRowCollection rows, boolean withManagePros) {
		List<Map<String, Object>> dataList = new ArrayList<>();
		String insert = DWApplicationConfigUtils.getProperty("mgmtFieldInsertMappings", "");
		String update = DWApplicationConfigUtils.getProperty("mgmtFieldUpdateMappings", "");
		List<String> managerFields = new ArrayList<>();
		if (rows.size() > 0) {
			/**
			 * tenant column is treated as a manager field
			 */
			managerFields.add(DWTenantUtils.getTenantColumnName());
			Map<String, Object> data = rows.get(0).getData();
			for (String key : data.keySet()) {
				if (!containsField(insert, key) && !containsField(update, key)) {
					continue;
				}
				managerFields.add(key);
			}
		}

		for (DWDataRow row : rows) {
			for (Map.Entry<String, Object> item : row.getData().entrySet()) {
				if (item.getValue() instanceof Date) {
					item.setValue(ModelDrivenExtendDateUtils.formateYYYYMMDD((Date) item.getValue()));
				}
			}
			/**
			 * remove all manager data fields
			 */
			for (String key : managerFields) {
				row.getData().remove(key);
			}
			dataList.add(row.getData());
		}
		return dataList;
	}

	/**
	 * whether the mappings text contains the key as a whole field name
	 * @param mappings mappings text
	 * @param key field name
	 * @return true when the key occurs as a whole name
	 */
	private static boolean containsField(String mappings, String key) {
		return Pattern.compile("(?<![\\w$])" + Pattern.quote(key) + "(?![\\w$])").matcher(mappings).find();
	}

	/**
	 * 获取异常信息
	 * @param throwable 异常
	 * @return 错误异常栈
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter sw = new StringWriter();
		try(PrintWriter pw = new PrintWriter(sw)){
		    throwable.printStackTrace(pw);
		    return sw.toString();
		}
	}
	
	
	/**
	 * 指向最底层的异常
	 * @param exception 异常
	 * @return 最底层的异常
	 */
    public static Throwable getRootCause(Throwable exception) {
        return ExceptionUtils.getRootCause(exception);
    }
    
    /**
     * 获取最底层的异常
     * @param exception 异常
     * @return 最底层的异常描述
     */
    public static String getRootCauseMessage(Throwable exception) {
    	Throwable rootCause = getRootCause(exception);
    	Throwable targetCause = rootCause!=null ?rootCause:exception;
    	
    	String message = null;
    	message = targetCause.getMessage();
    	if (message==null || message.isEmpty()) {
    		message = targetCause.toString();
    	}
    	return message;
    }
    
	
	/**
	 * basic header
	 * @param requestModel basic object
	 * @param serviceName API
	 * @param headers request headers
	 */
	private static void buildCommonHeader(RequestModel requestModel, String serviceName, Map headers) throws Exception {

		Gson gson = DWGsonProvider.getGson();
		Map stdData = (Map) gson.fromJson(requestModel.getBodyJsonString(),new TypeToken<Map<String,Object>>(){}.getType());
		Map param = stdData != null ?(Map) stdData.getOrDefault("std_data", new HashMap<>()) : new HashMap<>();
		Map parameter = param != null ?(Map) param.getOrDefault("parameter", new HashMap<>()) : new HashMap<>();
		if(parameter != null && parameter.containsKey("query_project_no")){	
			Map<String, String> dataKeyMap;
			if (headers.containsKey("digi-datakey")){
				dataKeyMap = (Map<String, String>) gson.fromJson(headers.get("digi-datakey").toString(),
				    new TypeToken <Map<String, Object>>(){}.getType());
			}else {// init dataKeyMap
				dataKeyMap = new HashMap<>();
			}
			dataKeyMap.put("query_project_no",(String)parameter.get("query_project_no"));  
			requestModel.setDatakeyMap(dataKeyMap);
		}

		Map eocHeader = getEocHeader(headers);
		requestModel.setTenantId(tenantName());
		requestModel.setHostProd(DWApplicationConfigUtils.getProperty("appId"));
		requestModel.setHostVer(DWApplicationConfigUtils.getProperty("eaiHostVer"));
		requestModel.setHostAcct("athena");
		requestModel.setServiceName(serviceName);
		requestModel.setEocMap(eocHeader);
		if(headers.containsKey("digi-callback-url")) {
			requestModel.addHeader("digi-callback-url", headers.get("digi-callback-url").toString());
		}
		if (headers.containsKey("tx-xid")){
			requestModel.addHeader("tx-xid", headers.get("tx-xid").toString());
		}
		if (headers.containsKey("serviceProd")){
			//服务归属者
			requestModel.setServiceProd(headers.get("serviceProd").toString());
		}
		if (headers.containsKey("digi-newformat")){
			requestModel.addHeader("digi-newformat", headers.get("digi-newformat").toString());
		}

		/**
		 * attach the model code info
		 */
		Object permissionIngress = DWServiceContext.getContext().get("ooql-permission-ingress");
		if (!Boolean.FALSE.equals(permissionIngress) && DWServiceContext.getContext().getRequestHeader().containsKey("digi-modelCode")) {
			requestModel.addHeader("digi-modelCode",
					String.valueOf((Object) DWServiceContext.getContext().getRequestHeader().get("digi-modelCode")));
		}
		if(headers.containsKey("digi-callback-url")) {
			requestModel.addHeader("digi-callback-url", headers.get("digi-callback-url").toString());
		}
		requestModel.addDebugInfo("sourceReqid", headers.getOrDefault("digi-reqid", "").toString());
		requestModel.addHeader("token", token());

		/*添加securityToken*/
		requestModel.addHeader("security-token", DWSecurityTokenUtil.generateSecurityToken(DWSecurityContext.getSecurityContext()));

		//language add
		String digiHostStr = headers.get("digi-host").toString();
		Map<String, Object> digiHost;
		try {
			digiHost = formateJson(digiHostStr);
		} catch (JsonParseException e) {
			digiHost = new HashMap<>();
		}
		String lang =  digiHost.getOrDefault("lang","").toString();
		if(StringUtils.isNotEmpty(lang)) {
			requestModel.setLanguage(lang);
		}
		//--------language add end
		/**
		 * header locale: 请求头的locale优先，否则使用lang
		 */
		String locale = DWServiceContext.getContext().getRequestHeader().getOrDefault("locale","").toString();
		if(StringUtils.isNotEmpty(locale)) {//locale有值使用locale
			requestModel.addHeader("locale", locale);
		}else if(StringUtils.isNotEmpty(lang)){
			requestModel.addHeader("locale", lang);
		}
		//服务间调用的inner token
		String innerToken = innerToken(); 
		if(StringUtils.isNotEmpty(innerToken)) {
		    requestModel.addHeader(DWInnerInvocationUtils.HEADER_KEY_INNER_TOKEN, innerToken);
        }
		if(headers.containsKey("digi-need-compress")) {
			requestModel.setNeedCompress(true);
		}
		// 处理eoc-dispatch请求
		if(headers.containsKey("digi-eoc-dispatch")){
			requestModel.addHeader("digi-eoc-dispatch", headers.get("digi-eoc-dispatch").toString());
	    }
		log.info(String.format("reqid:%s,serviceName:%s", headers.getOrDefault("digi-reqid", "").toString(),
			serviceName));
	}


	/*****************ext filed ***************************/
	/**
	 * if the item value is empty ,use defaultValue
	 * @param item
	 * @param property
	 * @param defaultValue
	 */
	public static Object getOrDefault(Map<String, Object> item, String property, Object defaultValue) {
		return ObjectUtils.isEmpty(item.get(property)) ? defaultValue : item.get(property);
	}

	/**
	 * if the item doesn't contain the property, use value
	 * @param item
	 * @param property
	 * @param value
	 */
	public static Object getValueOrDefault(Map<String, Object> item, String property, Object value) {
		return item.containsKey(property) ? item.get(property) : value;
	}

	/**
	 * if the item doesn't contain the property, use defaultValue
	 * @param item
	 * @param property
	 * @param defaultValue
	 */
	public static Object getContainsKeyOrDefault(Map<String, Object> item, String property, Object defaultValue) {
		return item.containsKey(property) ? item.get(property) : defaultValue;
	}
	/*****************ext end ***************************/
}
