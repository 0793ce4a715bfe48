/*
 * Tests a Date against the current time, read afresh on every call.
 */
package com.belvefen.kcloud.core.api.excel.validator.impl;

import com.belvefen.kcloud.core.api.excel.validator.ConstraintValidator;
import com.belvefen.kcloud.core.api.excel.validator.annotation.Future;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class FutureValidator implements ConstraintValidator<Future, Date> {

	@Override
	public void initialize(Future annotation) {
	}

	@Override
	public boolean isValid(String paramName, Date value, Method method, List<?> parseList, Object object) {
		// Null passes; a value equal to now to the millisecond fails, because Date.after is
		// strict.
		return value == null || value.after(new Date());
	}
}
