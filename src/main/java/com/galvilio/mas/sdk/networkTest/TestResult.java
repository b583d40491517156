/*
 * Final fields pair a test's score with its metrics; the constructor stores both references as
 * given, without null checks.
 */
package com.galvilio.mas.sdk.networkTest;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;

/**
 * The quality a completed network test measured.
 */
public class TestResult {
    public final QualityScore score;
    public final QualityMetrics metrics;

    public TestResult(QualityScore score, QualityMetrics metrics) {
        this.score = score;
        this.metrics = metrics;
    }
}
