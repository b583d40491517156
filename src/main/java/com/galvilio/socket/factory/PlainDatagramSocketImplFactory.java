package com.galvilio.socket.factory;

import java.lang.reflect.Constructor;
import java.net.DatagramSocketImpl;
import java.net.DatagramSocketImplFactory;

/**
 * Factory of new plain DatagramSocketImpl instances. This factory uses internal plain implementation
 * from java.net package via reflection.
 */
public class PlainDatagramSocketImplFactory implements DatagramSocketImplFactory {
    /**
     * This is set only by the static block and stays null when the internal class is unavailable.
     * Callers must check it before use.
     */
    public static PlainDatagramSocketImplFactory INSTANCE = null;
    private final Class plainDatagramSocketImplClass;

    /**
     * Creates the only instance of PlainDatagramSocketImplFactory, and only when the internal
     * PlainDatagramSocketImpl class is accessible (otherwise INSTANCE variable will be null).
     */
    static {
        Class plainClass = null;

        try {
            // Any failure of the lookup is swallowed, so class initialization itself never fails.
            // The only sign of failure is a null INSTANCE.
            plainClass = getPlainDatagramSocketImplClass();
        }
        catch (Exception e) {
        }

        if (plainClass == null) {
            INSTANCE = null;
        }
        else {
            INSTANCE = new PlainDatagramSocketImplFactory(plainClass);
        }
    }

    /**
     * Internal wrapper around the default implementation class.
     *
     * @param plainDatagramSocketImplClass default java.net.PlainDatagramSocketImpl class.
     */
    private PlainDatagramSocketImplFactory(Class plainDatagramSocketImplClass) {
        this.plainDatagramSocketImplClass = plainDatagramSocketImplClass;
    }

    /**
     * Gets default implementation class using System classloader.
     *
     * @throws ClassNotFoundException
     */
    private static Class getPlainDatagramSocketImplClass() throws ClassNotFoundException {
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        // Passing true initializes the class immediately, so an initialization failure shows up in
        // the static block rather than later.
        return Class.forName("java.net.PlainDatagramSocketImpl", true, cl);
    }

    /**
     * Implementation of method from interface. It creates new instance of default (plain) DatagramSocketImpl.
     */
    @Override
    public DatagramSocketImpl createDatagramSocketImpl() {
        try {
            // getDeclaredConstructor also finds a non-public constructor, and setAccessible allows
            // calling it from outside java.net. This lookup runs again on every call.
            Constructor c = plainDatagramSocketImplClass.getDeclaredConstructor();
            c.setAccessible(true);
            return (DatagramSocketImpl) c.newInstance();
        }
        // Usually this shouldn't happen because we checked for the class availability in static block above, but
        // still, if it fails, catching the exception is obligatory!
        catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure ends in null rather than an exception, so callers must test the result.
        return null;
    }
}
