/*
 * Stand-in for the host platform's cross-app service call: it calls the named method on the
 * service that the host side registered under that app and service name.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "." + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new KDBizException("no service " + serviceName + " in app " + appId);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.toString());
                }
            }
        }
        throw new KDBizException("no method " + methodName + " on service " + serviceName);
    }
}
