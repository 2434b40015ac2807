/*
 * Drives several claim screens built by Robolectric and checks what they save in the local lipei
 * table and which screens they start. The video screen gets its files from a CutVideoListActivity
 * result with code 107 and a "filePath" extra, then stores them in the row's "video" column. The
 * photo screens read their folder name from the shared static MainApplication.fileDir, so each
 * photo test sets it first. Two tests recreate an activity while a picker or the camera is in
 * front, to check that the pending result still reaches the right slot. The remaining tests check
 * the claim fragment's menu and the titles and back buttons of the simpler screens.
 */
package com.garbedor.claimhist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.AccidentHistoryActivity;
import com.garbedor.activity.CarDamageActivity;
import com.garbedor.activity.CarDamageThreeActivity;
import com.garbedor.activity.CarFactorySelectActivity;
import com.garbedor.activity.CutVideoListActivity;
import com.garbedor.activity.LipeiCarDamageActivity;
import com.garbedor.activity.LipeiFragment;
import com.garbedor.activity.LipeiHistoryActivity;
import com.garbedor.activity.LipeiVideoActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.SelectRepairFactoryActivity;
import com.garbedor.activity.TipActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The older claim screens open with their layouts and do what their code does. */
public class ClaimScreensTest extends ClaimHistTestBase {

	/**
	 * Answers the last started request as the video list would, with result code 107 and the
	 * chosen path. The target class is asserted first, so a wrong launch fails here and not later
	 * at the result.
	 */
	private static void pickVideo(LipeiVideoActivity screen, String path) {
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CutVideoListActivity.class.getName(), picker.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(picker.intent, 107, new Intent().putExtra("filePath", path));
	}

