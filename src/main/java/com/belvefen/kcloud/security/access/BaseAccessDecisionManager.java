/*
 * Abstract class with no members; it defines no behaviour and implements no interface.
 */
package com.belvefen.kcloud.security.access;

public abstract class BaseAccessDecisionManager {
	
}
