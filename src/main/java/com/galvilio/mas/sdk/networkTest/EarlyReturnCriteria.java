package com.galvilio.mas.sdk.networkTest;

import com.galvilio.protocol.auto.network.QualityCriteria;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;

/**
 * Allows to set minimums for quality score to be matched and/or
 * maximums for quality metrics to be matched to return the test early.
 * Once any or all the measured metrics
 * meet the criteria for any or all of the set minimums or the maximums,
 *  depending on the MatchCriteria,
 * the test will stop and return the results.
 */
public class EarlyReturnCriteria
{
    /**
     * MatchAll requires that all the measured test metrics
     * meet the criteria for all the given
     * QualityMatches of the test where
     * MatchAny requires that any
     * of the measured test metrics matches
     * any of the set minimums or the maximums.
     */
    public enum MatchCriteria {
        /** Early return will occur once all the measured metrics meet criteria set. */
        All,
        /** Early return will occur once any of the measured metrics meet criteria set. */
        Any
    }

    /**
     * Protected also gives package access, which lets MasNetworkTest read this object directly and
     * hand it to the test core.
     */
    protected final QualityCriteria criteria;

    public EarlyReturnCriteria(MatchCriteria matchType) {
        // The score and metrics sections stay unset until a setter needs them, so an object with
        // no setter called carries only the match type.
        criteria = new QualityCriteria();
        // Anything other than All, including a null argument, selects MatchAny.
        if (matchType == MatchCriteria.All) {
            criteria.setMatchType(QualityCriteria.MatchType.MatchAll);
        } else {
            criteria.setMatchType(QualityCriteria.MatchType.MatchAny);
        }
    }

    /**
     * Minimum floor on the QoS score. If the measured quality equals or exceeds 
     * this threshold the test will be stopped.
     * 
     * @param qns Minimum QoS score (0-100)
     */
    public void setMinQNS(final byte qns) {
        QualityScore score = getQualityScore();

        // A byte holds -128 to 127, so only 101-127 are cut to 100 and negatives become 0. For
        // example, 120 becomes 100 and -5 becomes 0.
        score.setQns(qns > 100 ? 100 : (qns < 0 ? 0 : qns));
    }

    /**
     * Minimum floor on the WebRTC Mean Opinion Score (MOS) score. 
     * If the measured quality equals or exceeds this threshold the test will be stopped.
     *
     * @param mosWeb Minimum WebRTC Mean Opinion Score (MOS) (0-5)
     */
    public void setMinMosWeb(final float mosWeb) {
        QualityScore score = getQualityScore();

        // Values outside 0-5 are clamped, so 7.2 becomes 5.0. NaN fails both comparisons and is
        // passed on unchanged.
        score.setMosWeb(mosWeb > 5.0f ? 5.0f : (mosWeb < 0.0f ? 0.0f : mosWeb));
    }

    /**
     * Minimum floor on the VoIP Mean Opinion Score (MOS) score.
     * If the measured quality equals or exceeds this threshold the test will be stopped.
     *
     * @param mosVoip Minimum VoIP Mean Opinion Score (MOS) (0-5)
     */
    public void setMinMosVoip(final float mosVoip) {
        QualityScore score = getQualityScore();

        score.setMosVoip(mosVoip > 5.0f ? 5.0f : (mosVoip < 0.0f ? 0.0f : mosVoip));
    }

    /**
     * Minimum floor on the Video Call Mean Opinion Score (MOS) score. 
     * If the measured quality equals or exceeds this threshold the test will be stopped.
     *
     * @param mosVideo Minimum Video Call Mean Opinion Score (MOS) (0-5)
     */
    public void setMinMosVideo(final float mosVideo) {
        QualityScore score = getQualityScore();

        score.setMosVideo(mosVideo > 5.0f ? 5.0f : (mosVideo < 0.0f ? 0.0f : mosVideo));
    }

    /**
     * Maximum ceiling on the latency. Negative values are treated as 0.
     *
     * @param latency Maximum latency in milliseconds (ms)
     */
    public void setMaxLatency(final int latency) {
        QualityMetrics metrics = getQualityMetrics();

        // Only the lower bound is enforced here; any positive int is kept as given.
        metrics.setLatency(latency < 0 ? 0 : latency);
    }

    /**
     * Maximum ceiling on the network jitter. Negative values are treated as 0.
     *
     * @param jitter Maximum jitter in milliseconds (ms)
     */
    public void setMaxJitter(final int jitter) {
        QualityMetrics metrics = getQualityMetrics();

        metrics.setJitter(jitter < 0 ? 0 : jitter);
    }

    /**
     * Maximum ceiling on the packet loss, clamped to 0-100.
     *
     * @param packetLoss Maximum packet loss in percent (%)
     */
    public void setMaxPacketLoss(final byte packetLoss) {
        QualityMetrics metrics = getQualityMetrics();

        // Same clamp as the QNS score: 110 becomes 100 and -1 becomes 0.
        metrics.setActivePktLoss(packetLoss > 100 ? 100 : (packetLoss < 0 ? 0 :
                                                           packetLoss));
    }

    /**
     * Creates the score section on first use and returns the same instance afterwards, so several
     * setters add to one section. Calling a setter again overwrites its earlier value.
     */
    private QualityScore getQualityScore() {
        if (!criteria.hasQualityScore()) {
            criteria.setQualityScore(new QualityScore());
        }

        return criteria.getQualityScore();
    }

    /**
     * Same lazy creation as getQualityScore, for the maximum-metric section.
     */
    private QualityMetrics getQualityMetrics() {
        if (!criteria.hasQualityMetrics()) {
            criteria.setQualityMetrics(new QualityMetrics());
        }

        return criteria.getQualityMetrics();
    }

}
