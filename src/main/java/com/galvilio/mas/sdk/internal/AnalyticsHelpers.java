/*
 * Static helpers render interface types, quality criteria, spill-over configs and analytics
 * configs as text for analytics events. Apart from the interface name, each result is a
 * brace-enclosed list of name=value pairs built by string concatenation.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.SingleStreamConfig;
import com.galvilio.ncp.web.client.analytics.AnalyticsConfig;
import com.galvilio.quality.QualityCriteria;
import com.galvilio.service.types.InterfaceType;

/**
 * Turns SDK types into the text form the analytics events carry. Null stays null.
 */
class AnalyticsHelpers {
    static String convertInterfaceType(InterfaceType type) {
        // Uses the constant's name(), e.g. "WiFi", so any toString override on InterfaceType has
        // no effect here.
        return (type == null) ? null : type.name();
    }

    static String convertQualityCriteria(QualityCriteria criteria) {
        if (criteria == null) {
            return null;
        }
        // The match type comes first, then the seven criteria values in braces; concatenation
        // prints any null value as "null".
        return criteria.matchType + "{latency=" + criteria.latency + ", jitter=" + criteria.jitter
                + ", packetLoss=" + criteria.packetLoss + ", qns=" + criteria.qns + ", mosWeb=" + criteria.mosWeb
                + ", mosVoip=" + criteria.mosVoip + ", mosVideo=" + criteria.mosVideo + "}";
    }

    static String convertSpillOverConfig(SingleStreamConfig config) {
        if (config == null) {
            return null;
        }
        // The list prints through its own toString, e.g. "[WiFi, Mobile]" for the default
        // priorities; an unset throughput shows as -1 and no secondary scheduler as "null".
        return "{interfacePriorities=" + config.interfacePriorities + ", targetThroughput=" + config.targetThroughput
                + ", useTimedOutInterfaces=" + config.useTimedOutInterfaces
                + ", secondaryScheduler=" + config.secondaryScheduler + "}";
    }

    static String convertAnalyticsConfig(AnalyticsConfig config) {
        // Only the upload URL goes into the text.
        return (config == null) ? null : "{uploadUrl=" + config.uploadUrl + "}";
    }
}
