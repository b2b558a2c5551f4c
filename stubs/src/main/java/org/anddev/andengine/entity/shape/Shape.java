/* Stand-in for AndEngine GLES1: an entity that can be a touch area. Nothing is drawn. */
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements Scene.ITouchArea {
	public Shape(final float pX, final float pY) {
		super(pX, pY);
	}

	public abstract float getWidth();

	public abstract float getHeight();

	public abstract float getBaseWidth();

	public abstract float getBaseHeight();

	public float getWidthScaled() {
		return this.getWidth() * this.mScaleX;
	}

	public float getHeightScaled() {
		return this.getHeight() * this.mScaleY;
	}

	/** Called before drawing in AndEngine; the stand-in never draws, so nothing calls it. */
	protected void onInitDraw(final GL10 pGL) {
	}

	/** Not handled by default. */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
