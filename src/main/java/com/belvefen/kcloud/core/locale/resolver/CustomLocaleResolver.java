package com.belvefen.kcloud.core.locale.resolver;

import com.belvefen.kcloud.core.cache.CacheHolder;
import com.belvefen.kcloud.core.locale.DefaultLocaleSettingInterceptor;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.LocaleResolver;

public class CustomLocaleResolver implements LocaleResolver {

	public static final String DEFAULT_REQUEST_PARAM = "lang";
	
	private String paramKey = DEFAULT_REQUEST_PARAM;

	/**
	 * resolver the request param key
	 * @param paramKey request param key or request header key
	 */
	public CustomLocaleResolver(String paramKey) {
		this.paramKey = paramKey;
	}

	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		// One key serves both lookups. The header takes precedence, and the request parameter with
		// the same name is read only when the header is absent or empty.
		String lang = request.getHeader(paramKey);
		if(StringUtils.isEmpty(lang)) {
			lang = request.getParameter(paramKey);
		}
		// Without either, the default locale that DefaultLocaleSettingInterceptor keeps in CacheHolder.
		if(StringUtils.isEmpty(lang)) {
			Locale defaultLocale = (Locale) CacheHolder.get(DefaultLocaleSettingInterceptor.DEFAULT_LOCALE);
			return defaultLocale == null ? Locale.getDefault() : defaultLocale;
		}
		// "zh_CN" gives language zh and country CN.
		return StringUtils.parseLocaleString(lang);
	}

	@Override
	public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {

	}

}
