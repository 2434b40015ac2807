/*
 * Checks the two dash-cam menu screens. The one reached from the home tab's wifi button sets the
 * static type to normal, shows five entries and finishes on back. The second screen is started
 * directly; it lists its download entry third and finishes on its own back button.
 */
package com.garbedor.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.activity.ConnectActivity;
import com.garbedor.activity.ConnectActivity2;
import com.garbedor.activity.R;
import com.garbedor.entity.MyItem;

import org.junit.Test;

public class DvrTest extends AppTestBase {

    @Test
    public void dashCamListSetsTypeAndBackReleases() {
        View home = LocalFileTest.tab(R.id.homeLayout);
        home.findViewById(R.id.wifiBtn).performClick();
        // The button starts the screen from the main activity, so next() takes the tab view's
        // context as the launcher.
        ConnectActivity dvr = next((Activity) home.getContext(), ConnectActivity.class);
        // MainApplication.type is static state, already set by the time the screen is created.
        assertEquals("normal", MainApplication.type);
        assertEquals("行车记录仪", ((TextView) dvr.findViewById(R.id.title)).getText().toString());
        ListView list = dvr.findViewById(R.id.dvrList);
        assertEquals(5, list.getCount());
        assertEquals("实时视频", ((MyItem) list.getItemAtPosition(0)).getTitle());
        // The last of the five entries carries the settings icon.
        assertEquals(R.mipmap.ic_settings, ((MyItem) list.getItemAtPosition(4)).getImageId());
        dvr.onBackPressed();
        assertTrue(dvr.isFinishing());
    }

    @Test
    public void secondDashCamListBackButtonCloses() {
        // Started with an empty intent, so its list needs no extras to build.
        ConnectActivity2 dvr = start(ConnectActivity2.class, new Intent()).get();
        ListView list = dvr.findViewById(R.id.dvrList);
        assertEquals("下载视频", ((MyItem) list.getItemAtPosition(2)).getTitle());
        dvr.findViewById(R.id.backBtn).performClick();
        assertTrue(dvr.isFinishing());
    }
}
