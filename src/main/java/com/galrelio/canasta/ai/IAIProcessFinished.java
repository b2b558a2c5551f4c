/*
 * Declares a single no-argument callback method, onProcessFinished, for implementers to supply.
 */
package com.galrelio.canasta.ai;

public interface IAIProcessFinished {
	public void onProcessFinished();
}
