/*
 * Looks up a Spring bean by name through SpringUtils and casts it to ServiceImpl.
 */
package sdp.core.util;

import sdp.core.service.ServiceImpl;

public class ServiceFactory {
	
	@Deprecated
	public static synchronized ServiceImpl createService(String serviceName) {
		return (ServiceImpl)SpringUtils.getBean(serviceName);
	}

}
