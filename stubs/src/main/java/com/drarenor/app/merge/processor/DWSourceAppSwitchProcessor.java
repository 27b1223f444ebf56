// Stand-in for the host framework's app switch: runs an action for another app id; this process runs one app and
// nothing reads the id acted for, so the action just runs.
package com.drarenor.app.merge.processor;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

public class DWSourceAppSwitchProcessor {

    public DWSourceAppSwitchProcessor() {
    }

    public <T> T process(Supplier<String> appIdSupplier, Callable<T> action) throws Exception {
        return action.call();
    }
}
