/*
 * Spring Boot auto-configuration at highest precedence. It component-scans sdp.core and sdp.redis,
 * and it registers annotated servlets, filters and listeners under sdp.core.
 */
package sdp.starter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * 
 * SDP框架
 */
@Configuration
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE)
@ComponentScan(basePackages = { "sdp.core","sdp.redis" })
@ServletComponentScan(basePackages = {"sdp.core"})
public class SDPFrameAutoConfigure {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SDPFrameAutoConfigure.class);
	
	// Creates another instance of this class as a bean, and its only effect is the startup log
	// line.
	@Bean
	public SDPFrameAutoConfigure initSDPFrameFactory () {
		LOGGER.info("SDP Framework Initialize Success.");
		return new SDPFrameAutoConfigure();}

}
