/*
 * Builds the MyBatis stack on a routing data source. dataSourceOne creates the default DataSource
 * and fills the static targetDataSources map, with one entry per configured name keyed like
 * "druid.main", or a single inner source when database support is off. dynamicDataSource wraps
 * that map in SDPDataSource. sdpSqlSessionFactory builds a SqlSessionFactory on it with the page
 * and trigger interceptors, mapper XML and config file. sqlSessionTemplate is then used by the
 * mappers scanned in app.dao. getDatasourceNames must run before defaultUniqueDsName is read.
 */
package sdp.core.datasource;

import com.github.pagehelper.PageInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.mybatis.spring.boot.autoconfigure.SpringBootVFS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import sdp.core.envprop.FrameC3p0Properties;
import sdp.core.envprop.FrameDruidProperties;
import sdp.core.envprop.FrameMysqlProperties;
import sdp.core.envprop.FrameOracleProperties;
import sdp.core.envprop.FrameProperties;
import sdp.core.exception.SDPDatasourceException;
import sdp.core.trigger.TriggerInterceptor;

@Configuration
@AutoConfigureBefore(FrameDataFactory.class)
@ConditionalOnMissingClass
@MapperScan(basePackages = MyBatisConfig.BASE_PACKAGE, sqlSessionTemplateRef = "sqlSessionTemplate")
@EnableConfigurationProperties({FrameProperties.class, FrameDruidProperties.class, FrameMysqlProperties.class, FrameOracleProperties.class})
public class MyBatisConfig extends AbstractDataSourceConfig {

	private static final Logger logger = LoggerFactory.getLogger(MyBatisConfig.class);

	// Must be a compile-time constant because @MapperScan uses it as an annotation attribute.
	public static final String BASE_PACKAGE = "app.dao";

	@Resource
	private FrameProperties frameProperties;

	@Resource
	private FrameDruidProperties frameDruidProperties;

	@Resource
	private FrameMysqlProperties frameMysqlProperties;

	@Resource
	private FrameOracleProperties frameOracleProperties;

	@Resource
	private FrameC3p0Properties frameC3p0Properties;


	// Filled in the order druid, mysql, oracle, c3p0. The first entry becomes the default data
	// source.
	private List<String> datasourceNames = new ArrayList<>();

	private List<String> dbEncryptNamesResult = new ArrayList<>();

	// Stays empty until getDatasourceNames has run.
	private String defaultUniqueDsName = "";

	// Static and shared with SDPDataSource.closeDatasources, which closes its entries at shutdown.
	// Its keys are the lookup keys that DBContextHolder values must match.
	public static final Map<Object, Object> targetDataSources = new HashMap<>();

	@Value("${sdp.datasource.druid.unique-ds-names:#{null}}")
	private String druidUniqueDsNames;

	@Value("${sdp.datasource.mysql.unique-ds-names:#{null}}")
	private String mysqlUniqueDsNames;

	@Value("${sdp.datasource.oracle.unique-ds-names:#{null}}")
	private String oracleUniqueDsNames;

	@Value("${sdp.datasource.c3p0.unique-ds-names:#{null}}")
	private String c3p0UniqueDsNames;

	@Value("${sdp.frame.db-encrypt-names:#{null}}")
	private String dbEncryptNames;


