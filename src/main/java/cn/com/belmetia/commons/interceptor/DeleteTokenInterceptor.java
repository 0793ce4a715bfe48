/*
 * Builds a TokenInfo for each request in preHandle and binds it to the serving thread through
 * DeleteTokenThread. afterCompletion clears it again, so a pooled thread does not carry one
 * request's identity into the next.
 */
package cn.com.belmetia.commons.interceptor;

import cn.com.belmetia.commons.DeleteTokenThread;
import cn.com.belmetia.commons.TokenInfo;
import cn.com.belmetia.commons.userinfo.UserInfoService;

import com.belvefen.kcloud.core.utils.SpringBeanUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Puts the request's TokenInfo on the thread while the request runs, so that the deletes it makes
 * are recorded (DeleteLogHandler); removes it when the request is done.
 */
public class DeleteTokenInterceptor extends HandlerInterceptorAdapter {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		TokenInfo tokenInfo = new TokenInfo();
		// Same header-then-parameter lookup as UserTokenValidInterceptor, so both interceptors see
		// the same token.
		tokenInfo.setToken(UserTokenValidInterceptor.getToken(request));
		tokenInfo.setOperateTime(new Date());
		tokenInfo.setUserID(SpringBeanUtils.getBean(UserInfoService.class).getIdByToken(tokenInfo.getToken()));
		tokenInfo.setRequestURI(request.getRequestURI());
		tokenInfo.setMethod(request.getMethod());
		tokenInfo.setRemoteAddr(request.getRemoteAddr());
		tokenInfo.setQueryString(request.getQueryString());
		DeleteTokenThread.set(tokenInfo);
		// Always lets the request through; refusing unknown tokens is left to
		// UserTokenValidInterceptor.
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) throws Exception {
		// Spring calls afterCompletion whenever preHandle returned true, even if the handler
		// threw, so the thread is cleared on failure too.
		DeleteTokenThread.remove();
	}
}
