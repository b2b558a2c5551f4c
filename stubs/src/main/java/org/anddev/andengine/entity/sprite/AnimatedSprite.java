/* Stand-in for AndEngine GLES1: a tiled sprite that steps through its tiles on update. */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Only loops over all tiles at one frame duration; AndEngine's other animate overloads (per-frame
 * durations, loop counts, listeners) have no counterpart here.
 */
public class AnimatedSprite extends TiledSprite {
	private boolean mAnimationRunning;
	private long mFrameDurationMs;
	private float mAnimationProgressMs;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	public boolean isAnimationRunning() {
		return this.mAnimationRunning;
	}

	/** Loops over all tiles, each shown for the given time. */
	public AnimatedSprite animate(final long pFrameDurationEachMs) {
		this.mFrameDurationMs = pFrameDurationEachMs;
		this.mAnimationProgressMs = 0;
		this.mAnimationRunning = true;
		this.setCurrentTileIndex(0);
		return this;
	}

	public void stopAnimation() {
		this.mAnimationRunning = false;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (this.mAnimationRunning && this.mFrameDurationMs > 0) {
			this.mAnimationProgressMs += pSecondsElapsed * 1000;
			final long frame = (long) (this.mAnimationProgressMs / this.mFrameDurationMs);
			this.setCurrentTileIndex((int) (frame % this.getTextureRegion().getTileCount()));
		}
	}
}
