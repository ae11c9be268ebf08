/*
 * Spring configuration that reads each configured data source's connection settings from the
 * environment, hands them to MybatisSessionManager, and deregisters JDBC drivers at shutdown. The
 * four unique-ds-names strings only act as switches. When one is set, the names come from the
 * matching properties bean, and each name gets a Properties with url, username, password and
 * driverClassName, stored under a key such as "druid.main". When db-encrypt is on,
 * dbEncryptNamesResult must be filled before any lookup, because getDbEncryptName resolves the
 * username and password keys from it. It also publishes a few frame settings through
 * FrameConstant's static fields.
 */
package sdp.core.datasource;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import sdp.core.envprop.FrameC3p0Properties;
import sdp.core.envprop.FrameDruidProperties;
import sdp.core.envprop.FrameMysqlProperties;
import sdp.core.envprop.FrameOracleProperties;
import sdp.core.envprop.FrameProperties;
import sdp.core.exception.SDPDatasourceException;
import sdp.core.util.FrameConstant;
import sdp.core.util.MybatisSessionManager;

@Configuration
@EnableConfigurationProperties({FrameProperties.class, FrameDruidProperties.class, FrameMysqlProperties.class, FrameOracleProperties.class})
public class FrameDataFactory {
	private static final Logger logger = LoggerFactory.getLogger(FrameDataFactory.class);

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

	// Defaults to null when the property is absent; a null value skips the druid loop in
	// getDbProperties. The same holds for the other three pool types below.
	@Value("${sdp.datasource.druid.unique-ds-names:#{null}}")
	private String druidUniqueDsNames;

	@Value("${sdp.datasource.mysql.unique-ds-names:#{null}}")
	private String mysqlUniqueDsNames;

	@Value("${sdp.datasource.oracle.unique-ds-names:#{null}}")
	private String oracleUniqueDsNames;

	@Value("${sdp.datasource.c3p0.unique-ds-names:#{null}}")
	private String c3p0UniqueDsNames;

	// Raw db-encrypt-names setting. When it is null, no encrypted key names are loaded and
	// getDbEncryptNamesResult fails.
	@Value("${sdp.frame.db-encrypt-names:#{null}}")
	private String dbEncryptNames;

	// Filled by getDbEncryptNamesResult and read by getDbEncryptName, so it must be loaded before
	// any encrypted username or password is resolved.
	private List<String> dbEncryptNamesResult = new ArrayList<>();


	// Connection settings keyed by "type.name", such as "mysql.log", as built by getDbProperties.
	private Map<String, Properties> dbinfoData;

	// Only created when sdp.frame.support-database is exactly "true". Its destroyDriver runs when
	// the context shuts down.
	@Bean(destroyMethod = "destroyDriver")
	@ConditionalOnProperty(name = "sdp.frame.support-database", havingValue = "true")
	public DataSource initDataSource() {
		return new SDPDestroyDatasource();
	}

	@Bean
	public FrameConstant initFrameConstants() {
		FrameConstant frameConstant = new FrameConstant();
		// Static fields: code that reads FrameConstant sees these values only after this bean has
		// been created.
		FrameConstant.messageTag = frameProperties.getMessageTag();
		FrameConstant.pageSize = frameProperties.getPageSize();
		FrameConstant.selectTag = frameProperties.getSelectTag();
		return frameConstant;
	}


	@Bean(value = "dataFactory", destroyMethod = "destroyDriver")
	public FrameDataFactory initFrameDataFactory(Environment env) {
		try {
			// With database support off, no factory is returned, and dbinfoData and
			// MybatisSessionManager are left untouched.
			if (!frameProperties.getSupportDatabase()) return null;
			FrameDataFactory frameDataFactory = new FrameDataFactory();
			// The settings must be fully collected before the session manager is initialised,
			// since they are its only input.
			dbinfoData = getDbProperties(env);
			MybatisSessionManager.initMybatisSessionManager(dbinfoData);
			return frameDataFactory;
		} catch (SDPDatasourceException e) {
			// Wraps the checked exception so that bean creation fails and context startup stops.
			throw new RuntimeException(e);
		}
	}

