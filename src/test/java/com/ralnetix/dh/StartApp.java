package com.ralnetix.dh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvafen.PaywallActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import sdk.core.service.paywall.PaywallInfo;

/**
 * The start (README): opens the activity named by -Dstart (the launcher by default) under
 * Robolectric, the host here, prints the texts and buttons on screen and saves a picture of it to
 * target/start-NAME.png. Run only on demand: mvn -B test -Dtest=StartApp -Dstart=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "");
        Class<?> type = Class.forName(name.isEmpty() ? MainActivity.class.getName() : name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (type == PaywallActivity.class) {
            intent = PaywallActivity.createIntent(RuntimeEnvironment.getApplication(),
                    List.of(new PaywallInfo.Entry(Map.of())));
        }
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName());
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = "target/start-" + type.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file);
    }

    /** Lets the main looper run what the start posted. */
    static void settle() throws IOException {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            System.out.println("button: " + (view.getContentDescription() != null ? view.getContentDescription()
                    : view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "(image)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
