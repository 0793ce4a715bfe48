package com.belvefen.kcloud.core.locale.properties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 国际化配置
 */
@ConfigurationProperties(prefix = "kcloud.locale")
public class LocaleProperties {

    /**
     * Whether LocaleWrapperAspect replaces @Text fields.
     */
    private Boolean enabled = true;

    /**
     * Request header, request parameter and cookie name that carry the locale.
     */
    private String paramName = "lang";

    /**
     * Left null when the kcloud.locale.resolver property is absent.
     */
    private ResolverType resolver;

    /**
     * Left null when the kcloud.locale.storage property is absent.
     */
    private SupportStorage storage;

    /**
     * Languages the in-memory storage serves, e.g. zh_CN, en_US; the first one is the default.
     */
    private List<String> languages = new ArrayList<>();

    public enum ResolverType {
        custom, cookie
    }

    public enum SupportStorage {
        memory, database
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public ResolverType getResolver() {
        return resolver;
    }

    public void setResolver(ResolverType resolver) {
        this.resolver = resolver;
    }

    public SupportStorage getStorage() {
        return storage;
    }

    public void setStorage(SupportStorage storage) {
        this.storage = storage;
    }

    /**
     * Returns the live list, not a copy. When it is empty, LocaleMemorySupports reports no
     * supported languages.
     */
    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }
}
