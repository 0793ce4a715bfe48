/*
 * Checks that DynamicDataSource hands out connections from the target that DataSourceSwitch
 * selects: master by default, slave after set, and master again after reset. The two targets are
 * in-memory H2 databases, told apart by the URL that each connection's metadata reports.
 */
package cn.com.belmetia.commons.dynamicdata;

import static org.junit.Assert.assertEquals;

import cn.com.belmetia.commons.dynamicdata.DataSourceSwitch.DataSourceType;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DynamicDataSourceTest {

    /**
     * Resetting after each test keeps a switch left by a failed assertion from affecting other
     * tests.
     */
    @After
    public void clear() {
        DataSourceSwitch.reset();
    }

    private static String url(DynamicDataSource dataSource) throws Exception {
        // try-with-resources closes the connection once its URL has been read.
        try (Connection connection = dataSource.getConnection()) {
            return connection.getMetaData().getURL();
        }
    }

    @Test
    public void routesEachConnectionToTheSwitchedTarget() throws Exception {
        Map<Object, Object> targets = new HashMap<>();
        targets.put("MASTER", new DriverManagerDataSource("jdbc:h2:mem:dds-master"));
        targets.put("SLAVE", new DriverManagerDataSource("jdbc:h2:mem:dds-slave"));
        DynamicDataSource dataSource = new DynamicDataSource();
        dataSource.setTargetDataSources(targets);
        // Initializes the data source once its targets are set; outside a Spring context nothing
        // else calls it.
        dataSource.afterPropertiesSet();

        // With no switch set, the connection comes from the MASTER target.
        assertEquals("jdbc:h2:mem:dds-master", url(dataSource));
        DataSourceSwitch.set(DataSourceType.SLAVE);
        assertEquals(DataSourceType.SLAVE, DataSourceSwitch.get());
        assertEquals("jdbc:h2:mem:dds-slave", url(dataSource));
        DataSourceSwitch.reset();
        assertEquals("jdbc:h2:mem:dds-master", url(dataSource));
    }
}
