/*
 * Downloads one remote file into a directory under StorageTarget.FILE_ROOT on a background thread,
 * using HTTP, the grid Downloader engine or FTP depending on the prefix of the parsed "User"
 * entry. The constructor parses the URL string once with TextUtils.getFTPurl and rejects targets
 * outside the root. doInBackground runs the chosen transfer and retries when a stream ends early.
 * The transfer methods report through publishProgress: a two-value call carries the total size and
 * a one-value call carries the bytes so far, which onProgressUpdate turns into throttled percent
 * and speed fields for the getters and the listener.
 */
package com.norraria.mDownload.services;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.norraria.mDownload.error.FileAlreadyExistException;
import com.norraria.mDownload.error.NoMemoryException;
import com.norraria.mDownload.utils.NetworkUtils;
import com.norraria.mDownload.utils.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;

import kr.co.belrator.mgrid.Downloader;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No parameters; progress values are byte counts, and the result is the byte count reached, or -1
 * when the task failed.
 */
public class DownloadTask extends AsyncTask<Void, Long, Long> {
    private static final String TAG = "DownloadTask";
    private static final boolean DEBUG = true;

    /**
     * Minimum gap in milliseconds between forwarded byte-count updates, so the listener gets
     * updateProcess at most about once a second.
     */
    private static final long INTERVAL_BROADCAST = 1000;

    public static final int TIME_OUT = 30000;

    private static final int BUFFER_SIZE = 8192;
    private URL URL;
    private File file;
    private String url;
    /**
     * Last forwarded byte count; it already includes bytes that were on disk before, because each
     * transfer method starts counting from the local file length.
     */
    private long downloadSize;
    private long previousFileSize;
    /**
     * Remote size: -1 from HTTP when the server gives no length, 0 from FTP or grid when the size
     * lookup fails.
     */
    private long totalSize;

    private long downloadPercent;
    /**
     * Checked exception that ended doInBackground, handed to the listener; it stays null for
     * errors the transfer methods swallow.
     */
    private Throwable error = null;
    private boolean interrupt = false;
    private RandomAccessFile outputStream;
    /**
     * Kept in a field so that disFTPConnect can close it both from FTPdownload and from
     * doInBackground's finally.
     */
    private FTPClient ftpClient;
    private long totalTime;
    private long networkSpeed;
    private DownloadTaskListener listener;

    private String server;
    private int port;
    private String user;
    private String pass;
    private String remoteFile2;
    private Context context;
    private boolean lteDownAble = false;
    public String fileName;

    /**
     * Start time set in onPreExecute, used as the base for totalTime.
     */
    private long previousTime;
    /**
     * Byte count at the previous forwarded update; the difference gives the speed figure.
     */
    private long previousSize;
    /**
     * Parsed parts of url read by key: "Name", "Fold", "File", "User", "Ip", "Port", "Pass".
     */
    public HashMap<String, String> urlHashMap = null;
    private long lastUpdate = 0;
    /**
     * Set when a transfer method swallowed an exception and returned a partial count;
     * onPostExecute then pauses all tasks instead of finishing.
     */
    private boolean isException = false;

    /**
     * Same as the four-argument form without a listener, so no callbacks are made.
     */
    public DownloadTask(Context context, String url, boolean lteDownAble) throws MalformedURLException {
        this(context, url, null, lteDownAble);

    }

    /**
     * The local file is "Name" inside FILE_ROOT plus "Fold"; if its canonical path leaves the root
     * (for example through ".." segments), construction fails with MalformedURLException.
     */
    public DownloadTask(Context context, String url, DownloadTaskListener listener, boolean lteDownAble) throws MalformedURLException {
        urlHashMap = TextUtils.getFTPurl(url);
        this.url = url;
        this.listener = listener;

        fileName = urlHashMap.get("Name");

        String path = StorageTarget.FILE_ROOT + urlHashMap.get("Fold");
        file = new File(path, fileName);
        if (!isInsideRoot(file))
            throw new MalformedURLException("Invalid local path: " + file);

        this.context = context;
        this.lteDownAble = lteDownAble;

        // Remote path used by the FTP size lookup and the FTP retrieval.
        remoteFile2 = urlHashMap.get("File");
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the elapsed-time base is set before any
        // progress arrives.
        previousTime = System.currentTimeMillis();
        if (listener != null) listener.preDownload(this);
    }

