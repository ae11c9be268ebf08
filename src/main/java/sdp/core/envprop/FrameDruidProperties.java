/*
 * Binds the sdp.datasource.druid settings; getUniqueDsNamesResult splits uniqueDsNames on the pipe
 * character, so default|second yields two names, while a value with no pipe yields one and null
 * yields default.
 */
package sdp.core.envprop;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "sdp.datasource.druid")
@Component
public class FrameDruidProperties {

	private String uniqueDsNames = "default";

	public String[] getUniqueDsNamesResult() {
		String[] dsnames = { "default" };
		if (getUniqueDsNames() != null) {
			if (getUniqueDsNames().indexOf("|") > -1) {
				dsnames = getUniqueDsNames().split("\\|");
			} else {
				dsnames[0] = getUniqueDsNames();
			}
		}
		return dsnames;
	}

	public String getUniqueDsNames() {
		return uniqueDsNames;
	}

	public void setUniqueDsNames(String uniqueDsNames) {
		this.uniqueDsNames = uniqueDsNames;
	}
}
