/*
 * Seeds three claims in the stub store, two for uid 1 and one for uid 2, then opens the history
 * from the menu. Setup waits until exactly two rows are drawn. One test checks the row fields, and
 * that confirming the delete dialog removes the open claim from both the store and the list. The
 * other checks that the submitted claim's delete opens no dialog and that cancelling keeps the
 * open claim.
 */
package com.garbedor.claimhist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.activity.LipeiHistoryActivity;
import com.garbedor.activity.R;
import com.garbedor.entity.LipeiHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** The claim history lists the user's claims as the server holds them; open ones can be deleted. */
public class LipeiHistoryTest extends ClaimHistTestBase {

	private LipeiHistoryActivity history;
	private ListView list;

	@Before
	public void openHistory() {
		loggedIn();
		// Status 0 is the open, deletable claim and status 1 the submitted one. Rows come out
		// newest first, so 501 sits at index 0 and 502 at index 1.
		Store.insert("claims", Store.map("id", "501", "uid", "1", "accid", "4", "cxtimes", "2024-03-01 08:30",
				"cxaddress", "上海市延安西路100号", "skdc", "王明", "status", "0"));
		Store.insert("claims", Store.map("id", "502", "uid", "1", "accid", "1", "cxtimes", "2024-02-01 18:00",
				"cxaddress", "上海市中山北路1号", "skdc", "王明", "status", "1"));
		Store.insert("claims", Store.map("id", "503", "uid", "2", "accid", "1", "cxtimes", "2024-01-01 10:00",
				"cxaddress", "别人的", "skdc", "李四", "status", "0"));
		history = next(menu(0), LipeiHistoryActivity.class);
		list = (ListView) history.findViewById(R.id.historyListView);
		// The adapter is set once the load returns, and the child count confirms the rows are laid
		// out; row() needs both.
		waitFor("the claims", () -> list.getAdapter() != null && list.getChildCount() == 2);
	}

	/**
	 * Reads a text view in the i-th drawn row. getChildAt indexes only the visible children, so
	 * this works just for rows on screen.
	 */
	private String row(int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	/**
	 * Presses the delete button inside the i-th drawn row, which may or may not open a dialog.
	 */
	private void delete(int i) {
		list.getChildAt(i).findViewById(R.id.deleteBtn).performClick();
	}

	@Test
	public void listsTheUsersClaimsAndDeletesAnOpenOne() {
		assertEquals("理赔记录", text(history, R.id.title));
		assertEquals("2024-03-01 08:30", row(0, R.id.dateTime));
		assertEquals("上海市延安西路100号", row(0, R.id.address));
		assertEquals("平安保险", row(0, R.id.bxCompany));
		assertEquals("王明", row(0, R.id.userName));
		assertEquals("追尾", row(0, R.id.type));
		assertEquals("未完成", row(0, R.id.statusDesc));
		assertEquals("已提交", row(1, R.id.statusDesc));

		delete(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗？", ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		// The delete round trip is asynchronous, so the test polls until the adapter holds one
		// item.
		waitFor("the row to go", () -> list.getAdapter().getCount() == 1);
		assertNull(Store.first("claims", "id", "501"));
		// The remaining item is claim 502, identified by its date.
		assertEquals("2024-02-01 18:00", ((LipeiHistoryItem) list.getAdapter().getItem(0)).getDateTime());
	}

	@Test
	public void submittedClaimHasNoDeleteAndCancelKeepsAnOpenOne() {
		delete(1);
		// Row 1 is the submitted claim, and its delete click shows no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		delete(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.cancel).performClick();
		// Cancel only dismisses the dialog; the store row and both list items remain.
		assertEquals(false, dialog.isShowing());
		assertNotNull(Store.first("claims", "id", "501"));
		assertEquals(2, list.getAdapter().getCount());
	}
}
