/*
 * Spring configuration that applies BaseActionAdvise to every method matched by an AspectJ
 * pointcut read from configuration, by default all methods in app.action and its subpackages.
 * Proxies are class-based and exposed, so BaseAction.proxy() can reach them.
 */
package sdp.core.action.config;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.stereotype.Component;

/**
 * @title: Action分页处理BaseActionAdvise的AOP配置类
 */
@Component
@Aspect
@EnableAspectJAutoProxy(proxyTargetClass = true, exposeProxy = true)
public class BaseActionInterceptor {
    /**
     * Injection runs after construction, so the property value or its default replaces the field
     * initializer.
     */
    @Value("${sdp.frame.mvc.action-package:execution(* app.action..*.*(..))}")
    private String AOP_POINTCUT_EXPRESSION = "execution (* app.action..*.*(..))";

    public BaseActionInterceptor() {
    }

    @Bean
    public BaseActionAdvise getBaseActionAdvise() {
        return new BaseActionAdvise();
    }

    @Bean
    public Advisor baseActionAdvisor() {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        pointcut.setExpression(this.AOP_POINTCUT_EXPRESSION);
        // Being a @Component rather than a @Configuration class, this direct call builds a new
        // advice object instead of returning the bean.
        return new DefaultPointcutAdvisor(pointcut, this.getBaseActionAdvise());
    }

}