    @Override
    protected Long doInBackground(Void... params) {

        // Stays -1 if all ten attempts end in the retry case.
        Long result = -1L;

        // Up to ten attempts, but only an "unexpected end of stream" ProtocolException continues
        // the loop; every other outcome returns during the first pass.
        for (int i = 0; i < 10; i++) {
            try {
                Log.d(TAG, "====== interrupt : " + interrupt);
                // A prefix of "http" (which also covers "https") selects HTTP and "grid" selects
                // the engine; anything else is FTP, where this same entry is also the login name.
                String urlProtocol = urlHashMap.get("User");

                if (urlProtocol.startsWith("http")) {
                    Log.d(TAG, "HTTPdownload() START");
                    result = HTTPdownload();
                } else if (urlProtocol.startsWith("grid")) {
                    Log.d(TAG, "GRIDdownload() START");
                    result = GRIDdownload();
                } else {
                    Log.d(TAG, "FTPdownload() START");
                    result = FTPdownload();
                }

                return result;
            } catch (NetworkErrorException e) {
                error = e;
                return -1L;
            } catch (FileAlreadyExistException e) {
                error = e;
                return -1L;
            } catch (NoMemoryException e) {
                error = e;
                return -1L;
            } catch (IOException e) {
                // Retry case: HTTPdownload rethrows it after writing what it read, and the next
                // attempt resumes from the file's new length through the Range header.
                if (e instanceof ProtocolException && e.getMessage().startsWith("unexpected end of stream")) {
                    continue;
                } else if (e instanceof FileNotFoundException && e.getMessage().contains("EPERM (Operation not permitted)")) {
                    if (listener != null) {
                        listener.allDownloadTaskPause();
                        listener.errorDownload(this, e);
                    }
                }
                // Other I/O failures end the task with -1 without recording an error.
                return -1L;
            } catch (JSONException e) {
                error = e;
                return -1L;
            } finally {
                Log.d(TAG, "doInBackground finally");
                Log.d("--doInBackground---", "====== interrupt : " + interrupt);
                String urlProtocol = urlHashMap.get("User");

                if (!urlProtocol.startsWith("http") && !urlProtocol.startsWith("grid")) disFTPConnect();
            }
        }
        // Reached only when all ten attempts hit the retry case.
        return result;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // The two-value form announces the total and is not throttled, so totalSize is in place
        // before percentages are computed; a total of -1 reports an error while the transfer goes
        // on.
        if (values.length > 1) {
            totalSize = values[1];
            if (totalSize == -1 && listener != null)
                listener.errorDownload(this, error);
        } else if (System.currentTimeMillis() - lastUpdate > INTERVAL_BROADCAST) {
            lastUpdate = System.currentTimeMillis();
            totalTime = System.currentTimeMillis() - previousTime;
            downloadSize = values[0];
            // The total size may still be unknown (0) here
            downloadPercent = totalSize != 0 ? (previousFileSize + downloadSize) * 100 / totalSize : 0;
            networkSpeed = downloadSize / totalTime;
            // Speed is the gain since the last forwarded update; for example, 3,000,000 bytes and
            // then 4,200,000 bytes one interval later gives 1,200,000.
            networkSpeed = downloadSize - previousSize;
            previousSize = downloadSize;
            if (listener != null) listener.updateProcess(this);
        }

    }

    @Override
    protected void onPostExecute(Long result) {
        // Any of the three conditions reports errorDownload, whose error argument may be null.
        if (result == -1 || interrupt || error != null) {
            if (listener != null) listener.errorDownload(this, error);
            return;
        }

        if (listener != null) {
            // The transfer methods catch most exceptions and return a partial count, so
            // isException is what separates a clean finish from a swallowed failure.
            if (isException) listener.allDownloadTaskPause();
            else listener.finishDownload(this);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Only sets the flag; isInterrupt exposes it, and the copy and poll loops test it.
        interrupt = true;
    }

    /**
     * Makes a separate HEAD request and returns the full length, or -1 when the server sends none;
     * an IOException becomes a RuntimeException, which HTTPdownload's generic catch absorbs.
     */
    public long HTTP_getFileSize(URL url) {

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");

            return conn.getContentLengthLong();
        } catch (IOException e) {

            throw new RuntimeException(e);
        } finally {
            if (conn != null) {

                conn.disconnect();
            }
        }
    }


