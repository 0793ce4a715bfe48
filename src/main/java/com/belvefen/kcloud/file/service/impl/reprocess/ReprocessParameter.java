/*
 * Holds per-thread reprocessing parameters whose names are declared by ReprocessParameterName
 * beans. The first write on a thread builds a map with every declared name as a null-valued key.
 * Writes to undeclared names are ignored, reads return null until a value is set, and clear drops
 * the thread's map.
 */
package com.belvefen.kcloud.file.service.impl.reprocess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class ReprocessParameter {
	
	@Autowired
	private List<ReprocessParameterName> parameterNameList;
	
	private ThreadLocal<Map<String, Object>> paramMapThreadLocal = new ThreadLocal<Map<String, Object>>();
	
	public void setParameters(Map<String, Object> paramMap){
		Iterator<String> keyIterator = paramMap.keySet().iterator();
		while(keyIterator.hasNext()){
			String name = keyIterator.next();
			setParameter(name, paramMap.get(name));
		}
	}
	
    public void setParameter(String name, Object value) {
        Map<String, Object> paramMap = getParamMap();
        // Only declared names are stored. Setting "foo" when no bean declares it has no effect.
        if (paramMap.containsKey(name)){
            paramMap.put(name, value);
        }
    }
    
    /**
     * Does not create the map, so a read on a fresh thread returns null without allocating one.
     */
    public Object getParameterValue(String name) {
    	Map<String, Object> paramMap = paramMapThreadLocal.get();
    	
    	return paramMap == null? null: paramMap.get(name);
    }
    
    private Map<String, Object> getParamMap(){
        Map<String, Object> paramMap = paramMapThreadLocal.get();
        // Built once per thread from all beans' names, and duplicate names collapse into one key.
        if(paramMap == null){
            paramMap = new HashMap<String, Object>();
            for(ReprocessParameterName reprocessParameterName: parameterNameList){
                for(String parameterName: reprocessParameterName.parameterNames()){
                    paramMap.put(parameterName, null);
                }
            }
            paramMapThreadLocal.set(paramMap);
            return paramMap;
        }
        
        return paramMap;
    }
    
    public void clear(){
        paramMapThreadLocal.remove();
    }
}
