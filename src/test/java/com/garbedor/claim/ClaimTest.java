/*
 * Tests the accident-claim flow: the claim menu and its histories, the claim form and its checks,
 * and the video, photo and document steps that end in a zip package uploaded to the stub server.
 * State is shared through MainApplication's statics (the logged-in user, cid and fileDir) and the
 * app's local lipei table. openClaim() seeds that table as claim 7, and value() and status() read
 * it back. shoot() plays the camera: it writes a blank JPEG at the EXTRA_OUTPUT path and returns
 * RESULT_OK. photoAcrossRecreation() recreates the screen while the camera is open, to check the
 * pending slot survives. The local click() and dialogClick() idle the main looper after each tap,
 * so posted work runs before the next assertion.
 */
package com.garbedor.claim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.AppTestBase;
import com.garbedor.activity.AccidentHistoryActivity;
import com.garbedor.activity.AccidentTypeActivity;
import com.garbedor.activity.CertificatesActivity;
import com.garbedor.activity.CertificatesOtherActivity;
import com.garbedor.activity.ConnectActivity;
import com.garbedor.activity.CutVideoListActivity;
import com.garbedor.activity.LipeiActivity;
import com.garbedor.activity.LipeiCarDamageActivity;
import com.garbedor.activity.LipeiCarDamageThreeActivity;
import com.garbedor.activity.LipeiCommitActivity;
import com.garbedor.activity.LipeiGoodsDamageThreeActivity;
import com.garbedor.activity.LipeiHistoryActivity;
import com.garbedor.activity.MainActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.WenxinTipActivity;
import com.garbedor.database.DBHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;
import stubserver.Store;

public class ClaimTest extends AppTestBase {

	@Test
	public void menuOpensTheHistoriesAndStartsAClaim() {
		LipeiActivity menu = claimMenu();
		ListView items = (ListView) menu.findViewById(R.id.itemList);
		// The row title is read from a row view the adapter builds on demand, not from the list on
		// screen.
		assertEquals("事故包", ((TextView) row(items, 1).findViewById(R.id.itemTitle)).getText());
		// Row 0 opens the claim history and row 1 the accident history; with no open claim,
		// enterBtn goes straight to a new form.
		pick(items, 0);
		assertStarted(menu, LipeiHistoryActivity.class);
		pick(items, 1);
		assertStarted(menu, AccidentHistoryActivity.class);
		click(menu, R.id.enterBtn);
		next(menu, LipeiCommitActivity.class);
	}

	@Test
	public void openClaimIsResumedOrDropped() {
		// An open claim 7 with status 0 makes enterBtn ask whether to continue it.
		openClaim("0", null, null);
		LipeiActivity menu = claimMenu();
		click(menu, R.id.enterBtn);
		assertEquals(menu.getString(R.string.lipei_message), dialogText());
		// OK resumes at the car-damage step and leaves the local status at 0.
		dialogClick(R.id.ok);
		next(menu, LipeiCarDamageActivity.class);
		assertEquals("0", status("7"));
		click(menu, R.id.enterBtn);
		// Cancel drops the open claim, setting its local status to 2, and starts a new form.
		dialogClick(R.id.cancel);
		next(menu, LipeiCommitActivity.class);
		assertEquals("2", status("7"));
	}

	@Test
	public void claimFormIsSubmitted() {
		LipeiCommitActivity form = submitClaim();
		next(form, LipeiCarDamageActivity.class);
		assertEquals("理赔信息提交成功，请拍摄车损照片", ShadowToast.getTextOfLatestToast());
		// MainApplication.cid holds the id of the claim just created; the server row's fields
		// follow the answers and text given in submitClaim(), and accid is the type behind the
		// second row picked in fillForm().
		Map<String, Object> claim = Store.first("claims", "id", MainApplication.cid);
		assertEquals("1", claim.get("uid"));
		assertEquals("0", claim.get("ifnk"));
		assertEquals("0", claim.get("sgxc"));
		assertEquals("1", claim.get("sgdc"));
		assertEquals("5", claim.get("accid"));
		assertEquals("上海市黄浦区人民大道200号", claim.get("findadd"));
		assertEquals("李四", claim.get("dfname"));
		// cxtimes equals whatever the picker put on the form, so it follows the time fillForm()
		// scrolled to.
		assertEquals(text(form, R.id.currentDateTime), claim.get("cxtimes"));
		assertEquals("0", claim.get("status"));
		// The same claim is also saved on the phone as open, with status 0.
		assertEquals("0", status(MainApplication.cid));
	}

