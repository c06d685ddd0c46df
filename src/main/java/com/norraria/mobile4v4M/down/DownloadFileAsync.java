/*
 * Downloads a file from an http or https address into a NorraRia folder on external storage in the
 * background, showing a blocking dialog, then hands the saved file to the package installer.
 * execute takes the address as the first argument and the file name as the second. doInBackground
 * keeps the name in fileName so that onPostExecute can rebuild the same path. Both steps pass the
 * name through resolveTarget, so a name that resolves outside the folder is refused. A null result
 * means success; "fail" makes onPostExecute show a toast instead of installing.
 */
package com.norraria.mobile4v4M.down;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norraria.mobile4v4M.Phrase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class DownloadFileAsync extends AsyncTask<String, String, String> {

	/**
	 * Created in onPreExecute on the UI thread and dismissed in onPostExecute, whether the
	 * download worked or not.
	 */
	private ProgressDialog prodialog;
	private Activity activity;


	public DownloadFileAsync(Activity act ) {
		this.activity = act ;
	}

	@Override
	protected void onPreExecute() {
		// The last argument makes the dialog indeterminate, and onProgressUpdate is empty, so the
		// published percentages are never shown.
		prodialog = ProgressDialog.show(activity,"","다운로드중..", true );
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... paramString) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        // Kept in a field because onPostExecute receives only the result string and needs the name
        // to find the saved file.
        fileName = paramString[1] ;
        try {
            /**
             * 인자로 들어온 URL을 그대로 사용하면됨.
             */
            URL url = null;
            int lenghtOfFile = 0;
            URLConnection conn = null;
            HttpsURLConnection conn2 = null;

            // The prefix test is case-sensitive; a null address or any other scheme throws, which
            // ends in the catch and returns "fail".
            if (paramString[0]!=null && paramString[0].startsWith("https://")){

                url = new URL(paramString[0]);
                conn2 = (HttpsURLConnection) url.openConnection();
                conn2.connect();
                // The content length is used only as the divisor for the progress percentage.
                lenghtOfFile =  conn2.getContentLength();
                input = new BufferedInputStream(url.openStream());

            } else if(paramString[0]!=null && paramString[0].startsWith("http://")){

                url = new URL(paramString[0]);
                conn = url.openConnection();
                conn.connect();

                lenghtOfFile =  conn.getContentLength();

                input = new BufferedInputStream(url.openStream());
            }else{
                throw new Exception("connection error!!! ") ;
            }

            File folder = null ;
            // Android 11 (R) and above use the public Downloads directory, older versions the root
            // of external storage; onPostExecute repeats this choice and must stay in sync with
            // it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //안드로이드 11 이상일 경우
                folder = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/NorraRia/" ) ;
            }else{
                folder = new File( Environment.getExternalStorageDirectory() + "/NorraRia/" ) ;
            }

            // mkdir creates only the last level and its result is not checked; if it fails,
            // opening the output stream throws and the task returns "fail".
            if (!folder.isDirectory()) {
                folder.mkdir();
            }

            //inputStream ==> byteArray buffer ==> Output Stream
            output = new FileOutputStream(resolveTarget(folder, fileName));

            byte data[] = new byte[1024];

            long total = 0;

            // Copies in 1024-byte chunks; with a length of 2048, the first full read gives total
            // 1024 and publishes "50".
            while ((count = input.read(data)) != -1)
            {
                total += count;
                publishProgress(""+(int)((total*100)/lenghtOfFile));
                output.write(data, 0, count);
            }
            output.flush();

            // Closed here on success; the finally block repeats the close so the exception path
            // also releases both streams.
            output.close();
            input.close();

            return null;

        } catch (Exception e)
        {
        } finally {
            try { if (output != null) output.close(); if (input != null) input.close(); } catch (IOException e) { }
        }

        // reached only when the download failed
        return "fail";

    }

	@Override
	protected void onProgressUpdate(String... paramString) {
	}

	/**
	 * Joins the name to the folder and compares canonical paths, so a name such as "../x.apk"
	 * resolves outside the folder and throws. The trailing separator stops a sibling directory
	 * like "NorraRia2" from passing the prefix test.
	 */
	private static File resolveTarget(File folder, String name) throws IOException {
		File target = new File(folder, name);
		String base = folder.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(base)) {
			throw new IOException("invalid file name");
		}
		return target;
	}

	/**
	 * Set by doInBackground from the second argument and read by onPostExecute.
	 */
	private  String fileName;
	@Override
	protected void onPostExecute(String paramString) {
        if( prodialog != null ) {
            prodialog.dismiss() ;
        }
        // a failed download is not handed to the installer
        if (paramString != null) {
            Toast.makeText(activity, Phrase.SERVER_CONNECT_INSTABLE, Toast.LENGTH_SHORT).show();
            return;
        }

        // This placeholder data is replaced by setDataAndType below.
        Uri test = Uri.parse("com.norraria.mobile4v4M") ;
        Intent intent2 = new Intent( Intent.ACTION_VIEW, test );
        Uri apkURI = null ;

        File apkFolder = null ;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //안드로이드 11 이상일 경우
            apkFolder = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/NorraRia/" ) ;
        }else{
            apkFolder = new File( Environment.getExternalStorageDirectory() + "/NorraRia/" ) ;
        }
        File apkFile = null ;
        try {
            // If the name resolves outside the folder, the installer is silently not started.
            apkFile = resolveTarget(apkFolder, fileName);
        } catch (IOException e) {
            return;
        }
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws IllegalArgumentException.
        apkURI = FileProvider.getUriForFile( activity , "com.norraria.mobile4v4M.provider" , apkFile );
        intent2.setDataAndType(apkURI, "application/vnd.android.package-archive");
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Besides the intent flag, read access to the content URI is granted to every activity
        // that can handle the install intent.
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities( intent2, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, apkURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(intent2);

	}
}
