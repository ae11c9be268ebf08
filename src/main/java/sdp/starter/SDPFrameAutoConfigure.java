package sdp.starter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 
 * SDP框架
 */
@Configuration
@ComponentScan(basePackages = { "sdp.core","sdp.redis" })
@ServletComponentScan(basePackages = {"sdp.core"})
public class SDPFrameAutoConfigure {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SDPFrameAutoConfigure.class);
	
	@Bean
	public SDPFrameAutoConfigure initSDPFrameFactory () {
		LOGGER.info("SDP Framework Initialize Success.");
		return new SDPFrameAutoConfigure();}

}
