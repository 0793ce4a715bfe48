package cn.com.belmetia.commons.dynamicdata;

/**
 * The data source the current thread's connections go to (DynamicDataSource looks its target up
 * by the type's name).
 */
public class DataSourceSwitch {

	public enum DataSourceType {
		MASTER, SLAVE
	}

	private static final DataSourceType DEFAULT = DataSourceType.MASTER;

	/**
	 * With no initial value, get returns null on a thread that never called set; only reset puts
	 * MASTER there.
	 */
	private static final ThreadLocal<DataSourceType> TYPE = new ThreadLocal<>();

	public static void set(DataSourceType dataSourceType) {
		TYPE.set(dataSourceType);
	}

	public static DataSourceType get() {
		return TYPE.get();
	}

	/**
	 * Back to the default, MASTER.
	 */
	public static void reset() {
		TYPE.set(DEFAULT);
	}
}
