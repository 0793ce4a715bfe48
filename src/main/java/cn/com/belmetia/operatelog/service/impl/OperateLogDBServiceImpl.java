/*
 * Records operation data in the database: same-named properties are copied from TokenInfo onto a
 * new OperateLog, the data list is serialised to a JSON string as its operate data, and the record
 * goes to OperateLogDao. Any Exception is logged and not rethrown, so a failed save does not reach
 * the caller.
 */
package cn.com.belmetia.operatelog.service.impl;

import cn.com.belmetia.commons.TokenInfo;
import cn.com.belmetia.operatelog.dao.OperateLogDao;
import cn.com.belmetia.operatelog.service.OperateLog;
import cn.com.belmetia.operatelog.service.OperateLogService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The explicit bean name lets callers choose this implementation by name.
 */
@Service("OperateLogDBServiceImpl")
public class OperateLogDBServiceImpl implements OperateLogService {

    private final Log logger = LogFactory.getLog(getClass());

    @Autowired
    private OperateLogDao operateLogDao;

    @Override
    public void saveData(TokenInfo tokenInfo, List<Map<String, Object>> data) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            OperateLog log = new OperateLog();
            // Only properties with matching names and compatible types are copied; a null
            // tokenInfo makes this throw, which the catch below logs.
            BeanUtils.copyProperties(tokenInfo, log);
            log.setOperateData(objectMapper.writeValueAsString(data));
            // 持久化 operateLog
            operateLogDao.addOperateLog(log);
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
