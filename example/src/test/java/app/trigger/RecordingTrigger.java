package app.trigger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdp.core.trigger.TriggerActuator;

/** Test triggers on sdp_user: each call to doActuator records its old and new row, and fails for the name "fail". */
public abstract class RecordingTrigger extends TriggerActuator {
	public static final List<List<Map<String, Object>>> calls = new ArrayList<>();

	@Override
	protected void doActuator(Statement stmt, ResultSet result, Statement stmtReserve, ResultSet rs,
			Map<String, Object> oldResult, Map<String, Object> newResult) throws Exception {
		List<Map<String, Object>> call = new ArrayList<>();
		call.add(oldResult);
		call.add(newResult);
		calls.add(call);
		if (newResult != null && "fail".equals(newResult.get("userName"))) {
			throw new IllegalStateException("trigger failed");
		}
	}

	@Override
	public void initialTrigger() {
	}
}
