/*
 * Runtime annotation on a trigger class that names its table, operation type and timing.
 * TriggerAdvice reads it from the class to register the trigger.
 */
package sdp.core.trigger;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
public @interface Trigger {

	/**
	 * 触发的数据表名称,必须是小写
	 * 
	 * @return
	 */
	String table() default "";

	/**
	 * 触发的类型
	 * 
	 * @return
	 */
	TriggerType type() default TriggerType.NOTRIGGER;

	/**
	 * 触发的时间
	 * 
	 * @return
	 */
	TriggerTime time() default TriggerTime.AFTER;
}
