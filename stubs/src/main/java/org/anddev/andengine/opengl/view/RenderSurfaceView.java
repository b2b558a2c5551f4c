/* Stand-in for AndEngine GLES1: the render surface. A plain View (nothing is rendered) that hands its touches to the engine. */
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setRenderer(final Engine pEngine) {
		this.mEngine = pEngine;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		if (this.mEngine == null) {
			return super.onTouchEvent(pEvent);
		}
		return this.mEngine.onTouch(this, pEvent);
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
