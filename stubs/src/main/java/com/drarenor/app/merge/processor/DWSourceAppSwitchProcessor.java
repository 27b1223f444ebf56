// Stand-in for the host framework's app switch: runs an action acting for another app id, then switches back.
package com.drarenor.app.merge.processor;

import com.drarenor.app.merge.DWSourceAppAwareUtils;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

public class DWSourceAppSwitchProcessor {

    public DWSourceAppSwitchProcessor() {
    }

    public <T> T process(Supplier<String> appIdSupplier, Callable<T> action) throws Exception {
        return DWSourceAppAwareUtils.switchTo(appIdSupplier.get(), action);
    }
}
