package playback;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import org.videolan.libvlc.interfaces.IMedia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import events.MediaEventListener;

/*
 * Stand-in for the player of the VLC view wrapper (playback.VlcPlayer), the outside library that
 * drives libvlc's native media player. This one decodes nothing and draws nothing. startPlay opens
 * the media (a file path, a file:// or an http(s) URL) on a worker thread and reads its first
 * bytes; of an MP4 it takes the length (mvhd), the picture size (tkhd) and the codecs its sample
 * entries name, of anything else nothing. It then runs a play clock in real time and fires
 * MediaEventListener's events on the main thread as the player does: opening, buffering 100,
 * playing, length, time every 500 ms, end. Media that cannot be opened fires nothing.
 */
public class VlcPlayer {

    /** Stands in for libvlc's MediaPlayer: the play clock and the picture settings. */
    public static final class Renderer {
        private long length;
        private long time;
        private long since;
        private boolean playing;
        private float rate = 1f;
        private float scale;
        private String aspectRatio;
        private IMedia.VideoTrack videoTrack;

        public long getLength() {
            return length;
        }

        public long getTime() {
            if (!playing) return time;
            return Math.min(length, time + (long) ((SystemClock.uptimeMillis() - since) * rate));
        }

        public long setTime(long newTime) {
            time = Math.max(0, Math.min(length, newTime));
            since = SystemClock.uptimeMillis();
            return time;
        }

        public void setRate(float newRate) {
            setTime(getTime());
            rate = newRate;
        }

        public float getRate() {
            return rate;
        }

        public boolean isPlaying() {
            return playing;
        }

        public IMedia.VideoTrack getCurrentVideoTrack() {
            return videoTrack;
        }

        /**
         * Only stores the factor, and nothing here reads it, so the picture never changes;
         * libvlc's MediaPlayer.setScale changes the scale the video is drawn at, where 0 means fit
         * to the surface.
         */
        public void setScale(float newScale) {
            scale = newScale;
        }

        /**
         * Only stores the ratio, and nothing here reads it; libvlc's MediaPlayer.setAspectRatio
         * changes the aspect ratio the video is drawn with, where null goes back to the media's
         * own ratio.
         */
        public void setAspectRatio(String newAspectRatio) {
            aspectRatio = newAspectRatio;
        }

        void play() {
            since = SystemClock.uptimeMillis();
            playing = true;
        }

        void pause() {
            time = getTime();
            playing = false;
        }

        void stop() {
            playing = false;
            time = 0;
            length = 0;
            videoTrack = null;
        }
    }

    public final Renderer mediaPlayer = new Renderer();
    public boolean prepared = false;
    public boolean canSeek = false;
    public boolean seeking = false;
    public float speed = 1f;
    public String videoCodec = "";
    public String audioCodec = "";
    public int videoWidth = 0;
    public int videoHeight = 0;

