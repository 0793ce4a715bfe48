/*
 * Extends AuthenticationProvider without adding methods; implementers supply authenticate and
 * supports.
 */
package com.belvefen.kcloud.security.authentication;

import org.springframework.security.authentication.AuthenticationProvider;

public interface KcloudAuthenticationProvider extends AuthenticationProvider {

}
