package com.belvefen.kcloud.core.locale;

import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
* 该拦截器只是用于在业务请求中加载 Support Language 并设置默认语言
*/
public class DefaultLocaleSettingInterceptor extends HandlerInterceptorAdapter {

	private final LocaleSupports localeSupports;

	public DefaultLocaleSettingInterceptor(LocaleSupports localeSupports) {
		this.localeSupports = localeSupports;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		List<LocaleLanguage> languages = localeSupports.loadSupportLanguage();
		// An empty or null list leaves the previously set default locale untouched.
		if(!CollectionUtils.isEmpty(languages)) {
			// The first language flagged as default wins when several are flagged; otherwise the
			// first listed entry becomes the default.
			Optional<LocaleLanguage> optional = languages.stream().filter(language -> language.getDefault()).findFirst();
			if(optional.isPresent()) {
				// This sets the JVM-wide default on LocaleContextHolder, so every request rewrites
				// it for all threads.
				LocaleContextHolder.setDefaultLocale(optional.get().toLocale());
			}else {
				LocaleContextHolder.setDefaultLocale(languages.get(0).toLocale());
			}
		}
		// Always continues the handler chain; this interceptor only prepares the default and never
		// blocks a request.
		return true;
	}
}
