/*
 * Robolectric tests against a fresh temporary root and database each time, with the active network
 * and storage stats set through shadows. Records are single strings of nine "::" fields; the tests
 * read the sixth as the name, the eighth as the size and the last as the folder. They check how
 * TextUtils builds and splits records, how DBManager stores, pauses and matches them against local
 * paths, and how DownloadManager moves tasks between its lists. Network codes, row progress and
 * file opening come last.
 */
package com.norraria.mDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;

import com.norraria.mDownload.services.DownloadManager;
import com.norraria.mDownload.services.StorageTarget;
import com.norraria.mDownload.utils.FileExec;
import com.norraria.mDownload.utils.FileUtil;
import com.norraria.mDownload.utils.NetworkUtils;
import com.norraria.mDownload.utils.StorageUtils;
import com.norraria.mDownload.utils.TextUtils;
import com.norraria.mDownload.widgets.ViewHolder;
import com.norraria.mobile4v4M.DBManager;
import com.norraria.mobile4v4M.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The rules the download jobs rest on: the record, DBManager's queries, NetworkUtils' codes, DownloadManager's lists. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Ends in "/", so joining a folder such as "/sub/" yields a double slash.
     */
    private String root;

    private static final String A = "h::21::user::pw::/a.bin::a.bin::bin::10::/";
    private static final String B = "h::21::user::pw::/sub/b.bin::b.bin::bin::20::/sub/";

    @Before
    public void setUp() throws Exception {
        // Download paths resolve inside the temporary folder, and DBManager is constructed before
        // any of its static calls.
        root = tmp.newFolder("root").getPath() + "/";
        StorageTarget.FILE_ROOT = root;
        new DBManager(app);
    }

    private void network(int type, NetworkInfo.State state) {
        // A negative type means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, state));
    }

    @Test
    public void recordKeepsItsFieldsInOrderAndSurvivesTheDatabase() throws Exception {
        JSONObject info = new JSONObject().put("i", "h").put("p", "21").put("u", "user").put("s", "pw")
                .put("f", "/sub/b.bin").put("x", "bin").put("z", "20");
        // The folder given to setFTPurl becomes the last field; getFTPurl reads it back under
        // "Fold".
        assertEquals(B, TextUtils.setFTPurl(new JSONObject().put("n", "b.bin"), "/sub/", info));
        assertEquals("/sub/", TextUtils.getFTPurl(B).get("Fold"));
        assertEquals("b.bin", TextUtils.getFileName(B));
        assertEquals(20, TextUtils.getFileSize(B));
        String noFolder = TextUtils.setFTPurl(new JSONObject().put("n", "b.bin"), "", info);
        // An empty folder leaves the record ending in "::" and reads back as "".
        assertEquals("", TextUtils.getFTPurl(noFolder).get("Fold"));

        DBManager.insertDownFileDB(TextUtils.getFTPurl(B));
        DBManager.insertDownFileDB(TextUtils.getFTPurl(noFolder));
        // selectAll rebuilds each record string unchanged, in insertion order.
        assertEquals(Arrays.asList(B, noFolder), DBManager.selectAll());
    }

    @Test
    public void databaseKeepsPauseMarksAndFindsFilesBeingDownloaded() {
        DBManager.insertDownFileDB(TextUtils.getFTPurl(A));
        DBManager.insertDownFileDB(TextUtils.getFTPurl(B));
        DBManager.setPause(A, true);
        // Inserting A again keeps its pause mark.
        DBManager.insertDownFileDB(TextUtils.getFTPurl(A));
        assertTrue(DBManager.isPaused(A));
        assertFalse(DBManager.isPaused(B));
        DBManager.setAllSetPause(true);
        assertTrue(DBManager.isPaused(B));
        DBManager.setAllSetPause(false);
        assertFalse(DBManager.isPaused(A));

        // Local paths are root joined with the record's folder and name: root + "/a.bin" for A and
        // root + "sub/b.bin" for B. Swapping names and folders matches nothing.
        assertTrue(DBManager.isOnDowning(root + "/a.bin", true));
        assertTrue(DBManager.isOnDowning(root + "sub/b.bin", false));
        assertFalse(DBManager.isOnDowning(root + "/b.bin", true));
        assertFalse(DBManager.isOnDowning(root + "sub/a.bin", false));
        assertTrue(DBManager.isOnDowningFolder(root + "sub"));
        // A folder must match in full; the prefix "su" does not match "sub".
        assertFalse(DBManager.isOnDowningFolder(root + "su"));

        DBManager.removeDownData(A);
        assertEquals(Collections.singletonList(B), DBManager.selectAll());
        assertFalse(DBManager.isOnDowning(root + "a.bin", true));
    }

    @Test
    public void networkCodesAreMinusOneZeroOrOne() {
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        // Wi-Fi gives 0, mobile gives 1, and a disconnected network or none at all gives -1.
        assertEquals(0, NetworkUtils.NetworkStatus(app));
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        assertEquals(1, NetworkUtils.NetworkStatus(app));
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertEquals(-1, NetworkUtils.NetworkStatus(app));
        network(-1, null);
        assertEquals(-1, NetworkUtils.NetworkStatus(app));
        assertFalse(NetworkUtils.isNetworkAvailable(app));

        assertEquals("a.apk", NetworkUtils.getFileNameFromUrl("http://h/x/a.apk"));
        // A name without any slash comes back whole.
        assertEquals("a.mp4", NetworkUtils.getFileNameFromUrl("a.mp4"));
    }

    @Test
    public void managerMovesTasksBetweenItsLists() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with 1000 available blocks under root, plus a mobile network, lets tasks
        // be taken.
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        DownloadManager dm = new DownloadManager(app);
        dm.setOnChangeDownManagerListener(new DownloadManager.OnChangeDownManagerListener() {
            public void OnDownAllComplete() { }
            public void OnNetworkChk() { }
        });
        String outside = "h::21::user::pw::/x.bin::x.bin::bin::10::/../";

        dm.addTask(A);
        dm.addTask(A);
        dm.addTask(B);
        // A is added twice, B once, and a record whose folder is "/../" once.
        dm.addTask(outside);
        assertTrue(dm.findTask(A) && dm.findTask(B));
        // The record whose folder leads out of the root is refused.
        assertFalse(dm.findTask(outside));
        assertEquals("waiting tasks are not counted", 0, dm.getTotalTaskCount());
        int alerts = 0, added = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getIntExtra("type", -1) == 20) alerts++;
            if (i.getIntExtra("type", -1) == 14) added++;
        }
        // Four calls gave two type 20 and two type 14 broadcasts, matching the two refused and the
        // two accepted calls.
        assertEquals(2, alerts);
        assertEquals(2, added);

        dm.markPauseAllTask();
        assertEquals(2, dm.getPausingTaskCount());
        // Pausing keeps both records in the database.
        assertEquals(Arrays.asList(A, B), DBManager.selectAll());

        dm.deleteTask(A);
        assertEquals(1, dm.getPausingTaskCount());
        // Deleting removes the task from the pausing list and its record from the database.
        assertEquals(Collections.singletonList(B), DBManager.selectAll());

        dm.askDowning();
        // The answer is the newest broadcast.
        Intent asked = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertTrue("a paused task counts as downloading", asked.getBooleanExtra("isdowning", false));

        dm.AlldeleteTask();
        assertEquals(0, dm.getTotalTaskCount());
        // AlldeleteTask clears both the lists and the database.
        assertTrue(DBManager.selectAll().isEmpty());
        dm.close();
    }

    @Test
    public void managerKeepsPausedDeletedAndFailedTasksOutOfItsQueue() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        final int[] allDone = {0};
        DownloadManager dm = new DownloadManager(app);
        dm.setOnChangeDownManagerListener(new DownloadManager.OnChangeDownManagerListener() {
            public void OnDownAllComplete() { allDone[0]++; }
            public void OnNetworkChk() { }
        });
        DBManager.insertDownFileDB(TextUtils.getFTPurl(A));
        // Stored as paused before startManage, so the manager loads A into its pausing list.
        DBManager.setPause(A, true);

        dm.startManage(); // A comes back paused
        dm.addTask(B);
        // Deleted before waitToStart, so B never enters the queue.
        dm.deleteTask(B);
        assertFalse(dm.findTask(B));
        dm.waitToStart();
        assertEquals(1, dm.getPausingTaskCount());
        // Unlike waiting tasks, a paused task counts toward the total.
        assertEquals(1, dm.getTotalTaskCount());

        // A task that fails leaves the lists
        network(-1, null);
        // With no network, resuming A fails; the loop waits up to 20 s for the error toast.
        dm.continueTask(A);
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast("Error: 네트워크가 연결이 안되어 있습니다. "));
        assertFalse(dm.findTask(A));
        // The failure empties the manager, which reports all done once.
        assertEquals(1, allDone[0]);

        // close ends the manager's thread; a task queued after that is still found
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        dm.addTask(B);
        dm.markPauseAllTask();
        dm.close();
        // The thread must end within 20 s of close.
        dm.join(20000);
        assertFalse(dm.isAlive());
        dm.continueTask(B);
        // continueTask after close still leaves B among the tasks.
        assertTrue(dm.hasTask(B));
    }

    @Test
    public void downloadRowShowsItsPercentAndFilesOpenThroughTheProvider() throws Exception {
        StorageUtils.FILE_ROOT = Environment.getExternalStorageDirectory() + "/dl/";
        new File(StorageUtils.FILE_ROOT).mkdirs();
        new File(StorageUtils.FILE_ROOT, "e.bin").createNewFile();
        String empty = "h::21::user::pw::/e.bin::e.bin::bin::0::";
        // A record of size 0 and an empty file give a percent of "0".
        assertEquals("0", FileUtil.getDownFileStatus(empty, "e.bin", 0).get(FileUtil.KEY_PERCENT));

        ViewHolder row = new ViewHolder(LayoutInflater.from(app).inflate(R.layout.download_list_item, null));
        row.setData(ViewHolder.getItemDataMap(A, "", "5B/10B(50%)", "50", "false", "a.bin", null));
        // The map form takes the percent field "50" as the progress.
        assertEquals(50, row.progressBar.getProgress());
        row.setData(A, "", "5B/10B", "", "a.bin", "false");
        // An empty percent sets the bar to 0.
        assertEquals(0, row.progressBar.getProgress());

        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        new FileExec(act).fileExec(new File(StorageUtils.FILE_ROOT, "e.rar"));
        Intent open = shadowOf(act).getNextStartedActivity();
        // Files open through a content URI rather than a file path.
        assertEquals("content", open.getData().getScheme());
        StorageUtils.installAPK(act, "http://h/x/a.apk");
        assertEquals("content", shadowOf(act).getNextStartedActivity().getData().getScheme());
        shadowOf(app).checkActivities(true); // no app here opens it
        // With no activity to handle the intent, startActivity throws ActivityNotFoundException,
        // so this line passes only if fileExec absorbs that.
        new FileExec(act).fileExec(new File(StorageUtils.FILE_ROOT, "e.rar"));
    }
}
