/*
 * Marks a getter for a check the caller supplies, and Constraint routes it to CustomValidator.
 * That validator builds a new instance of rule through BeanUtils.instantiateClass, so the rule
 * class needs a usable no-argument constructor. It then passes this annotation to the rule's
 * initialize and delegates each value to it.
 */
package com.belvefen.kcloud.core.api.excel.validator.annotation;

import com.belvefen.kcloud.core.api.excel.validator.Constraint;
import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.impl.CustomValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 校验：由调用方给出的rule校验
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CustomValidator.class)
public @interface Custom {

	/** 校验规则，每次校验新建并以本注解初始化 */
	Class<? extends ConstraintValidator<Custom, ?>> rule();

	/** 字段名，默认取get方法对应的属性名 */
	String fieldName() default "";

	/** 字段描述，默认为字段名 */
	String fieldDesc() default "";

	String message() default "{fieldDesc}的值{value}校验未通过";
}
