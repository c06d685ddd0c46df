/*
 * Sorts the active network into three codes through ConnectivityManager, and takes file names from
 * URL paths. The download service branches on these codes.
 */
package com.norraria.mDownload.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * 현재 네트워크 상태
	 * @return -1 : 연결 없음, 0 : 와이파이(모바일 데이터가 아닌 연결), 1 : 3G/LTE/5G
	 */
	public static int NetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// A network that exists but is still connecting counts as none, so -1.
		if (activeNetwork == null || !activeNetwork.isConnected()) return -1;

		// Any other connected type, such as Ethernet, falls through to 0.
		if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) return 1;

		return 0;
	}

	/** 네트워크 연결 여부 */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkStatus(context) != -1;
	}

	/**
	 * The part after the last "/"; a bare file name comes back as it is.
	 */
	public static String getFileNameFromUrl(String url) {
		// With no "/" lastIndexOf gives -1 and substring(0) returns the whole string. A trailing
		// "/" gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
