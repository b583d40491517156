/*
 * Wraps an Android SignalStrength and reports its dBm, a 0–4 level and a 0–31 ASU value. The
 * constructor scans SignalStrength's public methods once and caches the ones whose names match.
 * Each getter calls its cached method reflectively when one was found, and otherwise computes the
 * value from the older GSM, CDMA and EVDO getters through the static helpers at the bottom. Those
 * helpers grade signal power and a quality figure (Ec/Io or SNR) separately and keep the lower
 * grade. Level and ASU results outside their ranges are turned into -1.
 */
package com.galvilio.service;

import android.telephony.SignalStrength;

import java.lang.reflect.Method;

/**
 * This class provides access to the newer SignalStrength methods through reflection,
 * or if they're not available, simulates them.
 */
@SuppressWarnings("unused, JavaDoc")
public class SignalStrengthApi {
    // Signal levels
    private static final int SIGNAL_LEVEL_GOOD = 3;
    private static final int SIGNAL_LEVEL_GREAT = 4;
    private static final int SIGNAL_LEVEL_MODERATE = 2;
    public static final int SIGNAL_LEVEL_NONE_OR_UNKNOWN = 0;
    private static final int SIGNAL_LEVEL_POOR = 1;

    /**
     * Used both as the GSM ASU "no reading" value and as the sentinel grade in the static ASU
     * helpers; because 99 is larger than every real grade, the final min in those helpers returns
     * the other grade unless both readings are missing.
     */
    public static final int SIGNAL_STRENGTH_NOT_SUPPORTED = 99;

    /**
     * Every fallback path calls methods on this directly, so it must be non-null.
     */
    private final SignalStrength androidInstance;

    /**
     * Each handle stays null when the runtime SignalStrength class has no public method of that
     * name; the getters use null to choose the fallback.
     */
    private Method ssGetDbm = null;
    private Method ssGetLevel = null;
    private Method ssGetLteLevel = null;
    private Method ssGetLteAsuLevel = null;
    private Method ssGetCdmaAsuLevel = null;
    private Method ssGetEvdoAsuLevel = null;

    public SignalStrengthApi(final SignalStrength ss) {
        androidInstance = ss;

        // Matching is by name only and each handle is invoked with no arguments, so an overload
        // with parameters would make its invoke throw, which the getters catch.
        for (Method method : SignalStrength.class.getMethods()) {
            if ("getDbm".equals(method.getName())) {
                ssGetDbm = method;
            }
            else if ("getLevel".equals(method.getName())) {
                ssGetLevel = method;
            }
            else if ("getLteLevel".equals(method.getName())) {
                ssGetLteLevel = method;
            }
            else if ("getLteAsuLevel".equals(method.getName())) {
                ssGetLteAsuLevel = method;
            }
            else if ("getCdmaAsuLevel".equals(method.getName())) {
                ssGetCdmaAsuLevel = method;
            }
            else if ("getEvdoAsuLevel".equals(method.getName())) {
                ssGetEvdoAsuLevel = method;
            }
        }
    }

    /**
     * @return SignalStrength in dBm.
     */
    public int getDbm() {
        // When the reflective method exists it is the only source; if invoke throws, the fallback
        // is skipped and Integer.MAX_VALUE is returned.
        if (ssGetDbm != null) {
            try {
                //noinspection ConstantConditions
                return (Integer) ssGetDbm.invoke(androidInstance);
            }
            catch (Exception ignore) {
            }
        }
        else {
            if (androidInstance.isGsm()) {
                // GSM ASU converts as dBm = 2 * asu - 113. For example, asu 31 gives -51 dBm and
                // asu 0 gives -113 dBm.
                // The not-supported ASU 99 means no reading.
                int gsmAsu = androidInstance.getGsmSignalStrength();
                if (gsmAsu == SIGNAL_STRENGTH_NOT_SUPPORTED) {
                    return Integer.MAX_VALUE;
                }
                return gsmAsu * 2 - 113;
            }

            // CDMA and EVDO readings of -1 or higher count as absent, and CDMA is checked first:
            // cdma -1 with evdo -80 gives -80.
            if (androidInstance.getCdmaDbm() < -1) {
                return androidInstance.getCdmaDbm();
            }

            if (androidInstance.getEvdoDbm() < -1) {
                return androidInstance.getEvdoDbm();
            }
        }

        // Integer.MAX_VALUE is the "no reading" result, not a dBm value.
        return Integer.MAX_VALUE;
    }

