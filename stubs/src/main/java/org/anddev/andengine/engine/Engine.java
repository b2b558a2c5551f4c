/*
 * Stand-in for AndEngine GLES1: the engine. Nothing is rendered; while started it ticks on the main looper
 * about 60 times a second and updates queued runnables, touches, its update handlers and the scene.
 */
package org.anddev.andengine.engine;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine implements View.OnTouchListener {
	private static final long TICK_MS = 16;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ConcurrentLinkedQueue<Runnable> mUpdateThreadRunnables = new ConcurrentLinkedQueue<Runnable>();
	private final ConcurrentLinkedQueue<TouchEvent> mTouchEvents = new ConcurrentLinkedQueue<TouchEvent>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Scene mScene;
	private boolean mRunning;
	private long mLastTickMs;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!Engine.this.mRunning) {
				return;
			}
			final long now = SystemClock.uptimeMillis();
			final float secondsElapsed = (now - Engine.this.mLastTickMs) / 1000f;
			Engine.this.mLastTickMs = now;
			Engine.this.onUpdate(secondsElapsed);
			if (Engine.this.mRunning) {
				Engine.this.mHandler.removeCallbacks(this);
				Engine.this.mHandler.postDelayed(this, TICK_MS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
		this.mCamera = pEngineOptions.getCamera();
	}

	public EngineOptions getEngineOptions() {
		return this.mEngineOptions;
	}

	public Camera getCamera() {
		return this.mCamera;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	/** Called by the activity once the game has loaded its scene. */
	public void onLoadComplete(final Scene pScene) {
		this.setScene(pScene);
	}

	public boolean isRunning() {
		return this.mRunning;
	}

	public void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastTickMs = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, TICK_MS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		this.mUpdateHandlers.clear();
	}

	/** Runs the runnable at the start of the next tick. Callable from any thread. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mUpdateThreadRunnables.add(pRunnable);
	}

	/** One tick: queued runnables, queued touches, the update handlers, then the scene. */
	protected void onUpdate(final float pSecondsElapsed) {
		// Only what was queued before this tick; what these queue runs on the next one.
		for (int i = this.mUpdateThreadRunnables.size(); i > 0; i--) {
			this.mUpdateThreadRunnables.poll().run();
		}
		for (int i = this.mTouchEvents.size(); i > 0; i--) {
			this.onTouchScene(this.mTouchEvents.poll());
		}
		// A copy, so a handler may unregister itself.
		for (final IUpdateHandler updateHandler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		if (this.mScene != null) {
			this.mScene.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * A touch on the render surface: view coordinates are mapped to camera coordinates (camera size / view size,
	 * 1:1 while the view has no size) and the touch goes to the scene, on the next tick when the touch options
	 * say to run on the update thread. Ignored while the engine is stopped.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		if (!this.mRunning) {
			return false;
		}
		final float scaleX = (pView.getWidth() == 0) ? 1 : this.mCamera.getWidth() / pView.getWidth();
		final float scaleY = (pView.getHeight() == 0) ? 1 : this.mCamera.getHeight() / pView.getHeight();
		final TouchEvent touchEvent = TouchEvent.obtain(this.mCamera.getMinX() + pMotionEvent.getX() * scaleX,
				this.mCamera.getMinY() + pMotionEvent.getY() * scaleY, pMotionEvent.getAction(), 0, MotionEvent.obtain(pMotionEvent));
		if (this.mEngineOptions.getTouchOptions().isRunOnUpdateThread()) {
			this.mTouchEvents.add(touchEvent);
		} else {
			this.onTouchScene(touchEvent);
		}
		return true;
	}

	private void onTouchScene(final TouchEvent pTouchEvent) {
		if (this.mScene != null) {
			this.mScene.onSceneTouchEvent(pTouchEvent);
		}
	}
}
