// Stand-in for the host framework's start-up hook: hands the application's Environment to DWApplicationConfigUtils
// before any condition is evaluated (named in the settings as context.initializer.classes).
package com.drarenor.app.host;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class HostEnvironmentInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        DWApplicationConfigUtils.setEnvironment(applicationContext.getEnvironment());
    }
}
