// Stand-in for the host framework's application-config lookup: reads the application's settings, also before the Spring context exists.
package com.drarenor.app.common;

import org.springframework.core.env.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DWApplicationConfigUtils {

    private static volatile Environment environment;
    private static volatile Properties fileProperties;

    /**
     * Hands over Spring's Environment; from then on it answers every lookup.
     * The launcher calls this, e.g. from an ApplicationContextInitializer.
     */
    public static void setEnvironment(Environment env) {
        environment = env;
    }

    public static String getProperty(String key) {
        Environment env = environment;
        if (env != null) {
            return env.getProperty(key);
        }
        String value = System.getProperty(key);
        return value != null ? value : loadFileProperties().getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    // application.properties from the classpath, overlaid by application-<profile>.properties of the active profiles.
    private static Properties loadFileProperties() {
        Properties props = fileProperties;
        if (props == null) {
            props = new Properties();
            load(props, "application.properties");
            String profiles = System.getProperty("spring.profiles.active");
            if (profiles == null) {
                profiles = System.getenv("SPRING_PROFILES_ACTIVE");
            }
            if (profiles == null) {
                profiles = props.getProperty("spring.profiles.active");
            }
            if (profiles != null) {
                for (String profile : profiles.split(",")) {
                    if (!profile.isBlank()) {
                        load(props, "application-" + profile.trim() + ".properties");
                    }
                }
            }
            fileProperties = props;
        }
        return props;
    }

    private static void load(Properties props, String resource) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = DWApplicationConfigUtils.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
