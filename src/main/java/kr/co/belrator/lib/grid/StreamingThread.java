/*
 * Polls the streaming engine every 500 ms, feeding each status reply into the shared GridFileInfo
 * and posting UI checks while a PlayerActivity exists. The loop ends when stopRequested is set,
 * either by GridPlayHelper.stopPlayer or by the thread itself on completion. The engine is then
 * stopped in the finally block.
 */
package kr.co.belrator.lib.grid;

import app.player.MediaInfoRunnable;
import app.player.MobileCheckRunnable;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerItem;
import kr.co.belrator.mstreamgrid.Streaming;

public final class StreamingThread
		extends Thread		
{
    public final GridFileInfo fileInfo;

    public final Placeholder			lock = GridPlayHelper.lock;
    /**
     * Static; GridPlayHelper sets it before start(), and run() nulls it once polling ends.
     */
    public static Streaming streaming;
    public volatile boolean stopRequested = false;
    public boolean paused = false;


	/**
	 * StreamingThread 클래스 생성자에서 파라메터 초기화
	 * @param info
	 */
	public StreamingThread(GridFileInfo info)
	{
		fileInfo = info;
        LogUtils.i("StreamingThread","create Download Thread Create");
	}
	
	
	@Override
	public void run() 
	{
		super.run();

		String downinfo;
		try
		{
			for (;;)
			{
				if (stopRequested)	break;
				
				// While paused, the loop re-checks the flags without polling the engine or
				// sleeping.
				if (paused)	{	continue;	}
				
				if (stopRequested)
				{
					break;
				}

                downinfo = streaming.getStreamingInfo();
				fileInfo.parseDownInfo(downinfo);
				if (lock != null && fileInfo != null) 
				{
					PlayerActivity activity = PlayerActivity.instance;
					if (activity != null)
					{
						PlayerItem item = activity.playerItem;
						
						// Posted only once passTime() reaches 7 and the item has not switched to
						// mobile. It is posted again on every poll until IsChangeMobile is set.
						if (item != null && !item.IsChangeMobile && item.passTime() >= 7)
							activity.runOnUiThread(new MobileCheckRunnable(activity));


						if (activity.logFileExists == true)
						{
							activity.runOnUiThread(new MediaInfoRunnable(activity, fileInfo));
						}
					}
				}
				// A state at or above Complete ends polling without waiting for stopPlayer.
				if (fileInfo.mGridState.state >= Streaming.StateCode.Complete.value()) 
				{
					stopRequested = true;
					break;
				}
				
				try 
				{
					Thread.sleep(500);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
		finally
		{
			try 
		    {
				streaming.stopStreaming();
				Thread.sleep(300);
			}catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}

		if (lock != null)	
		{
			streaming = null;
			LogUtils.d("GridPlayHelper", "onStopThread()");
		}
		LogUtils.i("StreamingThread", "stop download thread~");
	}
}
