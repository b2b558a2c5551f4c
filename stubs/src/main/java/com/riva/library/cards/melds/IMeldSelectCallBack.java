// Replacement for the card library (com.riva.library.cards), written from its callers.
package com.riva.library.cards.melds;

/** Told when a meld is touched. */
public interface IMeldSelectCallBack {
	void onSelect(MeldSprite meld);
}
