/*
 * Checks a value's text form against a fixed email pattern. Email has no settings, so initialize
 * does nothing.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Email;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class EmailValidator implements ConstraintValidator<Email, Object> {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	@Override
	public void initialize(Email annotation) {
	}

	@Override
	public boolean isValid(String paramName, Object value, Method method, List<?> parseList, Object object) {
		return value == null || "".equals(value) || EMAIL.matcher(String.valueOf(value)).matches();
	}
}
