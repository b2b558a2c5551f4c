/* Stand-in for AndEngine GLES1: called when a TimerHandler's time has passed. */
package org.anddev.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
