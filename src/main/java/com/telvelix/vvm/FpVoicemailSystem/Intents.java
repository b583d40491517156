/*
 * Shared string constants: broadcast action names for downloader events, plus the extra and
 * request keys sent with them. Senders and receivers must use these exact strings to match.
 */
package com.telvelix.vvm.FpVoicemailSystem;

public interface Intents {

    /**
     * Actions for downloader broadcasts: started, requested, all finished, a message, and an
     * update.
     */
    public static final String BROADCAST_DOWNLOADER_STARTED = "com.telvelix.fpvvm.BROADCAST_STARTED";
    public static final String BROADCAST_DOWNLOADER_REQUESTED = "com.telvelix.fpvvm.BROADCAST_REQUESTED";
    public static final String BROADCAST_DOWNLOADER_ALL_FINISHED = "com.telvelix.fpvvm.DOWNLOADER_ALL_FINISHED";
    public static final String BROADCAST_DOWNLOADER_MSG = "com.telvelix.fpvvm.DOWNLOADER_MESSAGE";
    public static final String BROADCAST_DOWNLOADER_UPDATE = "com.telvelix.fpvvm.DOWNLOADER_UPDATE";

    /**
     * Extra keys carried on those broadcasts.
     */
    public static final String DOWNLOADER_MSG_ID = "com.telvelix.fpvvm.download.msg_id";
    public static final String DOWNLOADER_DOWNLOAD_COUNT = "com.telvelix.download.count";
    public static final String EXTRA_BROADCASTED_MESSAGE = "com.telvelix.fpvvm.EXTRA_BROADCASTED_MESSAGE";

    public static final String DOWNLOADER_REQUEST = "com.telvelix.fpvvm.download.request";
    public static final String DOWNLOADER_REQUEST_UPDATE_VM = "com.telvelix.fpvvm.download.update_vm";
    public static final String DOWNLOADER_REQUEST_LOAD_MESSAGES = "com.telvelix.fpvvm.download.load_messages";
}
