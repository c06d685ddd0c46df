// Stand-in for the push SDK's NetworkUtility (the SDK and its push server can't be had here).
// Only the listener type the app uses: every BelnoVexManager call answers through it.
package com.belnovex.android;

import org.json.JSONObject;

public class NetworkUtility {

    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject data);

        void onError(String code, String message);
    }
}