	@Test
	public void claimFormRefusesEmptyFields() {
		loggedIn();
		LipeiCommitActivity form = start(LipeiCommitActivity.class, null).get();
		// With every field empty, the first check reported is the accident type.
		click(form, R.id.commitBtn);
		assertEquals("请选择事故类型", ShadowToast.getTextOfLatestToast());
		fillForm(form);
		type(form, R.id.userNameEdit, "");
		click(form, R.id.commitBtn);
		assertEquals("请输入驾驶司机", ShadowToast.getTextOfLatestToast());
		type(form, R.id.userNameEdit, "王明");
		// Answering the other-party question shows the other-party fields and resets the chosen
		// accident type, so fillForm() is needed again.
		click(form, R.id.shiguBtnNo);
		assertEquals(View.VISIBLE, form.findViewById(R.id.otherLinear).getVisibility());
		assertEquals("请选择事故类型", text(form, R.id.typeContent));
		fillForm(form);
		click(form, R.id.commitBtn);
		assertEquals("请输入对方姓名", ShadowToast.getTextOfLatestToast());
		// No submission passed its checks, so the server's claims table stays empty.
		assertTrue(Store.table("claims").isEmpty());
	}

	@Test
	public void injuredPersonLeavesTheClaim() {
		LipeiCommitActivity form = start(LipeiCommitActivity.class, null).get();
		click(form, R.id.shangrenBtnYes);
		assertEquals(form.getString(R.string.lipei_shangren_message), dialogText());
		// Confirming the injury dialog sends the user home with CLEAR_TOP instead of continuing
		// the claim.
		dialogClick(R.id.ok);
		Intent home = assertStarted(form, MainActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void damageVideoPhotosAndDocumentsAreUploaded() throws IOException {
		LipeiCommitActivity form = submitClaim();
		LipeiCarDamageActivity damage = next(form, LipeiCarDamageActivity.class);
		// The cid is read right after submission, to check the claim's local and server status at
		// the end.
		String cid = MainApplication.cid;
		click(damage, R.id.videoBtn);
		// Cancel in the video dialog starts ConnectActivity with type video; OK, used in
		// chooseVideo(), opens the local video list instead.
		dialogClick(R.id.cancel);
		assertEquals("video", assertStarted(damage, ConnectActivity.class).getStringExtra("type"));
		File video = chooseVideo(damage);
		// Deleting the video hides its delete button; choosing again brings the button back.
		click(damage, R.id.videoDelBtn);
		assertEquals(View.GONE, damage.findViewById(R.id.videoDelBtn).getVisibility());
		chooseVideo(damage);
		assertEquals(View.VISIBLE, damage.findViewById(R.id.videoDelBtn).getVisibility());
		for (int i = 0; i < 5; i++) {
			photo(damage, R.id.takePhoto);
		}
		assertEquals("细节", text(damage, R.id.title));
		click(damage, R.id.nextBtn);
		LipeiCarDamageThreeActivity three = next(damage, LipeiCarDamageThreeActivity.class);
		for (int i = 0; i < 3; i++) {
			photo(three, R.id.takePhoto);
		}
		click(three, R.id.nextBtn);
		CertificatesOtherActivity other = next(three, CertificatesOtherActivity.class);
		// Four document photos on the first document screen, then five on the second.
		for (int button : new int[] { R.id.jszBtn, R.id.xczBtn, R.id.sfz_one, R.id.sfz_two }) {
			photo(other, button);
		}
		click(other, R.id.nextBtn);
		CertificatesActivity documents = next(other, CertificatesActivity.class);
		for (int button : new int[] { R.id.jszBtn, R.id.xczBtn, R.id.sfz_one, R.id.sfz_two, R.id.yhkBtn }) {
			photo(documents, button);
		}
		// checkBtn must be ticked before upload, or the screen refuses, as
		// documentsNeedEnoughPhotosAndConsent shows.
		click(documents, R.id.checkBtn);
		click(documents, R.id.uploadBtn);
		// The package is built and sent off the main thread; the tip screen starts only after the
		// server's answer.
		waitFor("the upload", () -> shadowOf(documents).peekNextStartedActivity() != null);
		WenxinTipActivity tip = next(documents, WenxinTipActivity.class);
		assertEquals("事故包上传成功!", ShadowToast.getTextOfLatestToast());
		// After the upload, the phone marks the claim 2 and the server marks it 1.
		assertEquals("2", status(cid));
		Map<String, Object> claim = Store.first("claims", "id", cid);
		assertEquals("1", claim.get("status"));
		List<String> entries = new ArrayList<String>();
		// The stub server keeps uploaded files by name; the claim row's zip field gives that name.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(AppServer.FILES.get(claim.get("zip"))));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			entries.add(e.getName());
		}
		// 18 entries match the one video plus the 17 photos taken above (5 + 3 + 4 + 5).
		assertEquals(18, entries.size());
		assertTrue(entries.contains(video.getName()));
		click(tip, R.id.homeBtn);
		assertStarted(tip, MainActivity.class);
	}

	@Test
	public void damageNeedsAVideoThenAsksForGoodsDamage() throws IOException {
		// Claim 7 with three set to 0 and no video, so the damage step starts empty.
		openClaim("0", null, null);
		LipeiCarDamageActivity damage = start(LipeiCarDamageActivity.class, null).get();
		for (int i = 0; i < 5; i++) {
			photo(damage, R.id.takePhoto);
		}
		// Five photos alone are refused because no video was chosen.
		click(damage, R.id.nextBtn);
		assertEquals("您还没有选择车损视频!", ShadowToast.getTextOfLatestToast());
		chooseVideo(damage);
		click(damage, R.id.nextBtn);
		// With a video chosen, next asks a yes/no question: cancel goes on to the documents and OK
		// to the goods-damage step.
		assertEquals(damage.getString(R.string.lipei_to_other), dialogText());
		dialogClick(R.id.cancel);
		next(damage, CertificatesActivity.class);
		click(damage, R.id.nextBtn);
		dialogClick(R.id.ok);
		assertStarted(damage, LipeiGoodsDamageThreeActivity.class);
	}

	@Test
	public void photosStayInTheirSlotsAcrossRetakesAndReopening() throws IOException {
		openClaim("1", null, null);
		// Claim 7 with three set to 1; the controller is kept so the screen can be recreated while
		// the camera is open.
		ActivityController<LipeiCarDamageActivity> screen = start(LipeiCarDamageActivity.class, null);
		// The first photo arrives after recreation and must still land in the first slot.
		photoAcrossRecreation(screen, R.id.takePhoto);
		LipeiCarDamageActivity damage = screen.get();
		chooseVideo(damage);
		for (int i = 0; i < 4; i++) {
			photo(damage, R.id.takePhoto);
		}
		// Tapping a filled slot opens the camera for a retake; a cancelled retake must not use up
		// a slot, so the next photo goes to the sixth.
		click(damage, R.id.imageOne);
		shadowOf(damage).receiveResult(shadowOf(damage).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		photo(damage, R.id.takePhoto);
		assertTrue(((ImageView) damage.findViewById(R.id.imageSix)).getDrawable() != null);
		for (int i = 0; i < 2; i++) {
			photo(damage, R.id.takePhoto); // the second finds all seven slots filled
		}
		click(damage, R.id.nextBtn);
		// Five photos, then the sixth and seventh, fill all slots; the extra photo taken when full
		// adds nothing, leaving seven comma-separated names.
		assertEquals(7, value("demage_image").split(",").length);
		ActivityController<LipeiCarDamageThreeActivity> third = start(LipeiCarDamageThreeActivity.class,
				assertStarted(damage, LipeiCarDamageThreeActivity.class));
		// The first third-step photo again arrives after recreation; the two photos after it leave
		// one of four slots empty.
		photoAcrossRecreation(third, R.id.takePhoto);
		LipeiCarDamageThreeActivity three = third.get();
		for (int i = 0; i < 2; i++) {
			photo(three, R.id.takePhoto);
		}
		click(three, R.id.nextBtn);
		// The names saved after the first visit, kept to compare after reopening.
		String[] saved = value("demage_three_image").split(",");
		three = start(LipeiCarDamageThreeActivity.class, three.getIntent()).get();
		// With photos already saved, the next button shows at once on the reopened screen.
		assertEquals(View.VISIBLE, three.findViewById(R.id.nextBtn).getVisibility());
		for (int i = 0; i < 2; i++) {
			photo(three, R.id.takePhoto); // the second finds all four slots filled
		}
		click(three, R.id.nextBtn);
		// The third name is unchanged and the count is four, so reopening neither shifted earlier
		// photos nor added one past the last slot.
		assertEquals(saved[2], value("demage_three_image").split(",")[2]);
		assertEquals(4, value("demage_three_image").split(",").length);
	}

	@Test
	public void documentPhotosKeepTheirButtons() throws IOException {
		openClaim("1", null, null);
		// fileDir names the claim's folder, and it prefixes each saved document name.
		MainApplication.fileDir = "20170801101010";
		ActivityController<CertificatesOtherActivity> screen = start(CertificatesOtherActivity.class, null);
		int[] buttons = { R.id.jszBtn, R.id.xczBtn, R.id.sfz_one, R.id.sfz_two };
		String[] names = new String[4];
		// Taps go to indexes 3, 1, 0, 2, then 0 again; the retake overwrites names[0], and the
		// saved list must follow button order, not tap order.
		for (int i : new int[] { 3, 1, 0, 2, 0 }) { // out of order, the first one retaken
			names[i] = "20170801101010/" + photo(screen.get(), buttons[i]);
		}
		click(screen.get(), R.id.nextBtn);
		assertStarted(screen.get(), CertificatesActivity.class);
		// certificate_three holds the four names comma-joined in button order.
		assertEquals(String.join(",", names), value("certificate_three"));
		// Retaking the second document across a recreation replaces only its own name.
		names[1] = "20170801101010/" + photoAcrossRecreation(screen, R.id.xczBtn);
		click(screen.get(), R.id.nextBtn);
		assertEquals(String.join(",", names), value("certificate_three"));
	}

	@Test
	public void documentsNeedEnoughPhotosAndConsent() throws IOException {
		// Claim 7 already has a video and one damage image, so the document steps can be reached
		// directly.
		openClaim("1", "/sdcard/ShengDao/DVR/download/DVR_0801.mp4", "20170801101010/IMG_1.jpg");
		MainApplication.fileDir = "20170801101010";
		// cid 7 makes the upload use this local claim.
		MainApplication.cid = "7";
		loggedIn();
		start(MainActivity.class, null); // makes the claim folders
		CertificatesOtherActivity other = start(CertificatesOtherActivity.class, null).get();
		// The three taps cover only two of the four buttons, so next is refused.
		for (int button : new int[] { R.id.jszBtn, R.id.xczBtn, R.id.jszBtn }) {
			photo(other, button);
		}
		click(other, R.id.nextBtn);
		assertEquals("请按要求选择证照!", ShadowToast.getTextOfLatestToast());
		ActivityController<CertificatesActivity> screen = start(CertificatesActivity.class, null);
		// The documents screen gets its first photo across a recreation, then the other four
		// normally.
		photoAcrossRecreation(screen, R.id.jszBtn);
		CertificatesActivity documents = screen.get();
		for (int button : new int[] { R.id.xczBtn, R.id.sfz_one, R.id.sfz_two, R.id.yhkBtn }) {
			photo(documents, button);
		}
		// Uploading before checkBtn is ticked is refused on the screen.
		click(documents, R.id.uploadBtn);
		assertEquals("生成事故包才能上传!", ShadowToast.getTextOfLatestToast());
		click(documents, R.id.checkBtn);
		click(documents, R.id.uploadBtn);
		// claim 7 is only on this phone, so the server refuses its package
		waitFor("the refused upload", () -> "上传失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
		// The refused upload leaves claim 7 open, status 0, on the phone.
		assertEquals("0", status("7"));
	}

	/** The claim menu, reached from the app's home tab. */
	private static LipeiActivity claimMenu() {
		loggedIn();
		MainActivity main = start(MainActivity.class, null).get();
		click(main, R.id.dljyBtn);
		return next(main, LipeiActivity.class);
	}

	/** From the claim menu through the form to its submission, with another party in the accident. */
	private static LipeiCommitActivity submitClaim() {
		LipeiActivity menu = claimMenu();
		click(menu, R.id.enterBtn);
		LipeiCommitActivity form = next(menu, LipeiCommitActivity.class);
		// The driver field is prefilled with the true name that loggedIn() set.
		assertEquals("王明", text(form, R.id.userNameEdit));
		click(form, R.id.kaicheBtnNo);
		click(form, R.id.xianchangBtnNo);
		// This answer shows the other-party fields typed in just below.
		click(form, R.id.shiguBtnNo);
		fillForm(form);
		type(form, R.id.detailAddress, "人民广场东侧路口");
		type(form, R.id.otherName, "李四");
		type(form, R.id.otherCarNumber, "沪B54321");
		type(form, R.id.otherPhoneNumber, "13900000000");
		click(form, R.id.commitBtn);
		// Submission waits on the server; the started screen stays queued for the caller's next().
		waitFor("the submitted claim", () -> shadowOf(form).peekNextStartedActivity() != null);
		return form;
	}

	/** Accident type (the second of the list), time from the picker, address from the location. */
	private static void fillForm(LipeiCommitActivity form) {
		click(form, R.id.accidentType);
		AccidentTypeActivity types = next(form, AccidentTypeActivity.class);
		ListView list = (ListView) types.findViewById(R.id.accidentType);
		waitFor("the accident types", () -> list.getAdapter() != null);
		pick(list, 1);
		// AccidentTypeActivity was built with next(), not by a real result flow, so its result is
		// handed back to the form by hand.
		shadowOf(form).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals(((TextView) row(list, 1).findViewById(R.id.title)).getText(), text(form, R.id.typeContent));
		click(form, R.id.dateTimeBtn);
		Dialog picker = ShadowDialog.getLatestDialog();
		NumberPicker[] wheels = new NumberPicker[5];
		int[] ids = { R.id.year_pv, R.id.month_pv, R.id.day_pv, R.id.hour_pv, R.id.minute_pv };
		for (int i = 0; i < 5; i++) {
			wheels[i] = (NumberPicker) picker.findViewById(ids[i]);
			// The wheels are turned with scrollBy by a third of their height, so each must be laid
			// out with a size first.
			assertTrue("wheel " + i + " is shown", wheels[i].getWidth() > 0);
		}
		// as a drag does: a year back (so any hour is allowed), then an hour and a minute on
		wheels[0].scrollBy(0, wheels[0].getHeight() / 3);
		wheels[3].scrollBy(0, -wheels[3].getHeight() / 3);
		wheels[4].scrollBy(0, -wheels[4].getHeight() / 3);
		// Builds the expected text from the wheels' values after scrolling, in the pattern the
		// form shows.
		String picked = String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", wheels[0].getValue(), wheels[1].getValue(),
				wheels[2].getValue(), wheels[3].getValue(), wheels[4].getValue());
		picker.findViewById(R.id.btn_confirm).performClick();
		assertEquals(picked, text(form, R.id.currentDateTime));
		EditText address = (EditText) form.findViewById(R.id.addressTextView);
		// Cleared so the wait below passes only once the location answer has filled it again.
		address.setText("");
		click(form, R.id.addressBtn);
		waitFor("the location", () -> address.length() > 0);
	}

	/** Picks the dash-cam video through the dialog and the video list. */
	private static File chooseVideo(LipeiCarDamageActivity damage) throws IOException {
		// Creates the video file under the download folder, so the video list has an entry to pick
		// and the zip can later contain it by name.
		File video = new File(Environment.getExternalStorageDirectory(), "ShengDao/DVR/download/DVR_0801.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		click(damage, R.id.videoBtn);
		dialogClick(R.id.ok);
		CutVideoListActivity videos = next(damage, CutVideoListActivity.class);
		pick((ListView) videos.findViewById(R.id.videoList), 0);
		// The video list's result code is 107, and it is handed back to the damage screen by hand.
		assertEquals(107, shadowOf(videos).getResultCode());
		shadowOf(damage).receiveResult(videos.getIntent(), 107, shadowOf(videos).getResultIntent());
		return video;
	}

	/** Taps the button, then plays the camera; returns the photo's name. */
	private static String photo(Activity screen, int button) throws IOException {
		click(screen, button);
		// getNextStartedActivity takes the camera intent off the queue, so later checks see only
		// newer starts.
		return shoot(screen, shadowOf(screen).getNextStartedActivity());
	}

	/** As photo(), but the screen is recreated while the camera is in front; screen.get() is the new one. */
	private static String photoAcrossRecreation(ActivityController<?> screen, int button) throws IOException {
		click(screen.get(), button);
		// The camera intent comes from the old instance, but the result goes to the recreated one,
		// which must still know where the photo belongs.
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		return shoot(screen.recreate().get(), camera);
	}

	/** The camera: writes a JPEG where asked and returns RESULT_OK to screen. */
	private static String shoot(Activity screen, Intent camera) throws IOException {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		// A blank 120x160 RGB JPEG is written at the path the app gave the camera.
		ImageIO.write(new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB), "jpg", file);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		// Idle so the app finishes handling the result before the photo's name is returned.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(2); // photo names are taken from the clock
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return file.getName();
	}

	/** An open claim (status "0") on this phone, as LipeiCommitActivity and the photo steps leave it. */
	private static void openClaim(String three, String video, String images) {
		// Writes directly into the app's lipei table through its DBHelper; a null video or image
		// list is stored as given.
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("cid", "7");
		values.put("three", three);
		values.put("status", "0");
		values.put("date_time", "20170801101010");
		values.put("video", video);
		values.put("demage_image", images);
		db.insert("lipei", null, values);
		db.close();
	}

	/** What the photo steps saved in column of claim 7. */
	private static String value(String column) {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Only the cid is bound; the column name is part of the query text.
		Cursor cursor = db.rawQuery("SELECT " + column + " FROM lipei WHERE cid=?", new String[] { "7" });
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		db.close();
		return value;
	}

	private static String status(String cid) {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT status FROM lipei WHERE cid=?", new String[] { cid });
		// Returns null when the phone has no row for that cid.
		String status = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return status;
	}

	private static Intent assertStarted(Activity from, Class<?> expected) {
		// Takes the next started intent off the queue without building the screen, unlike next().
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter; it is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static void pick(ListView list, int position) {
		// The position also serves as the item id.
		list.performItemClick(row(list, position), position, position);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idles the main looper so work the tap posts runs before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertMessage)).getText().toString();
	}

	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
