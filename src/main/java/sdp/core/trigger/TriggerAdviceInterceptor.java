/*
 * Spring configuration that applies TriggerAdvice through an AspectJ pointcut advisor, so matched
 * trigger beans are registered when their initialTrigger runs.
 */
package sdp.core.trigger;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 用于解析切面拦截器触发器变量
 */
@Aspect
@Configuration
@ConditionalOnMissingClass
public class TriggerAdviceInterceptor {
	/**
	 * The pointcut comes from sdp.frame.trigger-package. By default it matches every method of any
	 * type in app.trigger and its subpackages.
	 */
	@Value("${sdp.frame.trigger-package:execution(* app.trigger..*.*(..))}")
	private String AOP_POINTCUT_EXPRESSION_TRIGGER;

	@Bean
	public TriggerAdvice getTriggerAdvice() {
		return new TriggerAdvice();
	}

	@Bean
	public Advisor triggerAdviceAdvisor() {
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		pointcut.setExpression(AOP_POINTCUT_EXPRESSION_TRIGGER);
		return new DefaultPointcutAdvisor(pointcut, getTriggerAdvice());
	}

}
