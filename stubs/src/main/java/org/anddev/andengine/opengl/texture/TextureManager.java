/* Stand-in for AndEngine GLES1: keeps the textures loaded into the (absent) hardware. */
package org.anddev.andengine.opengl.texture;

import java.util.LinkedHashSet;

public class TextureManager {
	private final LinkedHashSet<ITexture> mTexturesManaged = new LinkedHashSet<ITexture>();

	/** @return false when the texture was already loaded. */
	public boolean loadTexture(final ITexture pTexture) {
		return this.mTexturesManaged.add(pTexture);
	}

	public void loadTextures(final ITexture... pTextures) {
		for (final ITexture texture : pTextures) {
			this.loadTexture(texture);
		}
	}

	public boolean isTextureLoaded(final ITexture pTexture) {
		return this.mTexturesManaged.contains(pTexture);
	}
}
