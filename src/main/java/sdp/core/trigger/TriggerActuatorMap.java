/*
 * Plain holder that says whether an operation is triggered and carries its table, its type and the
 * table|TYPE key used in TriggerConst.
 */
package sdp.core.trigger;

public class TriggerActuatorMap {

	/**
	 * Stays false until setTrigger marks it.
	 */
	private boolean isTrigger = false;
	private String table;
	private TriggerType type;
	// 格式: table|TYPE
	private String triggerConstKey;

	public String getTriggerConstKey() {
		return triggerConstKey;
	}

	public void setTriggerConstKey(String triggerConstKey) {
		this.triggerConstKey = triggerConstKey;
	}

	public boolean isTrigger() {
		return isTrigger;
	}

	public void setTrigger(boolean isTrigger) {
		this.isTrigger = isTrigger;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public TriggerType getType() {
		return type;
	}

	public void setType(TriggerType type) {
		this.type = type;
	}

}