    /**
     * @return SignalStrength Level (0-4).
     */
    public int getLevel() {
        // Starting at -1 means a reflective call that throws still ends as the error value.
        int sigLevel = -1;

        if (ssGetLevel != null) {
            try {
                //noinspection ConstantConditions
                sigLevel = ((Integer) ssGetLevel.invoke(androidInstance));
            }
            catch (Exception ignore) {
            }
        }
        else {
            sigLevel = getOldLevel(androidInstance);
        }

        // Values out of range are reported as errors.
        if (sigLevel < 0 || sigLevel > 4) {
            sigLevel = -1;
        }

        return sigLevel;
    }

    /**
     * @return Signal level as ASU (0-31).
     */
    @SuppressWarnings("PointlessArithmeticExpression")
    public int getAsuLevel() {
        // Starts at 99 so that any path that assigns nothing is turned into -1 by the final range
        // check.
        int asuLevel = SIGNAL_STRENGTH_NOT_SUPPORTED;

        if (androidInstance.isGsm()) {
            // These defaults make the LTE branch run only if both reflective calls succeed; if the
            // second one throws, lteAsu stays -1 and the GSM value is used.
            int lteLevel = 0;
            int lteAsu = -1;

            if (ssGetLteLevel != null && ssGetLteAsuLevel != null) {
                try {
                    //noinspection ConstantConditions
                    lteLevel = ((Integer) ssGetLteLevel.invoke(androidInstance));
                    //noinspection ConstantConditions
                    lteAsu = ((Integer) ssGetLteAsuLevel.invoke(androidInstance));
                }
                catch (Exception ignore) {
                }
            }

            int gsmLevel = androidInstance.getGsmSignalStrength();

            // The divisor is 97/31, so LTE ASU 97 maps to 31, and 50 gives 15.98, which rounds to
            // 16.
            if (lteLevel != SIGNAL_STRENGTH_NOT_SUPPORTED && lteAsu >= 0 && lteAsu <= 97) {
                /*
                 * Maps 4G level 0 to 97 into 0 to 31 asu scale.
                 */
                asuLevel = (int) Math.round(lteAsu / 3.129032258064516);
            }
            else if (gsmLevel >= 0) {
                // A GSM value of 99 passes here and is turned into -1 by the range check below.
                asuLevel = gsmLevel;
            }
        }
        else {
            // A value of -1, either left by a failed invoke or returned as non-positive, counts as
            // no reading in the combining step.
            int cdmaLevel = -1;
            int evdoLevel = -1;

            if (ssGetCdmaAsuLevel != null) {
                try {
                    //noinspection ConstantConditions
                    cdmaLevel = (Integer) ssGetCdmaAsuLevel.invoke(androidInstance);
                }
                catch (Exception ignore) {
                }
            }
            else {
                cdmaLevel = getCdmaAsuLevel(androidInstance);
            }

            if (ssGetEvdoAsuLevel != null) {
                try {
                    //noinspection ConstantConditions
                    evdoLevel = (Integer) ssGetEvdoAsuLevel.invoke(androidInstance);
                }
                catch (Exception ignore) {
                }
            }
            else {
                evdoLevel = getEvdoAsuLevel(androidInstance);
            }

            // Uses whichever of the two is positive, or the smaller when both are: cdma 8 with
            // evdo 4 gives 4. If neither is positive, asuLevel stays 99 and becomes -1.
            if (evdoLevel <= 0 && cdmaLevel > 0) {
                asuLevel = cdmaLevel;
            }
            else if (cdmaLevel <= 0 && evdoLevel > 0) {
                asuLevel = evdoLevel;
            }
            else if (evdoLevel > 0 && cdmaLevel > 0) {
                if (cdmaLevel < evdoLevel) {
                    asuLevel = cdmaLevel;
                }
                else {
                    asuLevel = evdoLevel;
                }
            }
        }

        // Values out of range are reported as errors.
        if (asuLevel < 0 || asuLevel > 31) {
            asuLevel = -1;
        }

        return asuLevel;
    }

