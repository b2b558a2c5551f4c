package com.galrelio.canasta;

import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.canasta.ai.IAIProcessFinished;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.AnimationSpeed;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.hands.AIHand;
import com.riva.library.cards.hands.HandReleaseMultipleExpand;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.manager.CardSpriteManager;
import com.riva.library.cards.melds.IMeldAreaSelectCallBack;
import com.riva.library.cards.melds.IMeldSelectCallBack;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Canasta extends BaseGameActivity implements NamedActivity {
	// ===========================================================
	// Constants
	// ===========================================================
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	public static float DISCARD_W = 0;
	public static float PLAYER_MELDS_AREA_X = 0;
	public static float PLAYER_MELDS_AREA_Y = 0;
	public static float PLAYER_MELDS_AREA_WIDTH = 0;
	public static float PLAYER_MELDS_AREA_HEIGHT = 0;
	public static float PLAYER_MELDS_AREA_ROT = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_Y = 0;
	public static float RIVAL_MELDS_AREA_X = 0;
	public static float RIVAL_MELDS_AREA_Y = 0;
	public static float RIVAL_MELDS_AREA_WIDTH = 0;
	public static float RIVAL_MELDS_AREA_HEIGHT = 0;
	public static float RIVAL_MELDS_AREA_ROT = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_Y = 0;
	private final int[] suitOrder = {4, 2, 1, 3};
	private final int[] rankOrder = {6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
	private final int[] pointsOrder = {20, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 20};
	private final int[] valueOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    // ===========================================================
	// Fields
	// ===========================================================
	private Scene mScene;
	private Font mFont;
	private IEntity mLayer;
	private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	private Deck deck;
	private Deck deckOriginal;
	private Deck savedDiscard;
	private Rectangle stockTouchArea = null;

	private MeldSprite discardPile;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private float cardWidth;
	private float cardHeight;
	private float cardScale;
	private TextureRegion backgroundGradientTextureRegion;
	private HandReleaseMultipleExpand humanPlayerHand;
	private Sprite keyDown;
	private Sprite keyAll;
	private Sprite keyNone;
	private BitmapTextureAtlas keyTexture;
	private ChangeableText deckNumCards;
	private boolean hasGameStarted = false;
	private IPlayerHand[] players = new IPlayerHand[4];
	
	private boolean isStockTouchedDown = false;
	private boolean isStockSelected = false;
	
	private TimerHandler newRoundTimer;
	private TimerHandler AITimer;
	
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	
	private TiledTextureRegion thinkingTextureRegion;
	private AnimatedSprite thinkingSprite;

	private AIActionList savedActions;

	private int prefNumPlayers = 4;
	
	@Override
	public void onLoadComplete() {
		// Dithering is turned on for the gradient background when it first draws.
		Sprite sptMenuBackground = new Sprite(0, 0, this.backgroundGradientTextureRegion) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};
		
		sptMenuBackground.setWidth(CAMERA_WIDTH);
		sptMenuBackground.setHeight(CAMERA_HEIGHT);
		this.mScene.attachChild(sptMenuBackground);
		
		this.mLayer = new Entity();
		this.mScene.attachChild(mLayer);
		
		deck = new Deck(108);
		deckOriginal = new Deck(108);
		
		AnimationSpeed.setDealingDuration(0);
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		MeldsOnTable.CHANGE_TYPE_WHEN_HIGHLIGHT = 3;
		
		// combined rule flags
		MeldsOnTable.RULES = 898;
		MeldsOnTable.SORT_TYPE = 1;
		MeldsOnTable.SORT_MELDS = 1;
		// rankOrder[0] and the jokers' rank -1 are the wild ranks, so changing rankOrder shifts
		// which cards are wild.
		MeldsOnTable.WILD_RANKS.add(6);
		MeldsOnTable.WILD_RANKS.add(-1);
		MeldsOnTable.TYPE = 1;
		MeldsOnTable.DIRECTION = 2;
		
		playerMelds = new MeldsOnTable(PLAYER_MELDS_AREA_X, PLAYER_MELDS_AREA_Y, PLAYER_MELDS_AREA_ROT, PLAYER_MELDS_AREA_WIDTH, PLAYER_MELDS_AREA_HEIGHT,PLAYER_MELDS_AREA_MARGIN_X, PLAYER_MELDS_AREA_MARGIN_Y, this.cardWidth, this.cardHeight);
		playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
			@Override
			public void onSelect() {
				onTouchMeldsTable();
			}
		}, new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite meld) {
				onTouchMeld(meld);
			}
		});
		
		this.mScene.attachChild(playerMelds.touchArea);
		this.mScene.registerTouchArea(playerMelds.touchArea);
		playerMelds.createFrame(0.99f);
		playerMelds.showFrame(false);
		this.mScene.attachChild(playerMelds.frame, 0);
		
		rivalMelds = new MeldsOnTable(RIVAL_MELDS_AREA_X, RIVAL_MELDS_AREA_Y, RIVAL_MELDS_AREA_ROT, RIVAL_MELDS_AREA_WIDTH, RIVAL_MELDS_AREA_HEIGHT, RIVAL_MELDS_AREA_MARGIN_X, RIVAL_MELDS_AREA_MARGIN_Y, this.cardWidth, this.cardHeight);
		rivalMelds.setOnTouchCallBack(null, null);
		this.mScene.registerTouchArea(rivalMelds.touchArea);
		rivalMelds.createFrame(0.99f);
		rivalMelds.showFrame(false);
		this.mScene.attachChild(rivalMelds.frame, 0);
		
		cardBackTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 0, 122, 85, 122, false);
		cardBackTexture2 = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 255, 122, 85, 122, false);
		CardSpriteManager.init(mLayer, this.cardWidth, this.cardHeight, this.cardScale);
		// Each pool holds 48 back sprites, one pool per back texture.
		CardSpriteManager.createBackCardsPool(cardBackTexture, 48);
		CardSpriteManager.createBackCardsPool2(cardBackTexture2, 48);
		this.mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		
		CardsAnimation.init(deck);
		this.mEngine.registerUpdateHandler(CardsAnimation.timedTimer);
		this.mEngine.registerUpdateHandler(CardsAnimation.callBackHandler);
		
		TextureRegion keyTR = TextureRegionFactory.extractFromTexture(this.keyTexture, 0, 0, 47, 47, false);
		keyDown = new Sprite(0, 0, keyTR);
		// Rotating and scaling about the top-left corner keeps the key anchored at its position
		// when cardScale is applied.
		keyDown.setRotationCenter(0f, 0f);
		keyDown.setScaleCenter(0f, 0f);
		keyDown.setScale(this.cardScale);
		
		TextureRegion keyTR2 = TextureRegionFactory.extractFromTexture(this.keyTexture, 48, 0, 47, 47, false);
		keyAll = new Sprite(0, 0, keyTR2);
		keyAll.setRotationCenter(0f, 0f);
		keyAll.setScaleCenter(0f, 0f);
		keyAll.setScale(this.cardScale);

		TextureRegion keyTR3 = TextureRegionFactory.extractFromTexture(this.keyTexture, 96, 0, 47, 47, false);
		keyNone = new Sprite(0, 0, keyTR3);
		keyNone.setRotationCenter(0f, 0f);
		keyNone.setScaleCenter(0f, 0f);
		keyNone.setScale(this.cardScale);
		
		int temp;
		// Seat 0 is always the human hand. It is the only hand whose touch shape is registered.
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				humanPlayerHand = new HandReleaseMultipleExpand(4, CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight, mEngine, keyDown, keyAll, keyNone);
				players[i] = humanPlayerHand;
				players[i].sortBy(1);
				this.mScene.registerTouchArea(players[i].getTouchShape());
			} else {
				// seat alignment of the AI hand
				switch (i) {
					case 1:
						temp = 1;
						break;
					case 2:
						temp = 2;
						break;
					default:
						temp = 3;
						break;
				}
					
				players[i] = new AIHand(temp, cardHeight / 7f, CAMERA_WIDTH * .65f, CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight);
			}
		}
		
		int tex, x, y, suit, rank;
		TextureRegion cardTexture;
		// Each atlas holds 24 faces in 6 columns of 85 px by 4 rows of 122 px (488 = 4 * 122). For
		// example, i = 25 gives atlas 1, x = 85, y = 4 * 122 - 488 = 0. Faces 48 to 51 land in the
		// top row of atlas 2 at x = 0 to 255, so the jokers and backs there must stay clear of
		// that strip.
		for (int i = 0; i < 52; i++) {
			tex = i / 24;
			x = i % 6 * 85;
			y = i / 6 * 122 - tex * 488;
			
			// Suit and rank are indexes into the order tables, so a face's position in the atlas
			// fixes its suit and rank. pointsOrder and valueOrder are read with the same rank
			// index and must stay 13 entries long.
			suit = i / 13;
			rank = i % 13;
			cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[tex], x, y, 85, 122, false);
			
			// Two copies of every face are added, told apart only by the last argument. 52 * 2 + 4
			// jokers gives the 108 cards the decks were sized for.
			Card cardTemp = new Card(this.suitOrder[suit], this.rankOrder[rank], this.pointsOrder[rank], this.valueOrder[rank], 0);
			Sprite faceTemp = new Sprite(0, 0, cardTexture);
			
			Card cardTemp2 = new Card(this.suitOrder[suit], this.rankOrder[rank], this.pointsOrder[rank], this.valueOrder[rank], 1);
			Sprite faceTemp2 = new Sprite(0, 0, cardTexture);

			deck.addTop(cardTemp);
			deck.addTop(cardTemp2);
			
			CardSpriteManager.add(cardTemp, faceTemp);
			CardSpriteManager.add(cardTemp2, faceTemp2);
		}
		
		// jokers
		cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 340, 0, 85, 122, false);
		Card cardTemp = new Card(-1, -1, 50, -1, 0);
		Sprite faceTemp = new Sprite(0, 0, cardTexture);
		
		Card cardTemp2 = new Card(-1, -1, 50, -1, 1);
		Sprite faceTemp2 = new Sprite(0, 0, cardTexture);

		deck.addTop(cardTemp);
		deck.addTop(cardTemp2);
		
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);
		
		cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 425, 0, 85, 122, false);
		cardTemp = new Card(-1, -1, 50, -1, 0);
		faceTemp = new Sprite(0, 0, cardTexture);
		
		cardTemp2 = new Card(-1, -1, 50, -1, 1);
		faceTemp2 = new Sprite(0, 0, cardTexture);

		deck.addTop(cardTemp);
		deck.addTop(cardTemp2);
		
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);
		
		discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, DISCARD_R, new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite meld) {
				onTouchDiscardPile();
			}
		});
		discardPile.setType(3);
		discardPile.setDirection(1);
		discardPile.meld.sortBy(0);
		discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
		discardPile.setMaxWidth(DISCARD_W);
		// These are the same ranks listed in WILD_RANKS.
		discardPile.addRotatedCard(6);
		discardPile.addRotatedCard(-1);
		
		discardPile.addRotatedCard(7, 2);
		discardPile.addRotatedCard(7, 4);
		
		this.mScene.attachChild(discardPile.touchArea, 0);
		this.mScene.attachChild(discardPile.frame, 0);
		discardPile.showFrame(false);
		this.mScene.registerTouchArea(discardPile.touchArea);
		
		// The stock is an invisible rectangle over the stock pile. Every event is consumed because
		// the method always returns true.
		this.stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, this.cardWidth, this.cardHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				// Every colour change checks numCards first, so touching an empty stock never
				// calls getTop.
				case TouchEvent.ACTION_DOWN:
					if (CardsAnimation.stock.numCards > 0) {
						CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(0.83f, 0.75f, 0.43f);
					}
					isStockTouchedDown = true;
					isStockSelected = true;
					break;
				// The draw fires only if the finger is still inside on release. Sliding off clears
				// isStockSelected and drops the tap.
				case TouchEvent.ACTION_UP:
					if (isStockSelected) {
						if (CardsAnimation.stock.numCards > 0) {
							CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(1, 1, 1);
						}
						
						isStockSelected = false;
						onTouchStock();
					}
					isStockTouchedDown = false;
					break;
				case TouchEvent.ACTION_MOVE:
					// Local coordinates outside 0..width/height mean the finger left the stock.
					// The highlight is toggled only on the crossing, not on every move.
					if (isStockTouchedDown) {
						if (pTouchAreaLocalX < stockTouchArea.getWidth() && pTouchAreaLocalX > 0 && pTouchAreaLocalY < stockTouchArea.getHeight() && pTouchAreaLocalY > 0) {
							if (!isStockSelected) {
								
								if (CardsAnimation.stock.numCards > 0) {
									CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(0.83f, 0.75f, 0.43f);
								}
								isStockSelected = true;
							}
						} else {
							if (isStockSelected) {
								if (CardsAnimation.stock.numCards > 0) {
									CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(1, 1, 1);
								}
								isStockSelected = false;
							}
						}
					}
					break;
				// A cancelled gesture resets both flags so the next touch starts clean.
				case TouchEvent.ACTION_CANCEL:
					if (CardsAnimation.stock.numCards > 0) {
						CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(1, 1, 1);
					}
					isStockSelected = false;
					isStockTouchedDown = false;
					break;
				}

				return true;
			}
		};
		this.stockTouchArea.setVisible(false);
		this.stockTouchArea.setRotationCenter(0f, 0f);
		this.mScene.attachChild(this.stockTouchArea);
		this.mScene.registerTouchArea(this.stockTouchArea);
		
		// Room for 3 characters, which is enough for a count of up to 108.
		this.deckNumCards = new ChangeableText(0, 0, this.mFont, "00", 3);
		this.deckNumCards.setVisible(false);
		this.deckNumCards.setRotationCenter(0f, 0f);
		CardSpriteManager.addEntity(this.deckNumCards);
		updateStockNumCardsPosition();
		
		// The point texts start at the bottom-right corner of the camera and stay hidden until
		// they are positioned.
		playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 10);
		playerMeldPointsText.setVisible(false);
		playerMelds.addFrameText(playerMeldPointsText);
		
		rivalMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 10);
		rivalMeldPointsText.setVisible(false);
		rivalMelds.addFrameText(rivalMeldPointsText);

		// This must run after all 108 cards are added, because the shuffled copy is taken from the
		// finished deck.
		deckOriginal.copyFrom(deck);
		deckOriginal.riffle();
		
		AIManager.init(discardPile.meld, deck, prefNumPlayers, new IAIProcessFinished() {
			@Override
			public void onProcessFinished() {
				handleAIPlayer();
			}
		});
		
		// Passing false makes this timer fire once. The first firing starts the game and later
		// ones start a new round, depending on hasGameStarted.
		newRoundTimer = new TimerHandler(AnimationSpeed.cardMove, false, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (hasGameStarted) {
					newRound();
				} else {
					initGame();
				}
			}
		});
		this.mEngine.registerUpdateHandler(newRoundTimer);
		
		// Firings before the game starts are ignored.
		AITimer = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (hasGameStarted) {
					handleAIPlayer();
				}
			}
		});
		this.mEngine.registerUpdateHandler(AITimer);

		thinkingSprite = new AnimatedSprite(0, 0, thinkingTextureRegion);
		thinkingSprite.setScale(cardScale);
		// Frames advance every 120 ms. Ignoring updates keeps the animation still while the sprite
		// is hidden.
		thinkingSprite.animate(120L);
		thinkingSprite.setVisible(false);
		thinkingSprite.setIgnoreUpdate(true);
		this.mScene.attachChild(thinkingSprite);
        this.savedActions = new AIActionList(100);
		this.savedDiscard = new Deck();
    }
} // END Canasta
