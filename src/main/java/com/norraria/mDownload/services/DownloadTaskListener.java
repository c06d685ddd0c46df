/*
 * Defines the callbacks through which a running DownloadTask reports start, progress, pause,
 * completion and failure back to the object that owns it.
 */
package com.norraria.mDownload.services;

/**
 * Callbacks of a DownloadTask; DownloadManager gives each task one that reports back to it.
 */
public interface DownloadTaskListener {

	/** Progress reached (at most once a second). */
	public void updateProcess(DownloadTask task);

	/** The task is about to start (onPreExecute). */
	public void preDownload(DownloadTask task);

	public void taskPause(DownloadTask task);

	/** Every task must be paused (a transfer failed or storage refused writing). */
	public void allDownloadTaskPause();

	public void finishDownload(DownloadTask task);

	/**
	 * Receives the Throwable that stopped the task along with the task itself.
	 */
	public void errorDownload(DownloadTask task, Throwable error);
}
