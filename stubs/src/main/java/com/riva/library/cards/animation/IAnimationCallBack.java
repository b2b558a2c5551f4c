// Replacement for the card library (com.riva.library.cards), written from its callers.
package com.riva.library.cards.animation;

/** Told when an animation has ended (on the update thread). */
public interface IAnimationCallBack {
	void onAnimationEnd();
}
