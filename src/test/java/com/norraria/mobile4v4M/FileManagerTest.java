/*
 * Drives the main activity's file manager page under Robolectric against a local web host. It
 * checks the listing order, icons and folder navigation, the opening of a file, the deletion of
 * ticked entries or of everything, and the switch to the older storage folder. setUp launches the
 * activity through MainScreenTest.launch and only then writes two folders and two files into the
 * storage root. Each test calls pageControl(2) through the bridge before reading rows, so the
 * listing it checks includes those files. The helpers read adapter rows from position 1, since
 * position 0 is a header.
 */
package com.norraria.mobile4v4M;

import static com.norraria.mobile4v4M.MainScreenTest.bridge;
import static com.norraria.mobile4v4M.MainScreenTest.click;
import static com.norraria.mobile4v4M.MainScreenTest.dialogMessage;
import static com.norraria.mobile4v4M.MainScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norraria.mDownload.utils.Const;
import com.norraria.mDownload.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import webhost.WebHost;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    WebHost host;
    ActivityController<NorrariaMainActivity> c;
    NorrariaMainActivity a;
    ListView list;
    /**
     * Storage root taken from StorageUtils.FILE_ROOT after launch; listings and deletions are all
     * checked against its contents.
     */
    File root;
    /**
     * Older external folder whose only entry, old.mp4, is what the previous-files switch must
     * list.
     */
    File old;

    @Before
    public void setUp() throws Exception {
        // Pages are served from a fresh temporary folder, and both home constants and the base
        // site point at this host on the loopback address.
        host = WebHost.start(Files.createTempDirectory("fm").toFile());
        Const.MOBILEHOME = Const.DEVHOME = host.url();
        Const.BASESITE = "127.0.0.1";
        // files of the versions before Android 11, shown by the "previous files" switch
        old = new File(Environment.getExternalStorageDirectory(), Const.DIRECTORY);
        // mkdirs first, because Files.write does not create missing parent folders.
        old.mkdirs();
        Files.write(new File(old, "old.mp4").toPath(), new byte[1]);
        c = MainScreenTest.launch(new Intent(Intent.ACTION_MAIN));
        a = c.get();
        list = a.findViewById(R.id._fileManagerList);
        root = new File(StorageUtils.FILE_ROOT);
        new File(root, "a_dir").mkdir();
        new File(root, "b_dir").mkdir();
        Files.write(new File(root, "b_dir/inner.txt").toPath(), new byte[10]);
        Files.write(new File(root, "c.mp4").toPath(), new byte[2048]);
        Files.write(new File(root, "a.zip").toPath(), new byte[5]);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The rows as "name | info", header left out. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header row, so rows().get(0) is the first real entry; the fully
        // qualified cast is needed because java.nio.file.Files is also imported.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            com.norraria.mobile4v4M.Files f = (com.norraria.mobile4v4M.Files) list.getAdapter().getItem(i);
            rows.add(f.getFileName() + " | " + f.getFileInfo());
        }
        return rows;
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        // Keeps the text before " |", e.g. "a_dir | " + day gives "a_dir"; the ".." row yields
        // ".." the same way.
        for (String row : rows()) names.add(row.substring(0, row.indexOf(" |")));
        return names;
    }

    void clickRow(int position) {
        // The position counts the header, so position 2 is the second entry (b_dir at the root)
        // and position 1 inside a folder is "..".
        list.performItemClick(null, position, 0);
        idle();
    }

    void clickButton(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void awaitDeleteFinished() throws InterruptedException {
        // Polls up to 100 times at 20 ms (about 2 s), running main-looper work each time, until a
        // delete dialog exists and has closed.
        for (int n = 0; n < 100 && (a.deletedialog == null || a.deletedialog.isShowing()); n++) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test if the dialog is still showing when the polling ends.
        assertFalse(a.deletedialog.isShowing());
    }

    @Test
    public void fileManagerListsFoldersFirstOpensFoldersAndFiles() {
        bridge(a).pageControl(2);
        idle();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Folders come first, then files by name; a file's info joins the date, the size and the
        // type, so 2048 bytes shows as 2KB and 5 bytes as 5B.
        assertEquals(List.of("a_dir | " + day, "b_dir | " + day, "a.zip | " + day + "  |  5B  |  zip 파일",
                "c.mp4 | " + day + "  |  2KB  |  mp4 파일"), rows());
        int[] icons = {R.drawable.file_icon_folder, R.drawable.file_icon_folder, R.drawable.file_icon_zip, R.drawable.file_icon_movie};
        for (int i = 0; i < icons.length; i++) {
            // i + 1 skips the header, so icons[i] matches the i-th entry of rows().
            ImageView icon = list.getAdapter().getView(i + 1, null, list).findViewById(R.id.file_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        TextView label = a.headbar.findViewById(R.id.filemanage_des);
        assertTrue(label.getText().toString().startsWith("SDcard1: 전체 용량 "));

        // Position 2 is b_dir; inside a folder the first row is the ".." way up.
        clickRow(2);
        assertEquals(List.of("..", "inner.txt"), names());
        // the way up cannot be ticked
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.file_check).getVisibility());
        clickRow(1);
        assertEquals(List.of("a_dir", "b_dir", "a.zip", "c.mp4"), names());

        // Cleared so that the next started activity is the one caused by the click.
        shadowOf(a).clearNextStartedActivities();
        clickRow(4);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        // The content URI places the storage root under the public Download folder, as laid out by
        // MainScreenTest.launch.
        assertEquals("content://com.norraria.mobile4v4M.provider/external/Download/Norraria/c.mp4", open.getDataString());
        // the system hands a video back to the main screen, which plays it
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Delivers the viewing intent back to the same activity through onNewIntent.
        c.newIntent(open);
        MainScreenTest.assertPlays(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(),
                new File(root, "c.mp4").getPath());
    }

    @Test
    public void deleteSelectedFilesAndDeleteAll() throws Exception {
        bridge(a).pageControl(2);
        idle();
        clickButton(R.id.fileMangebtn_del);
        // Nothing is ticked yet, so the delete button only shows a toast.
        assertEquals("선택한 파일이 없습니다", ShadowToast.getTextOfLatestToast());

        // tick b_dir and c.mp4, untick b_dir again
        for (int position : new int[]{1, 3, 1}) {
            // Positions here count entries without the header, hence + 1: 1 is b_dir and 3 is
            // c.mp4, and b_dir ends unticked after two clicks. Fresh row views still show the
            // ticks, so the tick state is kept outside the views.
            View row = list.getAdapter().getView(position + 1, null, list);
            ((CheckBox) row.findViewById(R.id.file_check)).performClick();
        }
        assertTrue(((CheckBox) list.getAdapter().getView(4, null, list).findViewById(R.id.file_check)).isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.file_check)).isChecked());
        clickButton(R.id.fileMangebtn_del);
        assertEquals("확인 버튼을 누르시면 선택한 파일을 삭제 합니다.", dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        awaitDeleteFinished();
        assertFalse(new File(root, "c.mp4").exists());
        // b_dir survives because it was unticked before the delete.
        assertEquals(List.of("a_dir", "b_dir", "a.zip"), names());

        clickButton(R.id.fileMangebtn_all_del);
        assertEquals("전체 파일을 삭제하시겠습니까? 다운로드중인 파일은 다운로드를 취소한 후 삭제됩니다.", dialogMessage());
        // Cleared so that awaitDeleteFinished waits for the dialog of this delete and not for the
        // one already closed.
        a.deletedialog = null;
        click(AlertDialog.BUTTON_POSITIVE);
        awaitDeleteFinished();
        // Deleting everything also removes b_dir and its content, leaving the root folder empty.
        assertEquals(0, root.list().length);
        assertEquals(List.of(), names());

        clickButton(R.id.fileMangebtn_all_del);
        assertEquals("삭제할 파일이 없습니다.", dialogMessage());
    }

    @Test
    public void deleteAllInsideAFolderKeepsTheFolderAndWhatIsBesideIt() throws Exception {
        // A second file makes b_dir hold two entries before the delete.
        Files.write(new File(root, "b_dir/second.txt").toPath(), new byte[3]);
        bridge(a).pageControl(2);
        idle();
        clickRow(2);
        assertEquals(List.of("..", "inner.txt", "second.txt"), names());

        clickButton(R.id.fileMangebtn_all_del);
        a.deletedialog = null;
        click(AlertDialog.BUTTON_POSITIVE);
        awaitDeleteFinished();
        // Deleting everything inside b_dir empties it but keeps the folder itself, and the root
        // still holds a_dir, b_dir, a.zip and c.mp4.
        assertEquals(0, new File(root, "b_dir").list().length);
        assertEquals(4, root.list().length);
        // Only the ".." row remains in the listing.
        assertEquals(List.of(".."), names());
    }

    @Test
    public void previousFilesSwitchShowsTheOldFolder() {
        bridge(a).pageControl(2);
        idle();
        TextView sw = a.headbar.findViewById(R.id.filemanage_rootfolder);
        assertEquals(View.VISIBLE, sw.getVisibility());
        assertEquals("이전 파일 보기", sw.getText().toString());

        // The first click lists the older folder and the second returns to the storage root; the
        // label changes with each click.
        sw.performClick();
        assertEquals("현재 파일 보기", sw.getText().toString());
        assertEquals(List.of("old.mp4"), names());
        sw.performClick();
        assertEquals("이전 파일 보기", sw.getText().toString());
        assertEquals(List.of("a_dir", "b_dir", "a.zip", "c.mp4"), names());
    }
}
