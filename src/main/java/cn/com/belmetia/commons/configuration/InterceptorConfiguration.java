/*
 * Spring MVC configuration that applies UserTokenValidInterceptor and DeleteTokenInterceptor to
 * every request path. Both are built with new here instead of being taken from the Spring context,
 * so Spring does not inject anything into them.
 */
package cn.com.belmetia.commons.configuration;

import cn.com.belmetia.commons.interceptor.DeleteTokenInterceptor;
import cn.com.belmetia.commons.interceptor.UserTokenValidInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class InterceptorConfiguration extends WebMvcConfigurerAdapter {

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		
		UserTokenValidInterceptor userTokenValidInterceptor = new UserTokenValidInterceptor();
		DeleteTokenInterceptor deleteInterceptor = new DeleteTokenInterceptor();
		
		// Registration order sets call order, so the token check's preHandle runs before the
		// delete interceptor's.
		registry.addInterceptor(userTokenValidInterceptor).addPathPatterns("/**");
		registry.addInterceptor(deleteInterceptor).addPathPatterns("/**");
	}

	
}
