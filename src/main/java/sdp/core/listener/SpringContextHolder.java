/*
 * Feeds SpringUtils from two containers. As a Spring component it receives the ApplicationContext
 * through setApplicationContext, and as a servlet listener it stores the ServletContext at
 * startup. The two callbacks come from different containers, so this code does not fix the order
 * in which they run.
 */
package sdp.core.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import sdp.core.util.SpringUtils;

@Component
@WebListener
public class SpringContextHolder implements ApplicationContextAware, ServletContextListener {

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		SpringUtils.setAppContext(applicationContext);
	}

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		SpringUtils.setServletContext(servletContextEvent.getServletContext());
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {

	}
}
