/*
 * Answers false, null and null, so a parser that follows the CellResolveRule contract neither uses
 * doParse's result nor translates through dictionary items.
 */
package com.belvefen.kcloud.core.api.excel.rule.impl;

import com.belvefen.kcloud.core.api.excel.rule.CellResolveRule;

import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 默认规则：不做处理，单元格值直接按类型设置
 */
public class NullCellResolveRule implements CellResolveRule {

	@Override
	public boolean custom() {
		return false;
	}

	@Override
	public Object doParse(String name, Cell cell) {
		return null;
	}

	@Override
	public Map<String, String> items() {
		return null;
	}
}
