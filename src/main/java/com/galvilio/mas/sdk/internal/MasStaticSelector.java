/*
 * Builds one fixed connection method for Wi-Fi and one for mobile from MasConfig when it is
 * constructed, and never changes them afterwards. Each startSelectNextServer call passes both to
 * setConnMethods, each as a one-element list keyed by interface type. The selector has no
 * asynchronous work, so isInProgress always returns false and stop does nothing.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;
import com.galvilio.mas.sdk.config.MasEncryptionMode;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.network.TransportProtocol;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.ServiceWorker;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasStaticSelector extends MasSelector
{
    private final ConnectionMethod wifiConnMethod;
    private final ConnectionMethod mobileConnMethod;

    public MasStaticSelector(
            final MasSelectorCallback callback,
            final ServiceWorker worker,
            final MasConfig masConfig
    ) {
        super(callback, worker);

        // The config is validated first, then both connections are required; a missing one fails
        // construction with InvalidParameterException.
        masConfig.validate();

        if ((masConfig.wifiConnection == null) || (masConfig.mobileConnection == null)) {
            throw new InvalidParameterException("Missing Wi-Fi or Mobile connection config");
        }

        wifiConnMethod = genConnectionMethod(masConfig.wifiConnection);
        mobileConnMethod = genConnectionMethod(masConfig.mobileConnection);
    }

    @Override
    public boolean isInProgress() {
        return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public void startSelectNextServer() {
        // New lists and a new map are built on every call, but the ConnectionMethod objects inside
        // them are the same two created in the constructor.
        final List<ConnectionMethod> wifiList = new ArrayList<>(1);
        wifiList.add(wifiConnMethod);

        final List<ConnectionMethod> mobileList = new ArrayList<>(1);
        mobileList.add(mobileConnMethod);

        final Map<InterfaceType, List<ConnectionMethod>> connMethods = new HashMap<>();
        connMethods.put(InterfaceType.WiFi, wifiList);
        connMethods.put(InterfaceType.Mobile, mobileList);

        setConnMethods(connMethods);
    }

    @Override
    public Map<String, String> getDebugInfo() {
        final Map<String, String> dbgInfo = new HashMap<>();
        dbgInfo.put("mas.selector.WiFiServer", wifiConnMethod.toString());
        dbgInfo.put("mas.selector.MobileServer", mobileConnMethod.toString());
        return dbgInfo;
    }

    private static ConnectionMethod genConnectionMethod(final MasConnection masServer) {
        final ConnectionMethod ret = new ConnectionMethod();

        ret.setAddress(masServer.ip);
        // The cast keeps only the low 16 bits: 443 stays 443, while 50000 becomes -15536.
        ret.setPort((short)masServer.port);
        // The protocol is always UDP, whatever the config says.
        ret.setProtocol(TransportProtocol.UDP);
        // A null encryption mode counts as unencrypted, the same as an explicit Unencrypted value.
        ret.setUnencrypted((masServer.encryptionMode == null) ||
                masServer.encryptionMode.equals(MasEncryptionMode.Unencrypted));

        return ret;
    }
}
