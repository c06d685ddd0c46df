// Stand-in for the push SDK's in-app campaign listener (the SDK and its push server can't be had here).
package com.belnovex.android.interfaces;

import org.json.JSONObject;

public interface OnCampaignClickListener {
    void onClose(JSONObject data);

    void onNotToday(JSONObject data);

    void onClick(JSONObject data);

    void onFailed(String code, String message);
}
