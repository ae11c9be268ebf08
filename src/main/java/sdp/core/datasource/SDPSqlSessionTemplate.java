/*
 * Subclass of MyBatis's SqlSessionTemplate that adds only its own type, which the starter test
 * checks on the sqlSessionTemplate bean.
 */
package sdp.core.datasource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * app.dao下所有Mapper共用的SqlSessionTemplate，基于动态数据源sdpDataSource
 */
public class SDPSqlSessionTemplate extends SqlSessionTemplate {

	public SDPSqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
		super(sqlSessionFactory);
	}
}
