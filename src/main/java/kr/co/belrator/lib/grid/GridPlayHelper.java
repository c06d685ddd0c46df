/*
 * Starts a grid stream for a PlayerActivity. It asks the streaming engine to start with the file
 * descriptor, launches the polling StreamingThread, then builds a PlayerItem from the engine's
 * reply and hands it to the activity. The thread and the engine are held in static fields, so only
 * one stream is tracked at a time, and the static stopPlayer can end it without an instance.
 */
package kr.co.belrator.lib.grid;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.mstreamgrid.Streaming;

public final class GridPlayHelper
{
	public final PlayerActivity activity;
	public final GridFileInfo fileInfo;
	public boolean started = false;
	public final static Placeholder lock = new Placeholder();
	public static StreamingThread downloadThread;
	public GridPlayHelper(PlayerActivity activity, GridFileInfo fileInfo)
	{
		this.activity = activity;
		this.fileInfo = fileInfo;
	}

	/**
	 * Starts grid streaming, runs the download thread
	 * and hands the stream to the player.
	 */
	public void launchGridPlayer() 
	{
		downloadThread = new StreamingThread(fileInfo);
		StreamingThread.streaming = Streaming.getInstance("stream");
		// Without the streaming engine there is nothing to play: the player closes.
		if (StreamingThread.streaming == null)	{	activity.finish();	return;	}

		// startStreaming must run before the item is built, because parseStartDown is what fills
		// mGridState.url and subtitle, which the PlayerItem below reads.
		String download_json = downloadThread.fileInfo.makeGridJson();
		LogUtils.i("StreamingThread", "create Download Thread START ~~~" + download_json);
		String jsonDownInfo = StreamingThread.streaming.startStreaming(2, download_json);
		downloadThread.fileInfo.parseStartDown(jsonDownInfo);
		LogUtils.i("StreamingThread", "create Download Thread START ~~~" + jsonDownInfo);

		if (downloadThread.lock != null)	LogUtils.d("GridPlayHelper", "onStart() Thread");

		int errorCode = downloadThread.fileInfo.mGridState.errorCode;

		downloadThread.start();
		
		PlayerItem playerItem = new PlayerItem();
		playerItem.Title 		= fileInfo.getTitle(); 
		playerItem.StartPlayPos = fileInfo.getPlayStartTime();
		playerItem.setVideoURI(fileInfo.mGridState.url); 
		playerItem.setCastVideoURI(fileInfo.getCastServerURI());
		playerItem.setMobileURI(fileInfo.getMobileURL());
		playerItem.setSubtitleURI(fileInfo.mGridState.subtitle);
		
		// Closed captions are enabled only when a caption URL was set.
		playerItem.setIsViewCC(! fileInfo.getCaptionURL().isEmpty());

		playerItem.setIsPreview(fileInfo.getIs_Preview());
		
		LogUtils.d("GridPlayHelper", "launchGridPlayer " +playerItem.toString());
		activity.startPlayback(playerItem);
	}
	
	
	
	/**
	 * Sets the stop flag, then blocks the caller until run() has stopped the engine and returned.
	 * The static reference is not cleared, so a second call joins the finished thread and returns
	 * at once.
	 */
	public static void stopPlayer()
	{
		if (downloadThread != null) 
		{
			try 
			{
				LogUtils.d("GridPlayHelper", "stopPlayer mDownloadGridThread is OK");
				downloadThread.stopRequested = true;
				downloadThread.join();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			LogUtils.w("GridPlayHelper","stopPlayer mDownloadGridThread is null");
		}
	}
}
