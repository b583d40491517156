package com.telvelix.vvm.fpvoicemailsystem.voicemailhandling;

/**
 * The voicemail module's downloads; processRequest says whether new download requests are taken.
 */
public class VoicemailDownloadService {
    private static boolean processRequest;

    public static void setProcessRequest(boolean process) {
        processRequest = process;
    }
}