	@Primary
	@Bean(name = "default")
	public DataSource dataSourceOne(Environment env) {
		DataSource dataSourceDefault = null;
		// Without database support, an inner data source is registered under "innerDefault" and
		// also returned as the default.
		if (!frameProperties.getSupportDatabase()) {
			logger.info("SDP Framework starts initializing Not Database support");
			// 不支持数据库连接， 连接一个内置的数据源
			dataSourceDefault = getInnerDataSource();
			targetDataSources.put("innerDefault", dataSourceDefault);
		} else {

			// The log statement calls getDatasourceNames, which fills datasourceNames and
			// defaultUniqueDsName that the next steps depend on. A failure stops bean creation.
			try {
				// 遍历配置的数据源名称
				logger.info("SDP Framework starts initializing atomikos datasource uniqueDsNames:" + getDatasourceNames());
			} catch (SDPDatasourceException e) {
				throw new RuntimeException(e);
			}

			// 数据源配置的统一前缀
			String prefix = "sdp.datasource.";

			if (!frameProperties.isDbEncrypt()) {
				// 读取到第一个可用的配置连接作为默认连接
				dataSourceDefault = getDataSource(env, prefix, defaultUniqueDsName);
			} else {
				// 参数解密密码
				try {
					// As above, the log call is what loads dbEncryptNamesResult before it is
					// passed to getDataSource.
					logger.info("项目已设置数据库连接加密参数:" + getDbEncryptNamesResult());
				} catch (SDPDatasourceException e) {
					throw new RuntimeException(e);
				}

				dataSourceDefault = getDataSource(env, prefix, defaultUniqueDsName, dbEncryptNamesResult);
			}


			// The map is static, so an entry already under this key is left in place.
			if (!targetDataSources.containsKey(defaultUniqueDsName))
				targetDataSources.put(defaultUniqueDsName, dataSourceDefault);


			// Builds the remaining data sources, skipping the default and any key already present.
			// For example, names ["druid.a", "mysql.b"] make "druid.a" the default, and the loop
			// adds only "mysql.b".
			for (String dname : datasourceNames) {
				if (defaultUniqueDsName.equals(dname))
					continue;

				// 在MyBatisConfig.targetDataSources中没有的初始化
				if (targetDataSources.containsKey(dname))
					continue;

				if (!frameProperties.isDbEncrypt()) {
					targetDataSources.put(dname, getDataSource(env, prefix, dname));
				} else
					targetDataSources.put(dname, getDataSource(env, prefix, dname, dbEncryptNamesResult));

			}


		}

		return dataSourceDefault;
	}

	/**
	 * 配置动态数据源
	 *
	 * @param dataSourceDefault 默认配置数据源
	 */
	@Bean(name = "sdpDataSource", destroyMethod = "closeDatasources")
	public SDPDataSource dynamicDataSource(@Qualifier("default") DataSource dataSourceDefault) {
		SDPDataSource dataSource = new SDPDataSource();
		// The router receives the static map itself. With AbstractRoutingDataSource's default
		// lenient fallback, a null or unknown lookup key uses the default set next.
		dataSource.setTargetDataSources(targetDataSources);
		dataSource.setDefaultTargetDataSource(dataSourceDefault);
		return dataSource;
	}

	/**
	 * 根据动态数据源创建SqlSessionFactory
	 *
	 * @param dataSource 动态数据源
	 * @return SqlSessionFactory
	 * @throws Exception 创建失败时抛出异常
	 */
	@Bean(name = "sdpSqlSessionFactory")
	public SqlSessionFactory sdpSqlSessionFactory(@Qualifier("sdpDataSource") DataSource dataSource) throws Exception {
		// Built on the routing source, so each session picks its target data source per
		// connection.
		return createSqlSessionFactory(dataSource);
	}

	@Bean(name = "sqlSessionTemplate")
	public SDPSqlSessionTemplate sqlSessionTemplate(@Qualifier("sdpSqlSessionFactory") SqlSessionFactory factory) throws Exception {
		return new SDPSqlSessionTemplate(factory);
	}

	private SqlSessionFactory createSqlSessionFactory(DataSource dataSource) throws Exception {
		SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
		bean.setDataSource(dataSource);
		// SpringBootVFS lets MyBatis scan type-alias packages inside a Spring Boot jar.
		bean.setVfs(SpringBootVFS.class);
		bean.setTypeAliasesPackage(frameProperties.getEntity());
		// 设置mapper.xml文件所在位置
		bean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources(frameProperties.getMapper()));
		// 添加分页插件
		bean.setPlugins(new Interceptor[]{getPageHelper(), getTriggerInterceptor()});
		// 设置mybatis的主配置文件
		bean.setConfigLocation(new PathMatchingResourcePatternResolver().getResource(frameProperties.getMybatisConfig()));

