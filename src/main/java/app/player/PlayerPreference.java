/*
 * Stores one resume position per media location in the private "player_pref" SharedPreferences,
 * keyed by PlayerUtils.md5 of the location string. Each value is "position,savedAtMillis".
 * Constructing an instance sweeps out entries that are older than 72 hours, empty or unparseable.
 * savePosition writes the position with a timestamp, getPosition reads it back, and remove or the
 * static deletePlayPosition drops the entry.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Objects;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerUtils;

/**
 * Simple class to save/load playback positions from Android's SharedPreferences.
 */
public final class PlayerPreference {

  public SharedPreferences prefs;
  public String key;

  public PlayerPreference(Context context, String MRL) {
    LogUtils.i("mPlayerPreference", "PlayerPreference=> create..");
    try {
      // Any failure here is logged and leaves prefs or key unset.
      prefs = Objects.requireNonNull(context.getSharedPreferences("player_pref", Context.MODE_PRIVATE));
      key = PlayerUtils.md5(MRL);
      // 오래된 기록 삭제
      clearExpired();
    } catch (Exception e) {
      LogUtils.e("mPlayerPreference", "PlayerPreference" + e.getMessage());
    }
  }

  public void clearExpired() {
    try {
      Map<String, ?> list = prefs.getAll();
      SharedPreferences.Editor edit = prefs.edit();

      for (String s : list.keySet()) {
        String v = prefs.getString(s, "");

        LogUtils.i("clearPlayFromTime 1", s + " : " + v);
        if (!v.isEmpty()) {
          try {
            // The timestamp is the text after the last comma. Entries expire 72 hours later, which
            // is 259,200,000 ms after that timestamp.
            long insertTime = Long.parseLong(v.substring(v.lastIndexOf(",") + 1));
            insertTime = insertTime + (1000L * 60L * 60L * 72L); // 72 시간 후 시점

            LogUtils.i("listall2", insertTime + " : " + System.currentTimeMillis());

            if (insertTime < System.currentTimeMillis()) {
              // 72시간 후에 시점 보다 작다면
              LogUtils.i("listall33", "delete:" + s);
              edit.remove(s);
            }
          } catch (Exception ignored) {
            // Values that fail to parse are removed, just like empty ones.
            edit.remove(s);
          }
        } else {
          edit.remove(s);
        }
      }
      // All removals are committed together once the loop ends.
      edit.apply();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static Boolean deletePlayPosition(Activity activity, String id, String MRL) {

    // Returns false for empty arguments or any failure, and true once the removal has been queued
    // with apply.
    if (id.isEmpty() || MRL.isEmpty()) {
      return false;
    }

    try {
      SharedPreferences prefs = Objects.requireNonNull(activity.getSharedPreferences("player_pref", Context.MODE_PRIVATE));
      SharedPreferences.Editor edit = prefs.edit();
      String key = PlayerUtils.md5(MRL);
      LogUtils.i("listall : deletePlayPosition", key);
      edit.remove(key);
      edit.apply();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public void remove() {
    try {
      SharedPreferences.Editor edit = prefs.edit();
      edit.remove(key);
      edit.apply();
    } catch (Exception ignored) {
    }
  }

  public long getPosition() {
    String value = prefs.getString(key, "");
    if (value.isEmpty()) {
      return 0;
    }

    // Parses the text before the first comma, so "125000,<time>" gives 125000; a missing entry
    // gives 0.
    return Long.parseLong(value.substring(0, value.indexOf(",")));
  }

  public void savePosition(long position) {
    // A zero or negative position deletes the entry instead of storing it, so getPosition then
    // returns 0.
    if (position <= 0) {
      remove();
      return;
    }

    SharedPreferences.Editor edit = prefs.edit();
    // %s with a long writes its decimal digits, which is the form getPosition and clearExpired
    // parse back.
    String value = String.format("%s,%s", position, System.currentTimeMillis());
    edit.putString(key, value);
    edit.apply();
  }
}
