package sdp.core.trigger;

/** 定义解析触发器的类型和时间 **/
public class Types {
	/**
	 * 定义解析触发器的类型和时间，用于做标识之用 删除
	 */
	public static final int DELETE = -1;
	/**
	 * 定义解析触发器的类型和时间，用于做标识之用 更新
	 */
	public static final int UPDATE = -2;
	/**
	 * 定义解析触发器的类型和时间，用于做标识之用 插入
	 */
	public static final int INSERT = -3;
	/**
	 * 不定义该表为触发器
	 */
	public static final int NOTRIGGER = 0;
	/**
	 * 定义解析触发器的类型和时间，用于做标识之用 操作后处理
	 */
	public static final int AFTER = -4;
	/**
	 * 定义解析触发器的类型和时间，用于做标识之用 操作前处理
	 */
	public static final int BEFORE = -5;
}
