/*
 * Static helpers for the player layer: decoding Base64 and AES text, turning parsed JSON maps into
 * MultiValueMap trees, formatting millisecond durations, MD5 hashing, rewriting local and
 * streaming addresses, checking connectivity, reading the Wi-Fi IP and opening the store page.
 * JSON text flows through jsonToBoxUsingJackson into mapToBox, and encrypted maps flow through
 * cloneBoxForAes256Key into aesDecrypt one entry at a time. The duration formatters share one
 * static StringBuilder and one static two-digit formatter.
 */
package kr.co.belrator.lib.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.player.PlayerPreference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.belrator.lib.grid.MultiValueMap;

public class PlayerUtils {
    private final static String TAG = "VLC/Tools";
    private static StringBuilder sb = new StringBuilder();
    /**
     * Uses Locale.US digits; the static block below sets the pattern "00", so minutes and seconds
     * are padded to two places.
     */
    private static DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);


    /**
     * Builds a new map whose keys and values are AES-decrypted copies of the input's; a null box
     * gives null, and the first entry that fails to decode or decrypt aborts the whole copy with
     * its exception.
     */
    public static MultiValueMap cloneBoxForAes256Key(MultiValueMap box, String key
    ) throws UnsupportedEncodingException, InvalidAlgorithmParameterException
            , InvalidKeyException, NoSuchAlgorithmException, BadPaddingException
            , IllegalBlockSizeException, NoSuchPaddingException
    {
        if( box == null )
            return null;

        MultiValueMap boxNew = new MultiValueMap();
        for( Object k : box.keySet() )
        {
            String v = "";
            if( box.containsKey(k) )
                v = box.get(k).toString();

            // Logged before decryption, so the log shows the encrypted text.
            LogUtils.i( "cloneBoxForAes256Key", k.toString() + " : " + v.toString() );

            // 데이터 복호화
            k = aesDecrypt( (String)k, key );
            v = aesDecrypt( v, key );

            boxNew.put( k, v );
        }
        return boxNew;
    }

    static {
        format.applyPattern("00");
    }

    /**
     * @return the time as h:mm:ss, or m:ss when under an hour
     */
    public static String millisToString(long millis) {
        return millisToString(millis, false, true);
    }

    public static String millisToText(long millis) {
        return millisToString(millis, true, true);
    }

    /**
     * Splits the absolute value into hours, minutes and seconds: 3,725,000 ms gives 1, 2 and 5,
     * which prints as "1:02:05" in clock form and "1h2min5s" in text form. A negative input only
     * adds a leading minus.
     */
    public static String millisToString(long millis, boolean text,
                                        boolean forcedHours) {

        // The shared builder is cleared at the start of every call, and the caller gets the String
        // copied out of it at the end.
        sb.setLength(0);

        if (millis < 0) {
            millis = -millis;
            sb.append("-");
        }

        long totalSeconds = millis / 1000;
        int seconds = (int) (totalSeconds % 60);
        long totalMinutes = totalSeconds / 60;
        int minutes = (int) (totalMinutes % 60);
        int hours = (int) (totalMinutes / 60);

        if (text) {
            if (hours > 0)
                sb.append(hours).append('h');

            if (minutes > 0)
                sb.append(minutes).append("min");
            // Seconds appear only when nothing came before them or forcedHours is set, so
            // 3,725,000 ms with forcedHours false gives "1h2min".
            if ((sb.length() == 0 || forcedHours) && seconds > 0)
                sb.append(seconds).append("s");

        } else {
            if (hours > 0) {
                sb.append(hours).append(':');
                sb.append(format.format(minutes));
            } else {
                // Under an hour, minutes stay unpadded, so 65,000 ms gives "1:05".
                sb.append(minutes);
            }
            sb.append(':');
            sb.append(format.format(seconds));
        }

        return sb.toString();
    }

    /**
     * Base64-decodes the input, then decrypts with AES in CBC mode with PKCS5 padding, a fixed IV
     * of sixteen zero bytes and the UTF-8 bytes of secKey as the key, and reads the result as
     * UTF-8. The key must come to 16, 24 or 32 bytes, or init throws InvalidKeyException.
     */
    public static String aesDecrypt(String enc, String secKey) throws UnsupportedEncodingException
            , InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException
            , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] eEnc = Base64.decode(enc, Base64.DEFAULT);
        byte[] mIV = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        IvParameterSpec ivParams = new IvParameterSpec(mIV);

        SecretKeySpec skeySpec = new SecretKeySpec(secKey.getBytes( "UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
        byte[] raw_dec = cipher.doFinal(eEnc);

        return new String(raw_dec,"UTF-8");
    }
    public static String base64Decode(String enc) throws UnsupportedEncodingException {
        byte[] eEnc = Base64.decode(enc, Base64.DEFAULT);
        return new String(eEnc, "UTF-8");
    }

    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());

            byte[] bb=md.digest();
            StringBuffer sb=new StringBuffer();
            for(int q=0;q<bb.length;q++){
                // Adding 0x100 makes every byte three hex digits, and substring(1) drops the first
                // while keeping any leading zero: byte 0x0a becomes "10a" and then "0a", so the
                // result is always 32 characters.
                sb.append(Integer.toString((bb[q]&0xff)+0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers get an empty string instead of an
        // exception.
        return "";
    }
    /**
     * Replace a leading "/sdcard" in a file uri with the external storage path.
     * Other uris are returned unchanged.
     *
     * @param uri
     *            the local uri
     * @return the converted uri
     */
    public static Uri convertLocalUri(Uri uri) {
        if (!TextUtils.equals(uri.getScheme(), "file")
                || !uri.getPath().startsWith("/sdcard"))
            return uri;

        // Only the first "/sdcard" is replaced, and quoteReplacement keeps any $ or backslash in
        // the storage path literal.
        return Uri.parse(uri.toString().replaceFirst("/sdcard",
                Matcher.quoteReplacement(Environment.getExternalStorageDirectory().getPath())));
    }

     public static Boolean deletePlayPosition(Activity activity, String contentId, String playOrder){
         return PlayerPreference.deletePlayPosition(activity, contentId, playOrder);
     }
    /**
     * The JSON must have an object at its top level to be read as a Map.
     */
    public static MultiValueMap jsonToBoxUsingJackson( String jsonText ) throws IOException
    {
        return mapToBox( new ObjectMapper().readValue(jsonText, Map.class) );
    }
    /**
     * url에 데이터를 전송할때 사용할 값을 인코딩하는 함수
     * @param mrl
     * @return
     */
    public static String encodeVLCMrl(String mrl) {
        if (mrl.startsWith("/")) {
            // Decode it first to avoid double encoding
            mrl = Uri.decode("file://"+mrl);
        } else mrl =Uri.decode(mrl);

        return Uri.encode(mrl, ".-_~/()&!$*+,;='@:");
    }

    /**
     * 3g, wifi 네트워크인지 체크
     * @param context
     * @return
     */
    static public boolean is3GAndWifi(Context context) {

        // Both branches reduce to one test, which is true when mobile, Wi-Fi or WiMAX is
        // connected; a null NetworkInfo counts as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo hspa = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        boolean isHspa = false;
        if( hspa != null )
            isHspa = hspa.isConnected();

        if( mobile != null )
        {
            if (mobile.isConnected() || (wifi != null && wifi.isConnected()) || isHspa) {
                return true;
            }
        }
        else
        {
            if ((wifi != null && wifi.isConnected()) || isHspa) {
                return true;
            }
        }

        return false;
    }

    public static String getIpAddr(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        int ipAddress = info.getIpAddress();

        return String.format("%d.%d.%d.%d",(ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
    }

    public static void gotoMarket(Activity fromAct, String appId, String Content ) {

        LogUtils.d("gotoMarket", appId );
        // commit writes synchronously, so Content is stored before the store activity starts.
        SharedPreferences pref = fromAct.getSharedPreferences("belratorShared", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Content", Content); // Saving string
        editor.commit(); // commit changes

        LogUtils.i("JSM", "Shared Content1: " + pref.getString("Content", null));

        // The web address is tried first, and the market: scheme is used only when no activity
        // handles it; a failure there propagates to the caller.
        try {
            fromAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            fromAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        }
    }

    public static boolean isArrayEmpty(Object[] tab) {
        return tab == null || tab.length == 0;
    }

    /**
     * Copies recursively: nested maps become boxes, and lists become new lists whose map elements
     * become boxes, while a list inside a list is copied as it is. A null map gives null.
     */
    public static kr.co.belrator.lib.grid.MultiValueMap mapToBox(Map map)
    {
        if( map == null )
            return null;

        kr.co.belrator.lib.grid.MultiValueMap box = new kr.co.belrator.lib.grid.MultiValueMap();
        for( Object k : map.keySet() )
        {
            Object v = map.get(k);

            if( v instanceof Map )
            {
                v  = mapToBox( (Map)v );
            }
            else if( v instanceof List )
            {
                List ls = (List)v;
                List items = new ArrayList();
                for( Object obj : ls )
                {
                    Object item = obj;
                    if( item instanceof Map )
                    {
                        item = mapToBox( (Map)item );
                    }
                    items.add(item);
                }
                v = items;

            }
            box.put( k, v );

        }

        return box;
    }



}
