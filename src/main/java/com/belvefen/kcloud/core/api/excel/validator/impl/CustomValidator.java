/*
 * Turns a Custom annotation into a check by building the rule class it names and forwarding each
 * value to it.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Custom;

import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class CustomValidator implements ConstraintValidator<Custom, Object> {

	private ConstraintValidator<Custom, Object> rule;

	@Override
	@SuppressWarnings("unchecked")
	public void initialize(Custom annotation) {
		// Builds a fresh rule on each initialize call through BeanUtils.instantiateClass, which
		// needs an accessible no-argument constructor. initialize must run before isValid, or rule
		// is still null.
		rule = (ConstraintValidator<Custom, Object>) BeanUtils.instantiateClass(annotation.rule());
		rule.initialize(annotation);
	}

	@Override
	public boolean isValid(String paramName, Object value, Method method, List<?> parseList, Object object) {
		// Returns the rule's answer unchanged, including however the rule treats null.
		return rule.isValid(paramName, value, method, parseList, object);
	}
}
