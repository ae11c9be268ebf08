/*
 * Adds nothing to SqlSessionFactoryBean and behaves exactly like it.
 */
package sdp.core.datasource;

import org.mybatis.spring.SqlSessionFactoryBean;

public class SDPSqlSessionFactory extends SqlSessionFactoryBean {

}
