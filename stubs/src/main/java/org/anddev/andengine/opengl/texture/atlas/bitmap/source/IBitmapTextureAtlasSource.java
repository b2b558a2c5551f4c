/* Stand-in for AndEngine GLES1: an image that goes into a texture atlas. */
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
	int getWidth();

	int getHeight();
}
