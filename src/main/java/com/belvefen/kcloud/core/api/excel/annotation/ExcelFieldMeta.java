package com.belvefen.kcloud.core.api.excel.annotation;

import com.belvefen.kcloud.core.api.excel.CellType;
import com.belvefen.kcloud.core.api.excel.rule.CellResolveRule;
import com.belvefen.kcloud.core.api.excel.rule.impl.NullCellResolveRule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在get方法上：该属性取自第几列（从0开始）、按什么类型取值、用什么规则处理
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelFieldMeta {

	/** 列索引 */
	int cell();

	/** 单元格类型 */
	CellType type();

	/** 单元格处理规则，默认直接取值 */
	Class<? extends CellResolveRule> resolve() default NullCellResolveRule.class;
}
