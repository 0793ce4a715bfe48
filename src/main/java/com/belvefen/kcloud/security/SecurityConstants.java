/*
 * Holds one public string constant, CURRENT_USER, shared across the security code.
 */
package com.belvefen.kcloud.security;

public class SecurityConstants {

	public static final String CURRENT_USER = "$K_CURRENT_USER$";
	
}
