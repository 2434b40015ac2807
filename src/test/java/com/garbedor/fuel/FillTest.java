/*
 * Exercises the fuel tab, starting each test once the nearby stations have loaded and otherAmount
 * shows 300. The tests check the discount recomputed per station and the payment screen amounts.
 * They also cover the remainder when paying from balance, the refusal above the balance, the
 * no-station dialog and the empty-amount toast. PaymentService.paid is static state that decides
 * whether the payment screen's pay button succeeds.
 */
package com.garbedor.fuel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import billing.PaymentService;

import com.garbedor.AppTestBase;
import com.garbedor.activity.PayWayActivity;
import com.garbedor.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class FillTest extends AppTestBase {

    View tab;
    Activity main;
    Spinner stations;

    @Before
    public void fuelTab() {
        tab = LocalFileTest.tab(R.id.fillLayout);
        main = (Activity) tab.getContext();
        stations = tab.findViewById(R.id.fillStation);
        // Waits for both the spinner adapter and the 300 balance, so neither load is still pending
        // when a test starts.
        waitFor("the nearby stations", () -> stations.getAdapter() != null && "300".contentEquals(text(R.id.otherAmount)));
    }

    @After
    public void unpaid() {
        // Resets the static paid flag so one test's successful payment does not leak into the
        // next.
        PaymentService.paid = false;
    }

    CharSequence text(int id) {
        return ((TextView) tab.findViewById(id)).getText();
    }

    EditText edit(int id) {
        return tab.findViewById(id);
    }

    @Test
    public void normalPayShowsDiscountAndPaymentClearsForm() {
        assertEquals(2, stations.getCount());
        assertEquals("中石化人民广场加油站", stations.getItemAtPosition(0));
        // typed before the first station's subsidy arrives: worked out again when it does
        edit(R.id.amount).setText("100");
        // With 100 entered, the first station leaves 95.0 to pay. The second leaves 90.0 with a
        // 10.0 discount, since 100 − 10 = 90.
        waitFor("the subsidy", () -> "95.0".contentEquals(text(R.id.payAmount)));
        stations.setSelection(1);
        waitFor("the other station's subsidy", () -> "90.0".contentEquals(text(R.id.payAmount)));
        assertEquals("10.0", text(R.id.disAmount).toString());
        tab.findViewById(R.id.toPayBtn).performClick();
        PayWayActivity pay = next(main, PayWayActivity.class);
        assertEquals("90.0元", ((TextView) pay.findViewById(R.id.payAmount)).getText().toString());
        assertEquals("100元", ((TextView) pay.findViewById(R.id.amount)).getText().toString());
        // With paid false the button only toasts and the payment screen stays open.
        pay.findViewById(R.id.toPayBtn).performClick();
        assertEquals("支付未完成!", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        PaymentService.paid = true;
        pay.findViewById(R.id.toPayBtn).performClick();
        // After a successful payment the fuel tab clears its amount and pay fields, and the
        // payment screen finishes.
        waitFor("the cleared form", () -> text(R.id.amount).length() == 0);
        assertEquals("", text(R.id.payAmount).toString());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void balancePayShowsRemainder() {
        // otherBtn switches to paying from the balance. Typing 120 shows a remainder of 300 − 120
        // = 180 straight away.
        tab.findViewById(R.id.otherBtn).performClick();
        edit(R.id.otherPay).setText("120");
        assertEquals("180", text(R.id.otherLast).toString());
        tab.findViewById(R.id.toPayBtn).performClick();
        PayWayActivity pay = next(main, PayWayActivity.class);
        assertEquals("300元", ((TextView) pay.findViewById(R.id.otherBalance)).getText().toString());
        assertEquals("180元", ((TextView) pay.findViewById(R.id.otherRemain)).getText().toString());
    }

    @Test
    public void amountOverBalanceIsRefused() {
        tab.findViewById(R.id.otherBtn).performClick();
        // 500 is above the 300 balance, so the pay button relabels itself and stops taking clicks.
        edit(R.id.otherPay).setText("500");
        Button toPay = tab.findViewById(R.id.toPayBtn);
        assertEquals("账户余额不足", toPay.getText().toString());
        assertFalse(toPay.isClickable());
    }

    @Test
    public void missingStationDisablesInputs() {
        Store.delete("stations", s -> true); // closed after the list was shown
        // The newly selected station is looked up again after the store's stations table was
        // emptied, and the lookup finds nothing.
        stations.setSelection(1);
        waitFor("the no-station message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.nostation_message),
                ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString());
        // Once no station is found, both amount fields are disabled.
        assertFalse(edit(R.id.amount).isEnabled() || edit(R.id.otherPay).isEnabled());
    }

    @Test
    public void emptyAmountIsAskedFor() {
        // With no amount typed, the button only toasts and starts no activity.
        tab.findViewById(R.id.toPayBtn).performClick();
        assertEquals("请输入加油金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
