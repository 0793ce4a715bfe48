/*
 * Carries who made a request and what it was, from the user-centre token and user id to the URI,
 * method, remote address and query string. DeleteTokenInterceptor fills one per request, and
 * DeleteTokenThread keeps it per thread. OperateLog extends it with the data a request touched.
 */
package cn.com.belmetia.commons;

import java.util.Date;

/**
 * Who asked for what: the request's user-centre token, its user and the request itself.
 */
public class TokenInfo {

	private String token;

	/**
	 * Set when the interceptor's preHandle runs, before the handler, not when a delete happens.
	 */
	private Date operateTime;

	/**
	 * Looked up from the token through UserInfoService.getIdByToken.
	 */
	private String userID;

	private String requestURI;

	private String method;

	private String remoteAddr;

	/**
	 * Null when the request URL has no query part, as HttpServletRequest.getQueryString returns.
	 */
	private String queryString;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
}
