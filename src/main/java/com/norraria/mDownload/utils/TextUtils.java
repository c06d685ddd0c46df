/*
 * Packs download details into one '::'-separated string, reads them back by position, and fetches
 * a start URL from a server. setFTPurl writes nine fields in a fixed order, and getFTPurl and the
 * single-field getters read those same indexes back, so the writer and the readers must change
 * together. getFirstUrl posts to a fixed path, parses the JSON reply and returns its url field, or
 * an empty string on any failure.
 */
package com.norraria.mDownload.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.norraria.mobile4v4M.NorrariaMainActivity;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TextUtils {

    public static boolean isEmpty(String str) {
        // Null and the empty string both count as empty; a string of spaces does not.
        return (str == null || str.equals(""));
    }

    public static final String KEY_IP = "Ip";
    public static final String KEY_PORT = "Port";
    public static final String KEY_USER = "User";
    public static final String KEY_PASS = "Pass";
    public static final String KEY_FILE = "File";
    public static final String KEY_NAME = "Name";
    public static final String KEY_EXT = "Ext";
    public static final String KEY_SIZE = "size";
    public static final String KEY_FOLDER = "Fold";

    /**
     * Field order is what the readers below rely on: 0 ip, 1 port, 2 user, 3 pass, 4 file id, 5
     * name from fileJson, 6 ext, 7 size, 8 Filepath. A field that contains '::' would shift every
     * later index, and each getString throws JSONException if its key is missing.
     */
    public static String setFTPurl(JSONObject fileJson, String Filepath, JSONObject downurl) throws JSONException {
        String ftpUraL = null;
        ftpUraL = downurl.getString("i") + "::" + downurl.getString("p") + "::"
                + downurl.getString("u") + "::" + downurl.getString("s") + "::"
                + downurl.getString("f") + "::" + fileJson.getString("n") + "::"
                + downurl.getString("x") + "::" + downurl.getString("z") + "::"
                + Filepath;

        return ftpUraL;
    }


    public static HashMap<String, String> getFTPurl(String ftpurl) {
        HashMap<String, String> ftpdata = new HashMap<String, String>();
        // split drops trailing empty strings, so an empty folder gives 8 parts:
        // "h::21::u::p::7::a.mp4::e::1024::" splits into 8 and the folder becomes "", while
        // "...::1024::dir" splits into 9 and the folder is "dir". Fewer than 8 parts throws
        // ArrayIndexOutOfBoundsException.
        String ftpdatas[] = ftpurl.split("::");
        ftpdata.put(KEY_IP, ftpdatas[0]);
        ftpdata.put(KEY_PORT, ftpdatas[1]);
        ftpdata.put(KEY_USER, ftpdatas[2]);
        ftpdata.put(KEY_PASS, ftpdatas[3]);
        ftpdata.put(KEY_FILE, ftpdatas[4]);
        ftpdata.put(KEY_NAME, ftpdatas[5]);
        ftpdata.put(KEY_EXT, ftpdatas[6]);
        ftpdata.put(KEY_SIZE, ftpdatas[7]);
        if (ftpdatas.length > 8) {
            ftpdata.put(KEY_FOLDER, ftpdatas[8]);
        } else {
            ftpdata.put(KEY_FOLDER, "");
        }
        return ftpdata;
    }

    public static String getFileName(String ftpurl) {
        String ftpdatas[] = ftpurl.split("::");
        return ftpdatas[5];
    }

    public static String getFilepath(String ftpurl) {
        String ftpdatas[] = ftpurl.split("::");
        // Needs the ninth field; with an empty folder the split yields only 8 parts and this index
        // throws.
        return ftpdatas[8];
    }

    public static String getFileID(String ftpurl) {
        String ftpdatas[] = ftpurl.split("::");
        return ftpdatas[4];
    }

    public static long getFileSize(String ftpurl) {
        String ftpdatas[] = ftpurl.split("::");
        // Slot 7 must be a decimal long, so "1024" gives 1024; anything else throws
        // NumberFormatException.
        return Long.parseLong(ftpdatas[7]);
    }

    public static String getFirstUrl()
    {
        String result = "";
        String $url = "";

        // An isDev value of 1 selects the DEVHOME base and any other value selects the MOBILEHOME
        // base; the path after the base is the same in both cases.
        if(NorrariaMainActivity.isDev == 1)
            //테스트섭
            $url = Const.DEVHOME + "/mobileApp/startUrl.php";
        else
            //리얼
            $url = Const.MOBILEHOME+ "/mobileApp/startUrl.php";

        try {
            // execute(...).get() blocks the calling thread until the background request finishes,
            // so the caller can wait as long as the timeouts set below before it gets a result.
            String str = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... $param) {
                    String response = null;
                    HttpClient myHttpClient = new DefaultHttpClient();
                    HttpParams myHttpParams = myHttpClient.getParams();

                    myHttpClient.getParams().setParameter("http.protocol.version",HttpVersion.HTTP_1_1);

                    // Each limit is 5000 ms: one for connecting, one for reading the socket, and
                    // one for getting a pooled connection.
                    HttpConnectionParams.setConnectionTimeout(myHttpParams, 5000);
                    HttpConnectionParams.setSoTimeout(myHttpParams, 5000);
                    ConnManagerParams.setTimeout(myHttpParams, 5000);

                    HttpPost myHttpPost = new HttpPost($param[0]);

                    HttpConnectionParams.setConnectionTimeout(myHttpParams, 5000);
                    HttpConnectionParams.setSoTimeout(myHttpParams, 5000);

                    try {
                        HttpResponse httpResponse = myHttpClient.execute(myHttpPost);
                        // The body is decoded as UTF-8; on a parse or IO error, response stays
                        // null.
                        response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    } catch (ParseException e) {
                        Log.d("VER", e.toString());
                    } catch (IOException e) {
                        Log.d("VER", e.toString());
                    }
                    return response;
                }
            }.execute($url).get();

            // A null response or a non-JSON body throws here and is caught below, which leaves
            // result empty.
            JSONObject firstUrl = new JSONObject(str);

            // optString gives "" when the url key is absent.
            result = firstUrl.optString("url");
        }catch (Exception e) {
            // any failure yields an empty url
        }
        return result;
    }
}
