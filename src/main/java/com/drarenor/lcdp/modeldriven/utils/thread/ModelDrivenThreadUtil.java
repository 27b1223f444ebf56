package com.drarenor.lcdp.modeldriven.utils.thread;

/**
 * Thread helpers.
 */
public class ModelDrivenThreadUtil {

    private ModelDrivenThreadUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Sleeps for the given milliseconds. Returns false, with the interrupt flag set again, if the
     * thread was interrupted, otherwise true.
     */
    public static boolean sleepWithInterruptHandling(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
