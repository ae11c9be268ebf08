/*
 * While creating the configureTrigger bean, looks up each trigger named in sdp.frame.trigger-list
 * and calls its initialTrigger in list order. That call lets TriggerAdvice register the trigger.
 * The returned TriggerConst only fronts static state.
 */
package sdp.core.trigger;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import sdp.core.util.SpringUtils;

/**
 * 触发器的配置
 */
@Configuration
public class TriggerConfigure {
	@Value("${sdp.frame.trigger-list:#{null}}")
	private List<String> triggerList = new ArrayList<>();

	@Bean(name = "configureTrigger")
	public TriggerConst initTriggerConst() {
		// When the property is unset its value is null, so it becomes an empty list and no trigger
		// is initialised.
		if (triggerList == null) {
			triggerList = new ArrayList<>();
		}
		for (String simpleName : triggerList) {
			// A simple name becomes a bean name by lowering its first letter, so OrderLog gives
			// orderLog. A null lookup is printed and skipped.
			TriggerActuator actuator = (TriggerActuator) SpringUtils.getBean(toLowerCaseFirstOne(simpleName));
			if (actuator == null) {
				Exception noExist = new IllegalArgumentException("简单类名" + simpleName + "创建的触发器不存在");
				noExist.printStackTrace();
				continue;
			}
			actuator.initialTrigger();
		}
		return new TriggerConst();
	}

	/**
	 * 首字母转小写，用于获取spring的bean的名称
	 * 
	 * @param s 首字母转小写，用于获取spring的bean的名称
	 * @return String 首字母转小写，用于获取spring的bean的名称
	 */
	private String toLowerCaseFirstOne(String s) {
		if (Character.isLowerCase(s.charAt(0)))
			return s;
		else
			return (new StringBuilder())
					.append(Character.toLowerCase(s.charAt(0)))
					.append(s.substring(1))
					.toString();
	}

}
