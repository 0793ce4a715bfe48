/*
 * Writes one operation-log record as a row of ZCY_OPERATE_LOG through the injected JdbcTemplate.
 * addOperateLog borrows a connection through a ConnectionCallback, prepares an eight-column insert
 * and binds each OperateLog field in column order with the two helpers. Those helpers bind SQL
 * NULL for a null value and map a Date to a Timestamp.
 */
package cn.com.belmetia.operatelog.dao;

import cn.com.belmetia.operatelog.service.OperateLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class OperateLogDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public void addOperateLog(OperateLog operateLog) {
        jdbcTemplate.execute(new ConnectionCallback() {
            public Object doInConnection(Connection con) throws SQLException {
                // Try-with-resources closes the statement even when binding or executing throws;
                // the SQLException then propagates out of execute.
                try (PreparedStatement ps = con.prepareStatement(
                        "insert into ZCY_OPERATE_LOG (TOKEN,OPERATE_TIME,USERID,REQUEST_URI,METHOD,REMOTE_ADDR,QUERY_STRING,OPERATE_DATA)" +
                        "values (?,?,?,?,?,?,?,?)")) {
                    // Each index matches the column's position in the insert list, so adding or
                    // reordering a column means shifting these indexes too.
                    setStringValue(ps, 1, operateLog.getToken());
                    setDateValue(ps, 2, operateLog.getOperateTime());
                    setStringValue(ps, 3, operateLog.getUserID());
                    setStringValue(ps, 4, operateLog.getRequestURI());
                    setStringValue(ps, 5, operateLog.getMethod());
                    setStringValue(ps, 6, operateLog.getRemoteAddr());
                    setStringValue(ps, 7, operateLog.getQueryString());
                    setStringValue(ps, 8, operateLog.getOperateData());
                    // The row count is returned to execute, but addOperateLog discards it.
                    return ps.executeUpdate();
                }
            }
        });
    }

    private void setStringValue(PreparedStatement ps, int parameterIndex, String parameterValue)
            throws SQLException {
        if (parameterValue == null) {
            ps.setNull(parameterIndex, Types.VARCHAR);
        }
        ps.setString(parameterIndex, parameterValue);
    }

    private void setDateValue(PreparedStatement ps, int parameterIndex, Date parameterValue)
            throws SQLException {
        if (parameterValue == null) {
            ps.setNull(parameterIndex, Types.TIMESTAMP);
        } else {
            // The Timestamp is built from the epoch milliseconds, so the stored instant keeps
            // millisecond precision.
            ps.setTimestamp(parameterIndex, new Timestamp(parameterValue.getTime()));
        }
    }
}
