/*
 * Marks a getter whose text form must match regexp in full, because PatternValidator uses
 * Matcher.matches rather than find. Null and empty values pass.
 */
package com.belvefen.kcloud.core.api.excel.validator.annotation;

import com.belvefen.kcloud.core.api.excel.validator.Constraint;
import com.belvefen.kcloud.core.api.excel.validator.impl.PatternValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 校验：须匹配正则表达式regexp
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = PatternValidator.class)
public @interface Pattern {

	/**
	 * Compiled in PatternValidator.initialize, so an invalid expression throws when validation
	 * starts. For example, "\\d{3}" accepts "123" but not "1234".
	 */
	String regexp();

	/** 字段名，默认取get方法对应的属性名 */
	String fieldName() default "";

	/** 字段描述，默认为字段名 */
	String fieldDesc() default "";

	String message() default "{fieldDesc}的值{value}格式不正确";
}
