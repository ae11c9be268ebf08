/*
 * Abstract base for action classes: it looks up services by name through ServiceFactory and can
 * return the AOP proxy that wraps the current instance.
 */
package sdp.core.action;

import org.springframework.aop.framework.AopContext;

import sdp.core.service.ServiceImpl;
import sdp.core.util.ServiceFactory;

@Deprecated
public abstract class BaseAction {

    @Deprecated
    protected ServiceImpl getService(String serviceName) {
        return ServiceFactory.createService(serviceName);
    }

    //返回本类的aop代理类

    protected BaseAction proxy() {
        // AopContext.currentProxy works only when the proxy is exposed, which
        // BaseActionInterceptor turns on with exposeProxy, and calls made through it pass through
        // the advice.
        return (BaseAction) AopContext.currentProxy();
    }

}
