/*
 * Registers a JSP view resolver whose prefix and suffix come from configuration, with defaults
 * /view/ and .jsp, rendering through JstlView.
 */
package sdp.core.action.view;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.view.JstlView;
import org.springframework.web.servlet.view.UrlBasedViewResolver;

/**
 * @title: 视图解析器注册类
 * --------------------------
 * @description: 服务器启动时，通过这个类注册JSP视图解析器。
 */
@Component
public class ViewResolverConfigure {
    private static final Logger logger = LoggerFactory.getLogger(ViewResolverConfigure.class);
    @Value("${sdp.frame.mvc.prefix:/view/}")
    private String prefix;
    @Value("${sdp.frame.mvc.suffix:.jsp}")
    private String suffix;

    @Bean
    public UrlBasedViewResolver createUrlBasedViewResolver() {
        logger.info("Load SpringMVC View Resolution path : "+this.prefix+" and File suffix :"+this.suffix);
        UrlBasedViewResolver urlBaseView = new UrlBasedViewResolver();
        urlBaseView.setPrefix(this.prefix);
        urlBaseView.setSuffix(this.suffix);
        // With the defaults, a view name such as user/list resolves to /view/user/list.jsp and is
        // rendered through JstlView, which supports JSTL tags in the page.
        urlBaseView.setViewClass(JstlView.class);
        return urlBaseView;
    }
}
