/*
 * Binds sdp.datasource.mysql.* into connection and pool settings for a MySQL data source, with the
 * pool defaults used whenever a property is absent. getPoolType and getDsName return fixed values
 * and have no setters, so configuration cannot change them. getUniqueDsNamesResult turns the
 * pipe-separated uniqueDsNames into an array.
 */
package sdp.core.envprop;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "sdp.datasource.mysql")
@Component
public class FrameMysqlProperties {

	/**
	 * Connection settings have no defaults and stay null until bound.
	 */
	private String url;
	private String username;
	private String password;
	private String driverclassname;

	/**
	 * Pool defaults, used as they stand unless overridden, such as at most 500 and at least 1
	 * pooled connections.
	 */
	private Boolean pinGlobalTxToPhysicalConnection = true;
	private Integer maxPoolSize = 500;
	private Integer minPoolSize = 1;
	private Integer maxLifeTime = 20000;
	private Integer maxIdleTime = 60;
	private Integer maintenanceInterval = 60;
	private Integer borrowConnectionTimeout = 10000;
	private Integer reapTimeout = 0;
	/**
	 * Default validation query; MySQL also accepts "dual", so the same text as in the Oracle
	 * settings works here.
	 */
	private String testQuery = "select 1 from dual";

	/**
	 * Defaults to the single name "default", which matches the fallback in getUniqueDsNamesResult.
	 */
	private String uniqueDsNames = "default";

	/**
	 * Splits on the literal pipe, escaped because split takes a regex. "a|b" gives ["a","b"], "a"
	 * gives ["a"], null keeps ["default"], and "a|" gives ["a"] because split drops trailing empty
	 * parts.
	 */
	public String[] getUniqueDsNamesResult() {
		String[] dsnames = { "default" };
		if (getUniqueDsNames() != null) {
			if (getUniqueDsNames().indexOf("|") > -1) {
				dsnames = getUniqueDsNames().split("\\|");
			} else {
				// No pipe: the one-slot array is reused, with "default" replaced by the configured
				// name.
				dsnames[0] = getUniqueDsNames();
			}
		}
		return dsnames;
	}

	public String getUniqueDsNames() {
		return uniqueDsNames;
	}

	public void setUniqueDsNames(String uniqueDsNames) {
		this.uniqueDsNames = uniqueDsNames;
	}

	/**
	 * A constant rather than a bound value: there is no setter for it.
	 */
	public String getPoolType() {
		return "mysql";
	}

	public String getDsName() {
		return "mysql.defaultDs";
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverclassname() {
		return driverclassname;
	}

	public void setDriverclassname(String driverclassname) {
		this.driverclassname = driverclassname;
	}

	public Boolean getPinGlobalTxToPhysicalConnection() {
		return pinGlobalTxToPhysicalConnection;
	}

	public void setPinGlobalTxToPhysicalConnection(Boolean pinGlobalTxToPhysicalConnection) {
		this.pinGlobalTxToPhysicalConnection = pinGlobalTxToPhysicalConnection;
	}

	public Integer getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(Integer maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public Integer getMinPoolSize() {
		return minPoolSize;
	}

	public void setMinPoolSize(Integer minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public Integer getMaxLifeTime() {
		return maxLifeTime;
	}

	public void setMaxLifeTime(Integer maxLifeTime) {
		this.maxLifeTime = maxLifeTime;
	}

	public Integer getMaxIdleTime() {
		return maxIdleTime;
	}

	public void setMaxIdleTime(Integer maxIdleTime) {
		this.maxIdleTime = maxIdleTime;
	}

	public Integer getMaintenanceInterval() {
		return maintenanceInterval;
	}

	public void setMaintenanceInterval(Integer maintenanceInterval) {
		this.maintenanceInterval = maintenanceInterval;
	}

	public Integer getBorrowConnectionTimeout() {
		return borrowConnectionTimeout;
	}

	public void setBorrowConnectionTimeout(Integer borrowConnectionTimeout) {
		this.borrowConnectionTimeout = borrowConnectionTimeout;
	}

	public Integer getReapTimeout() {
		return reapTimeout;
	}

	public void setReapTimeout(Integer reapTimeout) {
		this.reapTimeout = reapTimeout;
	}

	public String getTestQuery() {
		return testQuery;
	}

	public void setTestQuery(String testQuery) {
		this.testQuery = testQuery;
	}
}
