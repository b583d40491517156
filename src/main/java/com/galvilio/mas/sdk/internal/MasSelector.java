package com.galvilio.mas.sdk.internal;

import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.ServiceWorker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a base class for all selector modules.
 * It represents a single probing attempt within a MAS tunnel that tries to obtain a list
 * of connection methods.
 * The MasSelector module keeps a list of failed servers, if any, and provides the
 * connection methods it found; it calls the callback's 'masSelectorDone' method when done.
 */
public abstract class MasSelector
{
    private final MasSelectorCallback callback;

    // Information about the failed servers
    // The map's key is the server's name and port.
    // For each, we store a timestamp value.
    protected final Map<NamePort, Long> failedServers = new HashMap<>();

    private final ServiceWorker serviceWorker;

    // The possible connection methods for the currently selected server, per interface type.
    // It may be empty, in which case it means we failed to select the server.
    private Map<InterfaceType, List<ConnectionMethod>> connMethods = new HashMap<>();

    public MasSelector(MasSelectorCallback callback, ServiceWorker serviceWorker)
    {
        this.callback = callback;
        this.serviceWorker = serviceWorker;
    }

    // Returns debug information about this selector.
    abstract public Map<String, String> getDebugInfo();

    /**
     * Returns the stored map itself. setConnMethods replaces the map instead of modifying it, so a
     * map already returned is not changed by a later selection.
     */
    public synchronized Map<InterfaceType, List<ConnectionMethod>> getConnMethods()
    {
        return connMethods;
    }

    public synchronized Map<NamePort, Long> getFailedServers()
    {
        return failedServers;
    }

    /**
     * Returns true only if some interface type has a non-empty list. A map that holds only empty
     * lists counts as having no methods.
     */
    public boolean hasConnMethods()
    {
        synchronized (this) {
            if (connMethods.isEmpty()) {
                return false;
            }

            for (List<ConnectionMethod> aConnMethodList : connMethods.values()) {
                if (!aConnMethodList.isEmpty()) {
                    return true;
                }
            }

            return false;
        }
    }

    abstract public boolean isInProgress();

    abstract public void startSelectNextServer();

    abstract public void stop();

    /**
     * equals and hashCode both use name and port, so this works as a failedServers key. The name
     * must not be null, because both methods call into it.
     */
    public class NamePort
    {
        public final String name;
        public final int port;

        public NamePort(String name, int port)
        {
            this.name = name;
            this.port = port;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            NamePort namePort = (NamePort) o;

            if (port != namePort.port) {
                return false;
            }
            return name.equals(namePort.name);
        }

        @Override
        public int hashCode()
        {
            // Combines the name hash with the port; for example, a name hash of 10 and port 443
            // give 31 * 10 + 443 = 753.
            int result = name.hashCode();
            result = 31 * result + port;
            return result;
        }
    }


    // Called by the subclasses.
    // On the service worker, sets the conn methods (empty if null) and calls the callback
    protected void setConnMethods(final Map<InterfaceType, List<ConnectionMethod>> connMethods)
    {
        // The map swap and masSelectorDone both run on the service worker, and the callback runs
        // while this selector's lock is held. A null argument becomes an empty map, so
        // getConnMethods never returns null after this runs.
        serviceWorker.queueImportant(new Runnable() {
            @Override
            public void run()
            {
                synchronized (MasSelector.this) {
                    MasSelector.this.connMethods = (connMethods != null ? connMethods : new HashMap<InterfaceType,
                            List<ConnectionMethod>>());

                    callback.masSelectorDone();
                }
            }
        });
    }
}
