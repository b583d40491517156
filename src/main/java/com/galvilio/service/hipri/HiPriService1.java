package com.galvilio.service.hipri;

/**
 * One of the two services that HiPriMaintainer binds to keep the hi-pri mobile network requested.
 */
public class HiPriService1 extends HiPriServiceBase {
    @Override
    protected void onServiceStart() {
        handler.removeCallbacks(hiPriRunnable);
        handler.post(hiPriRunnable);
    }
}
