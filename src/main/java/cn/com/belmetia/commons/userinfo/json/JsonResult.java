package cn.com.belmetia.commons.userinfo.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The user centre's answer: {"data": ...}; subclasses fix the payload type for the JSON mapper.
 */
public class JsonResult<T> {

	/**
	 * Bound from the "data" key; null when the answer lacks it.
	 */
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * The answer as JSON, e.g. {"data":[{"id":"u1","name":"..."}]}.
	 */
	@Override
	public String toString() {
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// Falls back to the identity string, so toString never throws.
			return super.toString();
		}
	}
}
