/*
 * Static registry that maps table|TYPE keys to beanName|TIME values. TriggerAdvice fills it at
 * startup, and callers read it by key to find which trigger bean handles an operation and when it
 * runs. The backing HashMap is static and unsynchronised.
 */
package sdp.core.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TriggerConst {
	private static final Map<String, String> triggerMaps = new HashMap<>();

	/**
	 * 注册触发器
	 * 
	 * @param key          Map key
	 * @param actuatorName 触发器的名称
	 * @throws IllegalArgumentException
	 */
	public static void setTrigger(String key, String actuatorName, String table, TriggerType triggerType) throws IllegalArgumentException {
		Set<String> keys = triggerMaps.keySet();
		// Each table and type pair accepts one trigger. A repeated key or a NOTRIGGER type throws
		// IllegalArgumentException.
		if (!keys.contains(key)) {
			if (triggerType == TriggerType.NOTRIGGER) {
				throw new IllegalArgumentException("表" + table + "上的触发器的类型必须是" + "INSERT、DELETE、UPDATE");
			} else {
				triggerMaps.put(key, actuatorName);
			}
		} else {
			StringBuffer excepStr = new StringBuffer();
			excepStr.append("表").append(table).append(triggerType).append("类型的触发器已经存在，不能重复创建");
			throw new IllegalArgumentException(excepStr.toString());
		}
	}

	/**
	 * 获取触发器
	 * 
	 * @param key 即table|Type
	 * @return 触发器
	 */
	public static String getTrigger(String key) {
		String actuatorName = triggerMaps.get(key);
		if (actuatorName != null) {
			// Returns the bean name before the first bar, so orderLog|BEFORE gives orderLog. An
			// unknown key gives null.
			String[] args = actuatorName.split("\\|");
			actuatorName = args[0];
		}
		return actuatorName;
	}

	/**
	 * 获取触发器的触发时间
	 * 
	 * @param key 即table|Type
	 * @return 触发时间
	 */
	public static TriggerTime getTriggerTime(String key) {
		TriggerTime time = TriggerTime.AFTER;
		String actuatorName = triggerMaps.get(key);
		if (actuatorName != null) {
			String[] args = actuatorName.split("\\|");
			// An unknown key, or any stored time other than BEFORE, gives AFTER.
			if (args[1].equals("BEFORE")) {
				time = TriggerTime.BEFORE;
			}
		}
		return time;
	}

	/**
	 * Returns the live registry map itself.
	 */
	public static Map<String, String> getTriggerMaps() {
		return triggerMaps;
	}
}
