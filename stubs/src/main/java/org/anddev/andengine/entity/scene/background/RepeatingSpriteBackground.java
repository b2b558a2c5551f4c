/* Stand-in for AndEngine GLES1: a background tiling one image over the camera. */
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class RepeatingSpriteBackground extends SpriteBackground {
	private final BitmapTextureAtlas mBitmapTextureAtlas;

	/**
	 * Loads the image into an atlas of exactly its size, so its width and height must be powers of two
	 * (IllegalArgumentException otherwise), and covers the camera with a sprite of it.
	 */
	public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager, final IBitmapTextureAtlasSource pBitmapTextureAtlasSource) {
		super(null);
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(pBitmapTextureAtlasSource.getWidth(), pBitmapTextureAtlasSource.getHeight(), TextureOptions.DEFAULT);
		final TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(this.mBitmapTextureAtlas, pBitmapTextureAtlasSource, 0, 0);
		textureRegion.setWidth(Math.round(pCameraWidth));
		textureRegion.setHeight(Math.round(pCameraHeight));
		pTextureManager.loadTexture(this.mBitmapTextureAtlas);
		this.mEntity = new Sprite(0, 0, pCameraWidth, pCameraHeight, textureRegion);
	}

	public BitmapTextureAtlas getBitmapTextureAtlas() {
		return this.mBitmapTextureAtlas;
	}
}
