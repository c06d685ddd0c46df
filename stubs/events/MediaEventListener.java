package events;

/*
 * Stand-in for the media event listener of the VLC view wrapper (events.MediaEventListener), the
 * outside library the player is built on. The wrapper calls these on the main thread as libvlc's
 * media player reports its events.
 */
public interface MediaEventListener {

    /** Opening: the media was opened. */
    void setPlayStartTime();

    /** Buffering, in percent. */
    void setBuffering(float percent);

    /** Playing (true) or Paused (false). */
    void onPlayEvent(boolean start);

    /** LengthChanged: the length of the media is known. */
    void updateDuration();

    /** TimeChanged, in milliseconds. */
    void updateSeekProgress(long time);

    /** EndReached. */
    void onEndReached();
}
