/*
 * Scans the rows parsed so far and fails as soon as one has an equal value from the same getter.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Unique;

import java.lang.reflect.Method;
import java.util.List;

import org.springframework.util.ReflectionUtils;

public class UniqueValidator implements ConstraintValidator<Unique, Object> {

	@Override
	public void initialize(Unique annotation) {
	}

	@Override
	public boolean isValid(String paramName, Object value, Method method, List<?> parseList, Object object) {
		if (value == null) {
			return true;
		}
		for (Object row : parseList) {
			// Calls the getter on each earlier row through ReflectionUtils. value.equals needs
			// matching types, so an Integer 1 does not equal a Long 1.
			if (value.equals(ReflectionUtils.invokeMethod(method, row))) {
				return false;
			}
		}
		return true;
	}
}
