package com.startapp.sdk.ads.list3d;

import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/** The Class EmbossedShapeDrawable defines a 3D replacement to the flat drawable. */
final class EmbossedShapeDrawable extends ShapeDrawable {

    private EmbossedShapeFactory outer;

    EmbossedShapeDrawable(EmbossedShapeFactory embossedShapeFactory, Shape shape) {
        super(shape);
        this.outer = embossedShapeFactory;
    }

    /**
     * Runs on every draw and overrides any color or mask filter set on the paint.
     */
    @Override
    protected final void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // draw the shape

        paint.setColor(0xff529d02);

        // create a material
        EmbossMaskFilter filter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 5, 3);

        // embossize the actual drawing
        paint.setMaskFilter(filter);

        // Color and filter must be set first, because the superclass draws the shape with this
        // paint.
        super.onDraw(shape, canvas, paint);
    }

}
