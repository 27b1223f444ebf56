/*
 * Records one method of a model-driven service together with the service id, the service suffix
 * and, optionally, the class it came from. Instances are built through one of three constructors
 * or through setters, and hold a java.lang.reflect.Method that callers can invoke.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import java.lang.reflect.Method;
import java.util.Optional;

/**
 * 保存模型驱动里的eai服务方法中每个方法的属性
 */
public class ModelDrivenEaiMethodDTO {
    /**
     * Eai Id
     */
    private String eaiId;
    /**
     * Eai service 的后缀
     */
    private String eaiServicePostfix;
    /**
     * 方法
     */
    private Method method;
    /**
     * Eai Class
     */
    private Optional<Class<?>> eaiClazz;

    /**
     * Leaves every field null, including eaiClazz, which is then null rather than an empty
     * Optional.
     */
    public ModelDrivenEaiMethodDTO() {
    }

    /**
     * Does not set eaiClazz, so getEaiClazz returns null, not Optional.empty(), after this
     * constructor; check for null before calling Optional methods on it.
     */
    public ModelDrivenEaiMethodDTO(String eaiId, String eaiServicePostfix, Method method) {
        this.eaiId = eaiId;
        this.eaiServicePostfix = eaiServicePostfix;
        this.method = method;
    }

    /**
     * Stores the Optional exactly as given; passing null here also gives a null eaiClazz.
     */
    public ModelDrivenEaiMethodDTO(String eaiId, String eaiServicePostfix, Method method,
        Optional<Class<?>> eaiClazz) {
        this.eaiId = eaiId;
        this.eaiServicePostfix = eaiServicePostfix;
        this.method = method;
        this.eaiClazz = eaiClazz;
    }

    public String getEaiId() {
        return eaiId;
    }

    public void setEaiId(String eaiId) {
        this.eaiId = eaiId;
    }

    public String getEaiServicePostfix() {
        return eaiServicePostfix;
    }

    public void setEaiServicePostfix(String eaiServicePostfix) {
        this.eaiServicePostfix = eaiServicePostfix;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Optional<Class<?>> getEaiClazz() {
        return eaiClazz;
    }

    public void setEaiClazz(Optional<Class<?>> eaiClazz) {
        this.eaiClazz = eaiClazz;
    }
}
