/*
 * Builds JDBC connection pools from Spring Environment properties, each read under the key root
 * prefix + uniqueDsName + ".". The start of uniqueDsName selects the pool type: "c3p0" names get a
 * ComboPooledDataSource. Any other name gets an Atomikos XA bean when the subclass's
 * isXaDatasource() returns true, and a plain DruidDataSource when it returns false. The build,
 * buildAtomikos, buildDruidDatasource and buildC3p0 helpers read every setting, filling in
 * built-in defaults and logging each value at info level. setAtomikosPool then moves the Atomikos
 * pool limits off the property set onto the bean, leaving only driver-level XA properties.
 * Overloads taking encryptsNames differ only in how username and password are found, which goes
 * through getDbEncryptName.
 */
package sdp.core.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.atomikos.jdbc.AtomikosDataSourceBean;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

/**
 * 数据源基础配置类
 * 
 */
public abstract class AbstractDataSourceConfig {

	/**
	 * Shared by every helper; every resolved setting is logged here except the password, which is
	 * always written as a mask, and the Atomikos minPoolSize and maxLifeTime, which are not
	 * logged.
	 */
	private static final Logger logger = LoggerFactory.getLogger(AbstractDataSourceConfig.class);
	
	/**
	 * 获取内置XA数据源（HSQLDB内存库）
	 * 
	 * @return DataSource
	 */
	protected DataSource getInnerDataSource() {
		// Wraps HSQLDB's XA data source in an Atomikos bean pointed at the in-memory database
		// "sdpinner" as user "sa", with no password property. Nothing is read from the
		// Environment, so the result is the same on every call. Atomikos expects resource names to
		// be unique, so this fixed name must not be reused for another data source.
		Properties prop = new Properties();
		AtomikosDataSourceBean ds = new AtomikosDataSourceBean();
		// The XA class is given by name, so HSQLDB only has to be on the classpath when Atomikos
		// instantiates the class, not when this class is compiled.
		ds.setXaDataSourceClassName("org.hsqldb.jdbc.pool.JDBCXADataSource");
		prop.put("url", "jdbc:hsqldb:mem:sdpinner");
		prop.put("user", "sa");
		ds.setUniqueResourceName("innerDs-sdp-hqldb");
		ds.setXaProperties(prop);
		return ds;
	}

