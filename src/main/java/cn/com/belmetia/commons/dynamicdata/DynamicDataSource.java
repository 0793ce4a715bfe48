/*
 * Routing data source whose lookup key is the string form of the current DataSourceSwitch type.
 * When no type is set, it resets the switch first.
 */
package cn.com.belmetia.commons.dynamicdata;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicDataSource extends AbstractRoutingDataSource{

	@Override
	protected Object determineCurrentLookupKey() {
		DataSourceSwitch.DataSourceType dataSourceType = DataSourceSwitch.get();
		if(dataSourceType==null){
			DataSourceSwitch.reset();
			dataSourceType = DataSourceSwitch.get();
		}
		return dataSourceType.toString();
	}

}
