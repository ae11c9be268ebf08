/*
 * Starts without XA, and adds a c3p0 source named third that points at the same sdp_one database
 * as druid.default. The first test checks the pool types, druid's StatFilter, that the camelCase
 * maxPoolSize setting reached the c3p0 pool, and that a row written through UserService is visible
 * through c3p0.third. The second test checks that the plain DataSourceTransactionManager rolls
 * back the failing service call.
 */
package app;

import static app.ExampleApplicationTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.PlatformTransactionManager;

import com.alibaba.druid.pool.DruidDataSource;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import app.dao.UserDAO;
import app.service.RollbackService;
import app.service.UserService;
import sdp.core.datasource.MyBatisConfig;

/** Without XA: druid.default (with its filters), mysql.second and c3p0.third (camelCase setting) are plain pools under the DataSourceTransactionManager. */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = { "sdp.frame.support-xa-datasource=false", "sdp.datasource.c3p0.unique-ds-names=third",
		"sdp.datasource.c3p0.third.url=jdbc:mysql://localhost:3306/sdp_one", "sdp.datasource.c3p0.third.username=sdp",
		"sdp.datasource.c3p0.third.password=sdp", "sdp.datasource.c3p0.third.driver-class-name=com.mysql.cj.jdbc.Driver",
		"sdp.datasource.c3p0.third.maxPoolSize=7" })
public class PlainDataSourceTest {

	@Resource
	private UserDAO userDAO;
	@Resource
	private UserService userService;
	@Resource
	private RollbackService rollbackService;
	@Resource
	private PlatformTransactionManager transactionManager;

	// Builds a JdbcTemplate directly on the pool registered under name, for example druid.default
	// or c3p0.third, with no MyBatis or data-source switching in between.
	private static JdbcTemplate jdbc(String name) {
		return new JdbcTemplate((DataSource) MyBatisConfig.targetDataSources.get(name));
	}

	@Test
	public void eachTypeBuildsAPlainPoolThatServesTheMappers() {
		assertTrue(MyBatisConfig.targetDataSources.get("druid.default") instanceof DruidDataSource);
		assertTrue(MyBatisConfig.targetDataSources.get("mysql.second") instanceof DruidDataSource);
		assertTrue(((DruidDataSource) MyBatisConfig.targetDataSources.get("druid.default")).getFilterClassNames()
				.contains("com.alibaba.druid.filter.stat.StatFilter"));
		// The tables are emptied inline because this class has no Before method and its tests
		// share the databases.
		jdbc("druid.default").update("DELETE FROM sdp_user");
		jdbc("mysql.second").update("DELETE FROM sdp_user");
		userService.addUser(user(1, "one"));
		jdbc("mysql.second").update("INSERT INTO sdp_user (id, user_name) VALUES (2, 'two')");
		assertEquals("two", userService.querySecondUsers().get(0).get("user_name"));
		assertEquals(7, ((ComboPooledDataSource) MyBatisConfig.targetDataSources.get("c3p0.third")).getMaxPoolSize());
		// c3p0.third shares the sdp_one database with druid.default, so it sees the row with id 1
		// that was added through the default mapper.
		assertEquals("one", jdbc("c3p0.third").queryForObject("SELECT user_name FROM sdp_user", String.class));
	}

	@Test
	public void failingServiceMethodRollsBackUnderThePlainTransactionManager() {
		assertTrue(transactionManager instanceof DataSourceTransactionManager);
		jdbc("druid.default").update("DELETE FROM sdp_user");
		try {
			rollbackService.addThenFail(user(3, "three"));
			fail();
		} catch (RuntimeException expected) {
		}
		assertTrue(userDAO.selectUsers().isEmpty());
	}
}
