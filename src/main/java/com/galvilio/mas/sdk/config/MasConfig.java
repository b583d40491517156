package com.galvilio.mas.sdk.config;

import android.content.Context;

import com.galvilio.ncp.web.client.analytics.AnalyticsConfig;
import com.galvilio.quality.QualityCriteria;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.Objects;

/**
 * Class containing all the settings used by MAS in order to determine
 * the MAS server it should connect to and how.
 *
 * Only one of these settings should be used at a time!
 * masServerName and wifiConnection/mobileConnection are all ways
 * to configure MAS connection, but the app can only pick one method to use.
 */
public class MasConfig implements Serializable
{
    /**
     * If set to a non-null value, this specifies that the given connection should be used
     * when the app is connected via WiFi.
     * The mobileConnection field should also be set.
     * This field is exclusive with masServerName field.
     */
    public MasConnection wifiConnection = null;

    /**
     * If set to a non-null value, this specifies that the given connection should be used
     * when the app is connected via Mobile.
     * The wifiConnection field should also be set, when mobileConnection is set.
     * This field is exclusive with masServerName field.
     */
    public MasConnection mobileConnection = null;

    /**
     * Hostname of the MAS server.
     * If this name doesn't specify a port, that specified by @masDefaultPortNumber is used.
     * Possible name formats:
     *      - IPv4
     *      - IPv4:port
     *      - hostname
     *      - hostname:port
     * This field is exclusive with wifi/mobileConnection fields.
     */
    public String masServerName = null;

    /**
     * Default port number for MAS server.
     * Used if the MAS server name does not explicitly specify the port.
     */
    public int masDefaultPortNumber = 20007;

    /**
     * Encryption mode between the phone and the MAS server.
     * Default: Unencrypted.
     */
    public MasEncryptionMode encryptionMode = MasEncryptionMode.Unencrypted;

    /**
     * SDK gets certificates from {@code certificateUrl}
     */
    public String certificateUrl = null;

    /**
     * Specified cipher list
     */
    public String cipherList = "HIGH:MEDIUM:!kDH:!kEDH:!kECDH:!kEECDH";

    /**
     * Defines the default policy of RouteScheduler.
     *
     *  Seamless                 - Seamless connectivity.
     *  Replication              - Transport connection is replicated on multiple interfaces.
     *  BandwidthAggregation     - Data being sent is divided between available interfaces.
     *  PreferWiFi               - Packets are sent over WiFi when available.
     *  PreferMobile             - Packets are sent over Mobile when available.
     *  WiFiOnly                 - Packets are sent only over WiFi. Should be used only for testing!
     *  MobileOnly               - Packets are sent only over Mobile. Should be used only for testing!
     */
    public MasSchedulerType defaultScheduler = MasSchedulerType.Seamless;

    /**
     * Defines the quality thresholds used by the ThresholdSeamless scheduling policy.
     */
    public QualityCriteria thresholdSeamlessQualityThreshold =
            new QualityCriteria(QualityCriteria.MatchType.MatchAll,
                    -1, -1, -1, -1, -1, (float)3.85, -1);

    /**
     * Specifies the configuration that should be used by the single stream scheduler.
     *
     * When set, the object is validated together with this config.
     * If that validation fails, the entire MasConfig is invalid as well.
     */
    public SingleStreamConfig singleStreamConfig = new SingleStreamConfig();

    /**
     * Maximum time to wait for connection attempt to MAS server to be fulfilled, in seconds.
     */
    public short connectTimeout = 10;

    /**
     * If MAS connection gets terminated, restart of MAS is scheduled after delay specified
     * by restartDelay.
     *
     * Given in seconds.
     */
    public short restartDelay = 30;

    /**
     * Delay before the next attempt to connect to a MAS server, in seconds.
     */
    public int nextMasServerDelay = 40;

    /**
     * How many failed attempt to connect to a MAS server should result in switching to the next
     * MAS server (if any).
     * Default value results in switching after 5 failed attempts.
     */
    public int masServerAttemptsBeforeFail = 5;

    /**
     * How long to consider a MAS server to be dead or malfunctioning after failed attempts.
     *
     * Given in seconds. Default is 5 minutes.
     */
    public int masServerFailDuration = 300;

    /**
     * How long it takes to drop this connection to the MAS server while having no underpinning
     * connectivity service (such as cellular data or WiFi connectivity)
     *
     * Given in seconds.
     */
    public int masConnectivityGracePeriod = 60;

