/*
 * Compiles the annotation's regexp in initialize and matches the value's whole text form against
 * it.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Pattern;

import java.lang.reflect.Method;
import java.util.List;

public class PatternValidator implements ConstraintValidator<Pattern, Object> {

	/**
	 * Fully qualified because the imported annotation Pattern has the same simple name.
	 */
	private java.util.regex.Pattern pattern;

	@Override
	public void initialize(Pattern annotation) {
		pattern = java.util.regex.Pattern.compile(annotation.regexp());
	}

	@Override
	public boolean isValid(String paramName, Object value, Method method, List<?> parseList, Object object) {
		// Null and "" pass. matches() anchors both ends, so regexp "[0-9]+" rejects "12a".
		return value == null || "".equals(value) || pattern.matcher(String.valueOf(value)).matches();
	}
}
