/*
 * Holds shared framework settings as mutable statics, plus the default data source key.
 */
package sdp.core.util;

public class FrameConstant {

	public static int pageSize = 0;

	public static String selectTag;

	public static String messageTag;
	
	public static final String defaultKey = "druid.default";
	
}
