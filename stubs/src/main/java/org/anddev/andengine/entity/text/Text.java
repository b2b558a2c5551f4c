/* Stand-in for AndEngine GLES1: a text in a font; its size follows the text (nothing is drawn). */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;

/**
 * Only keeps the text and its size; AndEngine also fills vertex and texture buffers for the
 * glyphs, which this stub never builds.
 */
public class Text extends RectangularShape {
	protected final Font mFont;
	protected final int mCharactersMaximum;
	protected String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	protected Text(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		super(pX, pY, 0, 0);
		this.mFont = pFont;
		this.mCharactersMaximum = pCharactersMaximum;
		this.updateText(pText);
		this.mBaseWidth = this.mWidth;
		this.mBaseHeight = this.mHeight;
		this.setRotationCenter(this.mWidth * 0.5f, this.mHeight * 0.5f);
		this.setScaleCenter(this.mWidth * 0.5f, this.mHeight * 0.5f);
	}

	public Font getFont() {
		return this.mFont;
	}

	public String getText() {
		return this.mText;
	}

	public int getCharactersMaximum() {
		return this.mCharactersMaximum;
	}

	/** Width of the longest line, height of all lines. */
	protected void updateText(final String pText) {
		this.mText = pText;
		final String[] lines = pText.split("\n", -1);
		int width = 0;
		for (final String line : lines) {
			width = Math.max(width, this.mFont.getStringWidth(line));
		}
		this.setSize(width, lines.length * this.mFont.getLineHeight());
	}
}
