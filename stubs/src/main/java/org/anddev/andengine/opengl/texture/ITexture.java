/* Stand-in for AndEngine GLES1: a texture (nothing is uploaded). */
package org.anddev.andengine.opengl.texture;

public interface ITexture {
	int getWidth();

	int getHeight();
}
