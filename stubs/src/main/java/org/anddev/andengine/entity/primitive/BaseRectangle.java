/* Stand-in for AndEngine GLES1: base of rectangles and sprites. */
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.RectangularShape;

public abstract class BaseRectangle extends RectangularShape {
	public BaseRectangle(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
