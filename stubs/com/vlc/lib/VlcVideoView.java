package com.vlc.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import events.MediaEventListener;
import playback.VlcPlayer;

/*
 * Stand-in for the video view of the VLC view wrapper (com.vlc.lib.VlcVideoView), the outside
 * library the player is built on. It is an empty black view over playback.VlcPlayer, the stand-in
 * player that decodes nothing; vlcPlayer is that player.
 */
public class VlcVideoView extends View {

    public final VlcPlayer vlcPlayer = new VlcPlayer();

    public VlcVideoView(Context context) {
        this(context, null);
    }

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public VlcPlayer getVlcPlayer() {
        return vlcPlayer;
    }

    public VlcPlayer.Renderer getMediaPlayer() {
        return vlcPlayer.mediaPlayer;
    }

    public void setMediaListenerEvent(MediaEventListener listener) {
        vlcPlayer.listener = listener;
    }

    public void setLoop(boolean loop) {
        vlcPlayer.loop = loop;
    }

    public void setPath(String path) {
        vlcPlayer.path = path;
    }

    /** The subtitle track added when the media starts. */
    public void setAddSlave(String uri) {
        vlcPlayer.subtitle = uri;
    }

    /** Replaces the subtitle track of the playing media. */
    public void setCC(String uri) {
        vlcPlayer.subtitle = uri;
    }

    public boolean isPlaying() {
        return vlcPlayer.mediaPlayer.isPlaying();
    }

    public void start() {
        vlcPlayer.resume();
    }

    public void pause() {
        vlcPlayer.pause();
    }

    public int getDuration() {
        return (int) vlcPlayer.mediaPlayer.getLength();
    }

    public long getCurrentPosition() {
        return vlcPlayer.mediaPlayer.getTime();
    }

    public void seekTo(long position) {
        if (vlcPlayer.isAvailable() && vlcPlayer.canSeek) vlcPlayer.mediaPlayer.setTime(position);
    }

    public float getPlaybackSpeed() {
        return vlcPlayer.mediaPlayer.getRate();
    }

    public String getMediaInfoString() {
        return vlcPlayer.path + "\n" + vlcPlayer.videoCodec + " " + vlcPlayer.videoWidth + "x" + vlcPlayer.videoHeight
                + "\n" + vlcPlayer.audioCodec + "\n" + getCurrentPosition() + "/" + getDuration();
    }
}
