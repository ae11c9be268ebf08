/*
 * Integration tests of the example on a random port, covering the starter's beans, mapper reads
 * and writes on both data sources, rollback under JTA, paging on the /users page, upload, lookups
 * by name, the JSON and URL helpers, and health. Before each test, clean empties sdp_user in
 * druid.default and in mysql.second, so every test starts from empty tables and can assert exact
 * row counts. The static user helper builds the parameter map for insertUser and updateUser, and
 * the other test classes import it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.jta.JtaTransactionManager;
import org.springframework.ui.ExtendedModelMap;
import org.springframework.util.LinkedMultiValueMap;

import app.action.UserAction;
import app.dao.SecondUserDAO;
import app.dao.UserDAO;
import app.service.RollbackService;
import app.service.UserService;
import sdp.core.datasource.DBContextHolder;
import sdp.core.datasource.MyBatisConfig;
import sdp.core.datasource.SDPSqlSessionTemplate;
import sdp.core.form.BaseForm;
import sdp.core.util.FwUtil;
import sdp.core.util.MybatisSessionManager;
import sdp.core.util.ServiceFactory;
import sdp.core.util.SpringUtils;

/** The example as configured in application.properties: druid.default (sdp_one) and mysql.second (sdp_two), XA through Atomikos. */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ExampleApplicationTest {

	@Autowired
	private ApplicationContext context;
	@Autowired
	private TestRestTemplate rest;
	@Resource
	private UserDAO userDAO;
	@Resource
	private SecondUserDAO secondUserDAO;
	@Resource
	private UserService userService;
	@Resource
	private RollbackService rollbackService;
	@Resource
	private UserAction userAction;

	@Before
	public void clean() {
		// Both pools are emptied because the tests write to each; MyBatisConfig.targetDataSources
		// maps each data source's unique name to its DataSource.
		for (String name : new String[] { "druid.default", "mysql.second" }) {
			new JdbcTemplate((DataSource) MyBatisConfig.targetDataSources.get(name)).update("DELETE FROM sdp_user");
		}
	}

	/**
	 * Builds the parameter map with the keys id and userName; rows read back are keyed by the
	 * column name user_name instead, as the assertions show.
	 */
	static Map<String, Object> user(int id, String name) {
		Map<String, Object> user = new HashMap<>();
		user.put("id", id);
		user.put("userName", name);
		return user;
	}

	@Test
	public void startsWithTheStarterBeans() {
		assertTrue(context.getBean("sqlSessionTemplate") instanceof SDPSqlSessionTemplate);
		assertTrue(context.getBean("transactionManager") instanceof JtaTransactionManager);
		assertTrue(context.containsBean("sdpDataSource"));
		assertTrue(context.containsBean("configureTrigger"));
	}

	@Test
	public void mapperWritesAndReadsMariaDbAndDbAnnotationSwitchesAndRestores() {
		userService.addUser(user(1, "one"));
		new JdbcTemplate((DataSource) MyBatisConfig.targetDataSources.get("mysql.second"))
				.update("INSERT INTO sdp_user (id, user_name) VALUES (2, 'two')");
		assertEquals("two", secondUserDAO.selectUsers().get(0).get("user_name"));
		// After the annotated mapper call returns, no data source type may remain on the thread,
		// so the next unannotated call falls back to the default source.
		assertNull(DBContextHolder.getDatasourceType());
		// druid.default holds only the row with id 1, so reading one here shows the switch to
		// mysql.second was undone.
		assertEquals("one", userDAO.selectUsers().get(0).get("user_name"));
		List<Map<String, Object>> second = userService.querySecondUsers();
		assertEquals(1, second.size());
		assertEquals("two", second.get(0).get("user_name"));
		assertEquals(1, userDAO.selectUsers().size());
	}

	@Test
	public void failingServiceMethodRollsBackUnderJta() {
		try {
			// addThenFail inserts and then throws IllegalStateException; the catch expects it, and
			// the empty table afterwards shows the insert was rolled back.
			rollbackService.addThenFail(user(3, "three"));
			fail();
		} catch (RuntimeException expected) {
		}
		assertTrue(userDAO.selectUsers().isEmpty());
	}

	@Test
	public void sessionManagerHandsOutConnectionsOfEachDataSource() throws Exception {
		try (Connection one = MybatisSessionManager.getDefaultConnection();
				Connection two = MybatisSessionManager.getTargetConnection("mysql.second")) {
			assertEquals("sdp_one", one.getCatalog());
			assertEquals("sdp_two", two.getCatalog());
		}
		// closeConn runs after try-with-resources has closed both connections; the catalogs
		// sdp_one and sdp_two show that each connection came from its own database.
		MybatisSessionManager.closeConn();
	}

	@Test
	public void pageActionRendersTheRequestedPageInTheJsp() {
		// Twelve rows make two pages, and page 2 holds only ids 11 and 12 and not user10, so the
		// expected page size is ten.
		for (int id = 1; id <= 12; id++) {
			userService.addUser(user(id, "user" + id));
		}
		String page = rest.getForObject("/users?currentPage=2", String.class);
		assertTrue(page, page.contains("Page 2 of 2, 12 users"));
		assertTrue(page.contains("<li>11 user11</li>") && page.contains("<li>12 user12</li>"));
		assertFalse(page.contains("user10"));
		// With firstPage=1 the first page is shown again, even though currentPage=2 is still sent.
		page = rest.getForObject("/users?currentPage=2&firstPage=1", String.class);
		assertTrue(page, page.contains("Page 1 of 2") && page.contains("<li>1 user1</li>"));
	}

	@Test
	public void failedPageActionLeavesNoPagingOnTheThread() {
		userService.addUser(user(1, "one"));
		BaseForm form = new BaseForm();
		// A currentPage that is not a number makes list fail; the later queryUsers must still
		// return both rows, which a page setting left over from the failed call would cut short.
		form.setCurrentPage("x");
		try {
			userAction.list(form, new ExtendedModelMap());
			fail();
		} catch (RuntimeException expected) {
		}
		userService.addUser(user(2, "two"));
		assertEquals(2, userService.queryUsers().size());
	}

	@Test
	public void uploadReachesTheAction() {
		LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		// The anonymous resource overrides getFilename so that the multipart part carries a.txt as
		// its file name.
		body.add("file", new ByteArrayResource("hello".getBytes()) {
			@Override
			public String getFilename() {
				return "a.txt";
			}
		});
		assertEquals("a.txt:hello", rest.postForObject("/upload", body, String.class));
	}

	@Test
	public void servicesAndDaosAreFoundByName() {
		// ServiceFactory and SpringUtils must return the very instances that were injected, looked
		// up by bean name.
		assertSame(userService, ServiceFactory.createService("userService"));
		assertSame(userDAO, SpringUtils.getBean("userDAO"));
	}

	@Test
	public void rowsBecomeJsonAndUrlCodesRoundTrip() throws Exception {
		userService.addUser(user(5, "five"));
		Map<String, Object> row = userDAO.selectUsers().get(0);
		// Row exposes the map values through getters; the JSON must hold the id as the string "5"
		// and user_name under the key userName.
		String json = FwUtil.getPojosToJsonArray(Arrays.asList(new Row(row.get("id"), row.get("user_name"))));
		assertTrue(json, json.startsWith("[{") && json.contains("\"id\":\"5\"") && json.contains("\"userName\":\"five\""));
		// Encoding must escape the non-ASCII characters, and decoding must give back the exact
		// input, plus sign included.
		String encoded = FwUtil.encodeURLCode("数据源a+b", "UTF-8");
		assertFalse(encoded.contains("数"));
		assertEquals("数据源a+b", FwUtil.decodeURLCode(encoded, "UTF-8"));
	}

	/** FwUtil reads rows through their getters. */
	public static class Row {
		/**
		 * Hold the row map's values unchanged; the getters give the JSON property names id and
		 * userName.
		 */
		private final Object id, userName;

		Row(Object id, Object userName) {
			this.id = id;
			this.userName = userName;
		}

		public Object getId() {
			return id;
		}

		public Object getUserName() {
			return userName;
		}
	}

	@Test
	public void healthShowsRedisAndDatabaseUp() {
		// Both the redis and db indicators must report UP, so a reachable Redis and a reachable
		// database are needed.
		String health = rest.getForObject("/actuator/health", String.class);
		assertTrue(health, health.contains("\"redis\":{\"status\":\"UP\"}"));
		assertTrue(health, health.contains("\"db\":{\"status\":\"UP\""));
	}
}
