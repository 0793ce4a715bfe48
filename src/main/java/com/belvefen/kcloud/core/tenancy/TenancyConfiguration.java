/*
 * Holds a tenant code per thread in a ThreadLocal: each thread sees only the value it set itself,
 * and null before any set.
 */
package com.belvefen.kcloud.core.tenancy;

/**
 * 当前线程的租户编码
 */
public class TenancyConfiguration {

    private static final ThreadLocal<String> TENANCY = new ThreadLocal<>();

    public static String getTenancy() {
        return TENANCY.get();
    }

    public static void setTenancy(String tenancy) {
        TENANCY.set(tenancy);
    }
}
