/* Stand-in for AndEngine GLES1: something updated on every engine tick. */
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
