/*
 * Trigger operations with numeric codes that match Types. NOTRIGGER is the annotation default and
 * is refused at registration. forCode gives null for an unknown code.
 */
package sdp.core.trigger;

import java.util.HashMap;
import java.util.Map;

public enum TriggerType {
	DELETE(-1), UPDATE(-2), NOTRIGGER(0), INSERT(-3);
	public final int TYPE_CODE;
	private static Map<Integer, TriggerType> codeLookup = new HashMap<Integer, TriggerType>();
	static {
		for (TriggerType type : TriggerType.values()) {
			codeLookup.put(type.TYPE_CODE, type);
		}
	}

	private TriggerType(int code) {
		this.TYPE_CODE = code;
	}

	public static TriggerType forCode(int code) {
		return codeLookup.get(code);
	}
}
