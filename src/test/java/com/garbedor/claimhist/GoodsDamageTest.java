/*
 * Drives the goods-damage photo screen for an open claim. It checks that the title follows the
 * chosen tab and that the next step is refused before three photos are taken. Each shot must land
 * as a file under the claim's folder and advance the title. The next button must then store the
 * comma-joined paths on the claim and open the documents screen.
 */
package com.garbedor.claimhist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.activity.CertificatesActivity;
import com.garbedor.activity.LipeiGoodsDamageThreeActivity;
import com.garbedor.activity.R;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The goods-damage photos (far, near, detail), at least 3, then the documents. */
public class GoodsDamageTest extends ClaimHistTestBase {

	@Test
	public void threePhotosAreKeptForTheOpenClaimAndLeadToTheDocuments() throws IOException {
		loggedIn();
		// The claim folder set here matches the third argument of the claim row, and it prefixes
		// every stored path below.
		MainApplication.fileDir = "20240301083000";
		lipeiRow("701", "0", "20240301083000", null, null);
		// as LipeiCarDamageActivity's "goods damaged?" dialog opens it
		LipeiGoodsDamageThreeActivity goods = start(LipeiGoodsDamageThreeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LipeiGoodsDamageThreeActivity.class)).get();
		assertEquals("物损拍照-远景", text(goods, R.id.title));
		click(goods, R.id.tabThree);
		assertEquals("物损拍照-细节", text(goods, R.id.title));
		click(goods, R.id.tabOne);

		// Pressed with no photos, so only the minimum-three toast is expected and the screen
		// stays.
		click(goods, R.id.nextBtn);
		toast("物损拍照至少为3张，请按照要求拍照!");

		// Builds the expected column value. For files n0, n1 and n2 it becomes
		// 20240301083000/n0,20240301083000/n1,20240301083000/n2, with no comma before the first
		// entry.
		StringBuilder paths = new StringBuilder();
		// The title after each shot: the first photo moves from far to near, the second from near
		// to detail, and the third leaves it on detail.
		String[] titles = { "物损拍照-近景", "物损拍照-细节", "物损拍照-细节" };
		for (int i = 0; i < 3; i++) {
			// The next button stays hidden until the third photo is in.
			assertEquals(View.GONE, goods.findViewById(R.id.nextBtn).getVisibility());
			click(goods, R.id.takePhoto);
			String name = photo(goods);
			paths.append(i > 0 ? "," : "").append("20240301083000/").append(name);
			assertEquals(titles[i], text(goods, R.id.title));
			assertTrue(new File(Environment.getExternalStorageDirectory(), "ShengDao/data/press_m/20240301083000/" + name).isFile());
		}
		assertNotNull(((ImageView) goods.findViewById(R.id.imageThree)).getDrawable());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.nextBtn).getVisibility());

		click(goods, R.id.nextBtn);
		// The click writes the joined paths into the claim's demage_three_image column before
		// moving on.
		assertEquals(paths.toString(), lipeiValue("701", "demage_three_image"));
		next(goods, CertificatesActivity.class);
	}
}
