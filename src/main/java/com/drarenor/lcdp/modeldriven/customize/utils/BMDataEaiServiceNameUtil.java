/*
 * Builds and parses dot-separated EAI service names for BMData services. generateBMDEaiId rewrites
 * a BM service EAI ID in two steps: replaceProdWithTargetProd swaps the product prefix for one
 * derived from the BMCode's targetProd and keeps everything after the model code, then
 * replacePostfixOfServiceName normalizes the ending. Which ending applies depends on whether the
 * BM ID has a ".std." tail or a ".lc." head. getBMDEaiId prefers a configured bmdApi and otherwise
 * uses the first step alone. The table-name helpers work the other way: they strip a product
 * prefix and an API suffix, then turn the remaining dots into underscores.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.utils.EaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelStringUtil;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BMDataEaiServiceNameUtil {
    private BMDataEaiServiceNameUtil() {
        throw new IllegalStateException("Utility class");
    }
    private static final Logger logger = LoggerFactory.getLogger(BMDataEaiServiceNameUtil.class);
    private static final String CLASS_LOG_TAG = "[" + BMDataEaiServiceNameUtil.class.getSimpleName() + "]";
    public static final String SERVICE_POSTFIX_UPDATE = ".update";

    /**
     * 获取服务映射的EAI ID的前缀
     */
    public static String getEaiIdPrefixOfServiceMapping(String targetProd) {
        // The prefix is the product converted by EaiServiceNameUtil with its last dot segment
        // dropped.
        return getProdForServiceName(targetProd);
    }

    public static String getBMDataServiceName(String bmEaiId, String targetProd){
        // The first two dot segments of bmEaiId are discarded, e.g. "a.b.sales.std.get" keeps
        // "sales.std.get".
        String[] bmEaiIdArr = bmEaiId.split("\\.");
        String bmEaiIdSuffix = String.join(".", Arrays.copyOfRange(bmEaiIdArr, 2, bmEaiIdArr.length));
        String[] split = ModelStringUtil.replaceDashToDot(targetProd.toLowerCase()).split("\\.");
        // The last dot segment of the converted targetProd is dropped before the kept suffix is
        // appended.
        String[] prods = Arrays.copyOf(split, split.length-1);
        return String.join(".", Stream.of(String.join(".", prods), bmEaiIdSuffix).collect(Collectors.toList()));
    }

    /**
     * Both the product and the model code come from the same BMCode.
     */
    public static String replaceProdWithTargetProd(String bmEaiId, BMCode bmCode) {
        String targetProd = bmCode.getTargetProd();
        String modelCode = bmCode.getCode();
        return replaceProdWithTargetProd(bmEaiId, modelCode, targetProd);
    }

    /**
     * 从 .std.list.get 或 .std.get 查询服务名称中取出模型实例的TableName
     * @param serviceName            e.g. lcdp.mp.demo.wxtest.bbb.std.list.get
     * @param modelDrivenProdPrefix  e.g. lcdp.mp.demo.
     * @return                       e.g. wxtest_bbb
     */
    public static String getTableNameByListGet(String serviceName, String modelDrivenProdPrefix){
        // Returns "" when the name does not end with ".std.list.get" or ".std.get", including
        // other names that end with ".get".
        String targetTableName = "";
        // use endsWith judged get service of bmService
        if(StringUtils.endsWith(serviceName, ".get")) {
            if(StringUtils.endsWith(serviceName, ".std.list.get")){
                // scenario-1 - listGet
                targetTableName = ModelDataUtil.replaceLast(serviceName.replaceFirst(modelDrivenProdPrefix, ""), ".std.list.get","").replace(".","_");
            } else if (StringUtils.endsWith(serviceName, ".std.get")){
                // scenario-2 - queryGet
                targetTableName = ModelDataUtil.replaceLast(serviceName.replaceFirst(modelDrivenProdPrefix, ""), ".std.get", "").replace(".","_");
            }
        }
        return targetTableName;
    }

    /**
     * 生成BMData服务的EAI ID
     *
     * @param bmEaiId       BMService EAI ID
     * @param bmCode        Model code
     */
    public static String generateBMDEaiId(String bmEaiId, BMCode bmCode) {
        // The postfix step checks the original bmEaiId, not the rewritten name, to choose its
        // branch.
        String genBMDServiceName = BMDataEaiServiceNameUtil.replaceProdWithTargetProd(bmEaiId, bmCode);
        String result = BMDataEaiServiceNameUtil.replacePostfixOfServiceName(genBMDServiceName, bmEaiId, bmCode);
        return result;
    }

    public static String getBMDEaiId(String bmEaiId, BMCode bmCode){
        String bmdApiName = bmCode.getBmdApi();
        // A configured bmdApi is returned verbatim; the fallback uses only the prod-replacement
        // step, so its ending is not normalized.
        if(StringUtils.isBlank(bmdApiName)){
            // 未配置bmdApi时，即时生成BMD服务名称
            String standardBMDServiceName = BMDataEaiServiceNameUtil.replaceProdWithTargetProd(bmEaiId, bmCode);
            logger.warn("{} BETA genBMDServiceName({}), bmdApiName is null, bmCode:{}), bmService({})", new Object[]{CLASS_LOG_TAG, standardBMDServiceName, bmdApiName, bmEaiId});
            bmdApiName = standardBMDServiceName;
        }
        return bmdApiName;
    }

    /**
     * Builds the BMData service name from the DIGI-Prod of targetProd, the model code
     * and the part of bmEaiId that follows the model code.
     */
    public static String replaceProdWithTargetProd(String bmEaiId, String modelCode, String targetProd) {
        // 1. replace DIGI-Prod of targetProd
        // 1.1 DIGI-Prod from EAI ID of ServiceMapping
        String bmdProdPart = BMDataEaiServiceNameUtil.getEaiIdPrefixOfServiceMapping(targetProd);
        // 1.2 Model-Code
        String bmdModelCodePart = ModelStringUtil.replaceUnderScoreToDot(modelCode.toLowerCase());

        // 2. keep the API type part of bmService after the model code
        String[] bmEaiIdArr = bmEaiId.split(bmdModelCodePart);
        String bmdServiceApiTypePart = bmEaiIdArr[bmEaiIdArr.length-1];

        // Example: prod part "lcdp.mp.demo", model part "sales", tail ".std.get" give
        // "lcdp.mp.demo.sales.std.get"; the tail already starts with a dot, so it is concatenated
        // rather than joined.
        return String.join(".", bmdProdPart, bmdModelCodePart) + bmdServiceApiTypePart;
    }

    public static String replacePostfixOfServiceName(String bmdServiceName) {
        // process end-fix of BMData service name
        int index = -1;
        String matchStr = "";
        // The first postfix in BM_POSTFIX_GET_VALID_TYPES that occurs anywhere in the name wins,
        // so the order of that list decides the match.
        for (int i = 0; i < BMConstants.BM_POSTFIX_GET_VALID_TYPES.size(); i++) {
            String getTypePostfix = BMConstants.BM_POSTFIX_GET_VALID_TYPES.get(i);
            int lastIndex = bmdServiceName.lastIndexOf(getTypePostfix);
            if (lastIndex != -1) {
                index = lastIndex;
                matchStr = getTypePostfix;
                break;
            }
        }
        if (index != -1) {
            // Everything from the match position onward is replaced: by ".get" when the matched
            // postfix ends in "get", otherwise by ".update".
            return bmdServiceName.substring(0, index) + (matchStr.endsWith("get") ? ".get" : ".update");
        }
        // A name containing none of the listed postfixes is returned unchanged.
        return bmdServiceName;
    }

    /**
     * get product
     *
     * @param espProdName productName
     * @return product
     */
    public static String getProdForServiceName(String espProdName) {
        // After conversion, the last dot segment is dropped, e.g. "a.b.c" becomes "a.b"; a single
        // segment is returned as it is.
        String[] split = EaiServiceNameUtil.convertEaiIdTypeForServiceMapping(espProdName).split("\\.");
        if (split.length >= 2) {
            String[] prods = Arrays.copyOf(split, split.length-1);
            return String.join(".", prods);
        }
        return split[0];
    }

    /**
     * process end-fix of BMData service name
     * - bmService part after the model code starts with ".std.": postfix mapped by the get/valid types
     * - bmService part before the model code ends with ".lc.": ".std" plus the CRUD/valid postfix of bmService
     *
     * @param bmdServiceName BMData service name
     * @param bmEaiId        BMService EAI ID
     * @param bmCode         Model code
     */
    public static String replacePostfixOfServiceName(String bmdServiceName, String bmEaiId, BMCode bmCode) {
        String modelCode = bmCode.getCode();
        String modelCodeServicePart = ModelStringUtil.replaceUnderScoreToDot(modelCode.toLowerCase());
        String[] bmEaiIdArraySplitByModelCode = bmEaiId.split(modelCodeServicePart);
        // The first branch applies when the text after the model code starts with ".std.";
        // otherwise the second applies when the text before it ends with ".lc.".
        if (bmEaiIdArraySplitByModelCode[bmEaiIdArraySplitByModelCode.length - 1].startsWith(".std.")) {
            return BMDataEaiServiceNameUtil.replacePostfixOfServiceName(bmdServiceName);
        } else if (bmEaiIdArraySplitByModelCode[0].endsWith(".lc.")) {
            // compute extendType
            String postfix = "";
            // The CRUD or valid ending is taken from bmEaiId; if none matches, postfix stays ""
            // and the result ends in ".std".
            if(bmEaiId.endsWith(".get")){
                postfix = ".get";
            } else if(bmEaiId.endsWith(".create")){
                postfix = ".create";
            } else if(bmEaiId.endsWith(".update")){
                postfix = ".update";
            } else if(bmEaiId.endsWith(".delete")){
                postfix = ".delete";
            } else if(bmEaiId.endsWith(".valid")){
                postfix = ".valid";
            } else if(bmEaiId.endsWith(".invalid")){
                postfix = ".invalid";
            }
            String[] bmdEaiIdArr = bmdServiceName.split(modelCodeServicePart);
            // The name is cut at the first occurrence of the model part, so for a BM ID
            // "x.lc.sales.create" the result ends "sales.std.create".
            bmdServiceName = bmdEaiIdArr[0] + modelCodeServicePart + ".std" + postfix;
        }
        // When neither branch applies, the input name comes back unchanged.
        return bmdServiceName;
    }

    /**
     * 验证类服务结果为数据库中的表名
     *
     * @param servicePrefixWithEndPoint 模型的endPoint
     * @param nameOfDigiService         validService name
     * @param prodOfDigiService         validService product
     * @param validType                 valid/invalid
     */
    public static String getValidTypeTableName(String servicePrefixWithEndPoint, String nameOfDigiService, String prodOfDigiService, String validType) {
        String targetTableName = "";
        // If the name starts with the model's endpoint prefix, that prefix is stripped; otherwise
        // the product's EAI prefix plus "." is stripped.
        if (nameOfDigiService.startsWith(servicePrefixWithEndPoint)) {
            // validType is removed with ModelDataUtil.replaceLast, then the remaining dots become
            // underscores to form the table name.
            targetTableName = ModelDataUtil.replaceLast(nameOfDigiService.replaceFirst(servicePrefixWithEndPoint, ""), validType,"").replace(".","_");
        } else {
            String prodPrefix = BMDataEaiServiceNameUtil.getEaiIdPrefixOfServiceMapping(prodOfDigiService)+".";
            targetTableName = ModelDataUtil.replaceLast(nameOfDigiService.replaceFirst(prodPrefix, ""), validType,"").replace(".","_");
        }
        return targetTableName;
    }
}
