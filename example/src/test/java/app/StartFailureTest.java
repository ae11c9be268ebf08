/*
 * Checks that broken data-source settings stop the start. startFailure runs the app with the given
 * command-line arguments and returns the innermost cause of the failure, and it fails the test if
 * the start succeeds.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;

import sdp.core.exception.SDPDatasourceException;

/** Data-source settings that cannot work stop the start instead of leaving a broken data source behind. */
public class StartFailureTest {

	private static Throwable startFailure(String... args) {
		try {
			new SpringApplicationBuilder(ExampleApplication.class).run(args).close();
		} catch (Exception e) {
			Throwable cause = e;
			// Follows getCause down to the deepest throwable, which the assertions then check by
			// type or by message.
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			return cause;
		}
		fail("started");
		return null;
	}

	@Test
	public void badDataSourceSettingsStopTheStart() {
		// spring.config.name=none keeps the application properties from loading, so database
		// support is on with no data-source settings at all, and that alone must fail.
		String[] base = { "--spring.config.name=none", "--server.port=0", "--sdp.frame.support-database=true" };
		assertTrue(startFailure(base) instanceof SDPDatasourceException);
		assertTrue(startFailure(base[0], base[1], base[2], "--sdp.frame.support-db-encrypt=true",
				"--sdp.datasource.druid.unique-ds-names=default") instanceof SDPDatasourceException);
		Throwable settingFailure = startFailure(base[0], base[1], base[2], "--sdp.frame.support-xa-datasource=false",
				"--sdp.datasource.druid.unique-ds-names=default",
				"--sdp.datasource.druid.default.url=jdbc:mysql://localhost:3306/sdp_one",
				"--sdp.datasource.druid.default.driver-class-name=com.mysql.cj.jdbc.Driver",
				"--sdp.datasource.druid.default.max-active=ten");
		// max-active=ten is not a number, and the root cause's text must quote the bad value.
		assertTrue(String.valueOf(settingFailure), String.valueOf(settingFailure).contains("\"ten\""));
	}
}
