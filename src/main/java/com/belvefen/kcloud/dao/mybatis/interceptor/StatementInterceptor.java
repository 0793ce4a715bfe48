/*
 * MyBatis plugin on StatementHandler.prepare. For each statement it collects the bound SQL, a
 * MetaObject view of the handler, the connection and the result mappings of the mapped statement.
 * It then calls each InterceptorHandler whose supports returns true, in the order of the injected
 * list, and only afterwards lets prepare run. This lets handlers read or change the SQL and its
 * parameters before the statement is prepared. An exception from any handler stops the remaining
 * handlers and the prepare itself.
 */
package com.belvefen.kcloud.dao.mybatis.interceptor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * MyBatis plugin (picked up by the MyBatis auto-configuration): hands each statement, before it
 * is prepared, to every {@link InterceptorHandler} bean that supports it.
 */
@Component
@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class}))
public class StatementInterceptor implements Interceptor {

    // With required=false the empty list remains when no handler bean exists, and statements then
    // pass through unchanged.
    @Autowired(required = false)
    private List<InterceptorHandler> handlers = new ArrayList<>();

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
        BoundSql boundSql = statementHandler.getBoundSql();
        // SystemMetaObject reads fields by property path, which is how the mapped statement inside
        // the handler is reached.
        MetaObject metaObject = SystemMetaObject.forObject(statementHandler);
        // The first argument of prepare is the Connection, as the @Signature declares.
        Connection connection = (Connection) invocation.getArgs()[0];
        List<ResultMapping> resultMappings = new ArrayList<>();
        // When the target has no "delegate.mappedStatement" path, handlers receive an empty
        // mapping list.
        if (metaObject.hasGetter("delegate.mappedStatement")) {
            MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");
            // The mappings of all result maps of the statement are merged into one list.
            for (ResultMap resultMap : mappedStatement.getResultMaps()) {
                resultMappings.addAll(resultMap.getResultMappings());
            }
        }
        for (InterceptorHandler handler : handlers) {
            if (handler.supports(boundSql)) {
                handler.doHandle(boundSql, metaObject, connection, resultMappings);
            }
        }
        // Runs after every handler, so the prepared statement reflects whatever the handlers
        // changed.
        return invocation.proceed();
    }

    @Override
    public Object plugin(Object target) {
        // Plugin.wrap proxies only targets whose type matches the @Intercepts signature; any other
        // target is returned as it is.
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {
    }
}
