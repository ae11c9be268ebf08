/*
 * Reports Redis health to the actuator only when sdp.frame.redis-open is true; otherwise it always
 * reports up. When enabled, each check fetches the customStringTemplate bean, opens a connection
 * from its factory and closes it again.
 */
package sdp.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

/**
 * Description : redis健康检查
 */
@Component
public class RedisHealthIndicator implements HealthIndicator {
	private static final Logger logger = LoggerFactory.getLogger(RedisHealthIndicator.class);
	
	/**
	 * Falls back to false when the property is absent.
	 */
	@Value("${sdp.frame.redis-open:#{false}}")
	private boolean redisOpen = false;
	
	private StringRedisTemplate stringRedisTemplate;
	@Autowired
	private WebApplicationContext webApplicationContext;

	public RedisHealthIndicator() {
	
	}

	@Override
	public Health health() {
		logger.info("Perform redis Health check on SDP Framework .");
		if(redisOpen){
			try {
				// Looked up on each check rather than injected. A missing bean makes getBean
				// throw, which the catch turns into down.
				stringRedisTemplate = (StringRedisTemplate) webApplicationContext.getBean("customStringTemplate");
		        if (stringRedisTemplate != null) {
		        	RedisConnection connection = stringRedisTemplate.getConnectionFactory().getConnection();
		        	try {
		        		// A non-pipelined connection also ends in up at the bottom, so only an
		        		// exception reports down.
		        		if (connection.isPipelined()) {
		        			return Health.up().build();
		        		}
		        	} finally {
		        		// Runs before the up result is returned, so the connection never outlives
		        		// the check.
		        		connection.close();
		        	}
		        }
			} catch (Exception e){
				// Health.down(e) attaches the exception details to the report.
				return Health.down(e).build();
			}
		}
		return Health.up().build();
	}
}
