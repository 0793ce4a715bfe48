package com.belvefen.kcloud.core.api.excel.rule;

import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 单元格处理规则：字典项转换，或由custom()为true的规则自行解析单元格
 */
public interface CellResolveRule {

	/** true时用doParse的结果作为属性值 */
	boolean custom();

	/**
	 * 自定义解析
	 * 
	 * @param name 属性名
	 * @param cell 单元格
	 * @return 属性值
	 */
	Object doParse(String name, Cell cell);

	/** 字典项：键为保存的值，值为单元格中的文本；null表示不转换 */
	Map<String, String> items();
}
