/* Stand-in for AndEngine GLES1: a text that can be changed, up to a maximum number of characters. */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;

public class ChangeableText extends Text {
	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		super(pX, pY, pFont, pText, pCharactersMaximum);
	}

	public void setText(final String pText) {
		this.updateText(pText);
	}
}