    /**
     * Defines behaviour when using mobile interface.
     *  Normal          - MAS doesn't use mobile interface, until next scheduling by
     *                    RouteScheduler is needed.
     *  WhenWiFiPoor    - MAS doesn't use mobile interface, until next scheduling by RouteScheduler
     *                    is needed and WiFi quality criteria are met. When WiFi criteria become
     *                    not satisfied, a timer is started and if it goes off before WiFi criteria
     *                    are satisfied again, MAS explicitly connects to mobile interface.
     *  OnAnyOutgoingTraffic - same as WhenWiFiPoor but mobile connection is established when
     *                    it receives first traffic over WiFi after it has been without any outgoing
     *                    traffic for the time specified by wifiOnlyDuration.
     *  AlwaysOn        - MAS connects explicitly to mobile all the time.
     */
    public MasMobileBehaviour masMobileBehaviour = MasMobileBehaviour.Normal;

    /**
     * Defines way MAS service supports TCP/UDP traffic.
     *  Virtual         - MAS service works in user-space TUN/TAP mode
     *  TunnelInterface - TUN/TAP device is used as a tunnelling interface in MAS service.
     *  IptablesAndFwmark - MAS service does not use a tunnel interface, instead utilising
     *                    iptables for TCP and UDP IP adresses and SO_MARK socket options.
     */
    public MasServiceMode masServiceMode = MasServiceMode.Virtual;

    /**
     * Defines max duration of stats to keep in the log. This dictates how far the user can look
     * back when query history stats. If set to 0, then no history is kept. Negative values
     * are invalid.
     *
     * Given in seconds. Default is 1 hour
     */
    public int trafficStatsHistoryMaxDuration = 3600;

    /**
     * Defines behaviour of native traffic bypass, when in all-apps VPN mode.
     *  Always          - All native (=not coming via MAS) traffic should always be sent
     *                    with native facilities.
     *  FallbackOnly    - All native traffic should be sent with native facilities
     *                    only when MAS is disconnected
     */
    public NativeBypassBehaviour nativeBypassBehaviour = NativeBypassBehaviour.FallbackOnly;

    /**
     * Analytics configuration. Default is null.
     */
    public AnalyticsConfig analyticsConfig = null;

    /**
     * Validates the MASConfig to see if it doesn't use conflicting options.
     * @throws InvalidParameterException Thrown if something is off in the config
     */
    public void validate()
            throws InvalidParameterException
    {
        // Only null is rejected here, so an empty URL passes. The URL is required even when
        // encryptionMode is Unencrypted.
        if (certificateUrl == null) {
            throw new InvalidParameterException("Config is missing certificate URL");
        }

        // An empty masServerName counts as unset, so "" together with wifi/mobile connections is
        // accepted. A non-empty name with either connection set is rejected.
        if ((masServerName != null && !masServerName.isEmpty())
                && (wifiConnection != null || mobileConnection != null))
        {
            throw new InvalidParameterException("Config cannot have both masServer " +
                    "and wifiConnection/mobileConnection set!");
        }

        // Without a server name, both wifiConnection and mobileConnection must be set. Setting
        // only one of them fails here.
        if ((masServerName == null || masServerName.isEmpty())
                && (wifiConnection == null || mobileConnection == null))
        {
            throw new InvalidParameterException("Config missing valid MAS server configuration");
        }

        // The three enum fields below can be assigned null because they are public. Each one is
        // required, so a null value makes the whole config invalid.
        if(masServiceMode == null){
            throw new InvalidParameterException("Config is missing MAS service mode");
        }

        if(masMobileBehaviour == null){
            throw new InvalidParameterException("Config is missing MAS mobile behaviour");
        }

        if(nativeBypassBehaviour == null){
            throw new InvalidParameterException("Config is missing native bypass behaviour");
        }

        // A null singleStreamConfig skips this check. Any exception from its validate() propagates
        // and fails the whole config.
        if (singleStreamConfig != null) {
            singleStreamConfig.validate();
        }

        // Analytics is optional. When it is present, its own validation decides whether the config
        // is valid.
        if (analyticsConfig != null) {
            analyticsConfig.validate();
        }

        // Zero is allowed and means no history is kept. Only negative values are rejected.
        if (this.trafficStatsHistoryMaxDuration < 0) {
            throw new InvalidParameterException("trafficStatsHistoryMaxDuration is negative");
        }
    }

