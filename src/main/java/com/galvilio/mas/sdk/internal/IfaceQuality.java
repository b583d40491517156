/*
 * Final fields pair an interface type with its last metrics and score; the constructor stores the
 * three references as given, without null checks.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;

/**
 * The link quality last reported for one interface.
 */
public class IfaceQuality {
    public final InterfaceType type;
    public final QualityMetrics metrics;
    public final QualityScore score;

    public IfaceQuality(InterfaceType type, QualityMetrics metrics, QualityScore score) {
        this.type = type;
        this.metrics = metrics;
        this.score = score;
    }
}
