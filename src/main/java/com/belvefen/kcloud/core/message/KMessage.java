/*
 * Message with a fixed string body and a mutable map of string headers; addTenancyHeader stores
 * the tenant code under the "tenancy" key and returns the same message so calls can chain.
 */
package com.belvefen.kcloud.core.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息体：正文与消息头
 */
public class KMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TENANCY_HEADER = "tenancy";

    private final String body;

    private final Map<String, String> headers = new HashMap<>();

    public KMessage(String body) {
        this.body = body;
    }

    public KMessage addTenancyHeader(String tenancy) {
        headers.put(TENANCY_HEADER, tenancy);
        return this;
    }

    public String getBody() {
        return body;
    }

    /**
     * The live map is returned, so changes a caller makes to it change this message's headers.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
