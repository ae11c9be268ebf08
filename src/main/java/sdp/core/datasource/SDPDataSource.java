/*
 * Routes each connection request to the target whose key DBContextHolder currently holds, and
 * closes the pooled targets at shutdown.
 */
package sdp.core.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class SDPDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        // Asked on each connection request; a null key selects the default target.
        return DBContextHolder.getDatasourceType();
    }

    /**
     * Runs as the sdpDataSource destroy method. It closes Atomikos, Druid and c3p0 pools by their
     * concrete type and skips any other DataSource.
     */
    public void closeDatasources() throws SQLException {

        Map<Object, Object> targetDataSources = MyBatisConfig.targetDataSources;
        Iterator<Object> keys = targetDataSources.keySet().iterator();

        while (keys.hasNext()) {
            DataSource datasource = (DataSource) targetDataSources.get(keys.next());
            if (datasource instanceof AtomikosDataSourceBean)
                ((AtomikosDataSourceBean) datasource).close();
            if( datasource instanceof DruidDataSource)
                ((DruidDataSource) datasource).close();
            if( datasource instanceof ComboPooledDataSource)
                ((ComboPooledDataSource) datasource).close();
        }
    }

}
