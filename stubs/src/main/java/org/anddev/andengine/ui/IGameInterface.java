/* Stand-in for AndEngine GLES1: the steps a game activity goes through. */
package org.anddev.andengine.ui;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;

public interface IGameInterface {
	Engine onLoadEngine();

	void onLoadResources();

	Scene onLoadScene();

	void onLoadComplete();

	void onPauseGame();

	void onResumeGame();
}
