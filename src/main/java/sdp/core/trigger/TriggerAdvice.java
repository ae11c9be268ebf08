/*
 * Spring before-advice that registers trigger beans. When an advised initialTrigger call is about
 * to run, it reads the target class's @Trigger annotation and records the table, type, bean name
 * and timing in TriggerConst. The after-returning hook does nothing.
 */
package sdp.core.trigger;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

/**
 * 触发器类
 */
public class TriggerAdvice implements MethodBeforeAdvice, AfterReturningAdvice {
	private static final Log logger = LogFactory.getLog(TriggerAdvice.class);

	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
	}

	/**
	 * 在触发器的initialTrigger执行前，按其注解注册该触发器
	 */
	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		StringBuffer key = new StringBuffer();
		String simpleName = target.getClass().getSimpleName();
		// Only initialTrigger calls register a trigger; every other advised method passes through
		// untouched.
		if ("initialTrigger".equals(method.getName())) {
			if (target.getClass().isAnnotationPresent(Trigger.class)) {
				Trigger trigger = target.getClass().getAnnotation(Trigger.class);
				// Builds the key table|TYPE and the value beanName|TIME. For example, class
				// OrderLog with table T_ORDER, type UPDATE and time BEFORE gives key
				// t_order|UPDATE mapped to orderLog|BEFORE. A TriggerConst exception for a
				// repeated key or NOTRIGGER propagates and stops the initialTrigger call.
				key.append(resolveTriggerTable(trigger)).append("|").append(resolveTriggerType(trigger));
				TriggerConst.setTrigger(key.toString(), toLowerCaseFirstOne(simpleName) + "|" + resolveTriggerTime(trigger), resolveTriggerTable(trigger), resolveTriggerType(trigger));
			} else {
				// A missing annotation is only printed, so initialTrigger still runs, but nothing
				// is registered.
				Exception noExist = new IllegalArgumentException("简单类名" + simpleName + "创建的触发器不是一个完整定义的触发器类型,可能缺少触发器注解或注解参数错误");
				noExist.printStackTrace();
			}
		}

	}

	/**
	 * 执行触发器解析触发的表名称
	 * 
	 * @param trigger 触发器注解
	 * @return String 触发的数据表名称,小写
	 */
	private String resolveTriggerTable(Trigger trigger) {
		return trigger == null ? "" : trigger.table().toLowerCase();
	}

	/**
	 * 执行触发器解析触发的类型
	 * 
	 * @param trigger 触发器注解
	 * @return TriggerType 触发器解析触发的类型
	 */
	private TriggerType resolveTriggerType(Trigger trigger) {
		return trigger == null ? TriggerType.NOTRIGGER : trigger.type();
	}

	/**
	 * 执行触发器解析触发器的处理时间
	 * 
	 * @param trigger 触发器注解
	 * @return TriggerTime 触发器解析触发时间
	 */
	private TriggerTime resolveTriggerTime(Trigger trigger) {
		return trigger == null ? TriggerTime.AFTER : trigger.time();
	}

	/**
	 * 首字母转小写，用作spring的bean的名称
	 * 
	 * @param s
	 * @return
	 */
	private String toLowerCaseFirstOne(String s) {
		// Turns the simple class name into the stored bean name, so OrderLog becomes orderLog. The
		// string s must be non-empty.
		if (Character.isLowerCase(s.charAt(0))) {
			return s;
		} else {
			return (new StringBuilder()).append(Character.toLowerCase(s.charAt(0))).append(s.substring(1)).toString();
		}
	}
}
