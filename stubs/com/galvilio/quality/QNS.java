// Stand-in for the MAS native quality library (libQNS). The MOS values follow the simplified
// ITU-T G.107 E-model from round-trip time, jitter and packet loss; web and video weigh delay and
// loss differently from voice.
package com.galvilio.quality;

import android.content.Context;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;

public class QNS {
    public static void loadLibraries(Context context) {
    }

    /**
     * @param delayWeight  multiplier of the delay impairment
     * @param lossWeight   R-factor points lost per percent of packet loss
     */
    private static double mos(int rtt, int jitter, byte plr, double delayWeight, double lossWeight) {
        double effLatency = rtt / 2.0 + 2.0 * jitter + 10.0;
        double delayImpairment = (effLatency < 160) ? effLatency / 40.0 : (effLatency - 120.0) / 10.0;
        double r = 93.2 - delayWeight * delayImpairment - lossWeight * plr;

        if (r <= 0) {
            return 1.0;
        }
        if (r >= 100) {
            return 4.5;
        }
        return 1.0 + 0.035 * r + 0.000007 * r * (r - 60) * (100 - r);
    }

    public static double getMosVoip(int rtt, int jitter, byte plr) {
        return mos(rtt, jitter, plr, 1.0, 2.5);
    }

    public static double getMosWeb(int rtt, int jitter, byte plr) {
        return mos(rtt, jitter, plr, 2.0, 1.5);
    }

    public static double getMosVideo(int rtt, int jitter, byte plr) {
        return mos(rtt, jitter, plr, 0.5, 4.0);
    }

    /**
     * @return The mean of the three MOS values mapped from 1..4.5 to 0..100
     */
    public static int getQnsMos(double mosWeb, double mosVoip, double mosVideo) {
        double mean = (mosWeb + mosVoip + mosVideo) / 3.0;
        long qns = Math.round((mean - 1.0) / 3.5 * 100.0);
        return (int) Math.max(0, Math.min(100, qns));
    }

    /**
     * Each non-negative threshold of the criteria is one check: metrics must not exceed latency,
     * jitter and packet loss, and the score must reach qns and the MOS values. MatchAll needs every
     * check to pass, MatchAny at least one.
     */
    public static boolean isGoodEnough(QualityCriteria criteria, QualityMetrics metrics, QualityScore score) {
        if (criteria == null || metrics == null || score == null ||
                criteria.matchType == QualityCriteria.MatchType.Invalid) {
            return false;
        }

        boolean[] checks = {
                metrics.latency <= criteria.latency,
                metrics.jitter <= criteria.jitter,
                metrics.packetLoss <= criteria.packetLoss,
                score.qns >= criteria.qns,
                score.mosWeb >= criteria.mosWeb,
                score.mosVoip >= criteria.mosVoip,
                score.mosVideo >= criteria.mosVideo,
        };
        boolean[] used = {
                criteria.latency >= 0, criteria.jitter >= 0, criteria.packetLoss >= 0, criteria.qns >= 0,
                criteria.mosWeb >= 0, criteria.mosVoip >= 0, criteria.mosVideo >= 0,
        };

        boolean all = true;
        boolean any = false;
        for (int i = 0; i < checks.length; i++) {
            if (used[i]) {
                all &= checks[i];
                any |= checks[i];
            }
        }
        return (criteria.matchType == QualityCriteria.MatchType.MatchAll) ? all : any;
    }
}
