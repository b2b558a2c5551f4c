/* Stand-in for AndEngine GLES1: a texture holding images at positions; its sides must be powers of two. */
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Keeps the added sources in a list only; AndEngine also decodes them into a GL texture when the
 * atlas is loaded, which never happens here.
 */
public class BitmapTextureAtlas implements ITexture {
	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	private final ArrayList<IBitmapTextureAtlasSource> mTextureAtlasSources = new ArrayList<IBitmapTextureAtlasSource>();

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		if (!isPowerOfTwo(pWidth)) {
			throw new IllegalArgumentException("pWidth must be a power of 2!");
		}
		if (!isPowerOfTwo(pHeight)) {
			throw new IllegalArgumentException("pHeight must be a power of 2!");
		}
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureOptions = pTextureOptions;
	}

	private static boolean isPowerOfTwo(final int pValue) {
		return pValue > 0 && (pValue & (pValue - 1)) == 0;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	public TextureOptions getTextureOptions() {
		return this.mTextureOptions;
	}

	/** Places the image at the given position; it must fit inside the atlas. */
	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pTextureAtlasSource, final int pTexturePositionX, final int pTexturePositionY) {
		if (pTexturePositionX < 0 || pTexturePositionY < 0 || pTexturePositionX + pTextureAtlasSource.getWidth() > this.mWidth
				|| pTexturePositionY + pTextureAtlasSource.getHeight() > this.mHeight) {
			throw new IllegalArgumentException("Supplied pTextureAtlasSource " + pTextureAtlasSource + " at [" + pTexturePositionX + "," + pTexturePositionY
					+ "] exceeds the texture atlas (" + this.mWidth + "x" + this.mHeight + ").");
		}
		this.mTextureAtlasSources.add(pTextureAtlasSource);
	}
}
