package com.galvilio.utilities.logger;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of AndroidLogcatWriter: when the log file is rotated and how many rotated files are kept.
 */
public class LogcatWriterOpt implements Parcelable {
    /**
     * File size in kB at which logcat rotates the file; 0 means no rotation.
     */
    public int rotateSizeKb = 0;
    /**
     * Number of rotated files that logcat keeps.
     */
    public int rotateCount = 0;

    public LogcatWriterOpt() {
    }

    public static final Parcelable.Creator<LogcatWriterOpt> CREATOR = new Parcelable.Creator<LogcatWriterOpt>() {
        @Override
        public LogcatWriterOpt createFromParcel(Parcel in) {
            LogcatWriterOpt opt = new LogcatWriterOpt();
            opt.rotateSizeKb = in.readInt();
            opt.rotateCount = in.readInt();
            return opt;
        }

        @Override
        public LogcatWriterOpt[] newArray(int size) {
            return new LogcatWriterOpt[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rotateSizeKb);
        dest.writeInt(rotateCount);
    }
}
