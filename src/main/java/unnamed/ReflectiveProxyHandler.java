/*
 * Forwards proxy calls to a ProxyTarget. For each call it looks up a method with the same name and
 * parameter types on the declaring class as loaded by ProxyTarget's class loader, and invokes it
 * on the target.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveProxyHandler implements InvocationHandler {
    public final ProxyTarget target;

    public ReflectiveProxyHandler(ProxyTarget proxyTarget) {
        this.target = proxyTarget;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return obj instanceof ReflectiveProxyHandler
            ? this.target == ((ReflectiveProxyHandler) obj).target
            : this.target == obj;
    }

    @Override
    public final int hashCode() {
        return this.target.hashCode();
    }

    @Override
    public final Object invoke(Object obj, Method method, Object[] objArr) throws Throwable {
        ProxyTarget proxyTarget = this.target;
        // Class.forName initialises the class if needed, and getDeclaredMethod finds only methods
        // declared directly on that class, not inherited ones.
        ClassLoader apiClassloader = ProxyTarget.class.getClassLoader();
        try {
            Class<?> declaringClass = method.getDeclaringClass();
            String name = declaringClass.getName();
            Class<?> resolvedClass = Class.forName(name, true, apiClassloader);
            Class<?>[] parameterTypes = method.getParameterTypes();
            return resolvedClass.getDeclaredMethod(method.getName(), parameterTypes).invoke(proxyTarget, objArr);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception; other reflection failures are wrapped in
            // RuntimeException with the method in the message.
            throw e.getTargetException();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Reflection failed for method " + method, e);
        }
    }
}
