/*
 * Delegates each connection request to the sdpDataSource bean, which is looked up again on every
 * call rather than held in a field; destroyDriver hands driver cleanup to a new FrameDataFactory.
 */
package sdp.core.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.AbstractDataSource;

import sdp.core.util.SpringUtils;

/**
 * 支持数据库时的数据源，连接取自动态数据源sdpDataSource，销毁时注销已加载的数据库驱动
 */
public class SDPDestroyDatasource extends AbstractDataSource {

	@Override
	public Connection getConnection() throws SQLException {
		return ((DataSource) SpringUtils.getBean("sdpDataSource")).getConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return ((DataSource) SpringUtils.getBean("sdpDataSource")).getConnection(username, password);
	}

	public void destroyDriver() {
		new FrameDataFactory().destroyDriver();
	}
}
