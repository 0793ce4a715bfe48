package cn.com.belmetia.operatelog.service;

import cn.com.belmetia.commons.TokenInfo;

/**
 * One ZCY_OPERATE_LOG row: the request's TokenInfo and the data it touched, as JSON.
 */
public class OperateLog extends TokenInfo {

	/**
	 * JSON array of the deleted rows, each an object of column name to value.
	 */
	private String operateData;

	public String getOperateData() {
		return operateData;
	}

	public void setOperateData(String operateData) {
		this.operateData = operateData;
	}
}
