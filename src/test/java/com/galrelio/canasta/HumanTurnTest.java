package com.galrelio.canasta;

import com.riva.library.cards.hands.HandReleaseMultipleExpand;

import org.junit.Test;

public class HumanTurnTest extends GameTestBase {
	@Test
	public void explore() {
		settings("num_players", "2", "show_startup_tips", false);
		start();
		setField("firstPlayer", 2);
		waitForHumanTurn();
		float w = field("cardWidth"), h = field("cardHeight");
		System.out.println("CAM " + game.getEngine().getCamera().getWidth() + "x" + game.getEngine().getCamera().getHeight() + " card " + w + "x" + h);
		System.out.println("STOCK " + Canasta.STOCK_X + "," + Canasta.STOCK_Y + " DISCARD " + Canasta.DISCARD_X + "," + Canasta.DISCARD_Y + " W " + Canasta.DISCARD_W);
		System.out.println("MELDS " + Canasta.PLAYER_MELDS_AREA_X + "," + Canasta.PLAYER_MELDS_AREA_Y + " " + Canasta.PLAYER_MELDS_AREA_WIDTH + "x" + Canasta.PLAYER_MELDS_AREA_HEIGHT);
		HandReleaseMultipleExpand hand = (HandReleaseMultipleExpand) hand(0);
		System.out.println("hand " + hand.getCards() + " frozen " + field("isDiscardFrozen") + " pile " + discardPile().meld.cards);
		for (int i = 0; i < hand.getNumCards(); i++) System.out.print(hand.getCards().get(i).toX + "/" + hand.getCards().get(i).toY + " ");
		System.out.println();
		tap(Canasta.STOCK_X + w / 2, Canasta.STOCK_Y + h / 2);
		idle(500);
		System.out.println("after draw hand " + hand.getCards() + " mustBuy " + field("mustBuy"));
		tap(hand.getCards().get(0).toX + 5, hand.getCards().get(0).toY + 5);
		System.out.println("expanded " + hand.isExpanded);
		for (int i = 0; i < hand.getNumCards(); i++) System.out.print(hand.getCards().get(i).toX + "/" + hand.getCards().get(i).toY + " ");
		System.out.println();
	}
}
