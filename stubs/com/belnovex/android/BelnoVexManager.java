// Stand-in for the push SDK's BelnoVexManager and its push server (neither can be had here).
// It keeps what the server would keep for this device on the device itself (SharedPreferences
// "belnovex_push"): the registration, the identity, the tags, the push flags, the pushes
// BelnoVexFcmListener received and the ones checked (read). Every call answers at once through
// its listener from that state: code "200" (setDevice: "201" the first time), or "403" before
// setDevice has registered the device, "404" for an unknown push or when no in-app campaign is
// stored (none ever is: campaigns come from the server).
package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.belnovex.android.interfaces.OnCampaignClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class BelnoVexManager {

    private static BelnoVexManager instance;

    private final Context context;
    private final SharedPreferences sp;

    private BelnoVexManager(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences("belnovex_push", Context.MODE_PRIVATE);
    }

    public static synchronized BelnoVexManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
            instance = new BelnoVexManager(app);
        return instance;
    }

    // ---- registration ----

    public synchronized void setDevice(NetworkUtility.ObjectListener listener) {
        boolean first = !isRegistered();
        if (first) {
            sp.edit().putString("deviceId", UUID.randomUUID().toString())
                    .putString("regDate", now()).commit();
        }
        complete(listener, first ? "201" : "200", "success", deviceInfo());
    }

    public synchronized void setIdentity(String id, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        sp.edit().putString("identity", id).putBoolean("uniqueIdentity", false).commit();
        complete(listener, "200", "success", deviceInfo());
    }

    /** As setIdentity, marking the identity as held by this device alone. */
    public synchronized void setUniqueIdentity(String id, boolean isAlarm, String msg, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        sp.edit().putString("identity", id).putBoolean("uniqueIdentity", true).commit();
        complete(listener, "200", "success", deviceInfo());
    }

    public synchronized void removeIdentity(NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        sp.edit().remove("identity").remove("uniqueIdentity").commit();
        complete(listener, "200", "success", deviceInfo());
    }

    public synchronized void setPushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        sp.edit().putBoolean("pushEnable", enable).commit();
        complete(listener, "200", "success", deviceInfo());
    }

    public synchronized void setAdvertisePushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        sp.edit().putBoolean("adPushEnable", enable).commit();
        complete(listener, "200", "success", deviceInfo());
    }

    // ---- tags: a comma-separated list ----

    /** Replaces this device's tags. */
    public synchronized void setTag(String tags, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        storeTags(split(tags));
        complete(listener, "200", "success", tagData(readSet("tags")));
    }

    /** Starts this device's tags over with the given ones. */
    public synchronized void initTag(String tags, NetworkUtility.ObjectListener listener) {
        setTag(tags, listener);
    }

    public synchronized void addTag(String tags, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        Set<String> set = readSet("tags");
        set.addAll(split(tags));
        storeTags(set);
        complete(listener, "200", "success", tagData(set));
    }

    public synchronized void removeTag(String tags, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        Set<String> set = readSet("tags");
        set.removeAll(split(tags));
        storeTags(set);
        complete(listener, "200", "success", tagData(set));
    }

    public synchronized void getDeviceTag(NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        complete(listener, "200", "success", tagData(readSet("tags")));
    }

    /** Every tag this device has been given. */
    public synchronized void getAllTag(NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        complete(listener, "200", "success", tagData(readSet("allTags")));
    }

    // ---- pushes ----

    /** The push's receive code is a JSON object text (e.g. {"PT":"..."}); anything else gives an empty object. */
    public JSONObject getReceiveCode(String code) {
        try {
            if (code != null)
                return new JSONObject(code);
        } catch (JSONException e) {
        }
        return new JSONObject();
    }

    /** Marks the received push msgTag as checked (read), with its protocol type and label code. */
    public synchronized void checkPush(String msgTag, String mode, String lcode, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        JSONArray list = pushes();
        for (int i = 0; i < list.length(); i++) {
            JSONObject push = list.optJSONObject(i);
            if (push != null && msgTag != null && msgTag.equals(push.optString("msgTag", null))) {
                try {
                    push.put("read", true).put("mode", mode).put("labelCode", lcode);
                } catch (JSONException e) {
                }
                sp.edit().putString("pushes", list.toString()).commit();
                complete(listener, "200", "success", push);
                return;
            }
        }
        error(listener, "404", "unknown push: " + msgTag);
    }

    /** Called by BelnoVexFcmListener for each push message that reaches the device. */
    synchronized void received(Bundle data) {
        JSONObject push = new JSONObject();
        try {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (key.startsWith("data.") && value != null)
                    push.put(key.substring(5), value.toString());
            }
            push.put("date", now()).put("read", false);
        } catch (JSONException e) {
        }
        sp.edit().putString("pushes", pushes().put(push).toString()).commit();
    }

    public synchronized void getPushList(NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        complete(listener, "200", "success", put(new JSONObject(), "list", pushes()));
    }

    /** How many pushes reached this device and how many of them were checked. */
    public synchronized void getAppReport(NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        JSONArray list = pushes();
        int read = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject push = list.optJSONObject(i);
            if (push != null && push.optBoolean("read"))
                read++;
        }
        JSONObject data = put(new JSONObject(), "receive", list.length());
        complete(listener, "200", "success", put(data, "read", read));
    }

    public synchronized void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        complete(listener, "200", "success", deviceInfo());
    }

    /** Keeps the user segment values (keys as in SegmentKey); listener may be null. */
    public synchronized void requestSendSegment(JSONObject segment, NetworkUtility.ObjectListener listener) {
        if (!registered(listener)) return;
        JSONObject stored = readObject("segment");
        Iterator<String> keys = segment.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(stored, key, segment.opt(key));
        }
        sp.edit().putString("segment", stored.toString()).commit();
        complete(listener, "200", "success", stored);
    }

    // ---- in-app campaigns: the server's, so none is ever stored here ----

    public void showInAppPush(OnCampaignClickListener listener) {
        noCampaign(listener);
    }

    public void showInAppPushDeft(OnCampaignClickListener listener) {
        noCampaign(listener);
    }

    public void showInAppPushTarget(OnCampaignClickListener listener) {
        noCampaign(listener);
    }

    // ---- state ----

    private boolean isRegistered() {
        return sp.getString("deviceId", null) != null;
    }

    private boolean registered(NetworkUtility.ObjectListener listener) {
        if (isRegistered())
            return true;
        error(listener, "403", "device not registered");
        return false;
    }

    private JSONObject deviceInfo() {
        JSONObject info = new JSONObject();
        put(info, "deviceId", sp.getString("deviceId", null));
        put(info, "regDate", sp.getString("regDate", null));
        put(info, "identity", sp.getString("identity", null));
        put(info, "uniqueIdentity", sp.getBoolean("uniqueIdentity", false));
        put(info, "pushEnable", sp.getBoolean("pushEnable", true));
        put(info, "adPushEnable", sp.getBoolean("adPushEnable", false));
        put(info, "os", "Android " + Build.VERSION.RELEASE);
        put(info, "model", Build.MODEL);
        try {
            put(info, "appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }

    private JSONArray pushes() {
        try {
            return new JSONArray(sp.getString("pushes", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private JSONObject readObject(String key) {
        try {
            return new JSONObject(sp.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private Set<String> readSet(String key) {
        Set<String> set = new LinkedHashSet<>();
        try {
            JSONArray array = new JSONArray(sp.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++)
                set.add(array.getString(i));
        } catch (JSONException e) {
        }
        return set;
    }

    private void storeTags(Set<String> tags) {
        Set<String> all = readSet("allTags");
        all.addAll(tags);
        sp.edit().putString("tags", new JSONArray(tags).toString())
                .putString("allTags", new JSONArray(all).toString()).commit();
    }

    private static Set<String> split(String tags) {
        Set<String> set = new LinkedHashSet<>();
        if (tags != null) {
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty())
                    set.add(tag.trim());
            }
        }
        return set;
    }

    private static JSONObject tagData(Set<String> tags) {
        return put(new JSONObject(), "tags", new JSONArray(tags));
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
        }
        return object;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static void complete(NetworkUtility.ObjectListener listener, String code, String message, JSONObject data) {
        if (listener != null)
            listener.onComplete(code, message, data);
    }

    private static void error(NetworkUtility.ObjectListener listener, String code, String message) {
        if (listener != null)
            listener.onError(code, message);
    }

    private static void noCampaign(OnCampaignClickListener listener) {
        if (listener != null)
            listener.onFailed("404", "no in-app campaign");
    }
}
