/* Stand-in for AndEngine GLES1: base of backgrounds. */
package org.anddev.andengine.entity.scene.background;

public abstract class BaseBackground implements IBackground {
	@Override
	public void onUpdate(final float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}
}
