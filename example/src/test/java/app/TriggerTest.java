/*
 * Exercises table triggers on sdp_user using the recorder beans listed in sdp.frame.trigger-list.
 * Before each test the table is reset to rows 1 and 2, the recorded calls are cleared, and the
 * INSERT entry is set back to insertRecorder AFTER, because tests change timings in TriggerConst's
 * map and that map lives on between tests. assertCall checks the userName of the old and new row
 * in one call, and that each row held is id 1 or id 3.
 */
package app;

import static app.ExampleApplicationTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import app.service.UserService;
import app.trigger.RecordingTrigger;
import sdp.core.trigger.TriggerActuator;
import sdp.core.trigger.TriggerConst;
import sdp.core.util.SpringUtils;

/** Table triggers on sdp_user through the UserDAO mapper, AFTER as registered and BEFORE when switched in TriggerConst. */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = "sdp.frame.trigger-list=InsertRecorder,UpdateRecorder,DeleteRecorder")
public class TriggerTest {

	@Resource
	private UserService userService;
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Before
	public void clean() {
		jdbcTemplate.update("DELETE FROM sdp_user");
		jdbcTemplate.update("INSERT INTO sdp_user (id, user_name) VALUES (1, 'one'), (2, 'two')");
		RecordingTrigger.calls.clear();
		TriggerConst.getTriggerMaps().put("sdp_user|INSERT", "insertRecorder|AFTER");
	}

	private static void assertCall(int index, String oldName, String newName) {
		List<Map<String, Object>> call = RecordingTrigger.calls.get(index);
		assertEquals(oldName, call.get(0) == null ? null : call.get(0).get("userName"));
		assertEquals(newName, call.get(1) == null ? null : call.get(1).get("userName"));
		for (Map<String, Object> row : call) {
			assertTrue(row == null || "1".equals(String.valueOf(row.get("id"))) || "3".equals(String.valueOf(row.get("id"))));
		}
	}

	@Test
	public void insertTriggerGetsTheNewRow() {
		userService.addUser(user(3, "three"));
		// Entries map table|TYPE to name|TIME; switching to BEFORE makes the next insert run the
		// recorder ahead of the statement.
		TriggerConst.getTriggerMaps().put("sdp_user|INSERT", "insertRecorder|BEFORE");
		userService.addUser(user(4, "four"));
		assertEquals(2, RecordingTrigger.calls.size());
		assertCall(0, null, "three");
		assertEquals("four", RecordingTrigger.calls.get(1).get(1).get("userName"));
	}

	@Test
	public void updateTriggerGetsOldAndNewRowsBeforeAndAfter() {
		userService.updateUser(user(1, "uno"));
		TriggerConst.getTriggerMaps().put("sdp_user|UPDATE", "updateRecorder|BEFORE");
		userService.updateUser(user(1, "eins"));
		assertEquals(2, RecordingTrigger.calls.size());
		// The first update, run AFTER, sees one then uno; the second, run BEFORE, sees uno and the
		// new value eins, built from the SET clause.
		assertCall(0, "one", "uno");
		assertCall(1, "uno", "eins");
	}

	@Test
	public void deleteTriggerGetsTheOldRow() {
		userService.deleteUser(1);
		TriggerConst.getTriggerMaps().put("sdp_user|DELETE", "deleteRecorder|BEFORE");
		userService.deleteUser(1);
		// One call is expected: the second delete matches no row, and only row 2 is left.
		assertEquals(1, RecordingTrigger.calls.size());
		assertCall(0, "one", null);
		assertEquals(1, jdbcTemplate.queryForList("SELECT id FROM sdp_user").size());
	}

	@Test
	public void failingAfterTriggerFailsTheCallAndRollsItBack() {
		try {
			userService.addUser(user(3, "fail"));
			fail();
		} catch (RuntimeException expected) {
		}
		// The AFTER recorder ran once and threw for the name fail; the insert must be undone,
		// which leaves rows 1 and 2.
		assertEquals(1, RecordingTrigger.calls.size());
		assertEquals(2, jdbcTemplate.queryForList("SELECT id FROM sdp_user").size());
	}

	@Test
	public void secondTriggerForTheSameTableAndTypeIsRefused() {
		try {
			((TriggerActuator) SpringUtils.getBean("userInsertTrigger")).initialTrigger();
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals("insertRecorder", TriggerConst.getTrigger("sdp_user|INSERT"));
	}
}
