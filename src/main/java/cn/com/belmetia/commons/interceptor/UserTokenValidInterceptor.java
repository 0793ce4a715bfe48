package cn.com.belmetia.commons.interceptor;

import cn.com.belmetia.commons.userinfo.UserInfoService;

import com.belvefen.kcloud.core.utils.SpringBeanUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Refuses (401) a request whose token the user centre does not know. The token travels in header
 * "token", or in parameter "token" where a page form cannot set headers.
 */
public class UserTokenValidInterceptor extends HandlerInterceptorAdapter {

	public static final String TOKEN = "token";

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		String token = getToken(request);
		if (token == null || token.isEmpty()
				|| SpringBeanUtils.getBean(UserInfoService.class).getIdByToken(token) == null) {
			// No body is written; returning false ends the chain, so the handler never runs.
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return false;
		}
		return true;
	}

	static String getToken(HttpServletRequest request) {
		String token = request.getHeader(TOKEN);
		// A header, even an empty one, wins; the parameter is read only when the header is absent.
		return token != null ? token : request.getParameter(TOKEN);
	}
}
