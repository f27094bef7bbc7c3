/*
 * Starts the image editor from a plain activity with a 4×3 red bitmap, then checks that the
 * editor's image view shows a bitmap of that width with red pixels.
 */
package com.talrivex.magnifier.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;

import org.junit.Test;

public class ImageEditorTest extends BackendTestCase {

    @Test
    public void showsTheBitmapItIsStartedWith() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // enter needs an activity to start from, so a bare Activity is opened first and next()
        // opens what it started.
        Activity caller = screen(Activity.class, null).get();
        ImageEditorActivity.enter(caller, bitmap);
        Activity editor = next();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(1, 1));
    }
}
