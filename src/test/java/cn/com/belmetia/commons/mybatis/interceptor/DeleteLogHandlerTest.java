/*
 * Checks that DeleteLogHandler recognises a DELETE and turns it into a SELECT over the same
 * condition. The SELECT gets the delete's bound parameters, and the matching rows go to the
 * operate-log service together with the thread's token. The handler's service field is replaced by
 * a lambda that copies its arguments into savedToken and savedRows. Whether anything is recorded
 * depends on the token in DeleteTokenThread. The queries run against a three-row table in an
 * in-memory H2 database.
 */
package cn.com.belmetia.commons.mybatis.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.belmetia.commons.DeleteTokenThread;
import cn.com.belmetia.commons.TokenInfo;
import cn.com.belmetia.operatelog.service.OperateLogService;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;
import org.junit.After;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class DeleteLogHandlerTest {

    /**
     * Token the recording service last received; stays null until the handler logs something.
     */
    private TokenInfo savedToken;

    private List<Map<String, Object>> savedRows;

    /**
     * Removes the thread's token after each test, so a token set here cannot reach another test
     * run on the same thread.
     */
    @After
    public void clear() {
        DeleteTokenThread.remove();
    }

    /**
     * Builds a BoundSql with no parameter mappings and no parameter object, which is enough for
     * supports and doHandle to read the SQL text.
     */
    private static BoundSql sql(String sql) {
        return new BoundSql(new Configuration(), sql, Collections.emptyList(), null);
    }

    @Test
    public void aDeleteIsRewrittenToSelectTheRowsItRemoves() throws Throwable {
        DeleteLogHandler handler = new DeleteLogHandler();
        OperateLogService log = (tokenInfo, rows) -> { savedToken = tokenInfo; savedRows = rows; };
        // Set by reflection because the handler holds its service in a field with no setter;
        // without it the handler has no service to call.
        ReflectionTestUtils.setField(handler, "operateLogService", log);
        BoundSql delete = sql("delete from T where ID in (?, ?)");
        assertTrue(handler.supports(delete));
        assertFalse(handler.supports(sql("select * from T")));

        // Binds "a" and "c" to the two placeholders, so of the rows a, b and c only a and c match
        // the IN list.
        ParameterHandler parameters = new ParameterHandler() {
            public Object getParameterObject() {
                return null;
            }

            public void setParameters(PreparedStatement ps) throws SQLException {
                ps.setString(1, "a");
                ps.setString(2, "c");
            }
        };
        TokenInfo token = new TokenInfo();
        // Nested maps give the meta object a delegate.parameterHandler path, from which the
        // handler takes the parameters for its SELECT.
        Object statementHandler = Collections.singletonMap("delegate", Collections.singletonMap("parameterHandler", parameters));
        // An H2 in-memory database lasts while a connection to it is open, so closing this
        // connection in try-with-resources discards the table.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:delete-log")) {
            connection.createStatement().execute("create table T (ID varchar(8), NAME varchar(8));"
                    + "insert into T values ('a', 'x'), ('b', 'y'), ('c', 'z')");

            // This first call runs before any token is set on the thread.
            handler.doHandle(delete, SystemMetaObject.forObject(statementHandler), connection, null);
            assertNull("no token on the thread, nothing recorded", savedRows);

            DeleteTokenThread.set(token);
            // the SELECT's statement is closed once its rows are read
            PreparedStatement[] select = new PreparedStatement[1];
            // Forwards every call to the real connection and keeps the most recent
            // PreparedStatement it creates, so the test can check afterwards that the handler
            // closed it.
            Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class},
                    (proxy, method, args) -> {
                        Object result = method.invoke(connection, args);
                        if (result instanceof PreparedStatement) {
                            select[0] = (PreparedStatement) result;
                        }
                        return result;
                    });
            handler.doHandle(delete, SystemMetaObject.forObject(statementHandler), watched, null);
            assertTrue(select[0].isClosed());
        }
        // Row a is first, so ID of row 0 is "a", and row c is second, so NAME of row 1 is "z"; row
        // b is left out because "b" was never bound.
        assertSame(token, savedToken);
        assertEquals(2, savedRows.size());
        assertEquals("a", savedRows.get(0).get("ID"));
        assertEquals("z", savedRows.get(1).get("NAME"));
    }
}
