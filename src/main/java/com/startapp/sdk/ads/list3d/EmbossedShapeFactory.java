package com.startapp.sdk.ads.list3d;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/** The Class EmbossedShapeFactory makes 3D (embossed) drawables for flat shapes. */
public class EmbossedShapeFactory {

    /**
     * Creates an embossed drawable that draws the given shape.
     *
     * @param shape the shape to draw
     * @return a drawable that paints the shape with the emboss filter
     */
    public ShapeDrawable create(Shape shape) {
        return new EmbossedShapeDrawable(this, shape);
    }

}
