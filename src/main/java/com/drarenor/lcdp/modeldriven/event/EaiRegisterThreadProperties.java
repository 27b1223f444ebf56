/*
 * Mutable bean holding four thread pool values with defaults 2, 5, 100 and 60. The class only
 * stores these values and does not build a pool, and toString prints all four.
 */
package com.drarenor.lcdp.modeldriven.event;

/**
 * Thread pool settings of the EAI registration event (lcdp.eai.reg.event.thread.*); keepAliveTime in seconds.
 */
public class EaiRegisterThreadProperties {

    /**
     * corePoolSize defaults to 2 and maximumPoolSize to 5; the setters accept any int, so nothing
     * here keeps core at or below max.
     */
    private int corePoolSize = 2;

    private int maximumPoolSize = 5;

    /**
     * This is the capacity of the work queue, 100 by default.
     */
    private int workQueueSize = 100;

    /**
     * Defaults to 60, read as seconds per the class comment.
     */
    private int keepAliveTime = 60;

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public void setMaximumPoolSize(int maximumPoolSize) {
        this.maximumPoolSize = maximumPoolSize;
    }

    public int getWorkQueueSize() {
        return workQueueSize;
    }

    public void setWorkQueueSize(int workQueueSize) {
        this.workQueueSize = workQueueSize;
    }

    public int getKeepAliveTime() {
        return keepAliveTime;
    }

    public void setKeepAliveTime(int keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    @Override
    public String toString() {
        return "EaiRegisterThreadProperties{" +
            "corePoolSize=" + corePoolSize +
            ", maximumPoolSize=" + maximumPoolSize +
            ", workQueueSize=" + workQueueSize +
            ", keepAliveTime=" + keepAliveTime +
            '}';
    }
}
