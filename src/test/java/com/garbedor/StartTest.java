/*
 * Drives a cold start from the launcher intent through the welcome and advertisement screens to an
 * empty login form. Each screen moves on by itself after a delay, so every step polls the main
 * looper with waitFor() until the next start is queued, then builds it with next().
 */
package com.garbedor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.garbedor.activity.AdvertisementActivity;
import com.garbedor.activity.LoginActivity;
import com.garbedor.activity.MyWelcomeActivity;
import com.garbedor.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void launcherLeadsThroughAdvertisementToLogin() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.garbedor.activity");
        MyWelcomeActivity welcome = Robolectric.buildActivity(MyWelcomeActivity.class, launch).setup().get();
        // The welcome screen queues the advertisement later, not during setup, so the test polls
        // until an intent appears.
        waitFor("the advertisement", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        AdvertisementActivity ad = next(welcome, AdvertisementActivity.class);
        // Passes once the skip button's label differs from its first countdown value, which shows
        // the countdown is ticking before the ad hands off to login.
        waitFor("the countdown", () -> !"3s 跳过".contentEquals(((Button) ad.findViewById(R.id.skipBtn)).getText()));
        waitFor("the login screen", () -> shadowOf(ad).peekNextStartedActivity() != null);
        LoginActivity login = next(ad, LoginActivity.class);
        assertEquals("", ((android.widget.EditText) login.findViewById(R.id.phoneNumber)).getText().toString());
    }
}
