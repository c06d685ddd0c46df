/*
 * Holds shared string settings for the download helpers: folder names, host and page paths, key
 * and iv strings, and two marker strings. SDCARRD copies StorageUtils.FILE_ROOT once, when this
 * class initializes, and ROOT_DIRECTORY copies SDCARRD, so later assignments to FILE_ROOT don't
 * reach either.
 */
package com.norraria.mDownload.utils;

public class Const {
	public final static String SecretKey = "YOUR_SECRET_KEY_";
	public final static String iv = "YOUR_IV_16_BYTES";

	public final static String SECRET_KEY_SEED = "YOUR_KEY_SEED";

	public static String DIRECTORY = "Norraria/";
	public static String DIRECTORYNAME = "Norraria";
	public static String SDCARRD = StorageUtils.FILE_ROOT;
	public static String ROOT_DIRECTORY = SDCARRD;
	public static String BASESITE = ".filehost.example";
	public static String MOBILEHOME = "https://m.filehost.example";
	public static String TABSITE = "/mobileApp/tab.php";
	
	
	public static String DEVHOME = "http://dev.m.filehost.example";
	
	public static String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	
	public static String PAUSE_FALSE = "::pasueFalse";
	public static String PAUSE_TRUE = "::pasueTrue";


}
