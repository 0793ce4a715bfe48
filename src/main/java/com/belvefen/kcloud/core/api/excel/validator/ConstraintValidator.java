package com.belvefen.kcloud.core.api.excel.validator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 校验器
 * 
 * @param <A> 校验注解
 * @param <T> 校验值类型
 */
public interface ConstraintValidator<A extends Annotation, T> {

	/** 每次校验前以当前注解初始化 */
	void initialize(A annotation);

	/**
	 * @param paramName 字段名
	 * @param value     字段值
	 * @param method    字段的get方法
	 * @param parseList 已解析的行对象
	 * @param object    当前行对象
	 * @return 是否通过
	 */
	boolean isValid(String paramName, T value, Method method, List<?> parseList, Object object);
}
