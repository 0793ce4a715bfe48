package com.belvefen.kcloud.core.api.excel;

import com.belvefen.kcloud.core.utils.ArrayUtils;
import com.belvefen.kcloud.core.utils.DateUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * 单元格类型 STRING 字面理解，获取字符串类型；配置了字典项（如 00:男 01:女）时按字典对值进行转换 DATE 字面理解，获取单元格日期类型
 * INTEGER 字面理解，获取整数类型 DOUBLE 字面理解，获取浮点数类型 BOOLEAN 字面理解，获取布尔类型
 */
public enum CellType {
	STRING, DATE, INTEGER, DOUBLE, BOOLEAN;

	/**
	 * 获取单元格类型值
	 * 
	 * @param cell
	 * @return
	 */
	public Object getCellValue(Cell cell) {
		// An empty string is returned for blank, error and other unhandled cell types, so callers
		// never get null from this method.
		Object value = "";
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				value = cell.getDateCellValue();
			} else {
				value = cell.getNumericCellValue();
			}
			break;
		case Cell.CELL_TYPE_STRING:
			value = cell.getStringCellValue();
			break;
		case Cell.CELL_TYPE_FORMULA:
			// Formula cells yield the formula text itself, not the computed result.
			value = cell.getCellFormula();
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			value = cell.getBooleanCellValue();
			break;
		default:
			return "";
		}
		return value;
	}

	/**
	 * 根据单元格类型设置类属性的值
	 * 
	 * @throws InvocationTargetException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public <T> void setPropertyValue(Method method, T object, Object cellValue, Map<String, String> items)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {

		Object value = null;
		// With a dictionary, the cell text is matched against entry values and the matching key is
		// stored; if nothing matches, value stays null and STRING stores null.
		if (items != null) {
			Set<Map.Entry<String, String>> entrySet = items.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				if (entry.getValue().equals(String.valueOf(cellValue))) {
					value = entry.getKey();
					break;
				}
			}
		} else {
			value = cellValue;
		}
		switch (this) {
		case STRING:
			method.invoke(object, value == null ? null : String.valueOf(value));
			break;
		case INTEGER:
			// Numeric cells arrive as Double and are narrowed; text cells are parsed.
			method.invoke(object, value instanceof Double ? ((Double) value).intValue() : Integer.parseInt(String.valueOf(value)));
			break;
		case DATE:
			// Date-formatted numeric cells are already Date and pass through; anything else is
			// parsed from its text.
			method.invoke(object, value instanceof Date ? value : DateUtils.parseDate(String.valueOf(value)));
			break;
		case DOUBLE:
			method.invoke(object, Double.parseDouble(String.valueOf(value)));
			break;
		case BOOLEAN:
			method.invoke(object, isTrue(value));
			break;
		}

	}

	/*
	 * 判断是否true
	 */
	private Boolean isTrue(Object cellValue) {
		if (cellValue != null) {
			// Matching is case-insensitive because the cell text is lowercased first, so "YES" and
			// "True" count as true; a numeric 1 arrives as 1.0 and counts too.
			String[] trueArr = { "是", "yes", "y", "true", "1" };
			/* 存在 */
			return Double.valueOf(1).equals(cellValue) || ArrayUtils.contain(trueArr, String.valueOf(cellValue).toLowerCase()) != -1;
		}
		// A null value yields null rather than false, so a primitive boolean setter would fail on
		// invoke.
		return null;
	}
}
