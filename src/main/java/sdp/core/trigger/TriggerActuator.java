/*
 * Base class for table triggers. Subclasses implement doActuator to act on each affected row, and
 * initialTrigger, which TriggerConfigure calls for each configured trigger so it can be
 * registered. All per-operation state sits in a TriggerStatementHandler held in one static
 * ThreadLocal, which every subclass on the same thread shares and which whichever setter runs
 * first creates. On one thread, a caller stores the SQL, parameter handler and connection, then
 * the trigger type, the old rows before the change and the new rows after it. It then calls
 * executeTrigger, which feeds each row to doActuator and finally discards the thread's state.
 */
package sdp.core.trigger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.executor.parameter.ParameterHandler;

/**
 * 触发器抽象类
 */
public abstract class TriggerActuator {
	private static final Log logger = LogFactory.getLog(TriggerActuator.class);

	// 使用ThreadLocal存TriggerStatementHandler,保证线程安全
	private static final ThreadLocal<TriggerStatementHandler> triggerStatementHandlerHolder = new ThreadLocal<TriggerStatementHandler>();

	/**
	 * 触发器的具体实现执行方法
	 * 
	 * @param stmt        子方法用于执行update或delete方法时获取old result时用
	 * @param result      子方法用于执行update或delete方法时获取old result时用
	 * @param stmtReserve 发生sql嵌套时用该stmt
	 * @param rs          发生sql嵌套时用该rs
	 * @param oldResult   Update或者Delete时的原有记录
	 * @param newResult   Update或者Insert时的新记录
	 * @throws Exception 发生异常的时候，会直接进行对外抛出
	 */
	protected abstract void doActuator(Statement stmt, ResultSet result, Statement stmtReserve, ResultSet rs,
			Map<String, Object> oldResult, Map<String, Object> newResult) throws Exception;

	/**
	 * Trigger初始化操作，该方法被执行一次，Trigger之间的顺序默认按照trigger-list中的配置，可以手动维护该配置
	 */
	public abstract void initialTrigger();

	/**
	 * 在触发器中设置原来的记录集
	 * 
	 * @param oldResultSet 触发器中设置原来的记录集
	 */
	public void setOldResultSet(List<Map<String, Object>> oldResultSet) {
		// Creates this thread's handler on first use. For UPDATE and DELETE the list should hold
		// the rows as they were before the statement ran.
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler == null) {
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setOldResultSet(oldResultSet);
	}

	/**
	 * 在触发器中设置最新的记录集
	 */
	public void setNewResultSet() {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler == null) {
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		// Runs the stored SQL again through getNewRecord, so setTriggerStatementHandler must
		// already have run on this thread, and this call should come after the change. For UPDATE,
		// row i here is paired with row i of the old set, so the query must return rows in the
		// same order.
		tsHandler.setNewResultSet(tsHandler.getNewRecord());
	}

	/**
	 * 在触发器中设置插入操作的最新的记录集
	 * 
	 * @param newResultSet 插入操作的最新的记录集
	 */
	public void setInsertNewResultSet(List<Map<String, Object>> newResultSet) {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler == null) {

			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		// For INSERT the caller supplies the new rows directly, and no query is re-run.
		tsHandler.setNewResultSet(newResultSet);
	}

