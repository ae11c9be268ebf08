/*
 * Registers one Redis template bean that reads and writes plain strings, built on the connection
 * factory the Spring context supplies, and only when the Redis switch property is on.
 */
package sdp.redis;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * redis配置，sdp.frame.redis-open=true时按spring.redis.*创建customStringTemplate
 */
@Configuration
@ConditionalOnProperty(name = "sdp.frame.redis-open", havingValue = "true")
public class RedisConfig {

	/**
	 * The explicit name lets callers pick this template by qualifier when other templates exist.
	 */
	@Bean(name = "customStringTemplate")
	public StringRedisTemplate customStringTemplate(RedisConnectionFactory redisConnectionFactory) {
		// StringRedisTemplate serializes keys, values and hash entries as strings.
		return new StringRedisTemplate(redisConnectionFactory);
	}
}
