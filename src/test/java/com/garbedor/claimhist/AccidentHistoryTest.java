/*
 * Exercises the accident-package history screen, reached from row 1 of the claim menu, against
 * three seeded local claim rows. Only the two rows of status "2" are listed, with 601 first and
 * 603 second. Confirming the delete dialog on row 0 removes claim 601 from the table and leaves
 * the status-"0" claim 602 untouched. Cancelling the dialog on the remaining row keeps it, and the
 * back button finishes the screen.
 */
package com.garbedor.claimhist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.activity.AccidentHistoryActivity;
import com.garbedor.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The accident packages are the local claims of status "2"; one is deleted after the dialog. */
public class AccidentHistoryTest extends ClaimHistTestBase {

	@Test
	public void listsUploadedPackagesAndDeletesOne() {
		lipeiRow("601", "2", "20240301083000", null, null);
		lipeiRow("602", "0", "20240302090000", null, null);
		lipeiRow("603", "2", "20240305100000", null, null);
		AccidentHistoryActivity history = next(menu(1), AccidentHistoryActivity.class);
		assertEquals("我的事故包", text(history, R.id.title));
		ListView list = (ListView) history.findViewById(R.id.historyListView);
		waitFor("the rows", () -> list.getChildCount() == 2);
		assertEquals("20240305100000 事故包", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

		list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
		waitFor("the row to go", () -> list.getChildCount() == 1);
		assertEquals("20240305100000 事故包", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// A null here means row 601 no longer exists, because it was inserted with a non-null
		// status.
		assertNull(lipeiValue("601", "status"));
		assertEquals("0", lipeiValue("602", "status"));

		list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		// Cancel must leave both the table row and the adapter unchanged.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
		assertEquals("2", lipeiValue("603", "status"));
		assertEquals(1, list.getAdapter().getCount());

		history.findViewById(R.id.backBtn).performClick();
		assertEquals(true, history.isFinishing());
	}
}
