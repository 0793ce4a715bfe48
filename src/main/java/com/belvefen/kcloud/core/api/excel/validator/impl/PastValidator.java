/*
 * Tests a Date against the current time, read afresh on every call.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Past;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class PastValidator implements ConstraintValidator<Past, Date> {

	@Override
	public void initialize(Past annotation) {
	}

	@Override
	public boolean isValid(String paramName, Date value, Method method, List<?> parseList, Object object) {
		// Null passes; a value equal to now to the millisecond fails, because Date.before is
		// strict.
		return value == null || value.before(new Date());
	}
}
