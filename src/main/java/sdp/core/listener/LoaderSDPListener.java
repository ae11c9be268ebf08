/*
 * Starts the Spring web context through ContextLoaderListener, then hands that context and the
 * servlet context to SpringUtils so static code such as ServiceImpl.getDAO can look up beans.
 */
package sdp.core.listener;

import javax.servlet.ServletContextEvent;

import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

import sdp.core.util.SpringUtils;

/**
 * 该接口使用'org.springframework.web.context.ContextLoaderListener'代替，请尽快修改
 */
@Deprecated
public class LoaderSDPListener extends ContextLoaderListener{
	@Override
	public void contextInitialized(ServletContextEvent event) {
		// This must run first: getRequiredWebApplicationContext throws IllegalStateException if no
		// root context has been registered.
		super.contextInitialized(event);
		//web application context
		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext());
		//将ctx 注入到Spring Utils 中
		SpringUtils.setCtx(ctx);
		SpringUtils.setServletContext(event.getServletContext());
	}
}
