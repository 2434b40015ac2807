/*
 * Covers the fuel order list and what follows from it. The main test opens the orders from the
 * home tab and checks the total and each row's fields. It shows that only the paid row opens the
 * payment result, and decodes the QR image with ZXing to read the order id from its JSON. It then
 * follows the finish button through two dialogs back to the list. The other tests cover an
 * unfinished order, the adapter drawing a row on its own, and the fuel and bank-card screens
 * closing on back.
 */
package com.garbedor.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.AppTestBase;
import com.garbedor.adapter.FillItemAdapter;
import com.garbedor.entity.FillItem;
import com.garbedor.activity.BingBankCardActivity;
import com.garbedor.activity.MyFillListActivity;
import com.garbedor.activity.PayResultActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.WdjyActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FillListTest extends AppTestBase {

    /**
     * Reads a TextView's text by id under any view, either a list row or a window's decor view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the most recent dialog, asserts its message matches the string resource, and returns
     * it so the caller can press a button. A later dialog replaces it as the latest, so each call
     * looks it up afresh.
     */
    static AlertDialog dialogSaying(Activity a, int message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(message), text(dialog.getWindow().getDecorView(), R.id.alertMessage));
        return dialog;
    }

    @Test
    public void fuelOrdersWithTotalAndPaidOrderShowsQrUntilFinished() throws Exception {
        View home = LocalFileTest.tab(R.id.homeLayout);
        home.findViewById(R.id.wdjyBtn).performClick();
        MyFillListActivity fills = next((Activity) home.getContext(), MyFillListActivity.class);
        ListView list = fills.findViewById(R.id.fillList);
        waitFor("the fuel orders", () -> list.getChildCount() == 2);
        assertEquals("￥350元", text(fills.getWindow().getDecorView(), R.id.total));
        View paid = list.getChildAt(0);
        assertEquals("中石化人民广场加油站", text(paid, R.id.stationName));
        assertEquals("￥200元", text(paid, R.id.totalPrice));
        assertEquals("优惠10元", text(paid, R.id.savePrice));
        assertEquals("余额支付", text(paid, R.id.type));
        assertEquals("微信", text(list.getChildAt(1), R.id.type));

        // The arguments are row, position and id. Clicking the unpaid row starts nothing, and
        // peeking leaves the intent queue untouched.
        list.performItemClick(list.getChildAt(1), 1, 1); // unpaid: stays
        assertNull(shadowOf(fills).peekNextStartedActivity());
        // The paid row is the one that opens the payment result.
        list.performItemClick(paid, 0, 0);
        PayResultActivity result = next(fills, PayResultActivity.class);
        ImageView qr = result.findViewById(R.id.qr);
        waitFor("the QR code", () -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The pixels are copied into an ARGB int array and wrapped in a luminance source. A hybrid
        // binarizer then turns it into the binary bitmap that QRCodeReader decodes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text is JSON whose rid field carries the order number.
        assertEquals("20160301001", new JSONObject(code).getString("rid"));

        result.findViewById(R.id.finishBtn).performClick();
        // The finish button asks the server about the order first, so the dialog appears only once
        // that answer arrives.
        waitFor("the order check", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the finished-order dialog brings up the pay-success dialog. Cancelling that
        // one finishes the result screen and starts the fill list again.
        dialogSaying(result, R.string.order_finish).findViewById(R.id.ok).performClick();
        dialogSaying(result, R.string.paySuccess).findViewById(R.id.cancel).performClick();
        assertTrue(result.isFinishing());
        next(result, MyFillListActivity.class);
    }

    @Test
    public void unfinishedOrderIsNotTakenForFinished() {
        loggedIn();
        // Opened directly with an order number and an empty result JSON, bypassing the list.
        PayResultActivity result = start(PayResultActivity.class, new Intent()
                .putExtra("orderNumber", "20160305002").putExtra("resultJson", "{}")).get();
        result.findViewById(R.id.finishBtn).performClick();
        // An unfinished answer yields only a toast, with no dialog after it.
        waitFor("the order check", () -> "订单未完成!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fillRowShowsItsTotal() {
        FillItem item = new FillItem();
        item.setTotalPrice("200");
        // A null convertView makes the adapter inflate a fresh row. The total shows as given,
        // without the currency text seen on the list screen.
        View row = new FillItemAdapter(RuntimeEnvironment.getApplication(),
                java.util.Collections.singletonList(item)).getView(0, null, null);
        assertEquals("200", text(row, R.id.totalPrice));
    }

    @Test
    public void myFuelAndBankCardScreensOpenAndClose() {
        // Both screens share the same check: the title, then the back button finishing the screen.
        for (Class<? extends Activity> cls : java.util.Arrays.asList(WdjyActivity.class, BingBankCardActivity.class)) {
            Activity a = start(cls, new Intent()).get();
            assertEquals(cls == WdjyActivity.class ? "我的加油" : "绑定银行卡", text(a.getWindow().getDecorView(), R.id.title));
            a.findViewById(R.id.backBtn).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
