package com.galvilio.quality;

public interface QualityChecker
{
    /**
     * Every field starts at -1 or null, so a value that is never assigned stays at that marker.
     * Nothing in this class checks that the fields were filled in.
     */
    public class CheckConfig
    {
        public String pingServerAddress = null;
        public int pingServerPort = -1;

        public int numPings = -1;
        public int pingInterval = -1;
        public int pingTimeout = -1;

        public int ignoreTime = -1;
    }

    /**
     * A negative metric means the value is not available. toShortString prints such a value as
     * '?'.
     */
    public class CheckResult
    {
        public int qns = -1;

        public double mosWeb = -1;
        public double mosVoip = -1;
        public double mosVideo = -1;

        public int latency = -1;
        public int jitter = -1;
        public int packetLoss = -1;

        public String errorString = null;

        /**
         * This looks only at errorString. A successful result can still carry -1 in any metric
         * field.
         */
        public boolean wasSuccessful()
        {
            return (errorString == null);
        }

        /**
         * Emits one token per flag character, joined by '/'. For example, flags "qrl" with qns 80,
         * latency 35 and packetLoss -1 gives "80/35/?". Empty flags give an empty string, and null
         * flags throw NullPointerException.
         */
        public String toShortString(String flags)
        {
            StringBuilder ret = new StringBuilder();

            for (int i = 0 ; i < flags.length() ; i++) {
                if (i > 0) {
                    ret.append('/');
                }

                Character flag = flags.charAt(i);

                switch (flag) {
                    case 'q':
                        if (qns < 0) {
                            ret.append('?');
                        }
                        else {
                            ret.append(qns);
                        }
                        break;

                    case 'w':
                        if (mosWeb < 0) {
                            ret.append('?');
                        }
                        else {
                            // MOS values are appended as Java doubles, so 4 prints as "4.0".
                            ret.append(mosWeb);
                        }
                        break;

                    case 'p':
                        if (mosVoip < 0) {
                            ret.append('?');
                        }
                        else {
                            ret.append(mosVoip);
                        }
                        break;

                    case 'v':
                        if (mosVideo < 0) {
                            ret.append('?');
                        }
                        else {
                            ret.append(mosVideo);
                        }
                        break;

                    case 'r':
                        if (latency < 0) {
                            ret.append('?');
                        }
                        else {
                            ret.append(latency);
                        }
                        break;

                    case 'j':
                        if (jitter < 0) {
                            ret.append('?');
                        }
                        else {
                            ret.append(jitter);
                        }
                        break;

                    case 'l':
                        if (packetLoss < 0) {
                            ret.append('?');
                        }
                        else {
                            ret.append(packetLoss);
                        }
                        break;

                    default:
                        // An unknown flag fails the whole call rather than being skipped, so a
                        // partly built string is never returned.
                        throw new RuntimeException("Unknown specifier '" + flag + "' used in '" + flags + "'");
                }
            }

            return ret.toString();
        }
    }

    /**
     * Checks link quality using the """existing""" (copied) file descriptor.
     *
     * It is up to the caller of this function to make sure that the FD is closed (as necessary)
     * once we are done with the quality check.
     *
     * @param fd A file descriptor to be used for routing created connections and packets.
     * @param config Request details (address + port, number of pings, etc).
     * @param result Results of the check. If function returns "true", this should include all
     *                  data (values or the error).
     * @return 'true' if the request was completed successfully.
     *         'false' if we should retry the request.
     *         (if any "hard" error occurs, the 'errorString' field will be set in the "result" object).
     */
    public boolean doCheckWithFd(int fd, CheckConfig config, CheckResult result);
}
