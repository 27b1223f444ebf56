/*
 * Sends table-schema, metadata and model requests to remote EAI services and evicts cached table
 * metadata after DROP or ALTER SQL. Each remote method builds a DWEAI from the app's prod value, a
 * service name and a parameter map, then calls addCustomInfo to attach the app-token header,
 * executes the request and returns the response map. removeMetadataIfPresentDropTable parses one
 * SQL statement, strips backticks from the table name with getRealTableName, and removes that
 * table from DWMetadataContainer.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.eai.DWEAI;
import com.drarenor.app.eai.DWEAIBuilder;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.lcdp.modeldriven.model.ModelAppInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;

import java.util.HashMap;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.drop.Drop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LcdpMetadataUtil {

	private static final Logger log = LoggerFactory.getLogger(LcdpMetadataUtil.class);

	public static Map<String, Object> postEsp(Map paramAll, ModelAppInfoDTO modelAppInfoDTO) throws Exception {
		// 执行EAI
		DWEAI dwEAI = new DWEAIBuilder(modelAppInfoDTO.getProd(), "dap.commons.eai.table.schema.create", paramAll)
			.build();
		// The header must be added before execute, or the request goes out without the app token.
		addCustomInfo(dwEAI);
		Map<String, Object> result = dwEAI.execute();
		
		// 除錯用
		if(log.isDebugEnabled()) {
			// The response is only walked when debug logging is on, so the loop costs nothing
			// otherwise.
			for(String key : result.keySet()) {
				log.debug(key + ":" + result.get(key));
			}
		}
		
		return result;

	}

	public static Map<String, Object> putEsp(Map paramAll, ModelAppInfoDTO formAppInfo) throws Exception {
		// 執行EAI
		DWEAI dwEAI = new DWEAIBuilder(formAppInfo.getProd(), "dap.commons.eai.table.schema.update", paramAll).build();
		addCustomInfo(dwEAI);
		Map<String, Object> result = dwEAI.execute();
		// 除錯用
		if(log.isDebugEnabled()) {
			for(String key : result.keySet()) {
				log.debug(key + ":" + result.get(key));
			}
		}
		
		return result;

	}

	public static Map<String, Object> deleteEsp(Map paramAll, ModelAppInfoDTO modelAppInfoDTO) throws Exception {
		// 執行EAI
		DWEAI dwEAI = new DWEAIBuilder(modelAppInfoDTO.getProd(), "dap.commons.eai.table.schema.delete", paramAll)
			.build();
		addCustomInfo(dwEAI);
		Map<String, Object> result = dwEAI.execute();
		// 除錯用
		if(log.isDebugEnabled()) {
			for(String key : result.keySet()) {
				log.debug(key + ":" + result.get(key));
			}
		}
		
		return result;

	}

	public static Map<?, ?> getMetadata(ModelAppInfoDTO modelAppInfo, String tableName) throws Exception {
		// 執行EAI
		Map<String, Object> parameter = new HashMap<>();
		// The target table travels under the key "table_name" as the only parameter.
		parameter.put("table_name", tableName);
		DWEAI dwEAI = new DWEAIBuilder(modelAppInfo.getProd(), "dap.commons.eai.metadata.get", parameter).build();
		addCustomInfo(dwEAI);
		Map<?, ?> result = dwEAI.execute();

		// Unlike the other calls, every response key and value is logged at info level on each
		// call.
		for(Map.Entry<?, ?> entry : result.entrySet()) {
			log.info(String.valueOf(entry.getKey()));
			log.info(String.valueOf(entry.getValue()));
		}
		
		return result;
	}

	/**
	 * Reads the app token for the current request and merges it into the DWEAI's own header map;
	 * putAll overwrites any header already set under the same key.
	 */
	public static void addCustomInfo(DWEAI dwEAI) {
		Map<String, String> customerHeader = new HashMap<>();
		customerHeader.put("digi-middleware-auth-app", ApTokenUtil.getAppTokenByRequest());
		log.debug("add addCustomInfo of ESP request Header({})", customerHeader);
		dwEAI.getCustomHeader().putAll(customerHeader);
	}

	public static Map<String, Object> putPublishModel(ModelDTO model) throws Exception {
		String prod = model.getAppInfo().getProd();

		// 傳送模型資訊
		Map<String, Object> paramAll = new HashMap<>();//建立一個放通用傳遞訊次的哈希map
		// The whole ModelDTO is sent under the single key "model".
		paramAll.put("model", model);//要取代的模型內容放進去

		DWEAI dwEAI = new DWEAIBuilder(prod, "dap.commons.eai.model.update", paramAll)
			.build();
		addCustomInfo(dwEAI);
		Map<String, Object> result = dwEAI.execute();//執行
		// 除錯用
		if(log.isDebugEnabled()) {
			for (String key : result.keySet()) {
				log.debug(key + ":" + result.get(key));
			}
		}

		return result;

	}
	//此方法檢驗傳入的sql語句，確定是drop的還是alter的，從而找出資料表名稱，將它從容器中移除，中途有除錯用做記錄
	public static int removeMetadataIfPresentDropTable(String sql) throws JSQLParserException {
		// Ends as 1 when the statement is a DROP or an ALTER and 0 otherwise; unparseable SQL
		// throws JSQLParserException before anything is removed.
		int tableExecuteCount = 0;//初始化count為0。數數

		// Parses exactly one statement, so a script holding several statements is not handled
		// here.
		Statement statement = CCJSqlParserUtil.parse(sql);//解析sql語法不做其他事情
		if (statement instanceof Drop) {//這兩個關鍵字都會對資料表表示一些動作
			Drop dropScript = (Drop) statement;//轉型成此類別
			Table table = dropScript.getName();//拿到表格後將名字取出
			String sqlTableName = table.getName();
			// The container is keyed by the bare name, so "`orders`" from the SQL has to become
			// "orders" before removal.
			String realTableName = getRealTableName(sqlTableName);//經過轉換後得到的資料表名稱
			DWMetadataContainer.remove(realTableName);//經過轉換後的資料表名稱就可以拿來刪除容器裡面的資料表
			tableExecuteCount++;//計算刪除次數

			log.debug("DWMetadata removed table:{} ({})", realTableName, sql);
		} else if (statement instanceof Alter) {
			// Any ALTER, whatever its operation, evicts the table's cached entry.
			Alter alterScript = (Alter) statement;
			Table table = alterScript.getTable();
			String sqlTableName = table.getName();

			String realTableName = getRealTableName(sqlTableName);
			DWMetadataContainer.remove(realTableName);
			tableExecuteCount++;

			log.debug("DWMetadata removed table:{} ({})", realTableName, sql);
		} else {
			// Other statements such as SELECT or CREATE leave the container untouched and the
			// count stays 0.
			log.debug("DWMetadata didn't remove table by sql({})", sql);//其它語法不做此方法相關的動作，僅有需要除錯的話可以做此記錄
		}

		return tableExecuteCount;
	}
	
	/**
	 * replaceAll treats the backtick as a regex literal and removes every occurrence, e.g.
	 * "`my_table`" becomes "my_table"; a null name throws NullPointerException.
	 */
	public static String getRealTableName(String tableName) {
		String returnValue;

		// 去除資料表名稱中的反引號
		returnValue = tableName.replaceAll("`", "");
		
		return returnValue;
	}

	/**
	 * Same flow as putPublishModel, but it calls the model delete service.
	 */
	public static Map<String, Object> deletePublishModel(ModelDTO model) throws Exception {
		String prod = model.getAppInfo().getProd();

		// 傳送模型刪除資訊
		Map<String, Object> paramAll = new HashMap<>();
		paramAll.put("model", model);

		DWEAI dwEAI = new DWEAIBuilder(prod, "dap.commons.eai.model.delete", paramAll)
			.build();
		addCustomInfo(dwEAI);
		Map<String, Object> result = dwEAI.execute();
		// 除錯用
		if(log.isDebugEnabled()) {
			for(String key : result.keySet()) {
				log.debug(key + ":" + result.get(key));
			}
		}

		return result;

	}

}
