/*
 * Keeps a web application context, a plain application context and a servlet context in statics
 * set from outside. getBean reads both contexts.
 */
package sdp.core.util;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description : spring loading util
 */

public class SpringUtils {
    private static WebApplicationContext webApplicationContext;

    private static ServletContext servletContext;
    
    private static ApplicationContext appContext;
    
    public static ApplicationContext getAppContext() {
    	return appContext;
    }
    
    public static void setAppContext(ApplicationContext ac) {
    	appContext = ac;
    }
    public static void setCtx( WebApplicationContext ctx) {
        webApplicationContext = ctx;
    }

    /**
     * Returns null when neither context is set.
     */
    public static Object getBean( String id) {
    	   Object bean=null;
    	   if(webApplicationContext!=null){
    		   bean = webApplicationContext.getBean(id);
    	   }
   
    	   // When both contexts are set, the appContext result overrides the web context's. The
    	   // web context is still asked first, so an exception it throws propagates.
    	   if(appContext!=null){
    		   bean = appContext.getBean(id);
    	   }
    	   return bean;
    }
    
    public static void setServletContext(ServletContext sc) {
    	servletContext = sc;
    }
    
    public static ServletContext getServletContext() {
    	return servletContext;
    }

}