	private Map<String, Properties> getDbProperties(Environment env) throws SDPDatasourceException {

		Map<String, Properties> data = new HashMap<>();

		String prefix = "sdp.datasource.";
		String driverClassName = "";
		// Called for its side effect: it loads the encrypted key names, or throws if none are
		// configured. The returned string is not used here.
		if (frameProperties.isDbEncrypt()) {
			getDbEncryptNamesResult();
		}
		if (druidUniqueDsNames != null) {
			for (String dname : frameDruidProperties.getUniqueDsNamesResult()) {
				String druidPrefix = prefix + "druid.";

				Properties prop = new Properties();

				druidPrefix += dname + ".";

				// Missing keys default to "" because Properties, being a Hashtable, rejects null
				// values.
				prop.put("url", env.getProperty(druidPrefix + "url", ""));

				if (!frameProperties.isDbEncrypt()) {
					prop.put("username", env.getProperty(druidPrefix + "username", ""));
					prop.put("password", env.getProperty(druidPrefix + "password", ""));
				} else {
					// In encrypted mode, the keys read are the ones resolved from db-encrypt-names
					// rather than prefix plus "username" or "password".
					prop.put("username", env.getProperty(getDbEncryptName(druidPrefix, "username"), ""));
					prop.put("password", env.getProperty(getDbEncryptName(druidPrefix, "password"), ""));

				}

				//不同的jar不同的大小写，因此做了兼容处理
				driverClassName = env.getProperty(druidPrefix + "driverclassname", "");

				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(druidPrefix + "driverClassName", "");
				}
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(druidPrefix + "driver-class-name", "");
				}

				prop.put("driverClassName", driverClassName);
				data.put("druid." + dname, prop);

				// If no spelling of the driver class yields a value, the whole load is aborted
				// with SDPDatasourceException.
				if ("".equals(driverClassName))
					throw new SDPDatasourceException(druidPrefix + driverClassName + "没有值设置");
			}
		}
		if (mysqlUniqueDsNames != null) {
			for (String dname : frameMysqlProperties.getUniqueDsNamesResult()) {
				String mysqlPrefix = prefix + "mysql.";
				Properties prop = new Properties();
				mysqlPrefix += dname + ".";

				prop.put("url", env.getProperty(mysqlPrefix + "url", ""));

				if (!frameProperties.isDbEncrypt()) {
					prop.put("username", env.getProperty(mysqlPrefix + "username", ""));
					prop.put("password", env.getProperty(mysqlPrefix + "password", ""));
				} else {
					prop.put("username", env.getProperty(getDbEncryptName(mysqlPrefix, "username"), ""));
					prop.put("password", env.getProperty(getDbEncryptName(mysqlPrefix, "password"), ""));

				}
				driverClassName = env.getProperty(mysqlPrefix + "driverclassname", "");

				//不同的jar不同的大小写，因此做了兼容处理
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(mysqlPrefix + "driverClassName", "");
				}
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(mysqlPrefix + "driver-class-name", "");
				}

				prop.put("driverClassName", driverClassName);
				data.put("mysql." + dname, prop);

				if ("".equals(driverClassName))
					throw new SDPDatasourceException(mysqlPrefix + driverClassName + "没有值设置");
			}
		}
		if (oracleUniqueDsNames != null) {
			for (String dname : frameOracleProperties.getUniqueDsNamesResult()) {
				String oraclePrefix = prefix + "oracle.";
				Properties prop = new Properties();
				oraclePrefix += dname + ".";

				prop.put("url", env.getProperty(oraclePrefix + "url", ""));

				if (!frameProperties.isDbEncrypt()) {
					prop.put("username", env.getProperty(oraclePrefix + "username", ""));
					prop.put("password", env.getProperty(oraclePrefix + "password", ""));
				} else {
					prop.put("username", env.getProperty(getDbEncryptName(oraclePrefix, "username"), ""));
					prop.put("password", env.getProperty(getDbEncryptName(oraclePrefix, "password"), ""));

				}
				driverClassName = env.getProperty(oraclePrefix + "driverclassname", "");

				//不同的jar不同的大小写，因此做了兼容处理
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(oraclePrefix + "driverClassName", "");
				}
				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(oraclePrefix + "driver-class-name", "");
				}

				prop.put("driverClassName", driverClassName);
				data.put("oracle." + dname, prop);

				if ("".equals(driverClassName))
					throw new SDPDatasourceException(oraclePrefix + driverClassName + "没有值设置");
			}
		}
		if (c3p0UniqueDsNames != null) {
			for (String dname : frameC3p0Properties.getUniqueDsNamesResult()) {
				String c3p0Prefix = prefix + "c3p0.";
				Properties prop = new Properties();
				c3p0Prefix += dname + ".";

				String url = env.getProperty(c3p0Prefix + "url", "");
				prop.put("url", url);

				if (!frameProperties.isDbEncrypt()) {
					prop.put("username", env.getProperty(c3p0Prefix + "username", ""));
					prop.put("password", env.getProperty(c3p0Prefix + "password", ""));
				} else {
					prop.put("username", env.getProperty(getDbEncryptName(c3p0Prefix, "username"), ""));
					prop.put("password", env.getProperty(getDbEncryptName(c3p0Prefix, "password"), ""));

				}
				// Unlike the other pool types, c3p0 checks only the lowercase and kebab-case
				// spellings, not driverClassName.
				driverClassName = env.getProperty(c3p0Prefix + "driverclassname", "");

				if ("".equals(driverClassName)) {
					driverClassName = env.getProperty(c3p0Prefix + "driver-class-name", "");
				}

				prop.put("driverClassName", driverClassName);
				data.put("c3p0." + dname, prop);

				if ("".equals(driverClassName))
					throw new SDPDatasourceException(c3p0Prefix + driverClassName + "没有值设置");
			}
		}


		// Empty when no unique-ds-names property is set for any type; no error is raised here in
		// that case.
		return data;
	}

	// Deregisters every driver that DriverManager currently lists. A failure on one driver is
	// printed and the loop moves on to the next. It is the destroy method of both beans above.
	public void destroyDriver() {
		logger.info("Destroy all loaded database driver");
		Enumeration<Driver> enumeration = DriverManager.getDrivers();
		while (enumeration.hasMoreElements()) {
			try {
				DriverManager.deregisterDriver(enumeration.nextElement());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	// Appends the configured encrypted key names to dbEncryptNamesResult and joins them with "|".
	// For example, ["x.username", "x.password"] gives "x.username|x.password". It throws when the
	// list is still empty.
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
			logger.error("数据库连接加密参数is-db-encrypt等于true时，必须设置db-encrypt-names值，格式例如：xxxx.username|xxxx.password");
			throw new SDPDatasourceException("数据库连接加密参数is-db-encrypt等于true时，必须设置db-encrypt-names值，格式例如：xxxx.username|xxxx.password");
		}
		return names;
	}


	// Returns the first listed name that starts with prefix and contains param, with the prefix
	// removed by replaceAll. For example, prefix "sdp.datasource.druid.main." and entry
	// "sdp.datasource.druid.main.username" give "username". It returns "" when nothing matches.
	private String getDbEncryptName(String prefix, String param) {
		String paramVal = "";
		for (String v : dbEncryptNamesResult) {
			if (v.startsWith(prefix) && v.indexOf(param) > -1) {
				paramVal = v.replaceAll(prefix, "");
				break;
			}
		}
		return paramVal;
	}


}
