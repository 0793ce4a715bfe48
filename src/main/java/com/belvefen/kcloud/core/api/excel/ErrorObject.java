/*
 * Collects the validation errors of one sheet row, keyed by column index. getMessage returns the
 * custom message if one is set and otherwise joins the column errors into one text.
 */
package com.belvefen.kcloud.core.api.excel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 错误对象
 * 
 */
public class ErrorObject {

	private int row;

	// 自定义错误信息
	private String message;

	/**
	 * Insertion order keeps columns in the order they failed; a second error for the same column
	 * replaces the first.
	 */
	private Map<Integer, String> resultMap = new LinkedHashMap<Integer, String>();

	/**
	 * 在哪一行出错
	 * 
	 * @param row
	 */
	public ErrorObject(int row) {
		super();
		this.row = row;
	}

	public int getRow() {
		return row;
	}

	/**
	 * 加入列索引与错误信息
	 * 
	 * @param message
	 */
	public void addError(Integer columnIdx, String message) {
		resultMap.put(columnIdx, message);
	}

	@Override
	public String toString() {
		return "[row=" + row + ", result=" + resultMap + "]";
	}

	public String getMessage() {
		if (message != null && !"".equals(message)) {
			return message;
		}
		String msg = "";
		Set<Integer> keySet = resultMap.keySet();
		for (Iterator<Integer> iterator = keySet.iterator(); iterator.hasNext();) {
			Integer key = iterator.next();
			// Columns are shown one-based, so {2: "不能为空"} yields ";第3列,不能为空", and the leading ";"
			// is cut off below.
			msg += ";第" + (key + 1) + "列," + resultMap.get(key);
		}
		return msg.length() != 0 ? msg.substring(1) : "";
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