    private long HTTPdownload() throws NetworkErrorException, IOException, FileAlreadyExistException, NoMemoryException {
        // Reset on every call because retries reuse the same task.
        isException = false;
        if (!NetworkUtils.isNetworkAvailable(context))
            throw (new NetworkErrorException("네트워크가 연결이 안되어 있습니다. "));
        long prevReadSize = 0;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running during the transfer; the finally block
        // releases it on every path after acquisition.
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        String urlPort = urlHashMap.get("Ip");

        // The scheme comes from "User" and the remainder from "Ip".
        String download_URL = urlHashMap.get("User") + "://" + urlPort;

        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection httpConn = null;
        try {
            URL mURL = new URL(download_URL);
            httpConn = (HttpURLConnection) mURL.openConnection();

            String str_filedirectory = urlHashMap.get("Fold");
            File mfile = new File(StorageTarget.FILE_ROOT + str_filedirectory + fileName);
            if (!isInsideRoot(mfile))
                throw new IOException("Invalid local path: " + mfile);

            long localSize = 0;
            if (mfile.exists()) {
                localSize = mfile.length();
            }
            // Counting starts at the bytes already on disk, so the progress reported is the
            // cumulative file size.
            prevReadSize = localSize;
            // Resumes from the local length, e.g. 1,048,576 bytes on disk gives "bytes=1048576-".
            // A server that ignores it answers 200 with the whole body, which is then written from
            // the start.
            String sProperty = "bytes=" + localSize + "-";

            httpConn.setRequestProperty("Range", sProperty);

            httpConn.connect();
            // The size comes from the HEAD request, so it is the whole file length and not the
            // remainder of the range.
            totalSize = HTTP_getFileSize(mURL);

            if (DEBUG) Log.d(TAG, "totalSize:" + totalSize);
            publishProgress((long) 0, totalSize);

            // If the local length already equals the remote size (for example 5,000 and 5,000),
            // the body is never read.
            if (totalSize == localSize) {
                publishProgress(totalSize);
                Log.d(TAG, "localSize match to filesize=" + localSize + " totalSize=" + totalSize);
                return localSize;
            }

            // On 200 the body is the whole file, so the count restarts at 0 and the file is opened
            // without append, truncating it; any other code appends after the local bytes.
            boolean isWhole = httpConn.getResponseCode() == HttpURLConnection.HTTP_OK;
            if (isWhole) prevReadSize = 0;
            out = new FileOutputStream(mfile, !isWhole);
            in = new BufferedInputStream(httpConn.getInputStream());

            byte[] buffer = new byte[32 * 1024];

            int readSize = 0;
            // Each chunk is published before it is written, so the reported count can lead the
            // disk by one buffer if a write fails.
            while ((readSize = in.read(buffer)) != -1) {
                // The flag is tested after a read, so the bytes of that last read are not written.
                if (interrupt) break;

                prevReadSize = prevReadSize + readSize;
                publishProgress(prevReadSize);
                out.write(buffer, 0, readSize);
            }

            // A size mismatch is only logged; the method still returns the count it reached.
            if (totalSize >= 0 && totalSize != prevReadSize) {
                Log.d(TAG, "read size mismatch to content Length readsize=" + prevReadSize + " content-length=" + totalSize);
            }

            out.flush();
            out.close();
            out = null;

            in.close();
            in = null;

            httpConn.disconnect();
            httpConn = null;

        } catch (Exception e) {
            isException = true;
            Log.e(TAG, (e.getMessage() == null ? "(null)" : e.getMessage()));
            e.printStackTrace();

            if (e instanceof ProtocolException && e.getMessage().startsWith("unexpected end of stream")) {
                publishProgress(prevReadSize);
                throw new ProtocolException("unexpected end of stream");
            }
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
                if (httpConn != null)
                    httpConn.disconnect();
                if (mWakeLock.isHeld())
                    mWakeLock.release();

            } catch (IOException e) {

            }
        }
        // Total bytes now in the local file, which may be partial after a swallowed error or an
        // interrupt.
        return prevReadSize;
    }

    /**
     * Publishes a running count of the bytes written through this instance; the count starts at 0
     * rather than at the file length.
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        private int progress = 0;

        public ProgressReportingRandomAccessFile(File mfile, String mode) throws FileNotFoundException {
            super(mfile, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            progress += count;
            publishProgress((long) progress);
        }

    }

    private long FTPdownload() throws NetworkErrorException,
            IOException, FileAlreadyExistException, NoMemoryException {
        isException = false;
        if (!NetworkUtils.isNetworkAvailable(context))
            throw (new NetworkErrorException("네트워크가 연결이 안되어 있습니다. "));
        long prevReadSize = 0;
        ftpClient = new FTPClient();
        FileOutputStream ftpOut = null;
        InputStream ftpIn = null;
        try {
            // The keep-alive timeout is in seconds and the data timeout in milliseconds, so both
            // come to five minutes.
            ftpClient.setControlKeepAliveTimeout(300); // set timeout to 5 minutes
            ftpClient.setDataTimeout(300 * 1000); // set timeout to 5 minutes
            ftpClient.setControlKeepAliveReplyTimeout(20);

            String urlIP = urlHashMap.get("Ip");
            // A missing or non-numeric port throws NumberFormatException, which the generic catch
            // below absorbs.
            int urlPort = Integer.parseInt(urlHashMap.get("Port"));
            String urlId = urlHashMap.get("User");
            String urlPw = urlHashMap.get("Pass");

            ftpClient.connect(urlIP, urlPort);

            int reply = ftpClient.getReplyCode();
            // The connect reply must be a 2xx greeting; a refusal disconnects and reaches
            // doInBackground as a NetworkErrorException.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw (new NetworkErrorException("서버 연결이 불안정합니다. 다시 시도해보세요 "));
            }
            if (!ftpClient.login(urlId, urlPw))
                throw new IOException(ftpClient.getReplyString());

            // Passive mode makes the client open the data connection to the server.
            ftpClient.enterLocalPassiveMode();

            // Binary mode transfers bytes unchanged, so appended resumes line up with the local
            // length.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

            // Returns 0 when the listing is not exactly one regular file, and percentages then
            // stay at 0.
            totalSize = this.getFileSize(ftpClient, remoteFile2);

            publishProgress((long) 0, totalSize);

            String str_filedirectory = urlHashMap.get("Fold");
            File mfile = new File(StorageTarget.FILE_ROOT + str_filedirectory + fileName);
            if (!isInsideRoot(mfile))
                throw new IOException("Invalid local path: " + mfile);

            long localSize = 0;
            if (mfile.exists()) {
                localSize = mfile.length();
            }
            if (localSize > 0) {
                prevReadSize = localSize;
            }

            ftpOut = new FileOutputStream(mfile, true);
            // Appending plus a REST offset equal to the local length resumes the transfer; for
            // example, 2,000 bytes on disk means the server starts sending at byte 2,000.
            ftpClient.setRestartOffset(localSize);

            ftpIn = ftpClient.retrieveFileStream(remoteFile2);
            // null when the server refuses the transfer, e.g. a missing remote file.
            if (ftpIn == null)
                throw new IOException(ftpClient.getReplyString());

            byte[] buffer = new byte[32 * 1024];

            int bytesRead = 0;
            // Copy the bytes from the file.
            while ((bytesRead = ftpIn.read(buffer)) != -1) {
                if (interrupt) break;

                ftpOut.write(buffer, 0, bytesRead);
                prevReadSize = prevReadSize + bytesRead;
                publishProgress(prevReadSize);
            }
            // Close the streams.
            ftpIn.close();
            ftpOut.close();
            // Reads the server's final reply for the transfer; commons-net requires this after
            // retrieveFileStream before any further command.
            ftpClient.completePendingCommand();
        } catch (IOException e) {
            Log.e(TAG, (e.getMessage() == null ? "(null)" : e.getMessage()));
            e.printStackTrace();
            // Storage permission failures are rethrown so that doInBackground pauses all tasks;
            // other I/O errors are swallowed and flagged.
            if (e instanceof FileNotFoundException && e.getMessage().contains("EPERM (Operation not permitted)")) {
                Log.e(TAG, "FileNotFoundException");
                throw new FileNotFoundException("EPERM (Operation not permitted)");
            }
            isException = true;
        } catch (Exception e) {
            Log.e(TAG, (e.getMessage() == null ? "(null)" : e.getMessage()));
            e.printStackTrace();
            isException = true;
        } finally {
            try {
                if (ftpOut != null)
                    ftpOut.close();
                if (ftpIn != null)
                    ftpIn.close();
            } catch (IOException e) {
            }
            // Closes the control connection on every path, including early failures.
            disFTPConnect();
        }
        return prevReadSize;
    }

    private long GRIDdownload() throws NetworkErrorException,
            IOException, FileAlreadyExistException, NoMemoryException, JSONException {
        isException = false;
        if (!NetworkUtils.isNetworkAvailable(context))
            throw (new NetworkErrorException("네트워크가 연결이 안되어 있습니다. "));
        long prevReadSize = 0;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        // A null engine releases the wake lock and throws outside the try, so doInBackground
        // records the NetworkErrorException and returns -1.
        Downloader downloader = Downloader.getInstance("norraria");

        if (downloader == null) {
            Log.d(TAG, "downloader object is null");
            mWakeLock.release();
            throw (new NetworkErrorException("서버 연결이 불안정합니다. 다시 시도해보세요 "));
        }

        try {

            // On the first attempt totalSize is still 0 here; the real size arrives from the first
            // status snapshot below.
            publishProgress((long) 0, totalSize);

            String str_filedirectory = urlHashMap.get("Fold");
            File mfile = new File(StorageTarget.FILE_ROOT + str_filedirectory + fileName);
            if (!isInsideRoot(mfile))
                throw new IOException("Invalid local path: " + mfile);

            long localSize = 0;
            if (mfile.exists()) {
                localSize = mfile.length();
            }
            prevReadSize = localSize;

            /*
             * urlBaseEncode 받은 값 을 디코딩
             * 디코딩 한 Json 값에 localfilename 을 추가.
             */

            String encodedURL = urlHashMap.get("Ip");

            String decodeURL = null;
            // java.util.Base64 exists only from API 26, so older devices decode with
            // android.util.Base64; the bytes are turned into text with the platform default
            // charset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                decodeURL = new String(Base64.getDecoder().decode(encodedURL));
            } else {
                byte[] decodes = android.util.Base64.decode(encodedURL, android.util.Base64.DEFAULT);
                decodeURL = new String(decodes);
            }
            // The decoded text must be JSON whose "data" string holds another JSON object; a parse
            // failure is only printed, and an empty or partly filled object is sent.
            JSONObject sendJsonObject = new JSONObject();
            try {
                JSONObject fileInfoObject = new JSONObject(decodeURL);
                sendJsonObject = new JSONObject(fileInfoObject.getString("data"));
                sendJsonObject.put("localfilename", mfile.toString());

                String str_tracklocalfilename = sendJsonObject.getString("tracklocalfilename");
                // Example: "song%20a.mp3" decodes to "song a.mp3" and becomes "song a(H).mp3"; a
                // name without a dot is left unchanged.
                if (str_tracklocalfilename.length() != 0 && str_tracklocalfilename.lastIndexOf('.') != -1) {
                    String decodedUTF8 = URLDecoder.decode(str_tracklocalfilename, "UTF-8");
                    String organizedString = decodedUTF8.substring(0, decodedUTF8.lastIndexOf('.'));
                    organizedString = organizedString + "(H)" + decodedUTF8.substring(decodedUTF8.lastIndexOf('.'));
                    sendJsonObject.put("tracklocalfilename", organizedString);

                    Log.d(TAG, "str_tracklocalfilename : " + organizedString);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The engine answers with JSON whose "err" field is 0 on success.
            String startResult = downloader.startDownload(0, sendJsonObject.toString());

            JSONObject resultObject = new JSONObject(startResult);
            int result = resultObject.getInt("err");
            // A nonzero code means the engine did not start this download.
            if (result != 0)
                throw new IOException("startDownload err " + result);
            String fileInfoStr = null, trackFileName = null;

            if (resultObject.has("localfile")) fileInfoStr = resultObject.getString("localfile");

            if (resultObject.has("url")) trackFileName = resultObject.getString("url");

            // Each status string is JSON with "state", "filesize" and "current_file_size", read by
            // the three GRID_ helpers; the total is taken once, from the first snapshot.
            String downStateResult = downloader.getDownInfo();
            int downStateCode = GRID_getStateCode(downStateResult);

            totalSize = GRID_getFileSize(downStateResult);
            // Poll while the download is in state 1 or 2
            while (downStateCode == 1 || downStateCode == 2) {
                if (interrupt) break;
                // Each pass polls immediately, and the throttle in onProgressUpdate limits how
                // many of these counts reach the listener.
                downStateResult = downloader.getDownInfo();
                prevReadSize = GRID_getCurrentFileSize(downStateResult);

                publishProgress(prevReadSize);

                downStateCode = GRID_getStateCode(downStateResult);
            }

            // One more snapshot after the loop, so the final size is both published and returned.
            downStateResult = downloader.getDownInfo();
            prevReadSize = GRID_getCurrentFileSize(downStateResult);
            publishProgress(prevReadSize);

            if (downloader != null || interrupt) downloader.stopDownload();

        } catch (JSONException e) {
            Log.e(TAG, (e.getMessage() == null ? "(null)" : e.getMessage()));
            e.printStackTrace();
            isException = true;
        } catch (Exception e) {
            Log.e(TAG, (e.getMessage() == null ? "(null)" : e.getMessage()));
            e.printStackTrace();
            isException = true;
        } finally {
            // The release is guarded because the lock may already have been released, and any
            // error from it is ignored.
            if (mWakeLock.isHeld())
                try {
                    mWakeLock.release();
                } catch (Exception e) {
                }
        }

        return prevReadSize;
    }

    /**
     * Returns -1 on unparsable input, which is neither 1 nor 2 and so ends the polling loop.
     */
    public int GRID_getStateCode(String downstateResult) {
        try {
            JSONObject downStateJSONObj = new JSONObject(downstateResult);
            return downStateJSONObj.getInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long GRID_getFileSize(String downstateResult) {
        try {
            JSONObject downStateJSONObj = new JSONObject(downstateResult);
            return downStateJSONObj.getLong("filesize");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 on unparsable input, so a bad snapshot reports, and may return, 0 bytes.
     */
    public long GRID_getCurrentFileSize(String downstateResult) {
        try {
            JSONObject downStateJSONObj = new JSONObject(downstateResult);
            return downStateJSONObj.getLong("current_file_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a sibling
     * such as "/root2" from matching "/root"; the root itself counts as inside, and an IOException
     * counts as outside.
     */
    private static boolean isInsideRoot(File target) {
        try {
            String root = new File(String.valueOf(StorageTarget.FILE_ROOT)).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return path.equals(root) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Logs out before disconnecting, ignoring I/O errors; once disconnected, later calls skip both
     * steps.
     */
    private void disFTPConnect() {
        try {

            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Lists the exact remote path, and only a single regular-file entry yields a size.
     */
    private long getFileSize(FTPClient ftp, String filePath) throws Exception {

        FTPFile[] files = ftp.listFiles(filePath);

        if (files.length == 1 && files[0].isFile()) {
            return files[0].getSize();
        }
        return 0; //일단 0 패스 ...
    }

    public long getDownloadPercent() {
        return downloadPercent;
    }

    /**
     * Cumulative bytes, matching the numerator used for the percentage.
     */
    public long getDownloadSize() {
        return downloadSize + previousFileSize;
    }

    /**
     * Bytes gained between two forwarded updates, at least about one second apart.
     */
    public long getDownloadSpeed() {
        return networkSpeed;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isInterrupt() {
        return interrupt;
    }
}
