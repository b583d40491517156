/*
 * Generic one-method callback that turns a P parameter into an R result.
 */
package com.telvelix.vvm.FpVoicemailSystem;

public interface Passable<R, P> {
     R process(P parameter);
}
