/*
 * Carries what a player needs to open one item: the main video as a string and as a Uri, a
 * subtitle address, separate video and subtitle addresses for casting, a mobile address, a title
 * and a resume position in StartPlayPos. Being Serializable, it can be passed whole between
 * components. StartTime, PlayStartTime and IsChangeMobile form a small timer that passTime reads
 * and initTime clears, and the cast, preview and caption flags are plain switches.
 */
package kr.co.belrator.lib.player;

import android.net.Uri;

import java.io.Serializable;

public class PlayerItem implements Serializable {
	private String 	VideoURI = "";
	private Uri		VideoURI_uri;
	private String	SubtitleURI = "";
	
	private String	CastVideoURI = "";
	private String	CastSubTitleURI = "";
	
	public  long 	StartPlayPos = 0;
	public 	String	Title = "";
	
	private String MobileURI = "";
	
	// switch to 3g and wifi 
	public  long 	StartTime = 0;
	/**
	 * A nonzero value here makes passTime report 0, whatever StartTime holds.
	 */
	public  long 	PlayStartTime = 0;
	public  boolean	IsChangeMobile = false;
	
	// chromecast use
	private boolean IsUseCast = true;
	private boolean IsPreview = false;
	private boolean IsViewCC = false;

	public String getCastVideoURI() {
		return CastVideoURI;
	}

	public Boolean getIsPreview() {
		return IsPreview;
	}

	public Boolean getIsViewCC() {
		return IsViewCC;
	}

	public String getMobileURI() {
		return MobileURI;
	}

	public String getSubtitleURI() {
		return SubtitleURI;
	}

	public Boolean getUseCast() {
		return IsUseCast;
	}

	public String getVideoURI() {
		return VideoURI;
	}

	public Uri getVideoURI_uri() {
		return VideoURI_uri;
	}
	
	public void initTime()
	{
		StartTime = 0;
		PlayStartTime = 0;
		IsChangeMobile = false;
	}
	
	/**
	 * Returns whole seconds since StartTime, or 0 when StartTime is unset or PlayStartTime is
	 * already set; a StartTime 7,500 ms in the past gives 7, because integer division drops the
	 * remainder.
	 */
	public int passTime()
	{
		if( StartTime == 0 )
			return 0;
		
		if( PlayStartTime > 0 )
			return 0;
		
		long currentTime = System.currentTimeMillis();
		long passTime = currentTime - StartTime;
		return (int) passTime / 1000;
	}
	
	public void setCastVideoURI(String castURI) {
		CastVideoURI = castURI;
	}

	public void setIsPreview(Boolean isPreview) {
		IsPreview = isPreview;
	}

	public void setIsViewCC(Boolean isViewCC) {
		IsViewCC = isViewCC;
	}

	public void setMobileURI(String mobileURI) {
		MobileURI = mobileURI;
	}

	public void setSubtitleURI(String subtitleURI) {
		SubtitleURI = subtitleURI;
	}

	public void setUseCast(Boolean isUseCast) {
		IsUseCast = isUseCast;
	}

	public void setVideoURI(String videoURI) {
		VideoURI = videoURI;
	}

	public void setVideoURI_uri(Uri videoURI_uri) {
		VideoURI_uri = videoURI_uri;
	}

	@Override
	public String toString(){
		return String.format("title=%s, pos=%d, VideoURI=%s, subtitle=%s, cast_video_uri=%s, mobile_uri=%s, preview=%b"
				, Title
				, StartPlayPos
				, VideoURI
				, SubtitleURI
				, CastVideoURI
				, MobileURI
				, IsPreview
				);
	} 
	
	
}
