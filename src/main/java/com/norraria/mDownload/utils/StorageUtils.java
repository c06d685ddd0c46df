/*
 * Tracks where downloads are stored and offers storage helpers. The public static roots are shared
 * mutable state. FILE_ROOT starts null and is set by SetFileRoot or getExternalMounts; mkdir,
 * mkSubdir, installAPK and FileUtil.getDownFileStatus build paths from it, so one of those setters
 * must run first. The remaining methods check mount state and free space, format byte counts and
 * rates, launch an installer and delete file trees.
 */
package com.norraria.mDownload.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.FileProvider;

import com.norraria.mDownload.services.StorageTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class StorageUtils {

	/**
	 * Low storage threshold
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024L * 1024L * 10; //10 Mebibytes

	/**
	 * Evaluated once, when the class loads; SetFileRoot overwrites it on API 30 and later.
	 */
	private static String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	private static String SDCARD_ROOT_EX = "";

	public static String FILE_ROOT = null;
	public static String FILE_ROOT_EX = null;
	public static String FILE_ROOT_IN = SDCARD_ROOT + Const.DIRECTORY;

	public static String FOLDER = "";


	//외장메모리 확인 함수
	public static void SetFileRoot(boolean isExSdCard){
		if(isExSdCard) {
			FILE_ROOT = FILE_ROOT_EX;
		}  else {
			if (Build.VERSION.SDK_INT >= 30) {
				//내부 저장소로 고정한다.
				SDCARD_ROOT = Environment.getExternalStoragePublicDirectory ( Environment.DIRECTORY_DOWNLOADS).getAbsolutePath ( ) + "/";
				FILE_ROOT = SDCARD_ROOT + Const.DIRECTORY;
			}else {
				FILE_ROOT = SDCARD_ROOT + Const.DIRECTORY;
			}
		}

	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount returns false.
	 */
	public static boolean isSdCardWrittenable() {
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static Boolean isExSdCard = false;

	public static void getExternalMounts() {
		// Examines no mounts: it always selects FILE_ROOT_IN.
		isExSdCard = false; //외장메모리 사용 체크 false
		FILE_ROOT = FILE_ROOT_IN;
	}

	/**
	 * Check the storage space of the given path
	 */
	static private void updateStorageLabel2(String sdcardPath){
		StatFs sf = new StatFs ( sdcardPath );
		// The block size is divided by 1024 first, so total and free are in KiB; the format below
		// divides by 1024*1024 again to express GiB.
		long total = sf.getBlockCount ( ) * ( sf.getBlockSize ( ) / 1024 );
		long free = sf.getAvailableBlocks ( ) * ( sf.getBlockSize ( ) / 1024 );

		String.format("sdcard: \uc804\uccb4 \uc6a9\ub7c9 %.2f GB \t/\t \ub0a8\uc740 \uacf5\uac04 %.2f GB", (double) total / (1024 * 1024), (double) free / (1024 * 1024));
	}


	/**
	 * Returns number of available bytes on filesystem containing the download folder
	 *
	 * @return available bytes
	 */
	public static long getAvailableStorage() { //다운로드 폴더 유지용량 체크
		String storageDirectory = null;
		// Measures the filesystem under StorageTarget.FILE_ROOT, not under this class's FILE_ROOT.
		storageDirectory = StorageTarget.FILE_ROOT;
		try {
			StatFs stat = new StatFs(storageDirectory);
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();

		} catch (RuntimeException ex) {
			return 0L;
		}
	}


	/**
	 * Return true if storage is available for new file
	 *
	 * @param bytesRequired
	 * @return true if storage available
	 */
	public static boolean getAvailableStore(long bytesRequired) { //다운로드 폴더 유지용량 체크
		return getAvailableStorage() >= bytesRequired;
	}





	/**
	 * Check for SD card existence.
	 *
	 * @return True if a valid SD card is present
	 */
	public static boolean isSDCardPresent() {  //sd card 유무 체크
		String externalStorageState = android.os.Environment.getExternalStorageState();
		if (externalStorageState.equals(android.os.Environment.MEDIA_MOUNTED)) 
			return true;
		return false;
	}


	public static void mkdir() throws IOException {
		File file = new File(FILE_ROOT);

		// mkdir creates only the last path segment and needs an existing parent; its boolean
		// result is not checked.
		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}
	}

	public static void mkdir_exsd(String pFILE_ROOT_EX) throws IOException{
		File file = new File(pFILE_ROOT_EX);

		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}
	}

	public static void mkSubdir() throws IOException {
		// FOLDER is appended as is, so with its empty default this targets FILE_ROOT itself.
		File file = new File(FILE_ROOT + FOLDER);

		if (!file.exists() || !file.isDirectory()) {
			file.mkdir();
		}
	}
	
	
	public static void mkSubdir(String preFolder) throws IOException {
		File file = new File(FILE_ROOT + preFolder);

		if (!file.exists() || !file.isDirectory()) {
			// mkdirs also creates missing parents, so a nested name such as "a/b/" works in one
			// call.
			file.mkdirs();
		}
	}


	public static Bitmap getLoacalBitmap(String url) {
		// decodeStream returns null for data it can't decode, so a null result means either a read
		// error or an undecodable file.
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis);

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Picks the largest unit whose integer quotient is at least 1. GB and MB keep up to two
	 * decimals through #.##, so 2621440 gives "2.5MB", while KB truncates, so 1536 gives "1KB".
	 * Negative input falls through to the byte branch.
	 */
	public static String size (long size) {
		String hrSize = "";
		
		if ( size / (1024*1024*1024) > 0 ) {
			
			DecimalFormat dec = new DecimalFormat( "#.##" );
			
			hrSize = dec.format( size / (1024f*1024f*1024f) ).concat( "GB" );
		}
		else if ( size / (1024*1024) > 0 ) {
			
			DecimalFormat dec = new DecimalFormat( "#.##" );
			
			hrSize = dec.format( size / (1024f*1024f) ).concat( "MB" );
		}
		else if ( size / 1024 > 0 ) {
			
			hrSize = String.valueOf( (size / 1024) ).concat( "KB" );
		}
		else {
			
			hrSize = String.valueOf(size).concat("B" );
		}
		
		return hrSize;
	}
	
	/**
	 * Same thresholds and rounding as size, with rate suffixes, so 2048 gives "2kbps".
	 */
	public static String getSpeed (long size) {
		String hrSize = "";
		
		if ( size / (1024*1024*1024) > 0 ) {
			
			DecimalFormat dec = new DecimalFormat( "#.##" );
			
			hrSize = dec.format( size / (1024f*1024f*1024f) ).concat( "gbps" );
		}
		else if ( size / (1024*1024) > 0 ) {
			
			DecimalFormat dec = new DecimalFormat( "#.##" );
			
			hrSize = dec.format( size / (1024f*1024f) ).concat( "mbps" );
		}
		else if ( size / 1024 > 0 ) {
			
			hrSize = String.valueOf( (size / 1024) ).concat( "kbps" );
		}
		else {
			
			hrSize = String.valueOf(size).concat("bps" );
		}
		
		return hrSize;
	}

	// 파일 인스톨 해주는 인텐트
	public static void installAPK(Context context, String url){
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The APK is looked for directly under FILE_ROOT, under the name
		// NetworkUtils.getFileNameFromUrl returns.
		String path = StorageUtils.FILE_ROOT + NetworkUtils.getFileNameFromUrl(url);
		// From API 24 a file URI may not leave the app, so the provider FileExec uses hands it out.
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, "com.norraria.mobile4v4M.provider", new File(path))
				: Uri.fromFile(new File(path));
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Names one installer activity explicitly; if that component is absent, startActivity
		// throws ActivityNotFoundException to the caller.
		i.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		context.startActivity(i);
	}
	
	
	/**
	 * Deletes children before their directory, because File.delete removes only empty folders.
	 * Because &= keeps going, one failure doesn't stop the other deletions, and the result is true
	 * only if every deletion succeeded. A path that doesn't exist returns false.
	 */
	public static boolean delete(File file) {
		boolean result = true;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0, len = files.length; i < len; i++) {
					result &= delete(files[i]);
				}
				result &= file.delete();
			}
			// Checked after the directory branch; a directory that was just removed no longer
			// counts as a file, so nothing is deleted twice.
			if (file.isFile()) {
				result &= file.delete();
			}
		}
		else {
			result = false;
		}
		return result;
	}


}
