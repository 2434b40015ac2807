/*
 * Tests the local video tab against files written under the external storage's ShengDao/DVR
 * folders. The static helpers are shared with the other fuel tests. tab logs in, builds the main
 * activity, clicks a tab and returns the visible fragment's view. video writes a short file with a
 * fixed byte header, and row finds a drawn list row by its file name. The tests cover listing,
 * playing, deleting checked videos, the record folder list and deleting with nothing checked.
 */
package com.garbedor.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.AppTestBase;
import com.garbedor.activity.MainActivity;
import com.garbedor.activity.R;
import com.garbedor.adapter.VideoItemAdapter;
import com.garbedor.entity.VideoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class LocalFileTest extends AppTestBase {

    @Before
    public void noneChecked() {
        // CheckedItems is static and outlives a single activity, so it is cleared to keep
        // selections from one test out of the next.
        VideoItemAdapter.CheckedItems.clear();
    }

    /** The main screen of the seeded user with the tab tabId chosen; returns that tab's view. */
    static View tab(int tabId) {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click commits a fragment switch; idling the main looper runs it before the fragments
        // are inspected.
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first fragment that is not hidden. If none is visible the helper fails
        // instead of returning null.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    static File video(String folder, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "ShengDao/DVR/" + folder);
        // mkdirs creates the folder chain when absent. Its result is not checked, so an existing
        // folder is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares against getText's CharSequence directly. Only drawn children are searched,
            // so a scrolled-off row counts as absent and fails.
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.videoName)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    @Config(qualifiers = "h800dp") // room for three rows
    public void listsPlaysAndDeletesCheckedVideos() throws IOException {
        File a = video("download", "a.mp4");
        File b = video("download", "b.mp4");
        File c = video("download", "c.mp4");
        // Only a gets a fixed modification time and duration metadata, so its row is the one
        // checked. 65000 ms is 65 s, shown as 01:05.
        a.setLastModified(1457000000000L);
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        View tab = tab(R.id.locationLayout);
        Activity host = (Activity) tab.getContext();
        assertEquals("本地视频", ((TextView) tab.findViewById(R.id.title)).getText().toString());
        ListView list = tab.findViewById(R.id.downLoadListView);
        waitFor("the videos", () -> list.getChildCount() == 3);
        View rowA = row(list, "a.mp4");
        assertEquals("01:05", ((TextView) rowA.findViewById(R.id.length)).getText().toString());
        // The expected date uses the same default time zone and pattern, so the check holds
        // whatever zone the machine runs in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1457000000000L)),
                ((TextView) rowA.findViewById(R.id.dateTime)).getText().toString());

        list.performItemClick(rowA, list.indexOfChild(rowA), 0);
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(a), play.getData());
        assertEquals("video/*", play.getType());

        rowA.findViewById(R.id.selectBtn).performClick();
        row(list, "b.mp4").findViewById(R.id.selectBtn).performClick();
        // a's row scrolled out and reused for c
        View reused = list.getAdapter().getView(list.getPositionForView(row(list, "c.mp4")), rowA, list);
        assertFalse(((CheckBox) reused.findViewById(R.id.selectBtn)).isChecked());
        tab.findViewById(R.id.deleteBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.delete_local_file),
                ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        // Deleting reloads the list. One remaining row means a and b are gone and c stays.
        waitFor("the list of what is left", () -> list.getChildCount() == 1);
        assertFalse(a.exists() || b.exists());
        assertEquals(c.getPath(), ((VideoEntity) list.getItemAtPosition(0)).getPath());
        // The checked set is emptied after the delete.
        assertEquals(0, VideoItemAdapter.CheckedItems.size());
    }

    @Test
    public void emptyDownloadFolderListsNothingWhileRecordTabLists() throws IOException {
        // Only the record folder gets a file, so the download list stays empty.
        File r = video("record", "r.mp4");
        View host = tab(R.id.locationLayout);
        // cutVideo switches to the recorded-video list and hides the download list.
        host.findViewById(R.id.cutVideo).performClick();
        ListView cut = host.findViewById(R.id.cutListView);
        waitFor("the recorded videos", () -> cut.getChildCount() == 1);
        assertEquals(View.GONE, host.findViewById(R.id.downLoadListView).getVisibility());
        ListView download = host.findViewById(R.id.downLoadListView);
        waitFor("the empty download list", () -> download.getAdapter() != null);
        assertEquals(0, download.getAdapter().getCount());
        // After deleting the file, pressing the button again rescans the folder and the list
        // empties.
        r.delete();
        host.findViewById(R.id.cutVideo).performClick();
        waitFor("the emptied record list", () -> cut.getAdapter().getCount() == 0);
    }

    @Test
    public void deleteWithNothingCheckedAsksNothing() throws IOException {
        video("download", "a.mp4");
        View host = tab(R.id.locationLayout);
        ListView list = host.findViewById(R.id.downLoadListView);
        waitFor("the videos", () -> list.getChildCount() == 1);
        // With nothing checked the delete button only toasts; no dialog opens and the file stays
        // on disk.
        host.findViewById(R.id.deleteBtn).performClick();
        assertEquals("您没有选择任何要删除的文件!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ShengDao/DVR/download/a.mp4").exists());
    }
}
