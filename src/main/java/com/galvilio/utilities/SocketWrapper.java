package com.galvilio.utilities;

/**
 * Abstract socket wrapper
 */
public abstract class SocketWrapper {

    /**
     * Capacity of each ReadBytes buffer.
     */
    private static final int SOCK_BUFFER_SIZE = 256;

    /**
     * Used to hold the Protocol information
     */
    public static class Protocol extends EnumIntValue {
        /**
         * Private constructor: only the constants below exist, so instances can be compared by
         * reference.
         */
        private Protocol(int value) {
            super(value);
        }
        public final static Protocol TCP = new Protocol(0);
        public final static Protocol UDP = new Protocol(1);
        public final static Protocol Unknown = new Protocol(2);
    }

    /**
     * Used to hold the Status information
     */
    public static class Status extends EnumIntValue {
        /**
         * Private constructor: only the constants below exist.
         */
        private Status(int value) {
            super(value);
        }
        public final static Status Disconnected = new Status(0);
        public final static Status Connected = new Status(1);
        public final static Status Connecting = new Status(2);
    }

    /**
     * Used to hold the Error information
     */
    public static class Error extends EnumIntValue {
        /**
         * Private constructor: only the constants below exist; Success is the only non-failure
         * value.
         */
        private Error(int value) {
            super(value);
        }
        public final static Error Success = new Error(0);
        public final static Error Unknown = new Error(1);
        public final static Error InvalidPort = new Error(2);
        public final static Error InvalidAddress = new Error(3);
        public final static Error InvalidParameter = new Error(4);
        public final static Error SocketUnconnected = new Error(5);
        public final static Error BindFailed = new Error(6);
    }

    //--------------------------
    // Class member functions
    //--------------------------

    public class ReadBytes {
        /**
         * Fixed capacity of 256 bytes; readBytes stays 0 until it is set.
         */
        public byte[] byteArray = new byte[SOCK_BUFFER_SIZE];
        public int readBytes = 0;
    }

    // Used for callbacks
    protected final SocketWrapperCallback callback;

    /**
     * A null callback is rejected here, so subclasses can use callback without null checks.
     */
    public SocketWrapper(SocketWrapperCallback callback) throws NullPointerException {
        if (callback == null) {
            throw new NullPointerException("Callback cannot be null");
        }
        this.callback = callback;
    }

    /**
     * @param host IP address or hostname to bind
     * @param port Port number to bind
     *
     * Binds the client socket without connecting. Returns Success or failure
     */
    public abstract Error prestartClient(String host, int port);

    /**
     * Calls prestartClient(host, port) with a null host and port 0.
     * Returns Success or failure
     */
    public Error prestartClient() {
        // The meaning of a null host and port 0 is left to the subclass.
        return prestartClient(null, 0);
    }

    /**
     * Connects. Returns Success or failure
     */
    public abstract Error connectClient();

    /**
     * @param host IP address or hostname to connect
     * @param port Port number to connect
     *
     * Binds and connects the client socket to the specified remote address AND
     * port. Returns Success or failure
     */
    public abstract Error startClient(String host, int port);

    /**
     * Calls startClient(host, port) with a null host and port 0.
     * Returns Success or failure
     */
    public Error startClient() {
        // The meaning of a null host and port 0 is left to the subclass.
        return startClient(null, 0);
    }

    /**
     * Closes the socket.
     */
    public abstract void close();

    /**
     * Sends data
     * @param data byte array
     * @return Error.Success or failure
     */
    public abstract Error send(byte[] data);

    /**
     * Returns the socket status
     */
    public abstract Status getStatus();

    /**
     * @return The local port of the socket connected
     */
    public abstract int getLocalPort();

    /**
     * @return The port of the socket connected
     */
    public abstract int getPort();

    /**
     * @return The protocol of the socket connected
     */
    public abstract Protocol getProtocol();
}