	/**
	 * 执行触发器
	 * 
	 * @throws Exception
	 */
	public void executeTrigger() throws Exception {
		Statement stmt = null;
		Statement stmtReserve = null;
		ResultSet rs = null;
		ResultSet rsReserve = null;
		// The handler must already exist from an earlier setter on this thread; its connection,
		// type and row lists drive the whole run.
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		try {
			stmt = tsHandler.getConnection().createStatement();
			// A second statement lets doActuator run a nested query without closing the first
			// statement's result set, since a JDBC statement closes its open result set when it
			// executes again.
			stmtReserve = tsHandler.getConnection().createStatement();
			if (tsHandler.getTriggerType() == TriggerType.UPDATE) {			
				// Rows are paired by index, so the new set needs at least as many rows as the old
				// one. With two old rows, doActuator runs twice, with (old0, new0) and then (old1,
				// new1).
				for (int i = 0; i < tsHandler.getOldResultSet().size(); i++) {
					Map<String, Object> oldResult = tsHandler.getOldResultSet().get(i);
					Map<String, Object> newResult = tsHandler.getNewResultSet().get(i);
					doActuator(stmt, rs, stmtReserve, rsReserve, oldResult, newResult);
				}
			} else if (tsHandler.getTriggerType() == TriggerType.DELETE) {	
				for (int i = 0; i < tsHandler.getOldResultSet().size(); i++) {
					Map<String, Object> oldResult = tsHandler.getOldResultSet().get(i);
					// A deleted row has no new image, so newResult is null.
					doActuator(stmt, rs, stmtReserve, rsReserve, oldResult, null);
				}
			} else if (tsHandler.getTriggerType() == TriggerType.INSERT) {	
				for (int i = 0; i < tsHandler.getNewResultSet().size(); i++) {
					Map<String, Object> newResult = tsHandler.getNewResultSet().get(i);
					// An inserted row has no old image. A NOTRIGGER or unset type matches no
					// branch, so doActuator is not called at all.
					doActuator(stmt, rs, stmtReserve, rsReserve, null, newResult);
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (rsReserve != null) {
				rsReserve.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (stmtReserve != null) {
				stmtReserve.close();
			}
			// Clearing the holder in finally drops all per-thread state even when doActuator
			// throws, so the next operation on a reused thread starts with a fresh handler. Only
			// the two statements are closed here; the connection is left open.
			triggerStatementHandlerHolder.remove();
		}
	}

	/**
	 * 设置触发器的具体处理对象
	 * 
	 * @param boundSql         待执行
	 * @param parameterHandler
	 * @param connection       获取新纪录使用
	 */
	public void setTriggerStatementHandler(String boundSql, ParameterHandler parameterHandler, Connection connection) {
		// Stores the query and parameter binder that getNewRecord replays, plus the connection
		// that both getNewRecord and executeTrigger use.
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler == null) {
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setBoundSql(boundSql);
		tsHandler.setParameterHandler(parameterHandler);
		tsHandler.setConnection(connection);
	}

	/**
	 * 设置触发器中的是哪个连接操作更新，或删除的
	 * 
	 * @param connection 触发器中的是哪个连接操作更新，或删除的
	 */
	public void setTriggerConnection(Connection connection) {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler == null) {
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		// Replaces only the connection and leaves any stored SQL, type and rows in place.
		tsHandler.setConnection(connection);
	}

	/**
	 * 设置触发的时间规则BEFORE或者AFTER
	 * 
	 * @param triggerTime 触发的时间规则BEFORE或者AFTER
	 */
	public void setTriggerTime(TriggerTime triggerTime) {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler == null) {
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setTriggerTime(triggerTime);
	}

	/**
	 * 获取触发的时间规则BEFORE或者AFTER
	 * 
	 * @return triggerTime 触发的时间规则BEFORE或者AFTER
	 */
	public TriggerTime getTriggerTime() {
		// Gives null when this thread has no handler; otherwise it gives the handler's value,
		// which starts as AFTER.
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler != null) {
			return tsHandler.getTriggerTime();
		}
		return null;
	}

	/**
	 * 设置触发器的触发的类型
	 * 
	 * @param triggerType 设置触发器的触发的类型
	 */
	public void setTriggerType(TriggerType triggerType) {
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler == null) {
			triggerStatementHandlerHolder.set(new TriggerStatementHandler());
			tsHandler = triggerStatementHandlerHolder.get();
		}
		tsHandler.setTriggerType(triggerType);
	}

	/**
	 * 获取触发器的触发的类型
	 * 
	 * @return triggerType 触发器的触发的类型
	 */
	private TriggerType getTriggerType() {
		// Null when this thread has no handler.
		TriggerStatementHandler tsHandler = triggerStatementHandlerHolder.get();
		if (tsHandler != null) {
			return tsHandler.getTriggerType();
		}
		return null;
	}

	/**
	 * 触发器操作的具体处理类
	 */
	private class TriggerStatementHandler {
		// 用户定义的sql语句
		private String boundSql;
		// 即执行上述sql时，为语句的占位符赋值的辅助类
		private ParameterHandler parameterHandler;
		// 更新表所用的连接
		private Connection connection;

		/**
		 * 获取新纪录集合
		 * 
		 * @return resultSet 获取新纪录集合
		 */
		public List<Map<String, Object>> getNewRecord() {
			// Replays the stored SQL with its bound parameters on the stored connection and turns
			// each row into a map keyed by the camel-case column name. An empty result gives an
			// empty list.
			List<Map<String, Object>> resultSet = new ArrayList<>();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				pstmt = connection.prepareStatement(boundSql);
				parameterHandler.setParameters(pstmt);
				rs = pstmt.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();
				int size = rsmd.getColumnCount();
				while (rs.next()) {
					Map<String, Object> rowData = new HashMap<String, Object>();
					resultSet.add(rowData);
					for (int i = 0; i < size; i++) {
						String colname = rsmd.getColumnName(i + 1);
						// Columns whose names collapse to the same key, such as USER_NAME and
						// user_name, overwrite each other, and the later column wins.
						rowData.put(camelName(colname), rs.getObject(i + 1));
					}
				}
			} catch (SQLException e) {
				// SQL failures surface as unchecked exceptions, so setNewResultSet need not
				// declare them.
				throw new RuntimeException(e);
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				} catch (SQLException e) {
					// A close failure is only printed; the rows already read are still returned.
					e.printStackTrace();
				}
			}
			return resultSet;
		}

