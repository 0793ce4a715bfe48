/*
 * Contract for persisting a token's details together with a list of row maps.
 */
package cn.com.belmetia.operatelog.service;

import cn.com.belmetia.commons.TokenInfo;

import java.util.List;
import java.util.Map;

public interface OperateLogService {

    public void saveData(TokenInfo tokenInfo, List<Map<String, Object>> data);
}
