/*
 * Meta-annotation read at runtime from validation annotations such as Email or Unique. Each one
 * names the ConstraintValidator class that checks the annotated getter's value.
 */
package com.belvefen.kcloud.core.api.excel.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在校验注解上，指明执行校验的类
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Constraint {

	Class<? extends ConstraintValidator<?, ?>> validatedBy();
}
