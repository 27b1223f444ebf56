package com.drarenor.lcdp.modeldriven.customize.registry;

/**
 * BM Registry Listener Factory Class
 *
 */
public abstract class BMRegistryListener {

    /**
     * Application Listener 工廠方法
     *
     * @return BMAbstractRegistryApplicationListener
     */
    public abstract BMAbstractRegistryApplicationListener factory();

}
