package com.belvefen.kcloud.core.locale.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where a @Text field's translations are stored.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Config {

    /**
     * 表名, the class's simple name when empty
     */
    String table() default "";

    /**
     * 主键属性名, read through its getter
     */
    String key() default "";

    /**
     * 列名, the field's name when empty
     */
    String column() default "";
}