    /**
     * @return Bit error rate (0-7).
     */
    public int getGsmErrorRate() {
        if (androidInstance.isGsm()) {
            return androidInstance.getGsmBitErrorRate();
        }

        // Non-GSM connections have no bit error rate here, so 99 marks the value as unavailable.
        return SIGNAL_STRENGTH_NOT_SUPPORTED;
    }

    /**
     * @param ss SignalStrength
     *
     * @return CDMA Asu
     */
    public static int getCdmaAsuLevel(SignalStrength ss) {
        // Grades power and Ec/Io on a 16/8/4/2/1 scale and returns the lower grade: -85 dBm gives
        // 4, Ec/Io -95 gives 8, so the result is 4.
        int cdmaDbm = ss.getCdmaDbm();
        int cdmaEcio = ss.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        if (cdmaDbm >= -75) {
            levelDbm = 16;
        }
        else if (cdmaDbm >= -82) {
            levelDbm = 8;
        }
        else if (cdmaDbm >= -90) {
            levelDbm = 4;
        }
        else if (cdmaDbm >= -95) {
            levelDbm = 2;
        }
        else if (cdmaDbm >= -100) {
            levelDbm = 1;
        }
        else {
            // Below -100 dBm the grade is the 99 sentinel, so the min below falls back to the
            // Ec/Io grade. If both are below their thresholds, 99 is returned.
            levelDbm = SIGNAL_STRENGTH_NOT_SUPPORTED;
        }

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90) {
            levelEcio = 16;
        }
        else if (cdmaEcio >= -100) {
            levelEcio = 8;
        }
        else if (cdmaEcio >= -115) {
            levelEcio = 4;
        }
        else if (cdmaEcio >= -130) {
            levelEcio = 2;
        }
        else if (cdmaEcio >= -150) {
            levelEcio = 1;
        }
        else {
            levelEcio = SIGNAL_STRENGTH_NOT_SUPPORTED;
        }

