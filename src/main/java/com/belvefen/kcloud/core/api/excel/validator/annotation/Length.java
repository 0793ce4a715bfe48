/*
 * Marks a getter whose value, turned to text with String.valueOf, must have a length between min
 * and max inclusive. LengthValidator lets null pass.
 */
package com.belvefen.kcloud.core.api.excel.validator.annotation;

import com.belvefen.kcloud.core.api.excel.validator.Constraint;
import com.belvefen.kcloud.core.api.excel.validator.impl.LengthValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 校验：长度在min与max之间（含）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = LengthValidator.class)
public @interface Length {

	/**
	 * With the defaults 0 and Integer.MAX_VALUE any non-null value passes. With min 2 and max 4,
	 * "abc" is accepted and "abcde" rejected.
	 */
	int min() default 0;

	int max() default Integer.MAX_VALUE;

	/** 字段名，默认取get方法对应的属性名 */
	String fieldName() default "";

	/** 字段描述，默认为字段名 */
	String fieldDesc() default "";

	String message() default "{fieldDesc}长度须在{min}到{max}之间";
}
