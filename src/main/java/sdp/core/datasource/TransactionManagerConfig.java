/*
 * Defines the transaction manager used by the data layer, and is only loaded when
 * sdp.frame.support-database is "true". FrameProperties.isXaDatasource() picks the mode. When it
 * is true, an Atomikos UserTransactionImp and UserTransactionManager are built and handed to a
 * JtaTransactionManager. When it is false, both Atomikos beans are null and a
 * DataSourceTransactionManager wraps the "sdpDataSource" bean. The calls to userTransaction() and
 * atomikosTransactionManager() inside transactionManager() go through the Spring configuration
 * proxy, so they return the same container beans that @DependsOn names.
 */
package sdp.core.datasource;

import com.atomikos.icatch.jta.UserTransactionImp;
import com.atomikos.icatch.jta.UserTransactionManager;

import javax.annotation.Resource;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.jta.JtaTransactionManager;

import sdp.core.envprop.FrameProperties;

@Configuration
@AutoConfigureBefore(value = FrameDataFactory.class)
@ConditionalOnMissingClass
@ComponentScan
@EnableTransactionManagement
@ConditionalOnProperty(name = "sdp.frame.support-database", havingValue = "true")
public class TransactionManagerConfig {

	/**
	 * Injected from sdp.frame.jta-tx-timeout, falling back to 10000; JTA's setTransactionTimeout
	 * takes this value as seconds.
	 */
	@Value("${sdp.frame.jta-tx-timeout:10000}")
	private int JTA_TX_TIMEOUT = 10000;

	@Resource
	private FrameProperties frameProperties;

	@Bean(name = "userTransaction")
	public UserTransaction userTransaction() throws Throwable {
		if (frameProperties.isXaDatasource()) {
			UserTransactionImp userTransactionImp = new UserTransactionImp();
			userTransactionImp.setTransactionTimeout(JTA_TX_TIMEOUT);
			return userTransactionImp;
		} else {
			return null;
		}
	}

	/**
	 * Spring calls init on the manager after creating it and close at context shutdown;
	 * forceShutdown false makes close wait for pending transactions rather than abandoning them.
	 */
	@Bean(name = "atomikosTransactionManager", initMethod = "init", destroyMethod = "close")
	public TransactionManager atomikosTransactionManager() throws Throwable {
		if (frameProperties.isXaDatasource()) {
			UserTransactionManager userTransactionManager = new UserTransactionManager();
			userTransactionManager.setForceShutdown(false);
			return userTransactionManager;
		} else {
			return null;
		}
	}

	@Bean(name = "transactionManager")
	@DependsOn({ "userTransaction", "atomikosTransactionManager" })
	public PlatformTransactionManager transactionManager(@Qualifier("sdpDataSource") DataSource dataSource) throws Throwable {
		if (frameProperties.isXaDatasource()) {
			return new JtaTransactionManager(userTransaction(), atomikosTransactionManager());
		} else {
			// Non-XA mode: local transactions bound to connections from the single sdpDataSource.
			return new DataSourceTransactionManager(dataSource);
		}
	}

}
