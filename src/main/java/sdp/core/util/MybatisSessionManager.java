/*
 * Hands out JDBC connections cached per thread and per data source key, taken from
 * MyBatisConfig.targetDataSources. initMybatisSessionManager must run before any static getter,
 * because the getters call through the singleton manager. A thread keeps reusing its open
 * connection for each key until closeConn closes them all and clears that thread's cache.
 */
package sdp.core.util;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sdp.core.datasource.MyBatisConfig;

/**  
* 数据库会话管理器
* 按线程和数据源键缓存连接，根据数据源键从已注册的数据源获取连接
*/
public class MybatisSessionManager {
	private static final Log logger = LogFactory.getLog(MybatisSessionManager.class);
	/**
	 * Each thread gets its own key-to-connection map, created lazily on first access.
	 */
	private static final ThreadLocal<Map<String, Connection>> connectionHolder = ThreadLocal.withInitial(HashMap::new);
	private static MybatisSessionManager manager;
	private Map<String,Properties> dbinfoData;
	private MybatisSessionManager(){
		manager = this;
	}
	
	public static void initMybatisSessionManager(Map<String, Properties> dbinfoData){
		if(manager==null){
			new MybatisSessionManager();
		}
		// Repeated calls keep the same instance and only replace the map.
		manager.dbinfoData = dbinfoData;
	}

	public static synchronized Connection getDefaultConnection() {
		return manager.getConnection(FrameConstant.defaultKey);
	}
	
	public static void closeConn(){
		for(Connection conn : connectionHolder.get().values()){
			try{
				if(conn!=null && !conn.isClosed()){
					conn.close();
				}
			}catch(Exception ce){
				// 关闭失败时忽略，仍清理线程缓存
			}
		}
		// Dropping the thread's map means the next lookup on this thread starts with an empty
		// cache.
		connectionHolder.remove();
	}
	
	public static synchronized Connection getTargetConnection(String dbname) {
		return manager.getConnection(dbname);
	}

	private Connection getConnection(String dbKey) {
		Connection conn =  connectionHolder.get().get(dbKey);
		boolean createFlag = false;
		try{
			if(conn==null){
				createFlag = true;
			} else if(conn.isClosed()){
				createFlag = true;
				connectionHolder.get().remove(dbKey);
			}
			
			if(createFlag){
				DataSource dsource = getDataSource(dbKey);
				if(dsource!=null){
				    logger.info("数据源初始化数据库连接成功");
				    conn = dsource.getConnection();
			  	} else {
			  		logger.error("["+dbKey+"]此数据源不存在");
			  	}
				// With no data source for the key, null is cached and returned, and the next call
				// for that key tries again.
				connectionHolder.get().put(dbKey, conn);
			}
		}catch(Exception e){
  			// SQLExceptions from isClosed or getConnection surface unchecked.
  			throw new RuntimeException(e);
  		}
		return conn;
	}
	
	private DataSource getDataSource(String dbKey) {
		return (DataSource) MyBatisConfig.targetDataSources.get(dbKey);
	}
	
}
