// Stand-in for Firebase Performance Monitoring: connections are not measured, just handed back.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
