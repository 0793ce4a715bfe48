/*
 * Configures Spring MVC so that logical view names resolve to HTML resources; addViewControllers
 * registers nothing, so no URL maps straight to a view.
 */
package com.belvefen.kcloud.security;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * Spring MVC配置类
 * */
@Configuration
public class MvcSecurityConfiguration extends WebMvcConfigurerAdapter{
	
	@Override
	public void addViewControllers(ViewControllerRegistry registry) {
	}
	public void configureViewResolvers(ViewResolverRegistry registry) {
		// With an empty prefix and ".html" suffix, a handler returning the view name "login" is
		// forwarded to "login.html".
		InternalResourceViewResolver viewResolver = new InternalResourceViewResolver("", ".html");
		registry.viewResolver(viewResolver);
	}
	
}