    // What the wrapper was given: the listener, looping, the media and its subtitle track.
    public MediaEventListener listener;
    public boolean loop = false;
    public String path;
    public String subtitle;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int opened = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long time = mediaPlayer.getTime();
            listener.updateSeekProgress(time);
            if (mediaPlayer.getLength() > 0 && time >= mediaPlayer.getLength()) {
                if (loop) {
                    mediaPlayer.setTime(0);
                } else {
                    stopPlay();
                    listener.onEndReached();
                    return;
                }
            }
            handler.postDelayed(this, 500);
        }
    };

    public boolean hasMediaPlayer() {
        return mediaPlayer != null;
    }

    public boolean isAvailable() {
        return prepared;
    }

    public void startPlay() {
        final int id = ++opened;
        final String source = path;
        if (source == null || source.isEmpty()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Probe probe = Probe.read(source);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == opened) onOpened(source, probe);
                    }
                });
            }
        }).start();
    }

    public void stopPlay() {
        opened++;
        handler.removeCallbacks(tick);
        mediaPlayer.stop();
        prepared = false;
        canSeek = false;
    }

    public void pause() {
        if (!mediaPlayer.isPlaying()) return;
        mediaPlayer.pause();
        listener.onPlayEvent(false);
    }

    public void resume() {
        if (!prepared || mediaPlayer.isPlaying()) return;
        mediaPlayer.play();
        listener.onPlayEvent(true);
    }

    private void onOpened(String source, Probe probe) {
        if (probe == null) {
            Log.e("VlcPlayer", "EncounteredError " + source);
            return;
        }
        listener.setPlayStartTime();
        listener.setBuffering(100f);

        videoCodec = probe.videoCodec;
        audioCodec = probe.audioCodec;
        videoWidth = probe.width;
        videoHeight = probe.height;
        mediaPlayer.length = probe.length;
        mediaPlayer.time = 0;
        mediaPlayer.videoTrack = probe.width == 0 ? null : new IMedia.VideoTrack(videoCodec, videoCodec, 0, 0, 0, 0, 0, null, null,
                probe.height, probe.width, 1, 1, 0, 0, 0, 0);
        mediaPlayer.setRate(speed);
        canSeek = probe.length > 0;
        prepared = true;
        mediaPlayer.play();

        listener.onPlayEvent(true);
        listener.updateDuration();
        handler.postDelayed(tick, 500);
    }

    /** What the first bytes of the media tell. */
    static final class Probe {
        long length;
        int width;
        int height;
        String videoCodec = "";
        String audioCodec = "";

        static Probe read(String source) {
            byte[] head = new byte[256 * 1024];
            int n = 0;
            try (InputStream in = open(source)) {
                int r;
                while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) n += r;
            } catch (IOException e) {
                return null;
            }
            Probe probe = new Probe();
            if (find(head, n, "ftyp", 0) != 4) return probe;

            int p = find(head, n, "mvhd", 0);
            if (p > 0 && p + 36 <= n) {
                boolean v1 = head[p + 4] == 1;
                long timescale = int32(head, p + (v1 ? 24 : 16));
                long duration = v1 ? (int32(head, p + 28) << 32) | int32(head, p + 32) : int32(head, p + 20);
                if (timescale > 0) probe.length = duration * 1000 / timescale;
            }
            for (p = find(head, n, "tkhd", 0); p > 0 && probe.width == 0; p = find(head, n, "tkhd", p + 4)) {
                int at = p + (head[p + 4] == 1 ? 92 : 80);
                if (at + 8 > n) break;
                probe.width = (int) (int32(head, at) >> 16);
                probe.height = (int) (int32(head, at + 4) >> 16);
            }
            if (find(head, n, "avc1", 0) > 0) probe.videoCodec = "H264 - MPEG-4 AVC (part 10) (avc1)";
            else if (find(head, n, "hvc1", 0) > 0) probe.videoCodec = "MPEG-H Part2/HEVC (H.265) (hvc1)";
            else if (find(head, n, "mp4v", 0) > 0) probe.videoCodec = "MPEG-4 Video (mp4v)";
            if (find(head, n, "mp4a", 0) > 0) probe.audioCodec = "MPEG AAC Audio (mp4a)";
            return probe;
        }

        static InputStream open(String source) throws IOException {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                c.setRequestProperty("Range", "bytes=0-262143");
                return c.getInputStream();
            }
            return new FileInputStream(source.startsWith("file://") ? Uri.parse(source).getPath() : source);
        }

        static int find(byte[] b, int n, String fourcc, int from) {
            byte[] f = fourcc.getBytes(StandardCharsets.US_ASCII);
            for (int i = from; i + 4 <= n; i++) {
                if (b[i] == f[0] && b[i + 1] == f[1] && b[i + 2] == f[2] && b[i + 3] == f[3]) return i;
            }
            return -1;
        }

        static long int32(byte[] b, int at) {
            return ((b[at] & 0xffL) << 24) | ((b[at + 1] & 0xffL) << 16) | ((b[at + 2] & 0xffL) << 8) | (b[at + 3] & 0xffL);
        }
    }
}
