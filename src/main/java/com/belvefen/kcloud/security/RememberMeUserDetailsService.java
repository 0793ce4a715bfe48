/*
 * Extends UserDetailsService without adding methods, so implementers supply only
 * loadUserByUsername.
 */
package com.belvefen.kcloud.security;

import org.springframework.security.core.userdetails.UserDetailsService;

public interface RememberMeUserDetailsService extends UserDetailsService {
}
