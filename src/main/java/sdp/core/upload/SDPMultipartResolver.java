/*
 * Registers a Commons FileUpload multipart resolver under the name DispatcherServlet looks up for
 * multipart handling. It also exposes that resolver statically through the first instance of this
 * class that was constructed. Callers outside Spring therefore need Spring to have built this
 * configuration first.
 */
package sdp.core.upload;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.DispatcherServlet;

/**
* @Description : 文件上传解析器模块
*/
@Configuration
@ConditionalOnMissingClass
public class SDPMultipartResolver{
	/**
	 * Set only by the first constructor call; later instances leave it alone, so
	 * getMultipartResolver always goes through that first one.
	 */
	private static SDPMultipartResolver sdpMultipartResolver;
	@Autowired
	WebApplicationContext webApplicationContext;  
	
	public SDPMultipartResolver() {
		if(sdpMultipartResolver==null){
			sdpMultipartResolver = this;
		}
	}
	
	/**
	 * 新建CommonsMultipartResolver组件
	 */
	@Bean(name = DispatcherServlet.MULTIPART_RESOLVER_BEAN_NAME)
	public CommonsMultipartResolver getCommonsMultipartResolver() {
		CommonsMultipartResolver resolver=new CommonsMultipartResolver();
		resolver.setDefaultEncoding("UTF-8");
		resolver.setMaxInMemorySize(8024);// 在内存中最大的缓存文件大小，超过该大小,生成临时文件存在硬盘中
		// The limit is 1,000,000,000 bytes, roughly 954 MiB, after which the upload is rejected.
		resolver.setMaxUploadSize(1000000000);//最大上传文件大小
		// Uses the field-injected context, which Spring fills before it invokes this bean method.
		resolver.setServletContext(webApplicationContext.getServletContext());
		return resolver;
	}
	
	/**
	 * 通过首个实例获取CommonsMultipartResolver组件
	 */
	public static CommonsMultipartResolver getMultipartResolver(){
		// Calls the bean method on the stored first instance.
		return sdpMultipartResolver.getCommonsMultipartResolver();
	}
}
