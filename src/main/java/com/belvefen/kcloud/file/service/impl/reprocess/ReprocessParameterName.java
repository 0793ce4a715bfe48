/*
 * Declares the parameter names a component accepts, which ReprocessParameter uses as its allowed
 * keys.
 */
package com.belvefen.kcloud.file.service.impl.reprocess;

public interface ReprocessParameterName {

	public String[] parameterNames();
}
