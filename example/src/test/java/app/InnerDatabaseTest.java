/*
 * Starts the example with database support off and Redis pointed at port 1. The tests expect a
 * single entry in MyBatisConfig.targetDataSources, mapper writes that land there, and a health
 * page that reports Redis DOWN.
 */
package app;

import static app.ExampleApplicationTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import app.dao.UserDAO;
import app.service.UserService;
import sdp.core.datasource.MyBatisConfig;

/** sdp.frame.support-database=false: the inner HSQLDB XA data source serves app.dao; Redis is pointed at a closed port. */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = { "sdp.frame.support-database=false",
		"spring.datasource.continue-on-error=true", "spring.redis.port=1" })
public class InnerDatabaseTest {

	@Resource
	private UserDAO userDAO;
	@Resource
	private UserService userService;
	@Autowired
	private TestRestTemplate rest;

	@Test
	public void innerDataSourceServesTheMappers() {
		assertEquals(1, MyBatisConfig.targetDataSources.size());
		userService.addUser(user(1, "inner"));
		// The key here is upper-case USER_NAME because HSQLDB reports column labels in upper case,
		// unlike the user_name keys in the MariaDB tests.
		assertEquals("inner", userDAO.selectUsers().get(0).get("USER_NAME"));
	}

	@Test
	public void healthShowsRedisDownWhenItIsNotReachable() {
		String health = rest.getForObject("/actuator/health", String.class);
		assertTrue(health, health.contains("\"redis\":{\"status\":\"DOWN\""));
	}
}
