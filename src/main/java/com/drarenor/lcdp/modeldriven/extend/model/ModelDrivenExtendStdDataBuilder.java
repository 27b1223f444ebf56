/*
 * Static factories for ModelDrivenExtendStdData. Every variant starts from the no-argument
 * constructor, so the parameter map is always a fresh, empty LinkedHashMap.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

/**
 * 描述：ModelDrivenExtend标准返回类构建
 **/
public class ModelDrivenExtendStdDataBuilder {

        public static ModelDrivenExtendStdData build(){
            ModelDrivenExtendStdData stdData = new ModelDrivenExtendStdData();
            return stdData;
        }

        public static ModelDrivenExtendStdData build(String code, String description){
            // Delegates with empty stack text, so callers get the same result as the
            // three-argument form with "".
            return ModelDrivenExtendStdDataBuilder.build( code,  description, "");
        }

        public static ModelDrivenExtendStdData build(String code, String description, String stackTrack){
            ModelDrivenExtendStdData stdData = new ModelDrivenExtendStdData();
            stdData.setCode(code);
            stdData.setDescription(description);
            stdData.setStackTrack(stackTrack);
            return stdData;
        }
}
