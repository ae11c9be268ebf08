/*
 * Binds the sdp.frame.mvc.* settings, a view path prefix and suffix plus an AspectJ expression,
 * each keeping its default when the property is absent.
 */
package sdp.core.envprop;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "sdp.frame.mvc")
@Component
public class FrameMvcProperties {

    private String prefix = "/view/";
    private String suffix = ".jsp";
    /**
     * The default matches execution of any method of any class in app.action or its subpackages.
     */
    private String actionPackage = "execution(* app.action..*.*(..))";

    public String getPrefix() {
        return prefix;
    }

    public String getActionPackage() {
        return actionPackage;
    }

    public void setActionPackage(String actionPackage) {
        this.actionPackage = actionPackage;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
