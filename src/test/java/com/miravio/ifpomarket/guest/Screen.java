/*
 * Reads what a screen shows and draws it to a PNG, for the tests' text checks and the start test's
 * printout. texts walks the view tree depth first from the decor view, in child order. It adds the
 * text of every TextView with non-empty text and skips any subtree whose root is not VISIBLE, so
 * hidden views and all their children are left out.
 */
package com.miravio.ifpomarket.guest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What a screen shows: the texts of its visible views, and a PNG of it (native graphics). */
final class Screen {
    /**
     * Static helpers only, so no instances.
     */
    private Screen() {
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as buttons and edit fields count too. Duplicates are kept, and
        // callers use contains.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Draws the window into target/&lt;name&gt;.png. */
    static File png(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view's current size is used, so the window must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist. PNG is lossless, so the quality of 100 has no effect.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
