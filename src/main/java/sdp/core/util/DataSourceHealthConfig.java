/*
 * Reuses Spring Boot's data source health auto-configuration to register a bean named
 * dbHealthIndicator. The bean checks a single DataSource. The constructor passes every DataSource
 * bean, keyed by bean name, and the pool metadata providers straight to the parent.
 */
package sdp.core.util;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.actuate.autoconfigure.jdbc.DataSourceHealthIndicatorAutoConfiguration;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.jdbc.metadata.DataSourcePoolMetadataProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 使用默认的数据源健康检查指标
 */
@Configuration
public class DataSourceHealthConfig extends DataSourceHealthIndicatorAutoConfiguration {

    public DataSourceHealthConfig(
            Map<String, DataSource> dataSources,
            ObjectProvider<DataSourcePoolMetadataProvider> metadataProviders) {
        super(dataSources, metadataProviders);
    }

    @Bean
    public HealthIndicator dbHealthIndicator(DataSource dataSource) {
        // The inherited factory method builds an indicator for this one data source, not a
        // composite over the whole map.
        return createHealthIndicator(dataSource);
    }
}
