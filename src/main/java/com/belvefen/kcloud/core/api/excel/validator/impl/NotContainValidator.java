/*
 * Rejects a value whose String.valueOf form contains the annotation's text.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.NotContain;

import java.lang.reflect.Method;
import java.util.List;

public class NotContainValidator implements ConstraintValidator<NotContain, Object> {

	private String text;

	@Override
	public void initialize(NotContain annotation) {
		text = annotation.text();
	}

	@Override
	public boolean isValid(String paramName, Object value, Method method, List<?> parseList, Object object) {
		// Null passes, and the match is case-sensitive: text "x" rejects "axb" but accepts "AXB".
		return value == null || !String.valueOf(value).contains(text);
	}
}
