/*
 * Tests the grid streaming path end to end. The web bridge or a deep link carries a Base64 JSON
 * item, and the main activity hands it to the player service. The player activity then plays the
 * engine's URL while the engine copies the file into the cache. A local WebHost serves three
 * files, and each item's server field points at it. The last test gives GridFileInfo an item whose
 * keys and values are AES encrypted, then checks how replies to parseStartDown and parseDownInfo
 * are parsed. Helpers from PlayerTest build mp4 bytes, find the next started service, wait on
 * conditions and idle the looper.
 */
package kr.co.belrator.lib.grid;

import static app.player.PlayerTest.idleFor;
import static app.player.PlayerTest.mp4;
import static app.player.PlayerTest.next;
import static app.player.PlayerTest.player;
import static app.player.PlayerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norraria.mDownload.utils.Const;
import com.norraria.mobile4v4M.AndroidBridge;
import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.vlc.lib.VlcVideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.lib.player.PlayerIntentService;
import kr.co.belrator.mstreamgrid.Streaming;
import webhost.WebHost;

/** Every test that streams is here: the engine is a native library, loaded into one class loader. */
@RunWith(RobolectricTestRunner.class)
public class GridStreamingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private WebHost host;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("grid").toFile();
        // The mp4 bytes are padded with zeros to 300000 bytes, matching the item's filesize field,
        // so the engine's full copy can be compared byte for byte.
        Files.write(new File(root, "movie.mp4").toPath(), Arrays.copyOf(mp4(60000), 300000));
        Files.write(new File(root, "clip.wmv").toPath(), new byte[3000]);
        Files.write(new File(root, "mobile.mp4").toPath(), mp4(30000));
        host = WebHost.start(root);
        Const.MOBILEHOME = Const.DEVHOME = host.url();
        Const.BASESITE = "127.0.0.1";
    }

    @After
    public void tearDown() {
        host.close();
    }

    private String grid(String file) throws Exception {
        JSONObject data = new JSONObject().put("site", "s1").put("title", "Grid " + file)
                .put("server", host.url().substring(7)).put("serverfilename", file).put("user_params", "u=1")
                .put("hash", "h1").put("index", "0").put("filesize", "300000").put("track", "")
                .put("tracklocalfilename", "").put("mobile_url", host.url() + "/mobile.mp4");
        return Base64.getEncoder().encodeToString(new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void gridItemStreamsAndPlaysTheEngineUrl() throws Exception {
        NorrariaMainActivity main = Robolectric.buildActivity(NorrariaMainActivity.class).setup().get();
        new AndroidBridge(main).onHighMoviePlayer(grid("movie.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<PlayerActivity> c = player(next(PlayerIntentService.class));
        PlayerActivity p = c.get();
        VlcVideoView video = p.playerFragment.videoView;
        // The player gets the server URL plus the file name, with user_params appended as the
        // query.
        assertEquals(host.url() + "/movie.mp4?u=1", video.vlcPlayer.path);
        waitFor(video::isPlaying);
        assertEquals("Grid movie.mp4", p.controlFragment.titleText.getText().toString());

        // streaming becomes null when the engine thread ends. At that point the state must be
        // Complete and the cached copy must equal the served file.
        waitFor(() -> StreamingThread.streaming == null);
        assertEquals(Streaming.StateCode.Complete.value(), p.gridHelper.fileInfo.mGridState.state);
        assertArrayEquals(Files.readAllBytes(new File(root, "movie.mp4").toPath()),
                Files.readAllBytes(new File(p.getCacheDir(), "movie.mp4").toPath()));
        c.pause().stop().destroy();
    }

    @Test
    public void deepLinkWithUnplayableCodecSwitchesToMobileUrl() throws Exception {
        Robolectric.buildActivity(NorrariaMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("norraria://belrator/" + grid("clip.wmv")))).setup();
        ActivityController<PlayerActivity> c = player(next(PlayerIntentService.class));
        PlayerActivity p = c.get();
        VlcVideoView video = p.playerFragment.videoView;
        waitFor(video::isPlaying);
        // An empty videoCodec means the wmv codec was not recognised. After 200 ms of idling the
        // player has switched to mobile_url, and the duration of the mobile file is checked.
        assertEquals("", video.vlcPlayer.videoCodec);
        idleFor(200);
        assertTrue(p.playerItem.IsChangeMobile);
        assertEquals(host.url() + "/mobile.mp4", video.vlcPlayer.path);
        waitFor(() -> video.getDuration() == 30000);
        c.pause().stop().destroy();
    }

    @Test
    public void parsesTheEncodedItemAndTheEngineAnswers() throws Exception {
        // 32 ASCII characters give a 256-bit AES key, used in CBC mode with a zero IV. Each key
        // and value is encrypted and Base64-encoded separately through enc.
        String key = "0123456789abcdef0123456789abcdef";
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(new byte[16]));
        JSONObject plain = new JSONObject().put("site", "s1").put("server", "127.0.0.1:1").put("serverfilename", "a.mp4")
                .put("hash", "h").put("filesize", "300000").put("title", "영화").put("localfilename", "a.mp4")
                .put("mobile_url", "http%3A%2F%2Fm.example%2Fa.mp4").put("preview", "true").put("version", "3");
        JSONObject data = new JSONObject();
        for (Iterator<String> k = plain.keys(); k.hasNext(); ) {
            String name = k.next();
            data.put(enc(aes, name), enc(aes, plain.getString(name)));
        }
        GridFileInfo info = new GridFileInfo(app);
        info.setParseEncodeJson(Base64.getEncoder().encodeToString(new JSONObject().put("data", data).toString()
                .getBytes(StandardCharsets.UTF_8)), key);
        assertEquals("영화", info.getTitle());
        assertEquals(300000, info.getFileSize());
        assertEquals("http://m.example/a.mp4", info.getMobileURL());
        assertTrue(info.getIs_Preview());
        assertEquals(3, info.getVersion());
        // localfilename is resolved inside the app's cache directory.
        assertEquals(new File(app.getCacheDir(), "a.mp4").getPath(), info.getLocalFilename());

        // An empty reply gives -100 and JSON that cannot be parsed gives -99. Otherwise the err
        // field is returned, and with err 0 the url is stored in mGridState.
        assertEquals(-100, info.parseStartDown(""));
        assertEquals(-99, info.parseStartDown("{"));
        assertEquals(-6, info.parseStartDown("{\"err\":-6}"));
        assertEquals(0, info.parseStartDown("{\"err\":0,\"url\":\"http://u\",\"subtitle\":\"\"}"));
        assertEquals("http://u", info.mGridState.url);

        info.parseDownInfo("{\"state\":2,\"current_file_size\":9,\"speed\":7,\"remain_time\":1,\"server_count\":1,"
                + "\"server_speed\":7,\"server_receive_size\":262144,\"peer_count\":2,\"peer_speed\":3,\"peer_receive_size\":786432,"
                + "\"current_play_position\":0,\"current_rev_position\":1048576,\"gethash\":true,\"getpeers\":false,\"getcrc\":false,\"getplcount\":4}");
        // The counters and flags from parseDownInfo are kept in mGridState and show up in its
        // toString, which this exact string pins down.
        assertEquals("2,75,7 s:1(1)7, p:2(3)3, \n(0, 4)4, h:true,p:false,c:false,4", info.mGridState.toString());
    }

    /**
     * doFinal returns the cipher to its initial state, so each field is encrypted on its own with
     * the same key and IV, then Base64-encoded.
     */
    private static String enc(Cipher aes, String s) throws Exception {
        return Base64.getEncoder().encodeToString(aes.doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }
}