        return (levelDbm < levelEcio) ? levelDbm : levelEcio;
    }

    /**
     * @param ss SignalStrength
     *
     * @return Evdo Asu level.
     */
    public static int getEvdoAsuLevel(final SignalStrength ss) {
        // Uses the same scheme as the CDMA helper with EVDO thresholds: -70 dBm gives 8, SNR 4
        // gives 2, so the result is 2.
        int evdoDbm = ss.getEvdoDbm();
        int evdoSnr = ss.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;

        if (evdoDbm >= -65) {
            levelEvdoDbm = 16;
        }
        else if (evdoDbm >= -75) {
            levelEvdoDbm = 8;
        }
        else if (evdoDbm >= -85) {
            levelEvdoDbm = 4;
        }
        else if (evdoDbm >= -95) {
            levelEvdoDbm = 2;
        }
        else if (evdoDbm >= -105) {
            levelEvdoDbm = 1;
        }
        else {
            levelEvdoDbm = SIGNAL_STRENGTH_NOT_SUPPORTED;
        }
        if (evdoSnr >= 7) {
            levelEvdoSnr = 16;
        }
        else if (evdoSnr >= 6) {
            levelEvdoSnr = 8;
        }
        else if (evdoSnr >= 5) {
            levelEvdoSnr = 4;
        }
        else if (evdoSnr >= 3) {
            levelEvdoSnr = 2;
        }
        else if (evdoSnr <= 0) {
            levelEvdoSnr = SIGNAL_STRENGTH_NOT_SUPPORTED;
        }
        else {
            levelEvdoSnr = 1;
        }

        return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
    }

    /**
     * Old way fallback method.
     *
     * @param ss SignalStrength
     *
     * @return Level (0-4).
     */
    @SuppressWarnings("PointlessArithmeticExpression")
    private static int getOldLevel(final SignalStrength ss) {
        // Used only when getLevel was not found by reflection; GSM is graded on ASU alone.
        if (ss.isGsm()) {
            return getGsmLevel(ss);
        }
        else {
            int cdmaLevel = getCdmaLevel(ss);
            int evdoLevel = getEvdoLevel(ss);

            // A level of 0 from one technology is treated as unknown, so the other one is used.
            // When both are nonzero the weaker wins, and when both are 0 the result is 0.
            if (evdoLevel == SIGNAL_LEVEL_NONE_OR_UNKNOWN) {
                return cdmaLevel;
            }
            else if (cdmaLevel == SIGNAL_LEVEL_NONE_OR_UNKNOWN) {
                return evdoLevel;
            }
            else {
                return (cdmaLevel < evdoLevel) ? cdmaLevel : evdoLevel;
            }
        }
    }

    /**
     * Old way fallback method.
     *
     * @param ss SignalStrength
     *
     * @return Level (0-4).
     */
    private static int getGsmLevel(final SignalStrength ss) {
        int asu = ss.getGsmSignalStrength();

        // ASU 0–2, negative values and 99 all count as none or unknown; otherwise ASU 12+ is
        // great, 8–11 good, 5–7 moderate and 3–4 poor, so ASU 10 gives 3.
        if (asu <= 2 || asu == SIGNAL_STRENGTH_NOT_SUPPORTED) {
            return SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }
        else if (asu >= 12) {
            return SIGNAL_LEVEL_GREAT;
        }
        else if (asu >= 8) {
            return SIGNAL_LEVEL_GOOD;
        }
        else if (asu >= 5) {
            return SIGNAL_LEVEL_MODERATE;
        }
        else {
            return SIGNAL_LEVEL_POOR;
        }
    }

    /**
     * Old way fallback method.
     *
     * @param ss SignalStrength
     *
     * @return Level (0-4).
     */
    private static int getCdmaLevel(final SignalStrength ss) {
        // Power and Ec/Io are graded on the 0–4 scale and the lower grade is returned: -88 dBm
        // gives 2 and Ec/Io -105 gives 3, so the result is 2.
        int cdmaDbm = ss.getCdmaDbm();
        int cdmaEcio = ss.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        if (cdmaDbm >= -75) {
            levelDbm = SIGNAL_LEVEL_GREAT;
        }
        else if (cdmaDbm >= -85) {
            levelDbm = SIGNAL_LEVEL_GOOD;
        }
        else if (cdmaDbm >= -95) {
            levelDbm = SIGNAL_LEVEL_MODERATE;
        }
        else if (cdmaDbm >= -100) {
            levelDbm = SIGNAL_LEVEL_POOR;
        }
        else {
            levelDbm = SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }
        // Ec/Io are in dB*10
        if (cdmaEcio >= -90) {
            levelEcio = SIGNAL_LEVEL_GREAT;
        }
        else if (cdmaEcio >= -110) {
            levelEcio = SIGNAL_LEVEL_GOOD;
        }
        else if (cdmaEcio >= -130) {
            levelEcio = SIGNAL_LEVEL_MODERATE;
        }
        else if (cdmaEcio >= -150) {
            levelEcio = SIGNAL_LEVEL_POOR;
        }
        else {
            levelEcio = SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }

        return (levelDbm < levelEcio) ? levelDbm : levelEcio;
    }

    /**
     * Old way fallback method.
     *
     * @param ss SignalStrength
     *
     * @return Level (0-4).
     */
    private static int getEvdoLevel(final SignalStrength ss) {
        // Power and SNR are graded on the 0–4 scale and the lower grade is returned: -80 dBm gives
        // 2 and SNR 6 gives 3, so the result is 2. SNR of 0 or less grades as 0.
        int evdoDbm = ss.getEvdoDbm();
        int evdoSnr = ss.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;

        if (evdoDbm >= -65) {
            levelEvdoDbm = SIGNAL_LEVEL_GREAT;
        }
        else if (evdoDbm >= -75) {
            levelEvdoDbm = SIGNAL_LEVEL_GOOD;
        }
        else if (evdoDbm >= -90) {
            levelEvdoDbm = SIGNAL_LEVEL_MODERATE;
        }
        else if (evdoDbm >= -105) {
            levelEvdoDbm = SIGNAL_LEVEL_POOR;
        }
        else {
            levelEvdoDbm = SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }

        if (evdoSnr >= 7) {
            levelEvdoSnr = SIGNAL_LEVEL_GREAT;
        }
        else if (evdoSnr >= 5) {
            levelEvdoSnr = SIGNAL_LEVEL_GOOD;
        }
        else if (evdoSnr >= 3) {
            levelEvdoSnr = SIGNAL_LEVEL_MODERATE;
        }
        else if (evdoSnr <= 0) {
            levelEvdoSnr = SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }
        else {
            levelEvdoSnr = SIGNAL_LEVEL_POOR;
        }

        return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
    }
}
