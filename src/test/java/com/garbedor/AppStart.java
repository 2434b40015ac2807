/*
 * Starts MyWelcomeActivity under Robolectric with a launcher intent, then follows each activity
 * the current screen starts, up to start.screens screens (3 by default). Each screen is drawn with
 * native graphics into a PNG under target/start, and the visible TextView texts are printed. The
 * test ends with success when a screen starts nothing.
 */
package com.garbedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbedor.activity.MyWelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the manifest's launcher activity and follows the screens it
 * opens, leaving each as a PNG in target/start with its texts printed.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws IOException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.garbedor.activity");
        Activity screen = Robolectric.buildActivity(MyWelcomeActivity.class, launch).setup().get();
        // -Dstart.screens=5 follows up to five screens; a value of 0 or less renders none.
        for (int i = 1; screen != null && i <= Integer.getInteger("start.screens", 3); i++) {
            show(screen, i);
            Activity from = screen;
            try {
                // An AssertionError from waitFor means no next screen was started, and the test
                // returns with success.
                waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
            } catch (AssertionError end) {
                return;
            }
            // Unlike peek, this takes the intent off the shadow's queue.
            Intent intent = shadowOf(from).getNextStartedActivity();
            try {
                // The next activity is built from the class named in the intent's component and is
                // given that intent, so its extras arrive. A class that cannot be loaded fails the
                // test.
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void show(Activity screen, int n) throws IOException {
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so a root that was never laid out is
        // drawn into a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // Files are named like 1-MyWelcomeActivity.png, so the numbers keep the screens in order.
        File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + "):" + texts);
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty TextView prints its hint in parentheses, for example [(Phone)], so input
            // fields still show up in the listing.
            out.append(" [").append(text.length() > 0 ? text : "(" + ((TextView) view).getHint() + ")").append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
