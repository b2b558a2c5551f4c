/* Stand-in for AndEngine GLES1: a background showing a sprite. */
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground extends EntityBackground {
	public SpriteBackground(final BaseSprite pBaseSprite) {
		super(pBaseSprite);
	}

	public SpriteBackground(final float pRed, final float pGreen, final float pBlue, final BaseSprite pBaseSprite) {
		super(pRed, pGreen, pBlue, pBaseSprite);
	}
}