	/**
	 * 获取数据源
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @param uniqueDsName
	 *            唯一数据源名称，以数据源类型开头
	 * @return
	 */
	protected DataSource getDataSource(Environment env, String prefix, String uniqueDsName) {
		// The name test is a case-sensitive startsWith. For example, "c3p0Main" builds c3p0, and
		// "mysqlOrders" with XA on builds an Atomikos bean with the MySQL XA class. Every settings
		// key is read under prefix + uniqueDsName + ".", so a prefix of "spring.datasource." and a
		// name of "druid1" read "spring.datasource.druid1.url" and so on.
		Properties prop = null;
		DataSource ds = null;
		// c3p0
		if (!uniqueDsName.startsWith("c3p0")) {
			// isXaDatasource returns a Boolean that is unboxed here, so a subclass returning null
			// makes this line throw NullPointerException.
			if (isXaDatasource()) {
				ds = new AtomikosDataSourceBean();
				// For the druid XA case, the full Druid setting set from build, including pool
				// sizes and filters, becomes the XA property set of DruidXADataSource. Nothing is
				// moved onto the Atomikos bean's own pool limits, so Atomikos keeps its own
				// defaults for them.
				if (uniqueDsName.startsWith("druid")) {
					prop = build(env, prefix + uniqueDsName + ".");
					((AtomikosDataSourceBean) ds).setXaDataSourceClassName("com.alibaba.druid.pool.xa.DruidXADataSource");
				} else if (uniqueDsName.startsWith("mysql")) {
					((AtomikosDataSourceBean) ds).setXaDataSourceClassName("com.mysql.cj.jdbc.MysqlXADataSource");
					// The XA class name must be set before setAtomikosPool runs, because that
					// method keeps pinGlobalTxToPhysicalConnection only when
					// getXaDataSourceClassName() starts with "com.mysql". Swapping these two
					// statements would make that check see no class name.
					prop = setAtomikosPool((AtomikosDataSourceBean) ds, buildAtomikos(env, prefix + uniqueDsName + "."));
				} else if (uniqueDsName.startsWith("oracle")) {
					((AtomikosDataSourceBean) ds).setXaDataSourceClassName("oracle.jdbc.xa.client.OracleXADataSource");
					// Same path as MySQL, but setAtomikosPool drops
					// pinGlobalTxToPhysicalConnection here, because the Oracle class name does not
					// start with "com.mysql".
					prop = setAtomikosPool((AtomikosDataSourceBean) ds, buildAtomikos(env, prefix + uniqueDsName + "."));
				}
				((AtomikosDataSourceBean) ds).setUniqueResourceName(uniqueDsName);
				((AtomikosDataSourceBean) ds).setXaProperties(prop);
			} else {
				// Without XA, every non-c3p0 name gets a DruidDataSource, whatever its prefix. For
				// example, "oracleHr" builds a Druid pool and takes its driver from the
				// driverClassName settings. Checked exceptions from the builder are rethrown
				// unchecked, so bean creation fails at once.
				try {
					ds = new DruidDataSource();
					buildDruidDatasource(env, prefix + uniqueDsName + ".", (DruidDataSource) ds);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		} else {
			// Reached only when the name starts with "c3p0", which this test checks again. The
			// builder may throw checked exceptions from c3p0's setters, and these are wrapped like
			// the Druid branch.
			if (uniqueDsName.startsWith("c3p0")) {
				try {
					ds = new ComboPooledDataSource();
					buildC3p0(env, prefix + uniqueDsName + ".", (ComboPooledDataSource) ds);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		// The caller receives a bean that is configured but not initialised; neither pool library
		// is asked to open connections here.
		return ds;
	}

	/**
	 * 获取数据源
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @param uniqueDsName
	 *            唯一数据源名称，以数据源类型开头
	 * @param encryptsNames
	 *            加密属性列表
	 * @return
	 */
	protected DataSource getDataSource(Environment env, String prefix, String uniqueDsName, List<String> encryptsNames) {
		// Follows the same dispatch as the three-argument overload, but passes encryptsNames down
		// so that username and password are read from the keys that getDbEncryptName picks. The
		// AtomikosDataSourceBean created first is replaced on every path below: by a new Atomikos
		// bean, by a DruidDataSource, or by a ComboPooledDataSource.
		Properties prop = null;
		DataSource ds = new AtomikosDataSourceBean();
		// c3p0
		if (!uniqueDsName.startsWith("c3p0")) {
			if (isXaDatasource()) {
				ds = new AtomikosDataSourceBean();
				if (uniqueDsName.startsWith("druid")) {
					// The encrypted build overload used here has no dbType entry and uses a 3000
					// ms eviction default, so the Druid XA setup differs slightly from the plain
					// overload.
					prop = build(env, prefix + uniqueDsName + ".", encryptsNames);
					((AtomikosDataSourceBean) ds).setXaDataSourceClassName("com.alibaba.druid.pool.xa.DruidXADataSource");
				} else if (uniqueDsName.startsWith("mysql")) {
					((AtomikosDataSourceBean) ds).setXaDataSourceClassName("com.mysql.cj.jdbc.MysqlXADataSource");
					// As in the plain overload, the MySQL class name is set first so that
					// setAtomikosPool keeps pinGlobalTxToPhysicalConnection.
					prop = setAtomikosPool((AtomikosDataSourceBean) ds, buildAtomikos(env, prefix + uniqueDsName + ".", encryptsNames));
				} else if (uniqueDsName.startsWith("oracle")) {
					((AtomikosDataSourceBean) ds).setXaDataSourceClassName("oracle.jdbc.xa.client.OracleXADataSource");
					prop = setAtomikosPool((AtomikosDataSourceBean) ds, buildAtomikos(env, prefix + uniqueDsName + ".", encryptsNames));
				}
				((AtomikosDataSourceBean) ds).setUniqueResourceName(uniqueDsName);
				((AtomikosDataSourceBean) ds).setXaProperties(prop);
			} else {
				try {
					// Plain Druid pool with encrypted credentials. Any checked exception from
					// setFilters or the other setters is wrapped in a RuntimeException.
					ds = new DruidDataSource();
					buildDruidDatasource(env, prefix + uniqueDsName + ".", encryptsNames, (DruidDataSource) ds);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		} else {
			if (uniqueDsName.startsWith("c3p0")) {
				try {
					ds = new ComboPooledDataSource();
					// The c3p0 builder for encrypted credentials reads username and password
					// through getDbEncryptName and reads every other key as the plain builder
					// does.
					buildC3p0(env, prefix + uniqueDsName + ".", encryptsNames, (ComboPooledDataSource) ds);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return ds;
	}

	/**
	 * 将连接池属性设置到Atomikos数据源，返回XA驱动属性
	 * 
	 * @param ds
	 *            Atomikos数据源
	 * @param prop
	 *            buildAtomikos生成的属性
	 * @return
	 */
	protected Properties setAtomikosPool(AtomikosDataSourceBean ds, Properties prop) {
		// Expects a set from buildAtomikos, which always stores these eight keys with Integer and
		// String values. The casts unbox each removed value into the bean's int setters, so a set
		// missing any key, or with a renamed key such as "maxLifetime" instead of "maxLifeTime",
		// throws NullPointerException. Removing the keys keeps the pool settings out of the
		// returned XA property set.
		ds.setMaxPoolSize((Integer) prop.remove("maxPoolSize"));
		ds.setMinPoolSize((Integer) prop.remove("minPoolSize"));
		ds.setMaxLifetime((Integer) prop.remove("maxLifeTime"));
		ds.setMaxIdleTime((Integer) prop.remove("maxIdleTime"));
		ds.setMaintenanceInterval((Integer) prop.remove("maintenanceInterval"));
		ds.setBorrowConnectionTimeout((Integer) prop.remove("borrowConnectionTimeout"));
		ds.setReapTimeout((Integer) prop.remove("reapTimeout"));
		ds.setTestQuery((String) prop.remove("testQuery"));
		// The driver class is not passed on, because the XA data source class already names the
		// driver.
		prop.remove("driverClassName");
		// The key is renamed from "username" to "user", which is the name used for the login in
		// the XA property set here, as in getInnerDataSource.
		prop.put("user", prop.remove("username"));
		// The flag is always removed first, then put back only for MySQL XA classes. For example,
		// "com.mysql.cj.jdbc.MysqlXADataSource" keeps it, while
		// "oracle.jdbc.xa.client.OracleXADataSource" ends up without it.
		Object pinGlobalTxToPhysicalConnection = prop.remove("pinGlobalTxToPhysicalConnection");
		if (ds.getXaDataSourceClassName().startsWith("com.mysql")) {
			prop.put("pinGlobalTxToPhysicalConnection", pinGlobalTxToPhysicalConnection);
		}
		// The same Properties object that was passed in is returned, now holding url, user,
		// password and, for MySQL only, the pin flag.
		return prop;
	}

	/**
	 * 生成驱动属性
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @return
	 */
	protected Properties build(Environment env, String prefix) {
		// Collects Druid pool settings into a Properties set. Most settings are read first under a
		// kebab-case key. Only when that result equals the built-in default is the camelCase key
		// tried, with the same default. For example, with initial-size unset and initialSize=10,
		// the result is 10. With initial-size=8, initialSize is never read. With initial-size=5,
		// it equals the default, so initialSize=12 would win.
		String dbType = "";
		String driverClassName = "";
		Integer initialSize = 5;
		Integer maxActive = 500;
		Integer minIdle = 5;
		Integer maxWait = 60000;
		boolean poolPreparedStatements = true;
		Integer maxPoolPreparedStatementPerConnectionSize = 20;
		String validationQuery = "select 1 from dual";
		Integer validationQueryTimeout = 10000;
		boolean testOnBorrow = true;
		boolean testOnReturn = true;
		boolean testWhileIdle = true;
		Integer timeBetweenEvictionRunsMillis = 60000;
		Integer minEvictableIdleTimeMillis = 300000;
		Integer maxOpenPreparedStatements = 100;
		String filters = "stat,wall,log4j2";

		Properties prop = new Properties();
		// Properties rejects null values, so a missing url key makes this put throw
		// NullPointerException. The same holds for username and password just below.
		prop.put("url", env.getProperty(prefix + "url"));
		logger.info("url:" + env.getProperty(prefix + "url"));

		prop.put("username", env.getProperty(prefix + "username"));
		logger.info("username:" + env.getProperty(prefix + "username"));

		prop.put("password", env.getProperty(prefix + "password"));
		// Only the password is masked; url and username are logged exactly as read.
		logger.info("password:******");

		// dbType checks camelCase before kebab-case, the reverse of the numeric settings. It is
		// stored only when one of the two keys is non-empty, so the set may lack a dbType entry.
		dbType = env.getProperty(prefix + "dbType", "");
		if ("".equals(dbType)) {
			dbType = env.getProperty(prefix + "db-type", "");
		}
		if (!"".equals(dbType)) {
			logger.info("dbType:" + dbType);
			prop.put("dbType", dbType);
		}

		// The driver class is tried under three spellings in turn; the first non-empty one wins.
		// An empty value is still stored when none of the three is set.
		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
		}
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driver-class-name", "");
		}
		logger.info("driverClassName:" + driverClassName);
		prop.put("driverClassName", driverClassName);

		// The integer equality test compares an Integer with an int literal, so it unboxes and
		// compares by value rather than by reference.
		initialSize = env.getProperty(prefix + "initial-size", Integer.class, initialSize);
		if (initialSize == 5) {
			initialSize = env.getProperty(prefix + "initialSize", Integer.class, initialSize);
		}
		logger.info("initialSize:" + initialSize);
		prop.put("initialSize", initialSize);

		maxActive = env.getProperty(prefix + "max-active", Integer.class, maxActive);
		if (maxActive == 500) {
			maxActive = env.getProperty(prefix + "maxActive", Integer.class, maxActive);
		}
		logger.info("maxActive:" + maxActive);
		prop.put("maxActive", maxActive);

		minIdle = env.getProperty(prefix + "min-idle", Integer.class, minIdle);
		if (minIdle == 5) {
			minIdle = env.getProperty(prefix + "minIdle", Integer.class, minIdle);
		}
		logger.info("minIdle:" + minIdle);
		prop.put("minIdle", minIdle);

		maxWait = env.getProperty(prefix + "max-wait", Integer.class, maxWait);
		if (maxWait == 60000) {
			maxWait = env.getProperty(prefix + "maxWait", Integer.class, maxWait);
		}
		logger.info("maxWait:" + maxWait);
		prop.put("maxWait", maxWait);

		// For booleans, the camelCase key is consulted only while the value is still true. So
		// pool-prepared-statements=false wins even if poolPreparedStatements=true, while
		// pool-prepared-statements=true lets poolPreparedStatements=false override it.
		poolPreparedStatements = env.getProperty(prefix + "pool-prepared-statements", Boolean.class,
				poolPreparedStatements);
		if (poolPreparedStatements == true) {
			poolPreparedStatements = env.getProperty(prefix + "poolPreparedStatements", Boolean.class,
					poolPreparedStatements);
		}
		logger.info("poolPreparedStatements:" + poolPreparedStatements);
		prop.put("poolPreparedStatements", poolPreparedStatements);

		maxPoolPreparedStatementPerConnectionSize = env.getProperty(
				prefix + "max-pool-prepared-statement-per-connection-size", Integer.class,
				maxPoolPreparedStatementPerConnectionSize);
		if (maxPoolPreparedStatementPerConnectionSize == 20) {
			maxPoolPreparedStatementPerConnectionSize = env.getProperty(
					prefix + "maxPoolPreparedStatementPerConnectionSize", Integer.class,
					maxPoolPreparedStatementPerConnectionSize);
		}
		logger.info("maxPoolPreparedStatementPerConnectionSize:" + maxPoolPreparedStatementPerConnectionSize);
		prop.put("maxPoolPreparedStatementPerConnectionSize", maxPoolPreparedStatementPerConnectionSize);

		// The default query "select 1 from dual" is also the sentinel. An explicit
		// validation-query with exactly this text still lets validationQuery replace it.
		validationQuery = env.getProperty(prefix + "validation-query", "select 1 from dual");
		if (validationQuery.equals("select 1 from dual")) {
			validationQuery = env.getProperty(prefix + "validationQuery", "select 1 from dual");
		}
		logger.info("validationQuery:" + validationQuery);
		prop.put("validationQuery", validationQuery);

		validationQueryTimeout = env.getProperty(prefix + "validation-query-timeout", Integer.class,
				validationQueryTimeout);
		if (validationQueryTimeout == 10000) {
			validationQueryTimeout = env.getProperty(prefix + "validationQueryTimeout", Integer.class,
					validationQueryTimeout);
		}
		logger.info("validationQueryTimeout:" + validationQueryTimeout);
		prop.put("validationQueryTimeout", validationQueryTimeout);

		testOnBorrow = env.getProperty(prefix + "test-on-borrow", Boolean.class, testOnBorrow);
		if (testOnBorrow == true) {
			testOnBorrow = env.getProperty(prefix + "testOnBorrow", Boolean.class, testOnBorrow);
		}
		logger.info("testOnBorrow:" + testOnBorrow);
		prop.put("testOnBorrow", testOnBorrow);

		testOnReturn = env.getProperty(prefix + "test-on-return", Boolean.class, testOnReturn);
		if (testOnReturn == true) {
			testOnReturn = env.getProperty(prefix + "testOnReturn", Boolean.class, testOnReturn);
		}
		logger.info("testOnReturn:" + testOnReturn);
		prop.put("testOnReturn", testOnReturn);

		testWhileIdle = env.getProperty(prefix + "test-while-idle", Boolean.class, testWhileIdle);
		if (testWhileIdle == true) {
			testWhileIdle = env.getProperty(prefix + "testWhileIdle", Boolean.class, testWhileIdle);
		}
		logger.info("testWhileIdle:" + testWhileIdle);
		prop.put("testWhileIdle", testWhileIdle);

		// Here the default and sentinel are 60000. The encrypted overloads use 3000 for the same
		// setting, so the two variants of this method do not share defaults.
		timeBetweenEvictionRunsMillis = env.getProperty(prefix + "time-between-eviction-runs-millis", Integer.class,
				timeBetweenEvictionRunsMillis);
		if (timeBetweenEvictionRunsMillis == 60000) {
			timeBetweenEvictionRunsMillis = env.getProperty(prefix + "timeBetweenEvictionRunsMillis", Integer.class,
					timeBetweenEvictionRunsMillis);
		}
		logger.info("timeBetweenEvictionRunsMillis:" + timeBetweenEvictionRunsMillis);
		prop.put("timeBetweenEvictionRunsMillis", timeBetweenEvictionRunsMillis);

		minEvictableIdleTimeMillis = env.getProperty(prefix + "min-evictable-idle-time-millis", Integer.class,
				minEvictableIdleTimeMillis);
		if (minEvictableIdleTimeMillis == 300000) {
			minEvictableIdleTimeMillis = env.getProperty(prefix + "minEvictableIdleTimeMillis", Integer.class,
					minEvictableIdleTimeMillis);
		}
		logger.info("minEvictableIdleTimeMillis:" + minEvictableIdleTimeMillis);
		prop.put("minEvictableIdleTimeMillis", minEvictableIdleTimeMillis);

		maxOpenPreparedStatements = env.getProperty(prefix + "max-open-prepared-statements", Integer.class,
				maxOpenPreparedStatements);
		if (maxOpenPreparedStatements == 100) {
			maxOpenPreparedStatements = env.getProperty(prefix + "maxOpenPreparedStatements", Integer.class,
					maxOpenPreparedStatements);
		}
		logger.info("maxOpenPreparedStatements:" + maxOpenPreparedStatements);
		prop.put("maxOpenPreparedStatements", maxOpenPreparedStatements);

		// Filters are read under the single key "filters" with default "stat,wall,log4j2"; no
		// kebab-case spelling exists for this setting.
		filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		if (filters.equals("stat,wall,log4j2")) {
			filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		}
		logger.info("filters:" + filters);
		prop.put("filters", filters);
		// The caller passes this set unchanged as the XA properties of DruidXADataSource.
		return prop;
	}

	/**
	 * 生成Druid数据源属性集
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @param ds
	 *            数据源
	 * @throws Exception
	 */
	protected void buildDruidDatasource(Environment env, String prefix, DruidDataSource ds) throws Exception {
		// Applies the same keys, fallback order and defaults as the two-argument build directly
		// through DruidDataSource setters instead of a Properties set. Null credentials are passed
		// straight to the setters here, instead of failing at Properties.put.
		String dbType = "";
		String driverClassName = "";
		Integer initialSize = 5;
		Integer maxActive = 500;
		Integer minIdle = 5;
		Integer maxWait = 60000;
		boolean poolPreparedStatements = true;
		Integer maxPoolPreparedStatementPerConnectionSize = 20;
		String validationQuery = "select 1 from dual";
		Integer validationQueryTimeout = 10000;
		boolean testOnBorrow = true;
		boolean testOnReturn = true;
		boolean testWhileIdle = true;
		Integer timeBetweenEvictionRunsMillis = 60000;
		Integer minEvictableIdleTimeMillis = 300000;
		Integer maxOpenPreparedStatements = 100;
		String filters = "stat,wall,log4j2";

		ds.setUrl(env.getProperty(prefix + "url"));
		logger.info("url:" + env.getProperty(prefix + "url"));

		ds.setUsername(env.getProperty(prefix + "username"));
		logger.info("username:" + env.getProperty(prefix + "username"));

		ds.setPassword(env.getProperty(prefix + "password"));
		logger.info("password:******");

		dbType = env.getProperty(prefix + "dbType", "");
		if ("".equals(dbType)) {
			dbType = env.getProperty(prefix + "db-type", "");
		}
		if (!"".equals(dbType)) {
			logger.info("dbType:" + dbType);
			// dbType is set only when configured, so an unset dbType leaves the DruidDataSource's
			// own setting untouched.
			ds.setDbType(dbType);
		}

		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
		}
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driver-class-name", "");
		}
		logger.info("driverClassName:" + driverClassName);
		// The setter is always called, even with the empty string that comes back when none of the
		// three spellings is present.
		ds.setDriverClassName(driverClassName);

		initialSize = env.getProperty(prefix + "initial-size", Integer.class, initialSize);
		if (initialSize == 5) {
			initialSize = env.getProperty(prefix + "initialSize", Integer.class, initialSize);
		}
		logger.info("initialSize:" + initialSize);
		ds.setInitialSize(initialSize);

		maxActive = env.getProperty(prefix + "max-active", Integer.class, maxActive);
		if (maxActive == 500) {
			maxActive = env.getProperty(prefix + "maxActive", Integer.class, maxActive);
		}
		logger.info("maxActive:" + maxActive);
		ds.setMaxActive(maxActive);

		minIdle = env.getProperty(prefix + "min-idle", Integer.class, minIdle);
		if (minIdle == 5) {
			minIdle = env.getProperty(prefix + "minIdle", Integer.class, minIdle);
		}
		logger.info("minIdle:" + minIdle);
		ds.setMinIdle(minIdle);

		maxWait = env.getProperty(prefix + "max-wait", Integer.class, maxWait);
		if (maxWait == 60000) {
			maxWait = env.getProperty(prefix + "maxWait", Integer.class, maxWait);
		}
		logger.info("maxWait:" + maxWait);
		// maxWait and the other settings below follow the same kebab-first, camelCase-second
		// pattern as build, so a change to a default must be made both in its declaration and in
		// its equality test.
		ds.setMaxWait(maxWait);

		poolPreparedStatements = env.getProperty(prefix + "pool-prepared-statements", Boolean.class,
				poolPreparedStatements);
		if (poolPreparedStatements == true) {
			poolPreparedStatements = env.getProperty(prefix + "poolPreparedStatements", Boolean.class,
					poolPreparedStatements);
		}
		logger.info("poolPreparedStatements:" + poolPreparedStatements);
		ds.setPoolPreparedStatements(poolPreparedStatements);

		maxPoolPreparedStatementPerConnectionSize = env.getProperty(
				prefix + "max-pool-prepared-statement-per-connection-size", Integer.class,
				maxPoolPreparedStatementPerConnectionSize);
		if (maxPoolPreparedStatementPerConnectionSize == 20) {
			maxPoolPreparedStatementPerConnectionSize = env.getProperty(
					prefix + "maxPoolPreparedStatementPerConnectionSize", Integer.class,
					maxPoolPreparedStatementPerConnectionSize);
		}
		logger.info("maxPoolPreparedStatementPerConnectionSize:" + maxPoolPreparedStatementPerConnectionSize);
		ds.setMaxPoolPreparedStatementPerConnectionSize(maxPoolPreparedStatementPerConnectionSize);

		validationQuery = env.getProperty(prefix + "validation-query", "select 1 from dual");
		if (validationQuery.equals("select 1 from dual")) {
			validationQuery = env.getProperty(prefix + "validationQuery", "select 1 from dual");
		}
		logger.info("validationQuery:" + validationQuery);
		ds.setValidationQuery(validationQuery);

		validationQueryTimeout = env.getProperty(prefix + "validation-query-timeout", Integer.class,
				validationQueryTimeout);
		if (validationQueryTimeout == 10000) {
			validationQueryTimeout = env.getProperty(prefix + "validationQueryTimeout", Integer.class,
					validationQueryTimeout);
		}
		logger.info("validationQueryTimeout:" + validationQueryTimeout);
		ds.setValidationQueryTimeout(validationQueryTimeout);

		testOnBorrow = env.getProperty(prefix + "test-on-borrow", Boolean.class, testOnBorrow);
		if (testOnBorrow == true) {
			testOnBorrow = env.getProperty(prefix + "testOnBorrow", Boolean.class, testOnBorrow);
		}
		logger.info("testOnBorrow:" + testOnBorrow);
		ds.setTestOnBorrow(testOnBorrow);

		testOnReturn = env.getProperty(prefix + "test-on-return", Boolean.class, testOnReturn);
		if (testOnReturn == true) {
			testOnReturn = env.getProperty(prefix + "testOnReturn", Boolean.class, testOnReturn);
		}
		logger.info("testOnReturn:" + testOnReturn);
		ds.setTestOnReturn(testOnReturn);

		testWhileIdle = env.getProperty(prefix + "test-while-idle", Boolean.class, testWhileIdle);
		if (testWhileIdle == true) {
			testWhileIdle = env.getProperty(prefix + "testWhileIdle", Boolean.class, testWhileIdle);
		}
		logger.info("testWhileIdle:" + testWhileIdle);
		ds.setTestWhileIdle(testWhileIdle);

		timeBetweenEvictionRunsMillis = env.getProperty(prefix + "time-between-eviction-runs-millis", Integer.class,
				timeBetweenEvictionRunsMillis);
		if (timeBetweenEvictionRunsMillis == 60000) {
			timeBetweenEvictionRunsMillis = env.getProperty(prefix + "timeBetweenEvictionRunsMillis", Integer.class,
					timeBetweenEvictionRunsMillis);
		}
		logger.info("timeBetweenEvictionRunsMillis:" + timeBetweenEvictionRunsMillis);
		ds.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);

		minEvictableIdleTimeMillis = env.getProperty(prefix + "min-evictable-idle-time-millis", Integer.class,
				minEvictableIdleTimeMillis);
		if (minEvictableIdleTimeMillis == 300000) {
			minEvictableIdleTimeMillis = env.getProperty(prefix + "minEvictableIdleTimeMillis", Integer.class,
					minEvictableIdleTimeMillis);
		}
		logger.info("minEvictableIdleTimeMillis:" + minEvictableIdleTimeMillis);
		ds.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);

		maxOpenPreparedStatements = env.getProperty(prefix + "max-open-prepared-statements", Integer.class,
				maxOpenPreparedStatements);
		if (maxOpenPreparedStatements == 100) {
			maxOpenPreparedStatements = env.getProperty(prefix + "maxOpenPreparedStatements", Integer.class,
					maxOpenPreparedStatements);
		}
		logger.info("maxOpenPreparedStatements:" + maxOpenPreparedStatements);
		ds.setMaxOpenPreparedStatements(maxOpenPreparedStatements);

		filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		if (filters.equals("stat,wall,log4j2")) {
			filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		}
		logger.info("filters:" + filters);
		// DruidDataSource.setFilters declares a checked SQLException, which is why this method
		// declares Exception and why getDataSource wraps the call.
		ds.setFilters(filters);
	}

	/**
	 * 生成Atomikos驱动属性
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @return
	 */
	protected Properties buildAtomikos(Environment env, String prefix) {
		// Produces the property set that setAtomikosPool consumes. The pool keys written here
		// (maxPoolSize, minPoolSize, maxLifeTime, maxIdleTime, maintenanceInterval,
		// borrowConnectionTimeout, reapTimeout, testQuery) must keep exactly these names and
		// types, or that method's casts fail. The connection keys url, username, password,
		// driverClassName and pinGlobalTxToPhysicalConnection are handled there too.
		String driverClassName = "";
		boolean pinGlobalTxToPhysicalConnection = true;
		Integer maxPoolSize = 500;
		Integer minPoolSize = 1;
		Integer maxLifeTime = 20000;
		Integer maxIdleTime = 60;
		Integer maintenanceInterval = 60;
		Integer borrowConnectionTimeout = 10000;
		Integer reapTimeout = 0;
		String testQuery = "select 1 from dual";
		Properties prop = new Properties();
		// As in build, a missing url, username or password reaches Properties.put as null and
		// throws NullPointerException.
		prop.put("url", env.getProperty(prefix + "url"));
		logger.info("url:" + env.getProperty(prefix + "url"));

		prop.put("username", env.getProperty(prefix + "username"));
		logger.info("username:" + env.getProperty(prefix + "username"));

		prop.put("password", env.getProperty(prefix + "password"));
		logger.info("password:******");

		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
		}
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driver-class-name", "");
		}
		logger.info("driverClassName:" + driverClassName);
		prop.put("driverClassName", driverClassName);

		// The default is true, and the camelCase key is read only while the value is still true,
		// so pin-global-tx-to-physical-connection=false cannot be overridden.
		pinGlobalTxToPhysicalConnection = env.getProperty(prefix + "pin-global-tx-to-physical-connection",
				Boolean.class, pinGlobalTxToPhysicalConnection);
		if (pinGlobalTxToPhysicalConnection == true) {
			pinGlobalTxToPhysicalConnection = env.getProperty(prefix + "pinGlobalTxToPhysicalConnection",
					Boolean.class, pinGlobalTxToPhysicalConnection);
		}
		logger.info("pinGlobalTxToPhysicalConnection:" + pinGlobalTxToPhysicalConnection);
		prop.put("pinGlobalTxToPhysicalConnection", pinGlobalTxToPhysicalConnection);

		maxPoolSize = env.getProperty(prefix + "max-pool-size", Integer.class, maxPoolSize);
		if (maxPoolSize == 500) {
			maxPoolSize = env.getProperty(prefix + "maxPoolSize", Integer.class, maxPoolSize);
		}
		logger.info("maxPoolSize:" + maxPoolSize);
		prop.put("maxPoolSize", maxPoolSize);

		// The sentinel is 1, so min-pool-size=1 together with minPoolSize=4 resolves to 4.
		minPoolSize = env.getProperty(prefix + "min-pool-size", Integer.class, minPoolSize);
		if (minPoolSize == 1) {
			minPoolSize = env.getProperty(prefix + "minPoolSize", Integer.class, minPoolSize);
		}

		prop.put("minPoolSize", minPoolSize);

		maxLifeTime = env.getProperty(prefix + "max-life-time", Integer.class, maxLifeTime);
		if (maxLifeTime == 20000) {
			maxLifeTime = env.getProperty(prefix + "maxLifeTime", Integer.class, maxLifeTime);
		}
		prop.put("maxLifeTime", maxLifeTime);

		maxIdleTime = env.getProperty(prefix + "max-idle-time", Integer.class, maxIdleTime);
		if (maxIdleTime == 60) {
			maxIdleTime = env.getProperty(prefix + "maxIdleTime", Integer.class, maxIdleTime);
		}
		logger.info("maxIdleTime:" + maxIdleTime);
		prop.put("maxIdleTime", maxIdleTime);

		maintenanceInterval = env.getProperty(prefix + "maintenance-interval", Integer.class, maintenanceInterval);
		if (maintenanceInterval == 60) {
			maintenanceInterval = env.getProperty(prefix + "maintenanceInterval", Integer.class, maintenanceInterval);
		}
		logger.info("maintenanceInterval:" + maintenanceInterval);
		prop.put("maintenanceInterval", maintenanceInterval);

		borrowConnectionTimeout = env.getProperty(prefix + "borrow-connection-timeout", Integer.class,
				borrowConnectionTimeout);
		if (borrowConnectionTimeout == 10000) {
			borrowConnectionTimeout = env.getProperty(prefix + "borrowConnectionTimeout", Integer.class,
					borrowConnectionTimeout);
		}
		logger.info("borrowConnectionTimeout:" + borrowConnectionTimeout);
		prop.put("borrowConnectionTimeout", borrowConnectionTimeout);

		// A reapTimeout of 0 is both the default and the sentinel, so any non-zero reap-timeout is
		// final. An explicit reap-timeout of 0 lets reapTimeout decide.
		reapTimeout = env.getProperty(prefix + "reap-timeout", Integer.class, reapTimeout);
		if (reapTimeout == 0) {
			reapTimeout = env.getProperty(prefix + "reapTimeout", Integer.class, reapTimeout);
		}
		logger.info("reapTimeout:" + reapTimeout);
		prop.put("reapTimeout", reapTimeout);

		// testQuery is later handed to the Atomikos bean through setTestQuery, not left in the XA
		// properties.
		testQuery = env.getProperty(prefix + "test-query", "select 1 from dual");
		if (testQuery.equals("select 1 from dual")) {
			testQuery = env.getProperty(prefix + "testQuery", "select 1 from dual");
		}
		logger.info("testQuery:" + testQuery);
		prop.put("testQuery", testQuery);

		return prop;
	}

	/**
	 * 由指定ENV生成Druid数据源属性集,主要用来获取加密的用户名和密码
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @param encryptsNames
	 *            加密属性列表
	 * @param ds
	 *            Druid数据源
	 */
	protected void buildDruidDatasource(Environment env, String prefix, List<String> encryptsNames, DruidDataSource ds)
			throws Exception {
		// Matches the plain buildDruidDatasource except for two things. Username and password come
		// from the keys that getDbEncryptName picks from encryptsNames, and
		// timeBetweenEvictionRunsMillis defaults to 3000 instead of 60000.
		String username = "";
		String password = "";
		String dbType = "";
		String driverClassName = "";
		Integer initialSize = 5;
		Integer maxActive = 500;
		Integer minIdle = 5;
		Integer maxWait = 60000;
		boolean poolPreparedStatements = true;
		Integer maxPoolPreparedStatementPerConnectionSize = 20;
		String validationQuery = "select 1 from dual";
		Integer validationQueryTimeout = 10000;
		boolean testOnBorrow = true;
		boolean testOnReturn = true;
		boolean testWhileIdle = true;
		Integer timeBetweenEvictionRunsMillis = 3000;
		Integer minEvictableIdleTimeMillis = 300000;
		Integer maxOpenPreparedStatements = 100;
		String filters = "stat,wall,log4j2";

		ds.setUrl(env.getProperty(prefix + "url"));
		logger.info("url:" + env.getProperty(prefix + "url"));

		// getDbEncryptName returns the matching list entry with the prefix removed, and that
		// shorter name is looked up directly. For example, prefix "db.druid1." and entry
		// "db.druid1.enc.username" make this read the key "enc.username", defaulting to "". When
		// no entry matches, the lookup key is the empty string.
		username = env.getProperty(getDbEncryptName(prefix, "username", encryptsNames), "");
		ds.setUsername(username);
		logger.info("username:" + username);

		// The password is resolved the same way. The entry chosen is the first one that starts
		// with the prefix and contains "password", so the order of encryptsNames decides between
		// candidates.
		password = env.getProperty(getDbEncryptName(prefix, "password", encryptsNames), "");
		ds.setPassword(password);
		logger.info("password:******");

		dbType = env.getProperty(prefix + "dbType", "");
		if ("".equals(dbType)) {
			dbType = env.getProperty(prefix + "db-type", "");
		}
		if (!"".equals(dbType)) {
			logger.info("dbType:" + dbType);
			ds.setDbType(dbType);
		}

		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
		}
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driver-class-name", "");
		}
		logger.info("driverClassName:" + driverClassName);
		ds.setDriverClassName(driverClassName);

		initialSize = env.getProperty(prefix + "initial-size", Integer.class, initialSize);
		if (initialSize == 5) {
			initialSize = env.getProperty(prefix + "initialSize", Integer.class, initialSize);
		}
		logger.info("initialSize:" + initialSize);
		ds.setInitialSize(initialSize);

		maxActive = env.getProperty(prefix + "max-active", Integer.class, maxActive);
		if (maxActive == 500) {
			maxActive = env.getProperty(prefix + "maxActive", Integer.class, maxActive);
		}
		logger.info("maxActive:" + maxActive);
		ds.setMaxActive(maxActive);

		minIdle = env.getProperty(prefix + "min-idle", Integer.class, minIdle);
		if (minIdle == 5) {
			minIdle = env.getProperty(prefix + "minIdle", Integer.class, minIdle);
		}
		logger.info("minIdle:" + minIdle);
		ds.setMinIdle(minIdle);

		maxWait = env.getProperty(prefix + "max-wait", Integer.class, maxWait);
		if (maxWait == 60000) {
			maxWait = env.getProperty(prefix + "maxWait", Integer.class, maxWait);
		}
		logger.info("maxWait:" + maxWait);
		ds.setMaxWait(maxWait);

		poolPreparedStatements = env.getProperty(prefix + "pool-prepared-statements", Boolean.class,
				poolPreparedStatements);
		if (poolPreparedStatements == true) {
			poolPreparedStatements = env.getProperty(prefix + "poolPreparedStatements", Boolean.class,
					poolPreparedStatements);
		}
		logger.info("poolPreparedStatements:" + poolPreparedStatements);
		ds.setPoolPreparedStatements(poolPreparedStatements);
		maxPoolPreparedStatementPerConnectionSize = env.getProperty(
				prefix + "max-pool-prepared-statement-per-connection-size", Integer.class,
				maxPoolPreparedStatementPerConnectionSize);
		if (maxPoolPreparedStatementPerConnectionSize == 20) {
			maxPoolPreparedStatementPerConnectionSize = env.getProperty(
					prefix + "maxPoolPreparedStatementPerConnectionSize", Integer.class,
					maxPoolPreparedStatementPerConnectionSize);
		}
		logger.info("maxPoolPreparedStatementPerConnectionSize:" + maxPoolPreparedStatementPerConnectionSize);
		ds.setMaxPoolPreparedStatementPerConnectionSize(maxPoolPreparedStatementPerConnectionSize);

		validationQuery = env.getProperty(prefix + "validation-query", "select 1 from dual");
		if (validationQuery.equals("select 1 from dual")) {
			validationQuery = env.getProperty(prefix + "validationQuery", "select 1 from dual");
		}
		logger.info("validationQuery:" + validationQuery);
		ds.setValidationQuery(validationQuery);
		validationQueryTimeout = env.getProperty(prefix + "validation-query-timeout", Integer.class,
				validationQueryTimeout);
		if (validationQueryTimeout == 10000) {
			validationQueryTimeout = env.getProperty(prefix + "validationQueryTimeout", Integer.class,
					validationQueryTimeout);
		}
		logger.info("validationQueryTimeout:" + validationQueryTimeout);
		ds.setValidationQueryTimeout(validationQueryTimeout);

		testOnBorrow = env.getProperty(prefix + "test-on-borrow", Boolean.class, testOnBorrow);
		if (testOnBorrow == true) {
			testOnBorrow = env.getProperty(prefix + "testOnBorrow", Boolean.class, testOnBorrow);
		}
		logger.info("testOnBorrow:" + testOnBorrow);
		ds.setTestOnBorrow(testOnBorrow);

		testOnReturn = env.getProperty(prefix + "test-on-return", Boolean.class, testOnReturn);
		if (testOnReturn == true) {
			testOnReturn = env.getProperty(prefix + "testOnReturn", Boolean.class, testOnReturn);
		}
		logger.info("testOnReturn:" + testOnReturn);
		ds.setTestOnReturn(testOnReturn);

		testWhileIdle = env.getProperty(prefix + "test-while-idle", Boolean.class, testWhileIdle);
		if (testWhileIdle == true) {
			testWhileIdle = env.getProperty(prefix + "testWhileIdle", Boolean.class, testWhileIdle);
		}
		logger.info("testWhileIdle:" + testWhileIdle);
		ds.setTestWhileIdle(testWhileIdle);

		timeBetweenEvictionRunsMillis = env.getProperty(prefix + "time-between-eviction-runs-millis", Integer.class,
				timeBetweenEvictionRunsMillis);
		// The sentinel must stay equal to the 3000 default above. If only one of them changed, the
		// camelCase key would be consulted in the wrong cases.
		if (timeBetweenEvictionRunsMillis == 3000) {
			timeBetweenEvictionRunsMillis = env.getProperty(prefix + "timeBetweenEvictionRunsMillis", Integer.class,
					timeBetweenEvictionRunsMillis);
		}
		logger.info("timeBetweenEvictionRunsMillis:" + timeBetweenEvictionRunsMillis);
		ds.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);

