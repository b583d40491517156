package com.galvilio.socket.factory;

import java.lang.reflect.Constructor;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * Factory of new plain SocketImpl instances. This factory uses internal plain implementation
 * from java.net package via reflection.
 */
public class PlainSocketImplFactory implements SocketImplFactory {
    /**
     * This is set only by the static block and stays null when the internal class cannot be
     * loaded.
     */
    public static PlainSocketImplFactory INSTANCE = null;
    private final Class plainSocketImplClass;

    /**
     * Creates the shared instance of PlainSocketImplFactory, and only when the internal
     * PlainSocketImpl class is accessible (otherwise INSTANCE variable will be null).
     */
    static {
        Class plainClass = null;

        try {
            // Lookup failures are swallowed, so class initialization never fails. The only trace
            // is a null INSTANCE.
            plainClass = getPlainSocketImplClass();
        }
        catch (Exception e) {
        }

        if (plainClass == null) {
            INSTANCE = null;
        }
        else {
            INSTANCE = new PlainSocketImplFactory(plainClass);
        }
    }

    /**
     * Default (protected) implementation of SocketImpl instance creator.
     */
    protected PlainSocketImplFactory() throws ClassNotFoundException {
        // Unlike the static block, this constructor lets ClassNotFoundException escape.
        // PlainSocketFactory relies on that to detect the missing class.
        this(getPlainSocketImplClass());
    }

    /**
     * Internal wrapper around the default implementation class.
     *
     * @param plainSocketImplClass default java.net.PlainSocketImpl class.
     */
    private PlainSocketImplFactory(Class plainSocketImplClass) {
        this.plainSocketImplClass = plainSocketImplClass;
    }

    /**
     * Gets default implementation class using System classloader.
     *
     * @throws ClassNotFoundException
     */
    private static Class getPlainSocketImplClass() throws ClassNotFoundException {
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        // Passing true initializes the class now, so a failure surfaces during lookup rather than
        // on first use.
        return Class.forName("java.net.PlainSocketImpl", true, cl);
    }

    /**
     * Implementation of method from interface. It creates new instance of default (plain) SocketImpl.
     */
    @Override
    public SocketImpl createSocketImpl() {
        try {
            // getDeclaredConstructor also finds a non-public no-argument constructor, and
            // setAccessible permits calling it. The lookup repeats on every call.
            Constructor c = plainSocketImplClass.getDeclaredConstructor();
            c.setAccessible(true);
            return (SocketImpl) c.newInstance();
        }
        // Usually this shouldn't happen because we checked for the class availability in static block above, but
        // still, if it fails, catching the exception is obligatory!
        catch (Exception e) {
            e.printStackTrace();
        }

        // Failure yields null, not an exception. PlainSocketFactory turns that null into an
        // IOException.
        return null;
    }
}
