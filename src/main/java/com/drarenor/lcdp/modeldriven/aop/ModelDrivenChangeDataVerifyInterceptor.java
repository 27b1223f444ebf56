/*
 * Rejects calls whose body carries no data for the target table, then lets the call proceed. It
 * reads std_data.parameter from the message body, and only when that holds no queryConditions does
 * it resolve the table name from the name field of the digi-service header through EaiHeaderUtil.
 * The parameter entry under that table name is then checked for emptiness, and an empty entry
 * raises a business exception with a message taken from the resource bundle. When no table name
 * resolves, the call only logs a warning and proceeds unchecked.
 */
package com.drarenor.lcdp.modeldriven.aop;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;

import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ModelDrivenChangeDataVerifyInterceptor implements MethodInterceptor {

    private static Logger logger = LoggerFactory.getLogger(ModelDrivenChangeDataVerifyInterceptor.class);

    private static final String CLASS_LOG_TAG = "[" + ModelDrivenChangeDataVerifyInterceptor.class.getSimpleName() + "]";

    @Autowired
    private EaiHeaderUtil eaiHeaderUtil;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // 由方法進入點端取得當前 serviceName
        String digiServiceName = DWServiceContext.getContext().getDigiServiceName();

        logger.debug("{} invoke eaiId({}), intercept {}.{})",
            CLASS_LOG_TAG, digiServiceName,
            invocation.getMethod().getDeclaringClass().getName(), invocation.getMethod().getName());

        final Object[] objects = invocation.getArguments();

        // 依據CommonCrudService 方法傳入規格固定取值
        final Map<String, Object> headers = (Map<String, Object>) objects[0];
        // Same (headers, messageBody) argument contract as the CRUD interceptor.
        final Map<String, Object> messageBody = (Map<String, Object>) objects[1];

        // Assumes std_data and parameter are present; a missing level fails with
        // NullPointerException before any check.
        final Map<String, Object> queryCondition = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        // Any non-null queryConditions skips the check, so a request carrying query conditions and
        // an empty table entry still proceeds.
        if (queryCondition.get("queryConditions") == null) {
            String digiService = (String) headers.get("digi-service");
            // The digi-service header holds a JSON string; getString throws JSONException when
            // name is missing.
            JSONObject digiServiceJo = new JSONObject(digiService);
            String serviceName = digiServiceJo.getString("name");
            String targetTableName = this.eaiHeaderUtil.getTableName(serviceName);
            if (StringUtils.isNotEmpty(targetTableName)) {
                logger.debug("{} targetTableName({}) from BMCode using digi-service:name({})", CLASS_LOG_TAG, targetTableName, serviceName);
                // MapUtils.getObject returns null when the table key is absent, and that null is
                // what the emptiness test receives.
                Object tableData = MapUtils.getObject(queryCondition, targetTableName);
                boolean isEmptyData = ModelDataUtil.isDataEmpty(tableData);

                if (isEmptyData) throw new DWBusinessException(String.format(ResourceBundleUtils.getString("paramValidate.update.cannot.empty")));
            } else {
                logger.warn("{} no bmCode with digi-service:name({})", CLASS_LOG_TAG, serviceName);
            }
        }

        return invocation.proceed();
    }
}
