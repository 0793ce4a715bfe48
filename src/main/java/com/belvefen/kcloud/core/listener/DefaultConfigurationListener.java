/*
 * Loads the classpath resource default.properties once the Spring Boot environment is prepared and
 * registers its entries as a property source right after the source named
 * "applicationConfigurationProperties". If the resource is absent, a warning is logged and the
 * environment is left unchanged.
 */
package com.belvefen.kcloud.core.listener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;

public class DefaultConfigurationListener implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {
    private final Log logger = LogFactory.getLog(getClass());

    @Override
    public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
        ConfigurableEnvironment environment = event.getEnvironment();

        // getResourceAsStream returns null for a missing resource, and Optional turns that into
        // the absent case checked next; the leading slash resolves the path from the classpath
        // root.
        Optional<InputStream> defaultConfigFile = Optional.ofNullable(getClass().getResourceAsStream("/default.properties"));

        if (!defaultConfigFile.isPresent()) {
            logger.warn("default config file not found:/default.properties");
            return;
        }

        // Try-with-resources closes the stream whether loading succeeds or throws.
        try (InputStream in = defaultConfigFile.get()) {
            Properties defaultConfig = new Properties();
            defaultConfig.load(in);

            PropertySource<?> defaultPropertySource = new PropertiesPropertySource("defaultPropertySource", defaultConfig);

            // Sources are searched in order, so these defaults apply only to keys not set by
            // earlier sources, including the named one.
            environment.getPropertySources().addAfter("applicationConfigurationProperties", defaultPropertySource);
        } catch (IOException e) {
            // Wrapped unchecked because onApplicationEvent cannot declare IOException.
            throw new RuntimeException(e);
        }

    }
}