		minEvictableIdleTimeMillis = env.getProperty(prefix + "min-evictable-idle-time-millis", Integer.class,
				minEvictableIdleTimeMillis);
		if (minEvictableIdleTimeMillis == 300000) {
			minEvictableIdleTimeMillis = env.getProperty(prefix + "minEvictableIdleTimeMillis", Integer.class,
					minEvictableIdleTimeMillis);
		}
		logger.info("minEvictableIdleTimeMillis:" + minEvictableIdleTimeMillis);
		ds.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);

		maxOpenPreparedStatements = env.getProperty(prefix + "max-open-prepared-statements", Integer.class,
				maxOpenPreparedStatements);
		if (maxOpenPreparedStatements == 100) {
			maxOpenPreparedStatements = env.getProperty(prefix + "maxOpenPreparedStatements", Integer.class,
					maxOpenPreparedStatements);
		}
		logger.info("maxOpenPreparedStatements:" + maxOpenPreparedStatements);
		ds.setMaxOpenPreparedStatements(maxOpenPreparedStatements);

		filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		if (filters.equals("stat,wall,log4j2")) {
			filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		}
		logger.info("filters:" + filters);
		ds.setFilters(filters);
	}

	/**
	 * 由指定ENV生成驱动属性, 主要用来获取加密的用户名和密码
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @param encryptsNames
	 *            加密属性列表
	 */
	protected Properties build(Environment env, String prefix, List<String> encryptsNames) {
		// The encrypted variant of build. It takes credentials through getDbEncryptName, has no
		// dbType entry at all, and uses a 3000 ms default for timeBetweenEvictionRunsMillis.
		// Unlike the plain build, a missing credential becomes "" instead of a null that
		// Properties would reject.
		String username = "";
		String password = "";
		String driverClassName = "";
		Integer initialSize = 5;
		Integer maxActive = 500;
		Integer minIdle = 5;
		Integer maxWait = 60000;
		boolean poolPreparedStatements = true;
		Integer maxPoolPreparedStatementPerConnectionSize = 20;
		String validationQuery = "select 1 from dual";
		Integer validationQueryTimeout = 10000;
		boolean testOnBorrow = true;
		boolean testOnReturn = true;
		boolean testWhileIdle = true;
		Integer timeBetweenEvictionRunsMillis = 3000;
		Integer minEvictableIdleTimeMillis = 300000;
		Integer maxOpenPreparedStatements = 100;
		String filters = "stat,wall,log4j2";

		Properties prop = new Properties();
		prop.put("url", env.getProperty(prefix + "url"));
		logger.info("url:" + env.getProperty(prefix + "url"));

		// Both credentials are stored under "username" and "password", the same keys the plain
		// build writes, so the XA setup in getDataSource treats both sets alike.
		username = env.getProperty(getDbEncryptName(prefix, "username", encryptsNames), "");
		prop.put("username", username);
		logger.info("username:" + username);

		password = env.getProperty(getDbEncryptName(prefix, "password", encryptsNames), "");
		prop.put("password", password);
		logger.info("password:******");

		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
		}
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driver-class-name", "");
		}
		logger.info("driverClassName:" + driverClassName);
		prop.put("driverClassName", driverClassName);

		initialSize = env.getProperty(prefix + "initial-size", Integer.class, initialSize);
		if (initialSize == 5) {
			initialSize = env.getProperty(prefix + "initialSize", Integer.class, initialSize);
		}
		logger.info("initialSize:" + initialSize);
		prop.put("initialSize", initialSize);

		maxActive = env.getProperty(prefix + "max-active", Integer.class, maxActive);
		if (maxActive == 500) {
			maxActive = env.getProperty(prefix + "maxActive", Integer.class, maxActive);
		}
		logger.info("maxActive:" + maxActive);
		prop.put("maxActive", maxActive);

		minIdle = env.getProperty(prefix + "min-idle", Integer.class, minIdle);
		if (minIdle == 5) {
			minIdle = env.getProperty(prefix + "minIdle", Integer.class, minIdle);
		}
		logger.info("minIdle:" + minIdle);
		prop.put("minIdle", minIdle);

		maxWait = env.getProperty(prefix + "max-wait", Integer.class, maxWait);
		if (maxWait == 60000) {
			maxWait = env.getProperty(prefix + "maxWait", Integer.class, maxWait);
		}
		logger.info("maxWait:" + maxWait);
		prop.put("maxWait", maxWait);
		poolPreparedStatements = env.getProperty(prefix + "pool-prepared-statements", Boolean.class,
				poolPreparedStatements);
		if (poolPreparedStatements == true) {
			poolPreparedStatements = env.getProperty(prefix + "poolPreparedStatements", Boolean.class,
					poolPreparedStatements);
		}
		logger.info("poolPreparedStatements:" + poolPreparedStatements);
		prop.put("poolPreparedStatements", poolPreparedStatements);
		maxPoolPreparedStatementPerConnectionSize = env.getProperty(
				prefix + "max-pool-prepared-statement-per-connection-size", Integer.class,
				maxPoolPreparedStatementPerConnectionSize);
		if (maxPoolPreparedStatementPerConnectionSize == 20) {
			maxPoolPreparedStatementPerConnectionSize = env.getProperty(
					prefix + "maxPoolPreparedStatementPerConnectionSize", Integer.class,
					maxPoolPreparedStatementPerConnectionSize);
		}
		logger.info("maxPoolPreparedStatementPerConnectionSize:" + maxPoolPreparedStatementPerConnectionSize);
		prop.put("maxPoolPreparedStatementPerConnectionSize", maxPoolPreparedStatementPerConnectionSize);
		validationQuery = env.getProperty(prefix + "validation-query", "select 1 from dual");
		if (validationQuery.equals("select 1 from dual")) {
			validationQuery = env.getProperty(prefix + "validationQuery", "select 1 from dual");
		}
		logger.info("validationQuery:" + validationQuery);
		prop.put("validationQuery", validationQuery);
		validationQueryTimeout = env.getProperty(prefix + "validation-query-timeout", Integer.class,
				validationQueryTimeout);
		if (validationQueryTimeout == 10000) {
			validationQueryTimeout = env.getProperty(prefix + "validationQueryTimeout", Integer.class,
					validationQueryTimeout);
		}
		logger.info("validationQueryTimeout:" + validationQueryTimeout);
		prop.put("validationQueryTimeout", validationQueryTimeout);

		testOnBorrow = env.getProperty(prefix + "test-on-borrow", Boolean.class, testOnBorrow);
		if (testOnBorrow == true) {
			testOnBorrow = env.getProperty(prefix + "testOnBorrow", Boolean.class, testOnBorrow);
		}
		logger.info("testOnBorrow:" + testOnBorrow);
		prop.put("testOnBorrow", testOnBorrow);

		testOnReturn = env.getProperty(prefix + "test-on-return", Boolean.class, testOnReturn);
		if (testOnReturn == true) {
			testOnReturn = env.getProperty(prefix + "testOnReturn", Boolean.class, testOnReturn);
		}
		logger.info("testOnReturn:" + testOnReturn);
		prop.put("testOnReturn", testOnReturn);
		testWhileIdle = env.getProperty(prefix + "test-while-idle", Boolean.class, testWhileIdle);
		if (testWhileIdle == true) {
			testWhileIdle = env.getProperty(prefix + "testWhileIdle", Boolean.class, testWhileIdle);
		}
		logger.info("testWhileIdle:" + testWhileIdle);
		prop.put("testWhileIdle", testWhileIdle);
		timeBetweenEvictionRunsMillis = env.getProperty(prefix + "time-between-eviction-runs-millis", Integer.class,
				timeBetweenEvictionRunsMillis);
		if (timeBetweenEvictionRunsMillis == 3000) {
			timeBetweenEvictionRunsMillis = env.getProperty(prefix + "timeBetweenEvictionRunsMillis", Integer.class,
					timeBetweenEvictionRunsMillis);
		}
		logger.info("timeBetweenEvictionRunsMillis:" + timeBetweenEvictionRunsMillis);
		prop.put("timeBetweenEvictionRunsMillis", timeBetweenEvictionRunsMillis);
		minEvictableIdleTimeMillis = env.getProperty(prefix + "min-evictable-idle-time-millis", Integer.class,
				minEvictableIdleTimeMillis);
		if (minEvictableIdleTimeMillis == 300000) {
			minEvictableIdleTimeMillis = env.getProperty(prefix + "minEvictableIdleTimeMillis", Integer.class,
					minEvictableIdleTimeMillis);
		}
		logger.info("minEvictableIdleTimeMillis:" + minEvictableIdleTimeMillis);
		prop.put("minEvictableIdleTimeMillis", minEvictableIdleTimeMillis);
		maxOpenPreparedStatements = env.getProperty(prefix + "max-open-prepared-statements", Integer.class,
				maxOpenPreparedStatements);
		if (maxOpenPreparedStatements == 100) {
			maxOpenPreparedStatements = env.getProperty(prefix + "maxOpenPreparedStatements", Integer.class,
					maxOpenPreparedStatements);
		}
		logger.info("maxOpenPreparedStatements:" + maxOpenPreparedStatements);
		prop.put("maxOpenPreparedStatements", maxOpenPreparedStatements);
		filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		if (filters.equals("stat,wall,log4j2")) {
			filters = env.getProperty(prefix + "filters", "stat,wall,log4j2");
		}
		logger.info("filters:" + filters);
		prop.put("filters", filters);
		return prop;
	}

	/**
	 * 由指定ENV生成Atomikos驱动属性, 主要用来获取加密的用户名和密码
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @param encryptsNames
	 *            加密属性列表
	 */
	protected Properties buildAtomikos(Environment env, String prefix, List<String> encryptsNames) {
		// The encrypted variant of buildAtomikos. It writes the same keys and defaults, so
		// setAtomikosPool accepts its result. It differs only in reading username and password
		// through getDbEncryptName, defaulting each to "".
		String username = "";
		String password = "";
		String driverClassName = "";
		boolean pinGlobalTxToPhysicalConnection = true;
		Integer maxPoolSize = 500;
		Integer minPoolSize = 1;
		Integer maxLifeTime = 20000;
		Integer maxIdleTime = 60;
		Integer maintenanceInterval = 60;
		Integer borrowConnectionTimeout = 10000;
		Integer reapTimeout = 0;
		String testQuery = "select 1 from dual";
		Properties prop = new Properties();
		prop.put("url", env.getProperty(prefix + "url"));
		logger.info("url:" + env.getProperty(prefix + "url"));

		// The value read here later becomes the "user" XA property, once setAtomikosPool renames
		// the key.
		username = env.getProperty(getDbEncryptName(prefix, "username", encryptsNames), "");
		prop.put("username", username);
		logger.info("username:" + username);

		password = env.getProperty(getDbEncryptName(prefix, "password", encryptsNames), "");
		prop.put("password", password);
		logger.info("password:******");

		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
		}
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driver-class-name", "");
		}
		logger.info("driverClassName:" + driverClassName);
		prop.put("driverClassName", driverClassName);
		pinGlobalTxToPhysicalConnection = env.getProperty(prefix + "pin-global-tx-to-physical-connection",
				Boolean.class, pinGlobalTxToPhysicalConnection);
		if (pinGlobalTxToPhysicalConnection == true) {
			pinGlobalTxToPhysicalConnection = env.getProperty(prefix + "pinGlobalTxToPhysicalConnection", Boolean.class,
					pinGlobalTxToPhysicalConnection);
		}
		logger.info("pinGlobalTxToPhysicalConnection:" + pinGlobalTxToPhysicalConnection);
		prop.put("pinGlobalTxToPhysicalConnection", pinGlobalTxToPhysicalConnection);
		maxPoolSize = env.getProperty(prefix + "max-pool-size", Integer.class, maxPoolSize);
		if (maxPoolSize == 500) {
			maxPoolSize = env.getProperty(prefix + "maxPoolSize", Integer.class, maxPoolSize);
		}
		logger.info("maxPoolSize:" + maxPoolSize);
		prop.put("maxPoolSize", maxPoolSize);
		minPoolSize = env.getProperty(prefix + "min-pool-size", Integer.class, minPoolSize);
		if (minPoolSize == 1) {
			minPoolSize = env.getProperty(prefix + "minPoolSize", Integer.class, minPoolSize);
		}
		prop.put("minPoolSize", minPoolSize);
		maxLifeTime = env.getProperty(prefix + "max-life-time", Integer.class, maxLifeTime);
		if (maxLifeTime == 20000) {
			maxLifeTime = env.getProperty(prefix + "maxLifeTime", Integer.class, maxLifeTime);
		}
		prop.put("maxLifeTime", maxLifeTime);
		maxIdleTime = env.getProperty(prefix + "max-idle-time", Integer.class, maxIdleTime);
		if (maxIdleTime == 60) {
			maxIdleTime = env.getProperty(prefix + "maxIdleTime", Integer.class, maxIdleTime);
		}
		logger.info("maxIdleTime:" + maxIdleTime);
		prop.put("maxIdleTime", maxIdleTime);
		maintenanceInterval = env.getProperty(prefix + "maintenance-interval", Integer.class, maintenanceInterval);
		if (maintenanceInterval == 60) {
			maintenanceInterval = env.getProperty(prefix + "maintenanceInterval", Integer.class, maintenanceInterval);
		}
		logger.info("maintenanceInterval:" + maintenanceInterval);
		prop.put("maintenanceInterval", maintenanceInterval);
		borrowConnectionTimeout = env.getProperty(prefix + "borrow-connection-timeout", Integer.class,
				borrowConnectionTimeout);
		if (borrowConnectionTimeout == 10000) {
			borrowConnectionTimeout = env.getProperty(prefix + "borrowConnectionTimeout", Integer.class,
					borrowConnectionTimeout);
		}
		logger.info("borrowConnectionTimeout:" + borrowConnectionTimeout);
		prop.put("borrowConnectionTimeout", borrowConnectionTimeout);
		reapTimeout = env.getProperty(prefix + "reap-timeout", Integer.class, reapTimeout);
		if (reapTimeout == 0) {
			reapTimeout = env.getProperty(prefix + "reapTimeout", Integer.class, reapTimeout);
		}
		logger.info("reapTimeout:" + reapTimeout);
		prop.put("reapTimeout", reapTimeout);
		testQuery = env.getProperty(prefix + "test-query", "select 1 from dual");
		if (testQuery.equals("select 1 from dual")) {
			testQuery = env.getProperty(prefix + "testQuery", "select 1 from dual");
		}
		logger.info("testQuery:" + testQuery);
		prop.put("testQuery", testQuery);
		return prop;
	}

	/**
	 * 生成C3P0数据源属性集
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @param ds
	 *            数据源
	 */
	protected void buildC3p0(Environment env, String prefix, ComboPooledDataSource ds) throws Exception {
		// The starting values of the numeric locals are overwritten before they are used. Each
		// numeric setting is read with 0 as both default and sentinel, and a setter is called only
		// for a non-zero result, so an unset option keeps c3p0's own default. For example,
		// max-pool-size unset and maxPoolSize=50 sets 50, while both unset leaves the pool's
		// built-in maximum.
		String driverClassName = "";
		String username = "";
		String password = "";
		Integer minPoolSize = 20;
		Integer maxPoolSize = 1000;
		Integer initialPoolSize = 30;
		Integer maxIdleTime = 10000;
		Integer maxStatements = 1000;
		Integer idleConnectionTestPeriod = 10000;
		Integer acquireIncrement = 3;
		Boolean testConnectionOnCheckout = true;
		String preferredTestQuery = "select 1 from dual";

		// c3p0 takes the URL through setJdbcUrl and the login through setUser, unlike Druid's
		// setUrl and setUsername.
		ds.setJdbcUrl(env.getProperty(prefix + "url"));
		logger.info("url:" + env.getProperty(prefix + "url"));

		// Plain credentials are read with a "" default, so a missing username or password is
		// passed to c3p0 as empty rather than null.
		username = env.getProperty(prefix + "username", "");
		ds.setUser(username);
		logger.info("username:" + username);

		password = env.getProperty(prefix + "password", "");
		ds.setPassword(password);
		logger.info("password:******");

		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
		}
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driver-class-name", "");
		}
		logger.info("driverClassName:" + driverClassName);
		// ComboPooledDataSource.setDriverClass declares a checked PropertyVetoException, which is
		// why this method declares Exception and getDataSource wraps it.
		ds.setDriverClass(driverClassName);

		// Despite the starting value true, the lookup default is FALSE, and the setter is called
		// only when a key resolves to true. A configured false therefore leaves c3p0's own setting
		// unchanged.
		testConnectionOnCheckout = env.getProperty(prefix + "test-connection-on-checkout", Boolean.class,
				Boolean.FALSE);
		if (testConnectionOnCheckout == false) {
			testConnectionOnCheckout = env.getProperty(prefix + "testConnectionOnCheckout", Boolean.class,
					Boolean.FALSE);
		}
		if (testConnectionOnCheckout) {
			logger.info("testConnectionOnCheckout:" + testConnectionOnCheckout);
			ds.setTestConnectionOnCheckout(testConnectionOnCheckout);
		}

		// Because 0 means "not set", an explicit max-pool-size of 0 falls through to maxPoolSize.
		// If both are 0, nothing is applied.
		maxPoolSize = env.getProperty(prefix + "max-pool-size", Integer.class, 0);
		if (maxPoolSize == 0) {
			maxPoolSize = env.getProperty(prefix + "maxPoolSize", Integer.class, 0);
		}
		if (maxPoolSize != 0) {
			logger.info("maxPoolSize:" + maxPoolSize);
			ds.setMaxPoolSize(maxPoolSize);
		}

		minPoolSize = env.getProperty(prefix + "min-pool-size", Integer.class, 0);
		if (minPoolSize == 0) {
			minPoolSize = env.getProperty(prefix + "minPoolSize", Integer.class, 0);
		}
		if (minPoolSize != 0) {
			ds.setMinPoolSize(minPoolSize);
			logger.info("minPoolSize:" + minPoolSize);
		}

		initialPoolSize = env.getProperty(prefix + "initial-pool-size", Integer.class, 0);
		if (initialPoolSize == 0) {
			initialPoolSize = env.getProperty(prefix + "initialPoolSize", Integer.class, 0);
		}
		if (initialPoolSize != 0) {
			ds.setInitialPoolSize(initialPoolSize);
			logger.info("initialPoolSize:" + initialPoolSize);
		}

		maxIdleTime = env.getProperty(prefix + "max-idle-time", Integer.class, 0);
		if (maxIdleTime == 0) {
			maxIdleTime = env.getProperty(prefix + "maxIdleTime", Integer.class, 0);
		}
		if (maxIdleTime != 0) {
			ds.setMaxIdleTime(maxIdleTime);
			logger.info("maxIdleTime:" + maxIdleTime);
		}

		maxStatements = env.getProperty(prefix + "max-statements", Integer.class, 0);
		if (maxStatements == 0) {
			maxStatements = env.getProperty(prefix + "maxStatements", Integer.class, 0);
		}
		if (maxStatements != 0) {
			ds.setMaxStatements(maxStatements);
			logger.info("maxStatements:" + maxStatements);
		}

		idleConnectionTestPeriod = env.getProperty(prefix + "idle-connection-test-period", Integer.class, 0);
		if (idleConnectionTestPeriod == 0) {
			idleConnectionTestPeriod = env.getProperty(prefix + "idleConnectionTestPeriod", Integer.class, 0);
		}
		if (idleConnectionTestPeriod != 0) {
			ds.setIdleConnectionTestPeriod(idleConnectionTestPeriod);
			logger.info("idleConnectionTestPeriod:" + idleConnectionTestPeriod);
		}

		acquireIncrement = env.getProperty(prefix + "acquire-increment", Integer.class, 0);
		if (acquireIncrement == 0) {
			acquireIncrement = env.getProperty(prefix + "acquireIncrement", Integer.class, 0);
		}
		if (acquireIncrement != 0) {
			ds.setAcquireIncrement(acquireIncrement);
			logger.info("acquireIncrement:" + acquireIncrement);
		}

		// Unlike the numeric options, the test query is always applied, using "select 1 from dual"
		// when neither spelling is configured.
		preferredTestQuery = env.getProperty(prefix + "preferred-test-query", "select 1 from dual");
		if (preferredTestQuery.equals("select 1 from dual")) {
			preferredTestQuery = env.getProperty(prefix + "preferredTestQuery",
					"select 1 from dual");
		}
		ds.setPreferredTestQuery(preferredTestQuery);
		logger.info("preferredTestQuery:" + preferredTestQuery);
	}

	/**
	 * 由指定ENV生成C3P0数据源属性集,主要用来获取加密的用户名和密码
	 * 
	 * @param env
	 *            上下文属性
	 * @param prefix
	 *            属性前缀
	 * @param encryptsNames
	 *            加密属性列表
	 * @param ds
	 *            数据源
	 */
	protected void buildC3p0(Environment env, String prefix, List<String> encryptsNames, ComboPooledDataSource ds)
			throws Exception {
		// Same as the plain buildC3p0 except that username and password are read from the keys
		// returned by getDbEncryptName, each defaulting to "".
		String driverClassName = "";
		String username = "";
		String password = "";
		Integer minPoolSize = 20;
		Integer maxPoolSize = 1000;
		Integer initialPoolSize = 30;
		Integer maxIdleTime = 10000;
		Integer maxStatements = 1000;
		Integer idleConnectionTestPeriod = 10000;
		Integer acquireIncrement = 3;
		Boolean testConnectionOnCheckout = true;
		String preferredTestQuery = "select 1 from dual";

		ds.setJdbcUrl(env.getProperty(prefix + "url"));
		logger.info("url:" + env.getProperty(prefix + "url"));

		username = env.getProperty(getDbEncryptName(prefix, "username", encryptsNames), "");
		ds.setUser(username);
		logger.info("username:" + username);

		password = env.getProperty(getDbEncryptName(prefix, "password", encryptsNames), "");
		ds.setPassword(password);
		logger.info("password:******");

		driverClassName = env.getProperty(prefix + "driverclassname", "");
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driverClassName", "");
		}
		if ("".equals(driverClassName)) {
			driverClassName = env.getProperty(prefix + "driver-class-name", "");
		}
		logger.info("driverClassName:" + driverClassName);
		ds.setDriverClass(driverClassName);

		testConnectionOnCheckout = env.getProperty(prefix + "test-connection-on-checkout", Boolean.class,
				Boolean.FALSE);
		// testConnectionOnCheckout is a non-null Boolean here, because getProperty was given
		// Boolean.FALSE as its default.
		if (testConnectionOnCheckout.booleanValue() == false) {
			testConnectionOnCheckout = env.getProperty(prefix + "testConnectionOnCheckout", Boolean.class,
					Boolean.FALSE);
		}
		if (testConnectionOnCheckout) {
			logger.info("testConnectionOnCheckout:" + testConnectionOnCheckout);
			ds.setTestConnectionOnCheckout(testConnectionOnCheckout.booleanValue());
		}

		// As in the plain variant, 0 is both the default and the "not configured" marker for every
		// numeric c3p0 option from here on.
		maxPoolSize = env.getProperty(prefix + "max-pool-size", Integer.class, 0);
		if (maxPoolSize == 0) {
			maxPoolSize = env.getProperty(prefix + "maxPoolSize", Integer.class, 0);
		}
		if (maxPoolSize != 0) {
			logger.info("maxPoolSize:" + maxPoolSize);
			ds.setMaxPoolSize(maxPoolSize);
		}

		minPoolSize = env.getProperty(prefix + "min-pool-size", Integer.class, 0);
		if (minPoolSize == 0) {
			minPoolSize = env.getProperty(prefix + "minPoolSize", Integer.class, 0);
		}
		if (minPoolSize != 0) {
			ds.setMinPoolSize(minPoolSize);
			logger.info("minPoolSize:" + minPoolSize);
		}

		initialPoolSize = env.getProperty(prefix + "initial-pool-size", Integer.class, 0);
		if (initialPoolSize == 0) {
			initialPoolSize = env.getProperty(prefix + "initialPoolSize", Integer.class, 0);
		}
		if (initialPoolSize != 0) {
			ds.setInitialPoolSize(initialPoolSize);
			logger.info("initialPoolSize:" + initialPoolSize);
		}

		maxIdleTime = env.getProperty(prefix + "max-idle-time", Integer.class, 0);
		if (maxIdleTime == 0) {
			maxIdleTime = env.getProperty(prefix + "maxIdleTime", Integer.class, 0);
		}
		if (maxIdleTime != 0) {
			ds.setMaxIdleTime(maxIdleTime);
			logger.info("maxIdleTime:" + maxIdleTime);
		}

		maxStatements = env.getProperty(prefix + "max-statements", Integer.class, 0);
		if (maxStatements == 0) {
			maxStatements = env.getProperty(prefix + "maxStatements", Integer.class, 0);
		}
		if (maxStatements != 0) {
			ds.setMaxStatements(maxStatements);
			logger.info("maxStatements:" + maxStatements);
		}

		idleConnectionTestPeriod = env.getProperty(prefix + "idle-connection-test-period", Integer.class, 0);
		if (idleConnectionTestPeriod == 0) {
			idleConnectionTestPeriod = env.getProperty(prefix + "idleConnectionTestPeriod", Integer.class, 0);
		}
		if (idleConnectionTestPeriod != 0) {
			ds.setIdleConnectionTestPeriod(idleConnectionTestPeriod);
			logger.info("idleConnectionTestPeriod:" + idleConnectionTestPeriod);
		}

		acquireIncrement = env.getProperty(prefix + "acquire-increment", Integer.class, 0);
		if (acquireIncrement == 0) {
			acquireIncrement = env.getProperty(prefix + "acquireIncrement", Integer.class, 0);
		}
		if (acquireIncrement != 0) {
			ds.setAcquireIncrement(acquireIncrement);
			logger.info("acquireIncrement:" + acquireIncrement);
		}

		// The default query is always set on the pool, so a database without a "dual" table needs
		// preferred-test-query or preferredTestQuery configured.
		preferredTestQuery = env.getProperty(prefix + "preferred-test-query", "select 1 from dual");
		if (preferredTestQuery.equals("select 1 from dual")) {
			preferredTestQuery = env.getProperty(prefix + "preferredTestQuery",
					"select 1 from dual");
		}
		ds.setPreferredTestQuery(preferredTestQuery);
		logger.info("preferredTestQuery:" + preferredTestQuery);
	}

	/**
	 * 根据列表返回对应的加密属性名
	 * 
	 * @param prefix
	 *            属性前缀
	 * @param param
	 *            参数名称，如：username
	 * @param dbEncryptNamesResult
	 *            加密属性列表
	 * @return 返回去掉前缀后的加密属性名称，未找到时返回空串
	 */
	private String getDbEncryptName(String prefix, String param, List<String> dbEncryptNamesResult) {
		// Scans the list in order and takes the first entry that starts with prefix and contains
		// param anywhere. It returns that entry with its first prefix match removed, or "" when
		// nothing matches, including for an empty list. For example, prefix "db.c3p0a." with list
		// ["db.c3p0a.enc.password", "db.c3p0a.enc.username"] and param "username" skips the first
		// entry and returns "enc.username". The list must not be null, since it is iterated
		// directly.
		String paramVal = "";
		for (String v : dbEncryptNamesResult) {
			if (v.startsWith(prefix) && v.indexOf(param) > -1) {
				// replaceFirst treats prefix as a regular expression, so each '.' in it matches
				// any character. Because the entry already starts with the literal prefix, the
				// match found is at position 0 for prefixes made of ordinary name characters and
				// dots.
				paramVal = v.replaceFirst(prefix, "");
				break;
			}
		}
		return paramVal;
	}

	// 是否为分布式数据源
	protected abstract Boolean isXaDatasource();
}
