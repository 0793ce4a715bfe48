/*
 * Marks a getter returning a Date that must lie after the moment of checking. FutureValidator
 * compares against new Date() on each call and lets null pass, so pair it with NotNull to require
 * a value.
 */
package com.belvefen.kcloud.core.api.excel.validator.annotation;

import com.belvefen.kcloud.core.api.excel.validator.Constraint;
import com.belvefen.kcloud.core.api.excel.validator.impl.FutureValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 校验：须为将来的时间
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = FutureValidator.class)
public @interface Future {

	/** 字段名，默认取get方法对应的属性名 */
	String fieldName() default "";

	/** 字段描述，默认为字段名 */
	String fieldDesc() default "";

	String message() default "{fieldDesc}须为将来的时间";
}
