/*
 * Intercepts statement preparation, classifies the SQL as INSERT, UPDATE or DELETE with three
 * regular expressions, and looks up a trigger registered for table|TYPE in TriggerConst. When a
 * trigger is found, the actuator is prepared: inserted rows are rebuilt from the VALUES lists and
 * the statement's parameters, while updates and deletes first run a SELECT with the same WHERE
 * clause on the same connection to capture the old rows. A BEFORE trigger runs at once, and an
 * AFTER trigger is queued in DBExchangeAdvice under its type. Every path ends by proceeding with
 * the original prepare.
 */
package sdp.core.trigger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.reflection.property.PropertyTokenizer;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;

import sdp.core.datasource.DBExchangeAdvice;
import sdp.core.util.SpringUtils;

/**
 * MyBatis插件：对注册了触发器的表执行INSERT、UPDATE、DELETE时，准备触发器的记录集，
 * BEFORE触发器在语句执行前执行，AFTER触发器交给DBExchangeAdvice在DAO方法返回后执行
 */
@Intercepts({ @Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }) })
public class TriggerInterceptor implements Interceptor {

	// Groups are the table, the column list and everything after VALUES; the lazy column match
	// stops at the first closing parenthesis.
	private static final Pattern INSERT = Pattern.compile("insert\\s+into\\s+(\\S+?)\\s*\\((.*?)\\)\\s*values\\s*(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	// Groups are the table, the SET clause and an optional WHERE clause; the lazy SET stops at the
	// first WHERE preceded by whitespace, and group 3 is null when there is none.
	private static final Pattern UPDATE = Pattern.compile("update\\s+(\\S+)\\s+set\\s+(.*?)(?:\\s+where\\s+(.*))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	// Groups are the table and an optional WHERE clause, which is null when the DELETE has none.
	private static final Pattern DELETE = Pattern.compile("delete\\s+from\\s+(\\S+)(?:\\s+where\\s+(.*))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
		BoundSql boundSql = statementHandler.getBoundSql();
		// Trimmed because matches() must cover the whole string, and leading whitespace would stop
		// the keyword patterns from matching.
		String sql = boundSql.getSql().trim();
		TriggerActuatorMap actuatorMap = new TriggerActuatorMap();
		Matcher m = INSERT.matcher(sql);
		if (m.matches()) {
			actuatorMap.setType(TriggerType.INSERT);
		} else if ((m = UPDATE.matcher(sql)).matches()) {
			actuatorMap.setType(TriggerType.UPDATE);
		} else if ((m = DELETE.matcher(sql)).matches()) {
			actuatorMap.setType(TriggerType.DELETE);
		} else {
			return invocation.proceed();
		}
		// Quotes and backticks are stripped and the name is lowered, so `SDP_USER` and sdp_user
		// share the key sdp_user|INSERT.
		actuatorMap.setTable(m.group(1).replaceAll("[`\"]", "").toLowerCase());
		actuatorMap.setTriggerConstKey(actuatorMap.getTable() + "|" + actuatorMap.getType());
		// A null name means no trigger is registered, and the statement proceeds untouched.
		String actuatorName = TriggerConst.getTrigger(actuatorMap.getTriggerConstKey());
		actuatorMap.setTrigger(actuatorName != null);
		if (!actuatorMap.isTrigger()) {
			return invocation.proceed();
		}

		Connection connection = (Connection) invocation.getArgs()[0];
		// Read by reflection through the handler's delegate field, because StatementHandler does
		// not expose the MappedStatement.
		MappedStatement ms = (MappedStatement) SystemMetaObject.forObject(statementHandler).getValue("delegate.mappedStatement");
		List<Object> values = getParameterValues(ms, boundSql);
		// The actuator is looked up by its registered bean name, and its type and time are set
		// before each run.
		TriggerActuator actuator = (TriggerActuator) SpringUtils.getBean(actuatorName);
		TriggerTime time = TriggerConst.getTriggerTime(actuatorMap.getTriggerConstKey());
		actuator.setTriggerType(actuatorMap.getType());
		actuator.setTriggerTime(time);

		if (actuatorMap.getType() == TriggerType.INSERT) {
			// For INSERT INTO sdp_user (id, user_name) VALUES (?, ?) the columns are id and
			// user_name; each parenthesised VALUES group becomes one row and takes parameters in
			// order.
			List<String> columns = split(m.group(2));
			List<Map<String, Object>> newRows = new ArrayList<>();
			Iterator<Object> params = values.iterator();
			// Matches one VALUES tuple and allows quoted strings and one level of nested
			// parentheses, such as a function call, inside it.
			Matcher row = Pattern.compile("\\(((?:[^()']|'[^']*'|\\([^()]*\\))*)\\)").matcher(m.group(3));
			while (row.find()) {
				newRows.add(toRow(new HashMap<>(), columns, split(row.group(1)), params));
			}
			actuator.setTriggerConnection(connection);
			actuator.setInsertNewResultSet(newRows);
		} else {
			// The WHERE clause is group 3 for UPDATE and group 2 for DELETE; when it is null, the
			// SELECT reads the whole table.
			String where = actuatorMap.getType() == TriggerType.UPDATE ? m.group(3) : m.group(2);
			String selectSql = "SELECT * FROM " + m.group(1) + (where == null ? "" : " WHERE " + where);
			List<ParameterMapping> mappings = boundSql.getParameterMappings();
			// WHERE parameters come last in the statement, so only the final count(where) mappings
			// are kept: SET a=?, b=? WHERE id=? keeps only the third mapping.
			int first = mappings.size() - count(where);
			BoundSql selectBoundSql = new BoundSql(ms.getConfiguration(), selectSql, mappings.subList(first, mappings.size()), boundSql.getParameterObject());
			// Copies the additional parameters that the kept mappings refer to, keyed by the first
			// segment of the property name.
			for (ParameterMapping mapping : selectBoundSql.getParameterMappings()) {
				String name = new PropertyTokenizer(mapping.getProperty()).getName();
				if (boundSql.hasAdditionalParameter(name)) {
					selectBoundSql.setAdditionalParameter(name, boundSql.getAdditionalParameter(name));
				}
			}
			ParameterHandler parameterHandler = new DefaultParameterHandler(ms, boundSql.getParameterObject(), selectBoundSql);
			// The actuator receives the same SELECT, parameter handler and connection; the old
			// rows are read now, before the statement changes them.
			actuator.setTriggerStatementHandler(selectSql, parameterHandler, connection);
			List<Map<String, Object>> oldRows = query(connection, selectSql, parameterHandler);
			actuator.setOldResultSet(oldRows);
			// Only a BEFORE update needs computed new rows, because the update has not run yet.
			if (actuatorMap.getType() == TriggerType.UPDATE && time == TriggerTime.BEFORE) {
				// 更新前的新记录：原记录加上SET的赋值
				List<String> columns = new ArrayList<>();
				List<String> exprs = new ArrayList<>();
				for (String assignment : split(m.group(2))) {
					// The column is the text before the first = and the expression is the trimmed
					// text after it; user_name = ? gives the column user_name, whose trailing
					// space camelName trims, and the expression ?.
					columns.add(assignment.substring(0, assignment.indexOf('=')));
					exprs.add(assignment.substring(assignment.indexOf('=') + 1).trim());
				}
				List<Map<String, Object>> newRows = new ArrayList<>();
				for (Map<String, Object> oldRow : oldRows) {
					// Each old row is copied and then overwritten by the SET values; a fresh
					// iterator starts at the first parameter because the SET parameters come
					// first.
					newRows.add(toRow(new HashMap<>(oldRow), columns, exprs, values.iterator()));
				}
				actuator.setInsertNewResultSet(newRows);
			}
		}

		if (time == TriggerTime.BEFORE) {
			actuator.executeTrigger();
		} else if (actuatorMap.getType() == TriggerType.INSERT) {
			DBExchangeAdvice.addInsertTriggerHolder(actuator);
		} else if (actuatorMap.getType() == TriggerType.UPDATE) {
			DBExchangeAdvice.addUpdateTriggerHolder(actuator);
		} else {
			DBExchangeAdvice.addDeleteTriggerHolder(actuator);
		}
		// Proceeding happens last, so a BEFORE trigger that throws stops the prepare and the
		// statement never runs.
		return invocation.proceed();
	}

	@Override
	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	@Override
	public void setProperties(Properties properties) {
	}

	/**
	 * 按占位符的顺序取语句的参数值，取值方式同DefaultParameterHandler
	 */
	private List<Object> getParameterValues(MappedStatement ms, BoundSql boundSql) {
		List<Object> values = new ArrayList<>();
		Object parameterObject = boundSql.getParameterObject();
		MetaObject metaObject = parameterObject == null ? null : ms.getConfiguration().newMetaObject(parameterObject);
		for (ParameterMapping mapping : boundSql.getParameterMappings()) {
			String property = mapping.getProperty();
			// Additional parameters take precedence. A null parameter object, or one that has its
			// own type handler, is the value of every placeholder; otherwise each property is read
			// from it through MetaObject.
			if (boundSql.hasAdditionalParameter(property)) {
				values.add(boundSql.getAdditionalParameter(property));
			} else if (parameterObject == null || ms.getConfiguration().getTypeHandlerRegistry().hasTypeHandler(parameterObject.getClass())) {
				values.add(parameterObject);
			} else {
				values.add(metaObject.getValue(property));
			}
		}
		return values;
	}

	/**
	 * 列名与值表达式组成一条记录，?取下一个参数值，其他取去掉引号的字面值
	 */
	private Map<String, Object> toRow(Map<String, Object> row, List<String> columns, List<String> exprs, Iterator<Object> params) {
		// Stops at the shorter of the two lists, so any extra columns or expressions are ignored.
		for (int i = 0; i < columns.size() && i < exprs.size(); i++) {
			String expr = exprs.get(i);
			Object value;
			if ("?".equals(expr)) {
				value = params.next();
			} else {
				// Other expressions are kept as text with one leading and one trailing quote
				// removed: 'abc' becomes abc, and NOW() stays NOW().
				value = expr.replaceAll("^'|'$", "");
				// Placeholders inside such an expression, as in COALESCE(?, 'x'), still use up
				// parameters, which keeps later ? columns aligned with their values.
				for (int q = count(expr); q > 0; q--) {
					params.next();
				}
			}
			// Keys are the camel-cased column names, so user_name becomes userName, the key the
			// trigger tests read.
			row.put(camelName(columns.get(i).replaceAll("[`\"]", "")), value);
		}
		return row;
	}

	// Runs the SELECT with the prepared parameters on the statement's own connection and returns
	// every row as a map keyed by camel-cased column label; only the statement and the result set
	// are closed, and the connection stays open.
	private List<Map<String, Object>> query(Connection connection, String sql, ParameterHandler parameterHandler) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<>();
		try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
			parameterHandler.setParameters(pstmt);
			try (ResultSet rs = pstmt.executeQuery()) {
				ResultSetMetaData rsmd = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<>();
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						row.put(camelName(rsmd.getColumnLabel(i)), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/**
	 * 按顶层的逗号拆分，忽略括号和引号中的逗号
	 */
	private List<String> split(String text) {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A quote toggles the quoted state, so a doubled quote inside a literal toggles twice
			// and stays consistent; depth counts parentheses outside quotes. For a, f(b, c), 'd,e'
			// the parts are a, f(b, c) and 'd,e'.
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == ',') {
				parts.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		// The last part is added after the loop, so empty text yields one empty part.
		parts.add(text.substring(start).trim());
		return parts;
	}

	private int count(String text) {
		// Counts ? outside quoted literals: id = ? AND name = '?' gives 1, and null gives 0.
		return text == null ? 0 : text.replaceAll("'[^']*'", "").replaceAll("[^?]", "").length();
	}

	/**
	 * 列名转驼峰，与TriggerActuator读取的新记录的键一致
	 */
	private String camelName(String name) {
		StringBuilder result = new StringBuilder();
		// A name with underscores is lowered and each later segment is capitalised, so USER_NAME
		// and user_name both give userName; a name without underscores has only its first letter
		// lowered.
		String[] camels = name.trim().split("_");
		for (String camel : camels) {
			// Empty segments from leading, trailing or doubled underscores are skipped, so _id
			// gives id.
			if (camel.isEmpty()) {
				continue;
			}
			if (result.length() == 0) {
				result.append(!name.contains("_") ? camel.substring(0, 1).toLowerCase(Locale.ENGLISH) + camel.substring(1) : camel.toLowerCase(Locale.ENGLISH));
			} else {
				result.append(camel.substring(0, 1).toUpperCase()).append(camel.substring(1).toLowerCase(Locale.ENGLISH));
			}
		}
		return result.toString();
	}
}
