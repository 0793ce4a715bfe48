/*
 * Keeps the application context that Spring passes to this component in a static field, so objects
 * Spring does not create can look beans up by type. getBean works only after Spring has created
 * this component; before that the field is null.
 */
package com.belvefen.kcloud.core.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the application context, for objects that Spring does not create.
 */
@Component
public class SpringBeanUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> type) {
        // Spring throws a BeansException when no bean, or more than one bean, of the type exists.
        return applicationContext.getBean(type);
    }
}
