/*
 * Keeps min and max from the Length annotation and measures the length of the value's
 * String.valueOf form.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Length;

import java.lang.reflect.Method;
import java.util.List;

public class LengthValidator implements ConstraintValidator<Length, Object> {

	private int min;

	private int max;

	@Override
	public void initialize(Length annotation) {
		// Copied on each initialize, so an instance reused for another annotation picks up that
		// annotation's bounds.
		min = annotation.min();
		max = annotation.max();
	}

	@Override
	public boolean isValid(String paramName, Object value, Method method, List<?> parseList, Object object) {
		if (value == null) {
			return true;
		}
		// Numbers are measured as text, so the Integer 12345 has length 5 and the Double 1.5 has
		// length 3.
		int length = String.valueOf(value).length();
		return length >= min && length <= max;
	}
}
