package com.garbedor.claimhist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.AppTestBase;
import com.garbedor.activity.LipeiActivity;
import com.garbedor.activity.R;
import com.garbedor.database.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the claim screens: tap, read, take photos; and the local claim rows. */
public abstract class ClaimHistTestBase extends AppTestBase {

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String expected) {
		waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps row `position` of the claim menu (LipeiActivity, from the home tab's shortcut). */
	static LipeiActivity menu(int position) {
		LipeiActivity lipei = Robolectric.buildActivity(LipeiActivity.class).setup().get();
		ListView list = (ListView) lipei.findViewById(R.id.itemList);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return lipei;
	}

	/** A row of the local claim table, as LipeiCommitActivity inserts it and later screens fill it. */
	static void lipeiRow(String cid, String status, String dateTime, String column, String value) {
		ContentValues values = new ContentValues();
		values.put("cid", cid);
		values.put("status", status);
		values.put("date_time", dateTime);
		if (column != null) {
			values.put(column, value);
		}
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.insert("lipei", null, values);
		db.close();
	}

	/** The value of `column` in the row of cid, or null when there is no such row. */
	static String lipeiValue(String cid, String column) {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT " + column + " FROM lipei WHERE cid=?", new String[] { cid });
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	/** The camera the screen opened writes a picture where it was asked to, and reports OK. */
	static String photo(Activity a) throws IOException {
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		File file = jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return file.getName();
	}

	static File jpeg(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
