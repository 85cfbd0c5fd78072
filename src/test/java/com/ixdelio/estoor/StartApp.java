/*
 * Renders the login activity into a PNG and lists the texts on it, so the first screen can be
 * checked without a device. The test measures and lays out the window's decor view at the full
 * display size itself, draws it onto an ARGB bitmap and writes that to disk. It then walks the
 * view tree and prints every visible text.
 */
package com.ixdelio.estoor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): opens the launcher activity under Robolectric with the stand-in web API running,
 * writes a PNG of its screen to target/start-screen.png and prints the texts it shows. Run by name only.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestBase {
    @Test
    public void start() throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        View root = activity.getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        // Measuring with EXACTLY at the display size forces the whole tree to that size. Without
        // measure and layout the views keep zero size and draw() has nothing to paint.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so a target folder must
        // already exist there, or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png; it shows:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden or gone view also skips its whole subtree, because this return comes before the
        // child loop.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field is shown by its hint in brackets. With no hint either, this gives
            // "(null)", which the next line drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (!"(null)".equals(shown)) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
