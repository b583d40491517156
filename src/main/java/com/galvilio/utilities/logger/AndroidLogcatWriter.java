package com.galvilio.utilities.logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies this process's logcat output to a file by running the logcat tool in the background.
 */
public class AndroidLogcatWriter {
    private static final String TAG = AndroidLogcatWriter.class.getCanonicalName();

    private Process process = null;

    public AndroidLogcatWriter() {
    }

    /**
     * @return true if logcat now writes to fileName; false if it could not be started
     */
    public synchronized boolean start(String fileName, LogcatWriterOpt options) {
        stop();

        List<String> cmd = new ArrayList<>();
        cmd.add("logcat");
        cmd.add("-v");
        cmd.add("threadtime");
        cmd.add("-f");
        cmd.add(fileName);
        if (options != null && options.rotateSizeKb > 0) {
            cmd.add("-r");
            cmd.add(String.valueOf(options.rotateSizeKb));
            cmd.add("-n");
            cmd.add(String.valueOf(options.rotateCount));
        }

        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            Logger.e(TAG, e, "Unable to start logcat: ");
            return false;
        }
        return true;
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    public synchronized boolean isStarted() {
        return process != null && process.isAlive();
    }
}