    // Serialization to file and to a byte array, and deserialization from them:
    public void serializeTo(Context context, String fileName)
            throws IOException
    {
        // MODE_PRIVATE replaces any existing file of that name, and the file is readable only by
        // this app.
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(fos);

            // This writes the whole object graph. Every non-transient field type reachable from here
            // must be Serializable, otherwise this throws NotSerializableException.
            oos.writeObject(this);
            // Closing the object stream flushes its buffered block data and also closes fos. The close
            // of fos afterwards has no further effect.
            oos.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Unlike serializeTo, an IOException here is not thrown. It is reported by returning null, so
     * callers must check the result.
     */
    public byte[] serialize()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            // The stream must be closed before toByteArray(). Bytes still buffered in the object
            // stream would otherwise be missing from the result.
            oos.close();
        } catch (IOException e) {
            return null;
        }

        return baos.toByteArray();
    }

    /**
     * A missing file throws FileNotFoundException from openFileInput, which is an IOException. The
     * result is not validated, so call validate() before use.
     */
    public static MasConfig deserializeFrom(Context context, String fileName)
            throws IOException
    {
        FileInputStream fis = context.openFileInput(fileName);
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(fis);
        } catch (IOException e) {
            fis.close();
            throw e;
        }

        MasConfig mc = null;

        try {
            // If the file holds an object of another type, ClassCastException is thrown and is not
            // converted to IOException. Both streams are still closed by the finally block.
            mc = (MasConfig)ois.readObject();
        } catch (ClassNotFoundException e) {
            // A missing class is reported as an IOException.
            throw new IOException("Failed to read MasConfig");
        } finally {
            ois.close();
            fis.close();
        }

        return mc;
    }

    /**
     * Returns null on I/O errors and on unknown classes. A ClassCastException from a foreign
     * object still propagates, and the result is not validated.
     */
    public static MasConfig deserialize(byte[] data) {
        MasConfig mc = null;

        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            mc = (MasConfig) ois.readObject();
            ois.close();
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }

        return mc;
    }

    /**
     * The equality checks must cover the same fields as hashCode. Enums are compared by identity.
     * Because instanceof is used, a subclass instance can compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MasConfig)) return false;
        MasConfig masConfig = (MasConfig) o;
        return masDefaultPortNumber == masConfig.masDefaultPortNumber &&
                connectTimeout == masConfig.connectTimeout &&
                restartDelay == masConfig.restartDelay &&
                nextMasServerDelay == masConfig.nextMasServerDelay &&
                masServerAttemptsBeforeFail == masConfig.masServerAttemptsBeforeFail &&
                masServerFailDuration == masConfig.masServerFailDuration &&
                masConnectivityGracePeriod == masConfig.masConnectivityGracePeriod &&
                trafficStatsHistoryMaxDuration == masConfig.trafficStatsHistoryMaxDuration &&
                Objects.equals(wifiConnection, masConfig.wifiConnection) &&
                Objects.equals(mobileConnection, masConfig.mobileConnection) &&
                Objects.equals(masServerName, masConfig.masServerName) &&
                encryptionMode == masConfig.encryptionMode &&
                Objects.equals(certificateUrl, masConfig.certificateUrl) &&
                Objects.equals(cipherList, masConfig.cipherList) &&
                defaultScheduler == masConfig.defaultScheduler &&
                Objects.equals(thresholdSeamlessQualityThreshold, masConfig.thresholdSeamlessQualityThreshold) &&
                Objects.equals(singleStreamConfig, masConfig.singleStreamConfig) &&
                masMobileBehaviour == masConfig.masMobileBehaviour &&
                masServiceMode == masConfig.masServiceMode &&
                nativeBypassBehaviour == masConfig.nativeBypassBehaviour &&
                Objects.equals(analyticsConfig, masConfig.analyticsConfig);
    }

    @Override
    public int hashCode() {
        // This must hash the same field set as equals. If a field is added to one, add it to the
        // other.
        return Objects.hash(wifiConnection, mobileConnection, masServerName, masDefaultPortNumber,
                encryptionMode, certificateUrl, cipherList, defaultScheduler,
                thresholdSeamlessQualityThreshold, singleStreamConfig, connectTimeout, restartDelay,
                nextMasServerDelay, masServerAttemptsBeforeFail, masServerFailDuration,
                masConnectivityGracePeriod, masMobileBehaviour, masServiceMode,
                trafficStatsHistoryMaxDuration, nativeBypassBehaviour, analyticsConfig);
    }
}
