/* Stand-in for AndEngine GLES1: the root entity; dispatches touches to its registered touch areas. */
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.HashMap;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private boolean mOnAreaTouchTraversalBackToFront = true;
	private boolean mTouchAreaBindingEnabled;
	/** Pointer id → the area that took its touch-down. */
	private final HashMap<Integer, ITouchArea> mTouchAreaBindings = new HashMap<Integer, ITouchArea>();
	private IBackground mBackground = new ColorBackground(0, 0, 0);

	public IBackground getBackground() {
		return this.mBackground;
	}

	public void setBackground(final IBackground pBackground) {
		this.mBackground = pBackground;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	/** @return false when the area was not registered. */
	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	/** When enabled, the move/up/cancel events after a handled touch-down go to the area that took it. */
	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
		if (!pTouchAreaBindingEnabled) {
			this.mTouchAreaBindings.clear();
		}
	}

	/** The last registered area is asked first. */
	public void setOnAreaTouchTraversalFrontToBack() {
		this.mOnAreaTouchTraversalBackToFront = false;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		this.mBackground.onUpdate(pSecondsElapsed);
		super.onManagedUpdate(pSecondsElapsed);
	}

	/** Gives the touch to the bound area, else to the first area that contains it and handles it. */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		if (!pSceneTouchEvent.isActionDown() && this.mTouchAreaBindingEnabled) {
			final ITouchArea boundTouchArea = this.mTouchAreaBindings.get(pSceneTouchEvent.getPointerID());
			if (boundTouchArea != null) {
				final int action = pSceneTouchEvent.getAction();
				if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
					this.mTouchAreaBindings.remove(pSceneTouchEvent.getPointerID());
				}
				if (this.onAreaTouchEvent(pSceneTouchEvent, x, y, boundTouchArea)) {
					return true;
				}
			}
		}
		// A copy: a handler may (un)register areas.
		final ArrayList<ITouchArea> touchAreas = new ArrayList<ITouchArea>(this.mTouchAreas);
		final int count = touchAreas.size();
		for (int i = 0; i < count; i++) {
			final ITouchArea touchArea = touchAreas.get(this.mOnAreaTouchTraversalBackToFront ? i : count - 1 - i);
			if (touchArea.contains(x, y) && this.onAreaTouchEvent(pSceneTouchEvent, x, y, touchArea)) {
				return true;
			}
		}
		return false;
	}

	private boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pX, final float pY, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pX, pY);
		final boolean handled = pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
		if (handled && this.mTouchAreaBindingEnabled && pSceneTouchEvent.isActionDown()) {
			this.mTouchAreaBindings.put(pSceneTouchEvent.getPointerID(), pTouchArea);
		}
		return handled;
	}

	/** Something on the scene that can be touched. */
	public static interface ITouchArea {
		boolean contains(float pX, float pY);

		float[] convertSceneToLocalCoordinates(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
