/*
 * Stand-in for the grid download engine (kr.co.belrator.mgrid.Downloader, a native library that
 * can't be had here). It keeps the engine's calls and JSON replies as DownloadTask.GRIDdownload
 * uses them, and really fetches the file: GET http://<server>/<serverfilename> (with
 * "Range: bytes=N-" when part of the local file is there) into "localfilename", on a thread of
 * its own. States are Streaming.StateCode's numbers; start errors are Streaming.StartCode's.
 */
package kr.co.belrator.mgrid;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Downloader {

    private static final int READY = 0, CONNECTING = 1, SENDING = 2, COMPLETE = 3, ABORT = 4, ERROR = 5, ERROR_NETWORK = 6;

    private static final Map<String, Downloader> instances = new HashMap<>();

    private volatile int state = READY;
    private volatile long fileSize = 0;
    private volatile long currentSize = 0;
    private volatile boolean stopRequested = false;

    public static synchronized Downloader getInstance(String key) {
        Downloader downloader = instances.get(key);
        if (downloader == null) {
            downloader = new Downloader();
            instances.put(key, downloader);
        }
        return downloader;
    }

    /** Starts the download the JSON describes; the reply's "err" is 0 or a StartCode error. */
    public synchronized String startDownload(int option, String json) {
        JSONObject reply = new JSONObject();
        try {
            if (state == CONNECTING || state == SENDING) return reply.put("err", -6).toString();
            final JSONObject info;
            try {
                info = new JSONObject(json);
            } catch (JSONException e) {
                return reply.put("err", -2).toString();
            }
            final String url = "http://" + info.optString("server") + "/" + info.optString("serverfilename");
            final File local = new File(info.optString("localfilename"));
            if (info.optString("localfilename").isEmpty()) return reply.put("err", -2).toString();

            fileSize = info.optLong("filesize", 0);
            currentSize = local.length();
            stopRequested = false;
            state = CONNECTING;
            new Thread(new Runnable() {
                public void run() {
                    fetch(url, local);
                }
            }, "grid-downloader").start();

            return reply.put("err", 0).put("localfile", local.getPath()).put("url", url).toString();
        } catch (JSONException e) {
            return "{\"err\":-999}";
        }
    }

    /** {"state", "filesize", "current_file_size"}; while sending it answers about every 10 ms. */
    public String getDownInfo() {
        if (state == CONNECTING || state == SENDING) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            return new JSONObject().put("state", state).put("filesize", fileSize)
                    .put("current_file_size", currentSize).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public int stopDownload() {
        stopRequested = true;
        return 0;
    }

    private void fetch(String url, File local) {
        HttpURLConnection conn = null;
        try {
            long offset = local.length();
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
            int code = conn.getResponseCode();
            if (code == 416 && offset > 0 && offset == fileSize) {
                state = COMPLETE;
                return;
            }
            boolean append = code == 206;
            if (code != 200 && code != 206) {
                state = ERROR_NETWORK;
                return;
            }
            long length = conn.getContentLengthLong();
            if (!append) currentSize = 0;
            if (length >= 0) fileSize = currentSize + length;
            state = SENDING;
            byte[] buffer = new byte[32 * 1024];
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(local, append)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (stopRequested) {
                        state = ABORT;
                        return;
                    }
                    out.write(buffer, 0, n);
                    currentSize += n;
                }
            }
            state = COMPLETE;
        } catch (IOException e) {
            state = ERROR_NETWORK;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