		/**
		 * 设置用户定义的sql语句
		 * 
		 * @param boundSql 用户定义的sql语句
		 */
		public void setBoundSql(String boundSql) {
			this.boundSql = boundSql;
		}

		/**
		 * 执行上述sql时，为语句的占位符赋值的辅助类
		 * 
		 * @param parameterHandler 即执行上述sql时，为语句的占位符赋值的辅助类
		 */
		public void setParameterHandler(ParameterHandler parameterHandler) {
			this.parameterHandler = parameterHandler;
		}

		/**
		 * 获取更新表的最新连接信息
		 * 
		 * @return connection 更新表的最新连接信息
		 */
		public Connection getConnection() {
			return connection;
		}

		/**
		 * 设置更新表的最新连接信息
		 * 
		 * @param connection 更新表的最新连接信息
		 */
		public void setConnection(Connection connection) {
			this.connection = connection;
		}

		/**
		 * 下划线表达式转 驼峰表达式
		 *
		 * @param name
		 * @return
		 */
		private String camelName(String name) {
			// USER_NAME gives userName and Name gives name. _a__b_ gives aB, because the empty
			// pieces from the split are skipped. Null or empty input gives an empty string.
			StringBuilder result = new StringBuilder();
			// 快速检查
			if (name == null || name.isEmpty()) {
				// 没必要转换
				return "";
			} else if (!name.contains("_")) {
				// 不含下划线，仅将首字母小写
				return name.substring(0, 1).toLowerCase(Locale.ENGLISH) + name.substring(1);
			}
			// 用下划线将原始字符串分割
			String camels[] = name.split("_");
			for (String camel : camels) {
				// 跳过原始字符串中开头、结尾的下换线或双重下划线
				if (camel.isEmpty()) {
					continue;
				}
				// 处理真正的驼峰片段
				if (result.length() == 0) {
					// 第一个驼峰片段，全部字母都小写
					result.append(camel.toLowerCase(Locale.ENGLISH));
				} else {
					// 其他的驼峰片段，首字母大写
					result.append(camel.substring(0, 1).toUpperCase());
					// Later pieces keep only their first letter upper-case and the rest is
					// lowered, so ORDER_ID gives orderId.
					result.append(camel.substring(1).toLowerCase(Locale.ENGLISH));
				}
			}
			return result.toString();
		}

		/**
		 * 获取触发的时间规则BEFORE或者AFTER
		 * 
		 * @return triggerTime 触发的时间规则BEFORE或者AFTER
		 */
		public TriggerTime getTriggerTime() {
			return triggerTime;
		}

		/**
		 * 设置触发的时间规则BEFORE或者AFTER
		 * 
		 * @param triggerTime 触发的时间规则BEFORE或者AFTER
		 */
		public void setTriggerTime(TriggerTime triggerTime) {
			this.triggerTime = triggerTime;
		}

		/**
		 * 获取触发器的触发的类型
		 * 
		 * @return triggerType 触发器的触发的类型
		 */
		public TriggerType getTriggerType() {
			return triggerType;
		}

		/**
		 * 设置触发器的触发的类型
		 * 
		 * @param triggerType 设置触发器的触发的类型
		 */
		public void setTriggerType(TriggerType triggerType) {
			this.triggerType = triggerType;
		}

		/**
		 * 获取原来的记录集
		 * 
		 * @return resultSet 原来的记录集
		 */
		public List<Map<String, Object>> getOldResultSet() {
			return oldResultSet;
		}

		/**
		 * 设置原来的记录集
		 * 
		 * @param oldResultSet 原来的记录集
		 */
		public void setOldResultSet(List<Map<String, Object>> oldResultSet) {
			this.oldResultSet = oldResultSet;
		}

		/**
		 * 获取最新的记录集
		 * 
		 * @return newResultSet 最新的记录集
		 */
		public List<Map<String, Object>> getNewResultSet() {
			return newResultSet;
		}

		/**
		 * 设置最新的记录集
		 * 
		 * @param newResultSet 设置最新的记录集
		 */
		public void setNewResultSet(List<Map<String, Object>> newResultSet) {
			this.newResultSet = newResultSet;
		}

		// 触发的时间，默认AFTER
		private TriggerTime triggerTime = TriggerTime.AFTER;
		// 触发的类型即UPDATE、DELETE、INSERT
		private TriggerType triggerType;
		// 原来的记录集，在update or delete 修改表操作前获取
		private List<Map<String, Object>> oldResultSet;
		// 最新的记录集，在update or insert 修改表操作后获取
		private List<Map<String, Object>> newResultSet;
	}
}
