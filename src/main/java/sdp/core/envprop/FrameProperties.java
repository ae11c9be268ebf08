/*
 * Binds the general sdp.frame.* settings: database and XA switches, paging, message and MyBatis
 * file locations, service and DAO pointcut expressions, property encryption, and job and Redis
 * flags. Each field keeps its initializer when its property is unset. Other configuration reads
 * some of the same keys directly through @Value with defaults of its own, so the defaults here and
 * there can differ.
 */
package sdp.core.envprop;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "sdp.frame")
@Component
public class FrameProperties {

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getSelectTag() {
		return selectTag;
	}

	public void setSelectTag(String selectTag) {
		this.selectTag = selectTag;
	}

	public String getMessageTag() {
		return messageTag;
	}

	public void setMessageTag(String messageTag) {
		this.messageTag = messageTag;
	}

	private Boolean supportDatabase = true;

	public Boolean getSupportDatabase() {
		return supportDatabase;
	}

	public void setSupportDatabase(Boolean supportDatabase) {
		this.supportDatabase = supportDatabase;
	}

	private int pageSize = 10;

	private String selectTag;

	private String messageTag = "classpath:message.properties";

	private String entity = "app.pojo";

	private String mapper = "classpath:app/dao/*.xml";

	private String mybatisConfig = "classpath:mybatis-config.xml";

	private String helperDialect = "mysql";

	/**
	 * TxAdviceInterceptor reads sdp.frame.tx-method-timeout with a default of 5, so when the
	 * property is unset this field holds 50000 while the interceptor uses 5.
	 */
	private int txMethodTimeout = 50000;

	/**
	 * Same key and default text as the service pointcut in TxAdviceInterceptor.
	 */
	private String txServicePackage = "execution (* app.service..*.*(..))";

	private String dbexchangePackage = "execution(* app.dao..*.*(..))";

	private Boolean redisOpen = false;

	private Boolean job = false;

	private Boolean supportDbEncrypt = false;

	private String dbEncryptNames = "spring.datasource.username|spring.datasource.password";

	/**
	 * Read through isXaDatasource by TransactionManagerConfig: true selects the Atomikos JTA
	 * beans, false a DataSourceTransactionManager.
	 */
	private Boolean supportXaDatasource = true;

	private List<String> triggerList = new ArrayList<>();

	public List<String> getTriggerList() {
		return triggerList;
	}

	public void setTriggerList(List<String> triggerList) {
		this.triggerList = triggerList;
	}

	/**
	 * Returns the boxed value, so a null value makes the if-tests in TransactionManagerConfig
	 * throw NullPointerException on unboxing.
	 */
	public Boolean isXaDatasource() {
		return supportXaDatasource;
	}

	public void setSupportXaDatasource(Boolean supportXaDatasource) {
		this.supportXaDatasource = supportXaDatasource;
	}

	public Boolean isDbEncrypt() {
		return supportDbEncrypt;
	}

	public void setSupportDbEncrypt(Boolean supportDbEncrypt) {
		this.supportDbEncrypt = supportDbEncrypt;
	}

	/**
	 * Splits dbEncryptNames on "|". The default yields the two names spring.datasource.username
	 * and spring.datasource.password, a value without a pipe yields one name, and null leaves the
	 * seeded one-element array.
	 */
	public String[] getDbEncryptNamesResult() {
		String[] encryptsNames = { "" };
		if (getDbEncryptNames() != null) {
			if (getDbEncryptNames().indexOf("|") > -1) {
				encryptsNames = getDbEncryptNames().split("\\|");
			} else {
				encryptsNames[0] = getDbEncryptNames();
			}
		}
		return encryptsNames;
	}

	public String getDbEncryptNames() {
		return dbEncryptNames;
	}

	public void setDbEncryptNames(String dbEncryptNames) {
		this.dbEncryptNames = dbEncryptNames;
	}

	public Boolean getJob() {
		return job;
	}

	public void setJob(Boolean job) {
		this.job = job;
	}

	public Boolean getRedisOpen() {
		return redisOpen;
	}

	public void setRedisOpen(Boolean redisOpen) {
		this.redisOpen = redisOpen;
	}

	public int getTxMethodTimeout() {
		return txMethodTimeout;
	}

	public void setTxMethodTimeout(int txMethodTimeout) {
		this.txMethodTimeout = txMethodTimeout;
	}

	public String getTxServicePackage() {
		return txServicePackage;
	}

	public void setTxServicePackage(String txServicePackage) {
		this.txServicePackage = txServicePackage;
	}

	public String getDbexchangePackage() {
		return dbexchangePackage;
	}

	public void setDbexchangePackage(String dbexchangePackage) {
		this.dbexchangePackage = dbexchangePackage;
	}

	public String getHelperDialect() {
		return helperDialect;
	}

	public void setHelperDialect(String helperDialect) {
		this.helperDialect = helperDialect;
	}

	public String getMybatisConfig() {
		return mybatisConfig;
	}

	public void setMybatisConfig(String mybatisConfig) {
		this.mybatisConfig = mybatisConfig;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getMapper() {
		return mapper;
	}

	public void setMapper(String mapper) {
		this.mapper = mapper;
	}
}
