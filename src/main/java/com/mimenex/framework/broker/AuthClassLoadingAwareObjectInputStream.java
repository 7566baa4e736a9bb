/*
 * Deserializes objects by looking each class name up first in the loader given to the constructor,
 * then in the current thread's context loader, and only then in the stream's default lookup.
 * Ordinary class descriptors and the interface names of dynamic proxies both go through the
 * private load method, so a class that either loader can see is found.
 */
package com.mimenex.framework.broker;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Proxy;

/**
 * Reads a message body with the class loader of the expected type, then the thread's.
 */
public class AuthClassLoadingAwareObjectInputStream extends ObjectInputStream {

    /**
     * May be null, in which case load skips it and goes straight to the context loader.
     */
    private ClassLoader loader;

    public AuthClassLoadingAwareObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
        super(in);
        this.loader = loader;
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass classDesc) throws IOException, ClassNotFoundException {
        return load(classDesc.getName(), classDesc);
    }

    @Override
    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        Class<?>[] interfaceClasses = new Class<?>[interfaces.length];
        for (int i = 0; i < interfaces.length; i++) {
            interfaceClasses[i] = load(interfaces[i], null);
        }
        return Proxy.getProxyClass(interfaceClasses[0].getClassLoader(), interfaceClasses);
    }

    /**
     * Class.forName is called with initialize false, so a lookup runs no static initializers.
     * Proxy interfaces have no descriptor and fall back to Class.forName with this class's own
     * loader.
     */
    private Class<?> load(String className, ObjectStreamClass classDesc) throws IOException, ClassNotFoundException {
        for (ClassLoader candidate : new ClassLoader[] { loader, Thread.currentThread().getContextClassLoader() }) {
            if (candidate != null) {
                try {
                    return Class.forName(className, false, candidate);
                } catch (ClassNotFoundException e) {
                    // Try the next loader.
                }
            }
        }
        if (classDesc == null) {
            return Class.forName(className);
        }
        // Primitive classes and classes of this stream's own loader.
        return super.resolveClass(classDesc);
    }
}
