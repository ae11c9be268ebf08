/*
 * Table trigger registered to run after each insert into sdp_user; all it does is log the inserted
 * row.
 */
package app.trigger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import sdp.core.trigger.Trigger;
import sdp.core.trigger.TriggerActuator;
import sdp.core.trigger.TriggerTime;
import sdp.core.trigger.TriggerType;

@Component
@Trigger(table = "sdp_user", type = TriggerType.INSERT, time = TriggerTime.AFTER)
public class UserInsertTrigger extends TriggerActuator {
	private static final Logger logger = LoggerFactory.getLogger(UserInsertTrigger.class);

	@Override
	protected void doActuator(Statement stmt, ResultSet result, Statement stmtReserve, ResultSet rs,
			Map<String, Object> oldResult, Map<String, Object> newResult) throws Exception {
		// newResult is the inserted row keyed by camel-case column names such as userName, which
		// TriggerInterceptor builds from the INSERT's column list and parameters.
		logger.info("sdp_user inserted: " + newResult);
	}

	@Override
	public void initialTrigger() {
	}
}
