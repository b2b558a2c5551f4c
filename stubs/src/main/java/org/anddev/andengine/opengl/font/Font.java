/* Stand-in for AndEngine GLES1: a font on a texture. Sizes are estimated from the text size (nothing is drawn). */
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.ITexture;

public class Font {
	private final ITexture mTexture;
	private final Typeface mTypeface;
	private final float mSize;
	private final boolean mAntiAlias;
	private final int mColor;

	public Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mTexture = pTexture;
		this.mTypeface = pTypeface;
		this.mSize = pSize;
		this.mAntiAlias = pAntiAlias;
		this.mColor = pColor;
	}

	public ITexture getTexture() {
		return this.mTexture;
	}

	public Typeface getTypeface() {
		return this.mTypeface;
	}

	public float getSize() {
		return this.mSize;
	}

	/** A line is 1.2 × the text size high. */
	public int getLineHeight() {
		return Math.round(this.mSize * 1.2f);
	}

	/** Every character is taken as 0.6 × the text size wide. */
	public int getStringWidth(final String pText) {
		return Math.round(pText.length() * this.mSize * 0.6f);
	}
}
