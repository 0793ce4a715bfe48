/*
 * Linear search of an array using Objects.equals, so a null value matches a null element.
 */
package com.belvefen.kcloud.core.utils;

import java.util.Objects;

/**
 * 数组工具
 */
public class ArrayUtils {

	/**
	 * @return 值在数组中的下标，不存在时为-1
	 */
	public static <T> int contain(T[] arr, T value) {
		for (int i = 0; i < arr.length; i++) {
			if (Objects.equals(arr[i], value)) {
				// With duplicates, the index of the first match is returned.
				return i;
			}
		}
		return -1;
	}
}
