/*
 * Holds one mutable static storage root. It stays null until DownloadServiceN first sets it, so
 * readers before that see null.
 */
package com.norraria.mDownload.services;

/**
 * The download service's copy of the storage root. It is kept apart from StorageUtils.FILE_ROOT:
 * DownloadServiceN sets it from the "rootPath" extra that NorrariaMainActivity puts on the service
 * intents (types 2 and 6), and DownloadTask and StorageUtils.getAvailableStorage read it.
 */
public class StorageTarget {

	public static String FILE_ROOT = null;
}
