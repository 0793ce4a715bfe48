/*
 * Checks that DefaultConfigurationListener, on the environment-prepared event, adds its defaults
 * below the existing property sources. An application value still wins, and a key the application
 * leaves unset takes the default.
 */
package com.belvefen.kcloud.core.listener;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

public class DefaultConfigurationListenerTest {

    @Test
    public void defaultsRankBelowTheApplicationsOwnSettings() {
        StandardEnvironment environment = new StandardEnvironment();
        // Added last, so the listener's defaults must rank even below the last existing source for
        // "id" to win.
        environment.getPropertySources().addLast(new MapPropertySource("applicationConfigurationProperties",
                Collections.<String, Object>singletonMap("file.storage.name-rule", "id")));

        new DefaultConfigurationListener().onApplicationEvent(
                new ApplicationEnvironmentPreparedEvent(new SpringApplication(), new String[0], environment));

        assertEquals("id", environment.getProperty("file.storage.name-rule"));
        // The application does not set this key, so the value can only come from the defaults.
        assertEquals("_dist", environment.getProperty("file.media-service.reprocess.suffix"));
    }
}
