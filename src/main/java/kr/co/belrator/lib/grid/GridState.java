/*
 * Status snapshot that GridFileInfo.parseDownInfo overwrites on each poll and toString condenses
 * into one debug line. Fields are public and plain, with no synchronization.
 */
package kr.co.belrator.lib.grid;

import java.io.Serializable;

import kr.co.belrator.lib.player.LogUtils;

public final class GridState implements Serializable
{
    // 256 KiB block
    private static final long FILE_UNIT = 262144L;

    /**
     * StreamingThread compares state with Streaming.StateCode.Complete to end polling. errorCode
     * holds the startStreaming err value, or the local -99 or -100 codes.
     */
    public int state;
    public int errorCode;
	
    // download info
    public int speed = 0;
    public String url;
    public String subtitle;

    public int serverCount = 0;	// 서버 갯수
    public long serverReceiveSize = 0; // 서버 다운로드 용량
    public int serverSpeed = 0; // 서버 속도
    public int peerCount = 0;	// 피어 갯수
    public long peerReceiveSize = 0; // P2P 다운로드 용량
    public int peerSpeed = 0;    // P2P 속도


    public long currentPlayPosition = 0L;
    public long currentRevPosition = 0L;



    public boolean hashFetched = false;
    public boolean peersFetched = false;
    public boolean crcFetched = false;
    public int playCount = 0;



    @Override
    public String toString()
    {
        // Example: peer 300 and server 700 give a total of 1000 and percent_p2p 30. Positions
        // 524288 and 1048576 show as blocks 2 and 4, with a lead of 2. When nothing has been
        // received the result is "000".
        long total_size = (peerReceiveSize + serverReceiveSize);
        if (total_size <= 0L)
            return "000";

        try
        {
            int percent_p2p = (int) ((peerReceiveSize  * 100) / total_size);

            long play_point = currentPlayPosition / FILE_UNIT;
            long rev_point  = currentRevPosition  / FILE_UNIT;


            return String.format(
                    "%d,%d,%d s:%d(%d)%d, p:%d(%d)%d, \n(%d, %d)%d, h:%b,p:%b,c:%b,%d",
                    state, percent_p2p, speed,
                    serverCount,    serverReceiveSize / FILE_UNIT,serverSpeed,
                    peerCount,  peerReceiveSize / FILE_UNIT, peerSpeed,
                    play_point, rev_point, rev_point-play_point,
                    hashFetched, peersFetched, crcFetched,
                    playCount);
        }
        catch (Exception ex)
        {
            LogUtils.e("GridFileInfo 1",ex.getMessage());
        }
        return "";
    }
}
