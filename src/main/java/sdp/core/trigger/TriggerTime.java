/*
 * Trigger timing, AFTER or BEFORE, each with a numeric code that matches Types. forCode maps a
 * code back and gives null for an unknown code.
 */
package sdp.core.trigger;

import java.util.HashMap;
import java.util.Map;

public enum TriggerTime {
	AFTER(-4), BEFORE(-5);
	public final int TYPE_CODE;
	private static Map<Integer, TriggerTime> codeLookup = new HashMap<Integer, TriggerTime>();
	static {
		for (TriggerTime type : TriggerTime.values()) {
			codeLookup.put(type.TYPE_CODE, type);
		}
	}

	private TriggerTime(int code) {
		this.TYPE_CODE = code;
	}

	public static TriggerTime forCode(int code) {
		return codeLookup.get(code);
	}
}
