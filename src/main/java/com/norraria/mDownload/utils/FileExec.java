/*
 * Opens a file in another installed app. fileExec takes the text after the last dot and picks a
 * MIME type from it. It wraps the file in a FileProvider content URI, grants read access to every
 * package whose activity matches, and then starts the view intent. The String overload only wraps
 * the path in a File. getIsMovieFile repeats fileExec's video extension list, so the two lists
 * have to be edited together.
 */
package com.norraria.mDownload.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class FileExec {
	Context context;

	public FileExec(Context context) {
		this.context = context;
	}
	
	public void fileExec(File sfile ) {
		String fileName = sfile.getName();
		
		// A name without a dot gives lastIndexOf -1, so the whole name becomes the extension;
		// "clip.MKV" gives "MKV", matched case-insensitively below.
		String  ename = fileName.substring(fileName.lastIndexOf(".")+1);
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);

		// The authority has to match a provider the app declares, and getUriForFile throws
		// IllegalArgumentException for a file outside that provider's configured paths.
		Uri contentUri = FileProvider.getUriForFile(context, "com.norraria.mobile4v4M.provider", sfile);
		// An extension not listed below takes the type the platform maps it to, if any.
		if (ename.equalsIgnoreCase ("mp3")) {
			it.setDataAndType(contentUri, "audio/*");
        }
        else if (ename.equalsIgnoreCase("mp4") || ename.equalsIgnoreCase("avi") || ename.equalsIgnoreCase("wmv") || 
        		ename.equalsIgnoreCase("mkv") || ename.equalsIgnoreCase("mpg") ||
        		ename.equalsIgnoreCase("mov") || ename.equalsIgnoreCase("flv") || ename.equalsIgnoreCase("3gp") ||  
        		ename.equalsIgnoreCase("asf") || ename.equalsIgnoreCase("swf") || ename.equalsIgnoreCase("aac") ||
				ename.equalsIgnoreCase("tp") || ename.equalsIgnoreCase("ts")
        		)
        {
			it.setDataAndType(contentUri, "video/*");
            // Only video intents carry the plain path as an extra and the single-top flag; the
            // other types get neither.
            it.putExtra("file_path", sfile.getPath());
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        else if (ename.equalsIgnoreCase ("jpg") || ename.equalsIgnoreCase("jpeg") || ename.equalsIgnoreCase ("gif") || ename.equalsIgnoreCase ("png") ||
    			 ename.equalsIgnoreCase ("bmp")) {
				it.setDataAndType(contentUri, "image/*");
        }
        else if (ename.equalsIgnoreCase ("txt")) {
			it.setDataAndType(contentUri, "text/*");
        }
        else if (ename.equalsIgnoreCase ("doc") || ename.equalsIgnoreCase ( "docx")) {
			it.setDataAndType(contentUri, "application/msword");
        }
        else if (ename.equalsIgnoreCase ("xls") || ename.equalsIgnoreCase ("xlsx") ) {
			it.setDataAndType(contentUri, "application/vnd.ms-excel");
        }
        else if (ename.equalsIgnoreCase ("ppt") || ename.equalsIgnoreCase ("pptx") ) {
			it.setDataAndType(contentUri, "application/vnd.ms-powerpoint");
        }
        else if (ename.equalsIgnoreCase ("pdf")) {
			it.setDataAndType(contentUri, "application/pdf");
        }
        else if (ename.equalsIgnoreCase ("zip")) {
			it.setDataAndType(contentUri, "application/zip");
        }
        else {
			// getMimeTypeFromExtension returns null for an extension it doesn't know, which leaves
			// the intent with a null type.
			it.setDataAndType(contentUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ename.toLowerCase(Locale.ROOT)));
        }

		// Other apps can't read a content URI unless it is granted to them. Read permission
		// therefore goes to each package that can handle this exact intent, before the intent is
		// started.
		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		// When no installed app handles the intent, nothing is opened.
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void fileExec(String fname) {
		fileExec(new File(fname));
	}
	
	public boolean getIsMovieFile(String fileName) {
		String ename = fileName.substring(fileName.lastIndexOf(".")+1);
        if (ename.equalsIgnoreCase("mp4") || ename.equalsIgnoreCase("avi") || ename.equalsIgnoreCase("wmv") || 
        		ename.equalsIgnoreCase("mkv") || ename.equalsIgnoreCase("mpg") ||
        		ename.equalsIgnoreCase("mov") || ename.equalsIgnoreCase("flv") || ename.equalsIgnoreCase("3gp") ||  
        		ename.equalsIgnoreCase("asf") || ename.equalsIgnoreCase("swf") || ename.equalsIgnoreCase("aac") ||
				ename.equalsIgnoreCase("tp") || ename.equalsIgnoreCase("ts")
        		)
        {
            return true;
        }else {
        	return false;
        }
	}
}
