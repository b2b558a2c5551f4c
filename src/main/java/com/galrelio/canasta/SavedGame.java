/*
 * Serializable snapshot of a game in progress: the turn, the piles, melds and hands as strings,
 * per-round scores, the AI type and the rule settings in force. It is converted to and from a byte
 * array with Java object serialization. Both conversions log failures and return null, so callers
 * must check for null.
 */
package com.galrelio.canasta;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SavedGame implements Serializable {
	/**
	 * Kept at 1 so bytes saved earlier still read after compatible field changes; any added fields
	 * then read as their default values.
	 */
	private static final long serialVersionUID = 1L;
	public int turn;
	public int firstPlayer;
	public boolean mustBuy=false;
	public int roundNum;
	public boolean hasRoundFinished=false;

	public int rivalGoneOut;
	public int playerGoneOut;
	/**
	 * The piles and hands are held as strings, so their encoding is decided by whatever code
	 * builds and parses them.
	 */
	public String discardPile;
	public String stock;
	public String[] rivalMelds;
	public String[] playerMelds;
	public boolean[] hasMelded;
	public String[] playersCards;
	
	public int[] pointsPlayerPerRound;
	public int[] pointsRivalPerRound;

	public int aiType;

	//User Preferences
	public int prefNumHandCards;
	public int prefDrawNumFromStock;
	public int prefTotalPoints;
	public int prefMinCanastraToGoOut;
	public int prefNumPlayers;
	public int prefDirection;
	public boolean prefIsDiscardInitalFrozen;
	public boolean prefCanAddTopCardToCompleteCanasta;

	public SavedGame() {
		super();
	}

	public byte[] serialize() {
		ByteArrayOutputStream bos=new ByteArrayOutputStream();

		try {
			ObjectOutput out;
			out = new ObjectOutputStream(bos);
			// Writes this object and everything it references, including all the arrays.
			out.writeObject(this);
			out.close();
			return bos.toByteArray();
		} catch (IOException ioe) {
			Log.e("serializeObject", "error", ioe);
		}

		// Reached only when writing throws an IOException.
		return null;
	}

	public static SavedGame deserialize(byte[] b) {
		try {
			ObjectInputStream in=new ObjectInputStream(new ByteArrayInputStream(b));
			SavedGame object= (SavedGame) in.readObject();
			in.close();
			return object;
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);
		} catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);
		}

		// Returned when the bytes cannot be read or the class is not found.
		return null;
	}
}
