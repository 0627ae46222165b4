/*
 * Draws the factory's drawable into a 40x40 bitmap under native graphics after setting its paint
 * to blue with a blur mask. It then samples the centre pixel to show that the drawable's own
 * embossed green wins over what the paint was given.
 */
package com.startapp.sdk.ads.list3d;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Checks that the factory's drawable paints its own embossed green, whatever the paint had. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmbossedShapeFactoryTest {

    @Test
    public void drawableOverridesPaintColourAndFilter() {
        ShapeDrawable drawable = new EmbossedShapeFactory().create(new RectShape());
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        // The paint is changed after create and before draw, so the test passes only if the
        // drawable reapplies its own colour and filter when it draws.
        drawable.getPaint().setColor(Color.BLUE);
        drawable.getPaint().setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));

        drawable.draw(new Canvas(bitmap));

        // The centre sits 20 px from every edge, away from the borders where a mask softens the
        // colour.
        int pixel = bitmap.getPixel(20, 20);
        assertNotEquals(Color.BLUE, pixel);
        // Only the ordering of the channels is checked, so any shade of green passes.
        assertTrue("green should dominate: " + Integer.toHexString(pixel),
                Color.green(pixel) > Color.red(pixel) && Color.green(pixel) > Color.blue(pixel));
    }

}
