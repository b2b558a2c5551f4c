// Replacement for the card library (com.riva.library.cards), written from its callers.
package com.riva.library.cards.melds;

/** Told when the meld area itself (not one of its melds) is touched. */
public interface IMeldAreaSelectCallBack {
	void onSelect();
}