		// getObject builds the factory from the settings above.
		return bean.getObject();
	}

	@Bean
	public PageInterceptor getPageHelper() {
		//设置分页相关信息
		PageInterceptor helper = new PageInterceptor();
		// The helperDialect property is only set when a dialect is configured; otherwise
		// PageHelper keeps its own defaults.
		if (frameProperties.getHelperDialect() != null) {
			logger.info("Initialize data dialect HelperDialect: " + frameProperties.getHelperDialect());
			Properties prop = new Properties();
			prop.put("helperDialect", frameProperties.getHelperDialect());
			helper.setProperties(prop);
		}
		return helper;
	}

	@Bean
	public TriggerInterceptor getTriggerInterceptor() {
		return new TriggerInterceptor();
	}


	// Appends "type.name" entries for each enabled pool type and returns them joined by "|". For
	// example, druid [main] and mysql [log] give "druid.main|mysql.log", with default
	// "druid.main". It throws when no names are configured.
	private String getDatasourceNames() throws SDPDatasourceException {
		String names = "";
		if (druidUniqueDsNames != null) {
			for (String druidDsName : frameDruidProperties.getUniqueDsNamesResult()) {
				datasourceNames.add("druid." + druidDsName);
			}
		}
		if (mysqlUniqueDsNames != null) {
			for (String mysqlDsName : frameMysqlProperties.getUniqueDsNamesResult()) {
				datasourceNames.add("mysql." + mysqlDsName);
			}
		}
		if (oracleUniqueDsNames != null) {
			for (String oracleDsName : frameOracleProperties.getUniqueDsNamesResult()) {
				datasourceNames.add("oracle." + oracleDsName);
			}
		}
		if (c3p0UniqueDsNames != null) {
			for (String c3p0DsName : frameC3p0Properties.getUniqueDsNamesResult()) {
				datasourceNames.add("c3p0." + c3p0DsName);
			}
		}

		int c = 0;
		for (String dname : datasourceNames) {
			if (c == 0) {
				names = dname;
			} else {
				names += "|" + dname;
			}
			c++;
		}
		if (datasourceNames.size() == 0) {
			logger.error("SDP 框架必须设置sdp.datasource.druid.uniqueDsNames或者sdp.datasource.mysql.uniqueDsNames或者sdp.datasource.oracle.uniqueDsNames的Atomikos的数据源唯一名称");
			throw new SDPDatasourceException("SDP 框架必须设置sdp.datasource.druid.uniqueDsNames或者sdp.datasource.mysql.uniqueDsNames或者sdp.datasource.oracle.uniqueDsNames的Atomikos的数据源唯一名称");
		}


		// 处理数据源默认连接
		defaultUniqueDsName = datasourceNames.get(0);



		return names;
	}

	// Copies the configured encrypted key names into dbEncryptNamesResult and returns them joined
	// by "|". It throws when the list is empty.
	private String getDbEncryptNamesResult() throws SDPDatasourceException {

		String names = "";
		if (dbEncryptNames != null) {
			for (String encryptName : frameProperties.getDbEncryptNamesResult()) {
				dbEncryptNamesResult.add(encryptName);
			}
		}

		int c = 0;
		for (String dname : dbEncryptNamesResult) {
			if (c == 0) {
				names = dname;
			} else {
				names += "|" + dname;
			}
			c++;
		}
		if (dbEncryptNamesResult.size() == 0) {
			logger.error("数据库连接加密参数support-db-encrypt等于true时，必须设置db-encrypt-names值，格式例如：xxxx.username|xxxx.password");
			throw new SDPDatasourceException("数据库连接加密参数is-db-encrypt等于true时，必须设置db-encrypt-names值，格式例如：xxxx.username|xxxx.password");
		}

		return names;
	}

	// Passes the isXaDatasource setting to the inherited data source builder.
	@Override
	protected Boolean isXaDatasource() {
		return frameProperties.isXaDatasource();
	}
}