	@Test
	public void damageVideoIsChosenDeletedAndSavedBeforeTheCarPhotos() throws IOException {
		lipeiRow("801", "0", "20240302090000", null, null);
		File video = new File(Environment.getExternalStorageDirectory(), "ShengDao/DVR/download/v1.mp4");
		video.getParentFile().mkdirs();
		new FileOutputStream(video).close();
		LipeiVideoActivity screen = Robolectric.buildActivity(LipeiVideoActivity.class).setup().get();
		assertEquals("车损视频上传", text(screen, R.id.title));
		// The screen has put the cid of the only seeded row into the shared MainApplication.cid,
		// and that row is where the video column is written later.
		assertEquals("801", MainApplication.cid);
		// With no video chosen, next shows this toast and does not save anything.
		click(screen, R.id.nextBtn);
		toast("请按照要求选择视频文件");

		click(screen, R.id.oneVideo);
		pickVideo(screen, video.getPath());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.oneVideoDelete).getVisibility());
		click(screen, R.id.oneVideoDelete);
		assertEquals(View.GONE, screen.findViewById(R.id.oneVideoDelete).getVisibility());
		// Deleting the only chosen video writes an empty string, not null, into the video column.
		assertEquals("", lipeiValue("801", "video"));

		click(screen, R.id.twoVideo);
		pickVideo(screen, video.getPath());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.twoVideoDelete).getVisibility());
		click(screen, R.id.nextBtn);
		assertEquals(video.getPath(), lipeiValue("801", "video"));
		// Saving the slot-two video happens on next, before the car photo screen is started.
		assertEquals("车损拍照", text(next(screen, CarDamageActivity.class), R.id.title));
	}

	@Test
	public void damageVideosKeepTheOrderOfTheirSlots() {
		lipeiRow("803", "0", "20240302090000", null, null);
		ActivityController<LipeiVideoActivity> controller = Robolectric.buildActivity(LipeiVideoActivity.class).setup();
		click(controller.get(), R.id.twoVideo);
		ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
		// The result arrives only after the rebuild, so this checks that the pending slot (two)
		// survives recreation.
		LipeiVideoActivity screen = controller.recreate().get(); // while the video list is in front
		shadowOf(screen).receiveResult(picker.intent, 107, new Intent().putExtra("filePath", "b.mp4"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.twoVideoDelete).getVisibility());
		click(screen, R.id.twoVideoDelete);
		assertEquals("", lipeiValue("803", "video"));
		// Trace: b goes into slot two, a into slot one, then c replaces a in slot one. Next
		// therefore saves slot one before slot two as "c.mp4,b.mp4".
		String[] picks = { "b.mp4", "a.mp4", "c.mp4" };
		int[] slots = { R.id.twoVideo, R.id.oneVideo, R.id.oneVideo };
		for (int i = 0; i < 3; i++) {
			click(screen, slots[i]);
			pickVideo(screen, picks[i]);
		}
		click(screen, R.id.nextBtn);
		assertEquals("c.mp4,b.mp4", lipeiValue("803", "video"));
		// Deleting slot one leaves "b.mp4" saved and hides slot two's delete button.
		click(screen, R.id.oneVideoDelete);
		assertEquals("b.mp4", lipeiValue("803", "video"));
		assertEquals(View.GONE, screen.findViewById(R.id.twoVideoDelete).getVisibility());
	}

	@Test
	public void carDamageStepNeedsFourToFivePhotos() throws IOException {
		MainApplication.fileDir = "20240302090000";
		CarDamageActivity screen = Robolectric.buildActivity(CarDamageActivity.class).setup().get();
		// Creating the screen makes the temp_zip folder named by fileDir.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ShengDao/data/temp_zip/20240302090000").isDirectory());
		click(screen, R.id.oneNextBtn);
		toast("请按照要求进行拍照，数量不少于4张!");
		// Five camera round trips fill step one up to its fifth image.
		for (int i = 0; i < 5; i++) {
			click(screen, R.id.oneTakePhone);
			photo(screen);
		}
		assertNotNull(((ImageView) screen.findViewById(R.id.one_five)).getDrawable());
		// A sixth tap only shows the limit toast and starts no camera request.
		click(screen, R.id.oneTakePhone);
		toast("照片数量达到上线!");
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		click(screen, R.id.oneNextBtn);
		assertEquals(View.GONE, screen.findViewById(R.id.one).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.two).getVisibility());
		// Step two needs at least one photo of its own, and the back button returns to step one.
		click(screen, R.id.twoNextBtn);
		toast("请按照要求进行拍照，数量不少于1张!");
		click(screen, R.id.twoPreBtn);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.one).getVisibility());
	}

	@Test
	public void thirdPartyDamageRestoresStoredPhotosIntoStepOne() throws IOException {
		MainApplication.fileDir = "20240302090000";
		// The row stores each photo as "fileDir/name" joined by commas, and the files exist under
		// press_m. Opening the screen loads them into step one's image slots, so the third slot
		// has an image.
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" }) {
			jpeg(new File(Environment.getExternalStorageDirectory(), "ShengDao/data/press_m/20240302090000/" + name));
		}
		lipeiRow("802", "0", "20240302090000", "demage_three_image",
				"20240302090000/a.jpg,20240302090000/b.jpg,20240302090000/c.jpg");
		ActivityController<CarDamageThreeActivity> controller = Robolectric.buildActivity(CarDamageThreeActivity.class).setup();
		CarDamageThreeActivity screen = controller.get();
		assertEquals("三者车损拍照", text(screen, R.id.title));
		assertNotNull(((ImageView) screen.findViewById(R.id.one_three)).getDrawable());
		click(screen, R.id.oneNextBtn);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.two).getVisibility());
		// Step two of this screen needs at least two photos.
		click(screen, R.id.twoNextBtn);
		toast("请按照要求进行拍照，数量不少于2张!");
		click(screen, R.id.twoTakePhoto);
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// The photo file is written after recreation, so the new instance must still put the
		// result into step two's first image.
		screen = controller.recreate().get(); // while the camera is in front
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) screen.findViewById(R.id.two_one)).getDrawable());
	}

	@Test
	public void lipeiFragmentMenuOpensTheHistoriesAndTheDamageStep() {
		// A bare Activity hosts the fragment, and commitNow makes its views available to
		// findViewById straight away.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new LipeiFragment()).commitNow();
		ListView list = (ListView) host.findViewById(R.id.itemList);
		// Row 0 of the fragment's list opens the claim history, and row 1 opens the
		// accident-package history.
		Class<?>[] opens = { LipeiHistoryActivity.class, AccidentHistoryActivity.class };
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(opens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		}
		// The enter button starts the damage step screen.
		click(host, R.id.enterBtn);
		assertEquals(LipeiCarDamageActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void plainScreensShowTheirTitleAndGoBack() {
		// Index i pairs each screen with its expected title and with a button that must not start
		// another screen. The two repair-shop screens share the same title.
		Class<?>[] screens = { TipActivity.class, SelectRepairFactoryActivity.class, CarFactorySelectActivity.class };
		String[] titles = { "温馨提示", "选择修车厂", "选择修车厂" };
		int[] buttons = { R.id.homeBtn, R.id.okBtn, R.id.backBtn };
		for (int i = 0; i < 3; i++) {
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			assertEquals(titles[i], text(screen, R.id.title));
			click(screen, buttons[i]);
			// On SelectRepairFactoryActivity, okBtn is followed by exitBtn before checking that
			// nothing was started.
			if (i == 1) {
				click(screen, R.id.exitBtn);
			}
			assertNull(shadowOf(screen).getNextStartedActivity());
			// Back finishes every one of the three screens.
			click(screen, R.id.backBtn);
			assertTrue(screen.isFinishing());
		}
	}
}
