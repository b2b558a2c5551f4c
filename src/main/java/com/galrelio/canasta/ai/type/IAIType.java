/*
 * Steps of a computer player's turn; the decide methods return action codes.
 */
package com.galrelio.canasta.ai.type;

public interface IAIType {

	/**
	 * Inicialização da AI
	 */
	public void start();

	public int decideBuyFrom();

	public int decideActions();

	public int decideDiscard();
}
