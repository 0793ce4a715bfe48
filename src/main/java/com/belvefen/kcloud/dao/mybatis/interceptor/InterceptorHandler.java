package com.belvefen.kcloud.dao.mybatis.interceptor;

import java.sql.Connection;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.reflection.MetaObject;

/**
 * A step run by {@link StatementInterceptor} before a statement it supports is prepared.
 */
public interface InterceptorHandler {

    /**
     * doHandle runs only when this returns true. An exception from either method stops the
     * statement. resultMappingList is empty, never null, when no mapped statement is found.
     */
    boolean supports(BoundSql boundSql) throws Throwable;

    /**
     * @param metaObject the statement handler; "delegate.parameterHandler" binds the statement's values
     * @param connection the connection the statement runs on
     * @param resultMappingList the result mappings of the mapped statement
     */
    void doHandle(BoundSql boundSql, MetaObject metaObject, Connection connection,
            List<ResultMapping> resultMappingList) throws Throwable;
}
