/*
 * MyBatis interceptor handler that copies the rows a DELETE statement targets and passes them to
 * OperateLogService together with the TokenInfo from DeleteTokenThread. supports selects SQL that
 * starts with DELETE in any letter case. doHandle then turns the statement into a SELECT on the
 * same connection, binds the original parameters, and collects each row as a column-name map.
 */
package cn.com.belmetia.commons.mybatis.interceptor;

import cn.com.belmetia.commons.DeleteTokenThread;
import cn.com.belmetia.commons.TokenInfo;
import cn.com.belmetia.operatelog.service.OperateLogService;

import com.belvefen.kcloud.dao.mybatis.interceptor.InterceptorHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.reflection.MetaObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeleteLogHandler implements InterceptorHandler{

	private final Log logger = LogFactory.getLog(getClass()); 
	
	@Autowired
	private OperateLogService operateLogService;
	
	@Override
	public void doHandle(BoundSql boundSql, MetaObject metaObject, Connection connection, List<ResultMapping> resultMappingList)
			throws Throwable {
		
		// Without a TokenInfo the delete is not logged, so return before any query is built.
		TokenInfo tokenInfo = DeleteTokenThread.get();
		if(tokenInfo == null) {
			return ;
		}
		
		String sql = boundSql.getSql();
		
		PreparedStatement selectStatement = null;
		try {
			// 将DELETE语句改写为SELECT，查询出即将被删除的数据
			String selectSQL = "select * "+sql.substring("DELETE".length());
			// The SQL keeps everything after its first six characters, which supports guarantees
			// are DELETE. For example, "DELETE FROM t WHERE id = ?" becomes "select *  FROM t
			// WHERE id = ?".
			selectStatement = connection.prepareStatement(selectSQL);
			// The original statement's parameter handler, read through the path
			// delegate.parameterHandler, binds the same values onto the SELECT, so its
			// placeholders match the DELETE's WHERE clause.
			ParameterHandler parameterHandler = (ParameterHandler) metaObject.getValue("delegate.parameterHandler");
			parameterHandler.setParameters(selectStatement);
			
			ResultSet resultSet = selectStatement.executeQuery();

			ResultSetMetaData rsmd = resultSet.getMetaData();
			int colsNum = rsmd.getColumnCount();
			
			List<Map<String,Object>> resultList = new ArrayList<>();
			while(resultSet.next()) {
				Map<String,Object> result = new HashMap<>();
				// JDBC columns are 1-based, so i from 0 to colsNum-1 maps to 1..colsNum. When a
				// column name repeats, only its last value stays in the map.
				for(int i=0;i<colsNum;i++) {
					int index = i+1;
					result.put(rsmd.getColumnName(index), resultSet.getObject(index));
				}
				resultList.add(result);
			}
			
			// If the service was not injected, rows are still read but nothing is saved.
			if(operateLogService != null) {
				operateLogService.saveData(tokenInfo,resultList);
			}
		} catch (Exception e) {
			// Exceptions from the copy are logged and swallowed, not rethrown to the caller.
			logger.error(e);
		} finally {
			// closing the statement closes its result set too
			if (selectStatement != null) {
				selectStatement.close();
			}
		}
		
		
	}

	@Override
	public boolean supports(BoundSql boundSql) throws Throwable {
		
		String sql = boundSql.getSql();
		
		// Case-insensitive prefix test with no trimming, so SQL that begins with whitespace or a
		// comment is not matched.
		return sql.toUpperCase().startsWith("DELETE");
	}

}
