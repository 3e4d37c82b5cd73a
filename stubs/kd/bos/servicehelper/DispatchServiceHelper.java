// Stand-in for the host platform (kd.bos), not the real thing: calls the replacement registered
// here for another app's micro-service.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.scmc.pm.mservice.PurApplyService;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = Map.of("scmc/pm/PurApplyService", new PurApplyService());

    /**
     * Resolves the service locally from SERVICES and takes the first method that matches by name
     * and argument count. The platform dispatches to the named app's micro-service instead.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
        if (service != null) {
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    try {
                        return method.invoke(service, args);
                    } catch (InvocationTargetException e) {
                        throw new KDException(new ErrorCode("dispatch", String.valueOf(e.getCause().getMessage())));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new KDException(new ErrorCode("dispatch", "no service " + cloudId + "/" + appId + "/" + serviceName + "." + methodName));
    }
}
