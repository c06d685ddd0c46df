/*
 * Wraps a native streaming module from the mstreamgrid library and keeps one instance per string
 * key. getInstance creates an instance on first request and caches it only when the library
 * loaded; otherwise it returns null and caches nothing, so a later call tries again. The native
 * calls are synchronized on each instance, and the two enums name numeric codes, which valueOfNum
 * maps back from a number.
 */
package kr.co.belrator.mstreamgrid;

import java.util.HashMap;
import java.util.Map;

public class Streaming {

    public static enum StartCode {
        UnKnown(-999),
        Ok(0),

        // 에러 코드
        ErrAlreadyFileExist(-1),
        ErrParameter(-2),
        ErrWrite(-3),
        ErrSpaceLack(-4),
        ErrDirectoryError(-5),
        ErrWorking(-6);

        int value;

        StartCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Scans the constants in order; any number not listed, such as 7, gives UnKnown rather
         * than null.
         */
        public static StartCode valueOfNum(int num) {
            for (StartCode vo : values()) {
                if (vo.value() == num)
                    return vo;
            }
            return UnKnown;
        }

        /**
         * This is an overload, not an override of Object.equals, and it compares the numeric
         * codes.
         */
        public boolean equals(StartCode code) {
            return this.value() == code.value();
        }
    }

    ;

    public static enum StateCode {
        UnKnown(-999),

        Ready(0),
        Connectiong(1),
        Sending(2),
        Complete(3),
        Abort(4),
        Error(5),
        ErrorNetwork(6);

        int value;

        StateCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static StateCode valueOfNum(int num) {
            for (StateCode vo : values()) {
                if (vo.value() == num)
                    return vo;
            }
            return UnKnown;
        }

        /**
         * Compares this state's number with a StartCode's number, so Ready and Ok count as equal
         * because both are 0.
         */
        public boolean equals(StartCode code) {
            return this.value() == code.value();
        }
    }

    ;

    private static Map<String, Streaming> streamings;
    private boolean isAvailable = false;

    /**
     * The class lock guards the lazily created map, so two threads asking for the same key get the
     * same instance.
     */
    public static synchronized Streaming getInstance(String key) {

        if (streamings == null)
            streamings = new HashMap<>();

        if (streamings.containsKey(key) == false) {

            Streaming st = new Streaming();
            if (st.isAvailable == false)
                return null; // 모듈이 정상적이지 않으면 null 리턴
            else
                streamings.put(key, st);
        }

        return streamings.get(key);
    }

    //-------------------------------------------------

    public Streaming() {
        // A library that fails to load leaves isAvailable false, so getInstance returns null.
        try {
            System.loadLibrary("mstreamgrid");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return;
        } catch (SecurityException e) {
            return;
        } catch (Exception e) {
            return;
        }

        isAvailable = true;
    }

    public synchronized native int stopStreaming();

    public synchronized native int pauseStreaming();

    public synchronized native int resumeStreaming();

    public synchronized native String getStreamingInfo();

    public synchronized native String startStreaming(int listenPort, String path);

    public synchronized native int convertVTT(String file, String target);

}
