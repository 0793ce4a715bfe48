/*
 * Unlike the other built-in validators, which let null pass, this one fails on missing input.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.NotNull;

import java.lang.reflect.Method;
import java.util.List;

public class NotNullValidator implements ConstraintValidator<NotNull, Object> {

	@Override
	public void initialize(NotNull annotation) {
	}

	@Override
	public boolean isValid(String paramName, Object value, Method method, List<?> parseList, Object object) {
		// "".equals matches only an empty String, so whitespace such as " " passes.
		return value != null && !"".equals(value);
	}
}
