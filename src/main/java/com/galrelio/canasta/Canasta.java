/*
 * Runs a single-player Canasta match on an AndEngine scene, with the human at seat 0 and AI hands
 * in the other seats; with four players seat 2 is the human's partner. The engine callbacks size
 * the cards from the display, load the textures, and build the 108 cards, the meld areas, the
 * discard pile and the stock; a one-shot timer then calls initGame, which either restores a saved
 * match or runs newGame → newRound → dealCards. Each turn runs startTurn, then touch handlers for
 * the human or handleAIPlayer for an AI (driven by AIManager's callback and AITimer), then
 * endTurn, which advances the seat through nextTurn, saves and starts the next turn. endRound
 * scores the round with calculatePoints and shows the round dialog, whose button resets the round
 * timer. Game state lives in instance fields shared by all these methods, while layout values are
 * public statics rewritten by updateScreenConstants.
 */
package com.galrelio.canasta;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gazeus.smartads.SmartAds;
import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.util.TimeTracker;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.IAnimationCallBack;
import com.riva.library.cards.hands.HandReleaseMultipleExpand;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.bi.mobile_tracker.ANTracker;
import com.galrelio.bi.mobile_tracker.events.GameEvent;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.canasta.ai.IAIProcessFinished;
import com.gazeus.smartads.adremote.data.Types;
import com.riva.library.cards.animation.AnimationSpeed;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.hands.AIHand;
import com.riva.library.cards.manager.CardSpriteManager;
import com.riva.library.cards.melds.IMeldAreaSelectCallBack;
import com.riva.library.cards.melds.IMeldSelectCallBack;
import com.riva.library.cards.melds.MeldHighlight;
import com.riva.library.cards.savegame.SaveGameManager;
import java.util.Calendar;
import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.util.GLHelper;

/**
 * Game activity; getLocalName, overridden at the end of the class, reports this screen under a
 * fixed name.
 */
public class Canasta extends BaseGameActivity implements NamedActivity {
	// Keep a list of possible dialogs
	public static final int DIALOG_EXIT 			= 1;
	/**
	 * Shown by endRound; its continue button moves firstPlayer one seat on and resets
	 * newRoundTimer, which then calls newRound.
	 */
	public static final int DIALOG_END_ROUND 		= 2;
	/**
	 * Shown by newRound when either game total has reached a positive prefTotalPoints; its buttons
	 * clear the saved game before exiting or restarting.
	 */
	public static final int DIALOG_END_GAME 		= 3;
	/**
	 * Opened from the score menu item; it reuses the end-game layout to list every round played so
	 * far.
	 */
	public static final int DIALOG_SCORE 			= 4;
	/**
	 * Shown when the human tries to discard after melding this turn while still below the side's
	 * opening minimum; it offers undoAll or continue.
	 */
	public static final int DIALOG_NOT_POINTS		= 5;
	/**
	 * Shown by initGame for a fresh game when the startup-tip preference is on and roundNum is
	 * still 0.
	 */
	public static final int DIALOG_STARTUP_TIP		= 6;
	/**
	 * Shown when the human would empty or finish the hand without the number of canastas set by
	 * prefMinCanastraToGoOut.
	 */
	public static final int DIALOG_CANT_GO_OUT		= 7;

	// Positions in the player array
	public static final int PLAYER_POS				= 0;
	/**
	 * Seat 2 is the partner in four-player games; with two players the AI also sits at seat 2,
	 * because turnInc is ±2 and the turn alternates 0 → 2 → 0.
	 */
	public static final int PARTNER_POS				= 2;

	// Maximum number of players and cards
	public static final int MAX_PLAYERS				= 4;
	public static final int MAX_CARDS				= 108;		// 2 standard decks + 4 Jokers
	public static final int MAX_CARDS_ON_MELD		= 14;
	/**
	 * Card width as a fraction of camera width; onLoadEngine multiplies it by CAMERA_WIDTH, so a
	 * 480-wide screen gives 0.184 × 480 ≈ 88 px before the 1.5 cm cap is applied.
	 */
	public static final float CARD_REL_DIM = 0.184f;
	/**
	 * Size in pixels of one card cell in the atlases; onLoadComplete steps by 85 horizontally and
	 * 122 vertically to cut each face and back.
	 */
	public static final int CARD_TEXTURE_WIDTH = 85;
	public static final int CARD_TEXTURE_HEIGHT = 122;
	/**
	 * Defaults only; onLoadEngine overwrites both with the display size before any layout value or
	 * the camera is computed.
	 */
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;


	// Start game parameters
	/**
	 * These public statics are shared by every instance and are overwritten by
	 * updateScreenConstants.
	 */
	// needs update
	public static int[] DIST_PLAYER_X 	= {0,0,0,0}; // Horizontal distance to the middle of screen
	// needs update
	public static int[] DIST_PLAYER_Y   = {0,0,0,0}; // Vertical distance to the bottom/top of screen
	// offset (0,90,180,-90)
	public static int[] DIST_PLAYER_R   = {0,0,0,0}; // Rotation of the hand
	/**
	 * updateScreenConstants fills these with 4, 1, 2, 3 for seats 0–3, and updateScreenEntities
	 * passes each value to that seat's setAlign.
	 */
	public static int[] DIST_PLAYER_ALIGN   = {0,0,0,0}; // Aligning of the hand

	
	// General locations
	// Shuffle and stock positions
	public static float SHUFFLE_X = 0; // needs update
	public static float SHUFFLE_Y = 0; // needs update
	public static float SHUFFLE_R = 0;
	
	// Deck of cards
	// Cards
	public static float STOCK_X = 0; // needs update
	public static float STOCK_Y = 0; // needs update
	public static float STOCK_R = 0;

	// Pots of cards
	public static float[] POT_X = {0,0}; // needs update
	public static float[] POT_Y = {0,0}; // needs update
	public static float[] POT_R =  {0,0};
	
	// Discard pile
	public static float DISCARD_X = 0; // needs update
	public static float DISCARD_Y = 0; // needs update
	public static float DISCARD_R = 0;
	/**
	 * Width left for the fanned discard pile: camera width minus DISCARD_X minus a right margin
	 * equal to STOCK_X.
	 */
	public static float DISCARD_W = 0; // needs update

	// Melds
	public static float PLAYER_MELDS_AREA_X = 0; // needs update
	/**
	 * The player's meld area starts 5 px below the stock row (STOCK_Y + card height + 5) and runs
	 * down to one card height plus 10 px above the bottom edge.
	 */
	public static float PLAYER_MELDS_AREA_Y = 0; // needs update
	public static float PLAYER_MELDS_AREA_WIDTH = 0; // needs update
	public static float PLAYER_MELDS_AREA_HEIGHT = 0; // needs update
	public static float PLAYER_MELDS_AREA_ROT = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0; // needs update
	public static float PLAYER_MELDS_AREA_MARGIN_Y = 0; // needs update
	/**
	 * The rival's meld area starts a seventh of a card height plus 5 px from the top and ends 5 px
	 * above the stock row.
	 */
	public static float RIVAL_MELDS_AREA_X = 0; // needs update
	public static float RIVAL_MELDS_AREA_Y = 0; // needs update
	public static float RIVAL_MELDS_AREA_WIDTH = 0; // needs update
	public static float RIVAL_MELDS_AREA_HEIGHT = 0; // needs update
	public static float RIVAL_MELDS_AREA_ROT = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0; // needs update
	public static float RIVAL_MELDS_AREA_MARGIN_Y = 0; // needs update

	// Number of cards in deck
	public static float DECK_NUM_X = 0; // needs update
	/**
	 * Set by setStockNumCardsPortrait so the counter sits in the lower-right corner of the stock
	 * card.
	 */
	public static float DECK_NUM_Y = 0; // needs update
	public static float DECK_NUM_R = 0;

	private static final int ORIENTATION_UP = 1;
	private static final int ORIENTATION_LEFT = 2;
	private static final int ORIENTATION_RIGHT = 3;
	private static final int ORIENTATION_DOWN = 4;

	/**
	 * Three 512×512 atlases holding the 52 faces six per row; the third also holds the jokers in
	 * its top row and the card backs at y 122.
	 */
	private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
	private TextureRegion backgroundGradientTextureRegion;
	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	private Camera mCamera;
	// Sprites and Touch Areas
	private Scene mScene;
	private IEntity mLayer;
	/**
	 * Texture-to-screen scale for one card; cardWidth, cardHeight and their halves are derived
	 * from it in onLoadEngine, and the font, key icons and thinking sprite are scaled by it.
	 */
	private float cardScale;
	private float cardWidth;
	private float cardHeight;
	private float cardHalfWidth;
	private float cardHalfHeight;

	/**
	 * Lookup tables indexed by the face index i in onLoadComplete: suitOrder by i / 13, and the
	 * other three by i % 13. For example, i = 13 gives suit 2, rank code 6, 20 points and value 1.
	 */
	private final int[] suitOrder 		= {4, 2, 1, 3};
	/**
	 * Rank codes 6..18; decodeRank maps '2' to 6, '3' to 7 and 'A' to 18, and the by-rank meld
	 * arrays use rank − 6 as their index.
	 */
	private final int[] rankOrder 		= {6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
	/**
	 * Stored on each card as card.points, which calculatePoints sums for melded cards and
	 * subtracts for cards left in hands.
	 */
	private final int[] pointsOrder 	= {20, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 20};
	private final int[] valueOrder 		= {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
	/**
	 * Eight-frame animation shown while an AI is deciding; showThinkingAnimation switches its
	 * visibility and its updates together.
	 */
	private AnimatedSprite thinkingSprite;
	private BitmapTextureAtlas thinkingTexture;
	private TiledTextureRegion thinkingTextureRegion;

	/**
	 * Values held in playerGoneOut and rivalGoneOut; calculatePoints multiplies them by 100, so a
	 * normal exit scores 100 and a concealed one 200.
	 */
	public static final int		GONE_OUT_NONE = 0;
	public static final int		GONE_OUT_NORMAL = 1;
	public static final int		GONE_OUT_CONCEALED = 2;

	/**
	 * Holds three 47-pixel action icons, cut at x 0, 48 and 96 and handed to the human's hand
	 * object.
	 */
	private BitmapTextureAtlas keyTexture;
	private Sprite 	keyDown;
	private Sprite 	keyNone;
	private Sprite 	keyAll;
	/**
	 * Four felt backgrounds; onResumeGame picks one from the background preference or falls back
	 * to plain black.
	 */
	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;
	private BitmapTextureAtlas mFontTexture;
	private Font mFont;

	// Deck Stuff
	private Deck deck;
	/**
	 * deckOriginal is the fixed pool of all 108 cards; deck is the live stock, refilled from
	 * deckOriginal with copyFrom each round and when a save is restored.
	 */
	private Deck deckOriginal;

	/**
	 * Clone of the discard pile taken at the start of each turn; undoLast uses it to find which
	 * cards in the hand came from the pile.
	 */
	private Deck 	savedDiscard;
	/**
	 * A saved gameplay, used for going back in the current gameplay (undo)
	 */
	private AIActionList savedActions;

	/**
	 * Indexed by rank − 6, giving 13 slots for rank codes 6..18; the red-three meld is held in
	 * playerRedThrees or rivalRedThrees, not in these arrays.
	 */
	private MeldSprite[] 	playerMeldsByRank;		// Keeps track of player and rival melds area by rank
	private MeldSprite[] 	rivalMeldsByRank;

	/**
	 * Seat whose turn it is, 0–3; within a round it moves only through nextTurn, which adds
	 * turnInc and wraps modulo 4.
	 */
	private int 		turn;
	/**
	 * 1 or −1 for four players and 2 or −2 for two, the sign coming from prefDirection.
	 */
	private int 		turnInc; // turn increment
	// Timers
	// TimerHandler to control the delay of the AI processing to choose a card to play
	private TimerHandler AITimer;
	// starts a new round when reset
	private TimerHandler newRoundTimer;
	// Animations
	private IAnimationCallBack continueAnimation = null;
	/**
	 * The two dealCards callbacks: repeatAnimation deals one hand and calls itself until the seat
	 * wraps back to firstPlayer, then continueAnimation places the stock and starts the discard
	 * pile.
	 */
	private IAnimationCallBack repeatAnimation = null;
	// texts
	// Text
	private ChangeableText deckNumCards;
	/**
	 * Frame labels written by updateMeldedPoints: the side's melded points, followed by the
	 * opening minimum in parentheses while that minimum is positive.
	 */
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;

	/**
	 * Invisible rectangle over the stock; its handler tints the top card while the finger is
	 * inside and calls onTouchStock only on a release inside the rectangle.
	 */
	private Rectangle stockTouchArea = null;
	private boolean isStockTouchedDown = false;

	/**
	 * While true, the stock counter stays hidden after updateScreenEntities has moved the stock.
	 */
	private boolean isDealing;
	private boolean isLastTurn; // Wrapping up the round, after this turn there will be no other
	/**
	 * Set when the selected cards would leave at most one card in the hand; only then may threes
	 * be melded.
	 */
	private boolean isGoingOut;
	/**
	 * One flag per seat: whether that seat melded in an earlier turn of this round. endTurn folds
	 * hasPlayerMeldedInThisTurn into it, and handleEndCards reads it to choose between a normal
	 * and a concealed exit.
	 */
	private boolean[] hasMelded;
	private boolean hasPlayerMeldedInThisTurn; // If the player has melded cards at least once in this turn
	private boolean hasMeldedOnPartnerMeld; // If the player has added cards to melds not created in this turn
	/**
	 * Set by handleEndCards: 0 means not out, 1 or 2 gives the way the team went out. Only one
	 * team is ever nonzero.
	 */
	// The player/rival that goes out (can only be one)
	private int		playerGoneOut;
	private int		rivalGoneOut;
	
	/**
	 * Percentage text set by mBatInfoReceiver; it stays empty until the first battery broadcast
	 * arrives.
	 */
	private String batteryLevel = "";
	// TimeTrackers
	private TimeTracker matchTimer = new TimeTracker();
	/**
	 * Shown in the end-of-round dialog title.
	 */
	// Number of rounds
	private int roundNum = 0;
	/**
	 * newRoundTimer calls initGame while this is false and newRound once it is true; it also gates
	 * AITimer. dealCards clears it, and meldInitialRedThrees and initGame set it.
	 */
	private boolean hasGameStarted = false;
	/**
	 * True while the seat to move still owes a draw; endTurn sets it, and a stock draw or taking
	 * the discard pile clears it.
	 */
	private boolean mustBuy = false;
	// player who starts the current round
	private int firstPlayer = -1; // first player of the current round
	/**
	 * Index 0 is the human player; turns move through these slots.
	 */
	// Players Hand
	private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS]; // includes rivals
	/**
	 * Hand object, that gets the touch events and the card selection
	 */
	private HandReleaseMultipleExpand humanPlayerHand;
	private boolean isRivalTurn; // True while a player of the rival team plays
	// melds
	private boolean canGoOut;
	// ai
	private boolean hasAIFinished;
	private boolean isStockSelected = false;
	/**
	 * Top discard the human has chosen to take; while it is non-null, the meld handlers add it to
	 * the selected cards, and touching the pile again cancels the choice.
	 */
	private Card discardPileTop = null;
	// minimum points needed for the first meld and points melded so far
	/**
	 * While the team's melded points stay below this, startTurn passes it to the AI as the opening
	 * minimum.
	 */
	// These are the points required to initiate the team melds
	private int minPointsPlayer = 0;
	private int minPointsRival = 0;
	/**
	 * Inserted into the not-enough-points message next to the required minimum.
	 */
	// The up-to-date team melded points
	private int playerMeldedPoints = 0;
	private int rivalMeldedPoints = 0;
	/**
	 * Whether the side has a meld other than red threes; under the initial-frozen rule,
	 * checkDiscardFrozen keeps the pile frozen for a side while this is false.
	 */
	private boolean playerHasMelds = false;
	private boolean rivalHasMelds = false;
	/**
	 * When frozen, the human may take the top discard only with two or more selected cards of its
	 * rank, and the flag is also passed to AIManager.start.
	 */
	private boolean isDiscardFrozen = false;
	// discard pile
	// Discard !!
	private MeldSprite discardPile;
	/**
	 * True when the top discard has been used but the rest of the pile is held back because the
	 * side is still below its minimum; the meld that lifts the side to the minimum moves the rest
	 * of the pile into the hand.
	 */
	private boolean remainingDiscard = false;
	/**
	 * Table object that holds the cards from the current player (human)
	 */
	// Melds
	private MeldsOnTable playerMelds;
	/**
	 * Table object that holds the cards from the AI
	 */
	// Card Melds
	private MeldsOnTable rivalMelds;
	/**
	 * Melds holding the red threes of each side.
	 */
	private MeldSprite playerRedThrees = null;
	private MeldSprite rivalRedThrees = null;
	/**
	 * Last dialog built in onCreateDialog; the tip dialog's next button changes its message
	 * through this field.
	 */
	private Dialog dialog;
	// saved game
	private SavedGame savedGameState = new SavedGame();

	// tracks (counters) points
	// score
	private int pointsPlayerRound = 0;
	private int pointsRivalRound = 0;
	/**
	 * Running game totals; checkMinPointsToMeld picks each side's opening minimum from them, and
	 * newRound compares them with prefTotalPoints.
	 */
	private int pointsPlayerGame = 0;
	private int pointsRivalGame = 0;
	/**
	 * Round breakdown filled by calculatePoints and shown field by field in the end-round dialog.
	 */
	private int pointsPlayerGoingOut = 0;
	private int pointsPlayerCleanCanastas = 0;
	private int pointsPlayerDirtyCanastas = 0;
	private int pointsPlayerCardsMelded = 0;
	private int pointsPlayerCardsHands = 0;
	private int pointsPlayerRedThrees = 0;
	private int pointsRivalGoingOut = 0;
	private int pointsRivalCleanCanastas = 0;
	private int pointsRivalDirtyCanastas = 0;
	private int pointsRivalCardsMelded = 0;
	private int pointsRivalCardsHands = 0;
	private int pointsRivalRedThrees = 0;
	// List to track history of points
	// Points
	private ArrayList<Integer> pointsPlayerPerRound = new ArrayList<Integer>();
	/**
	 * Round-by-round scores listed in the score dialogs; when a save is restored, initGame
	 * rebuilds the game totals by summing these lists.
	 */
	private ArrayList<Integer> pointsRivalPerRound = new ArrayList<Integer>();
	// preferences - general
	private boolean prefShowStartupTip = true;
	///// PREFERENCIAS
	private boolean prefShowHints = true;
	private boolean prefShowMeldArea = true;
	private boolean prefShowMeldPoints = true;
	// preferences - rules
	private int		prefNumHandCards = 11;
	// Game Settings
	/**
	 * number of players on the table.
	 */
	private int		prefNumPlayers = 4;
	/**
	 * 1 for clockwise and −1 otherwise; it is multiplied into turnInc.
	 */
	private int		prefDirection = 1;
	/**
	 * Target score; updateRules sets −1 for any option other than 5000, 7000 or 10000, and a
	 * target that is not positive never ends the game.
	 */
	private int		prefTotalPoints = 5000;
	// canastas required before going out
	private int		prefMinCanastraToGoOut = 1;
	/**
	 * Cards taken per stock draw, 1 or 2; a red three drawn does not count toward this number.
	 */
	private int		prefDrawNumFromStock = 1;
	private boolean prefIsDiscardInitalFrozen = true;
	private boolean prefCanAddTopCardToCompleteCanasta = true;

	// tips
	private int tipId;
	private SmartAds smartAds;

	// Keeps the current battery level as a percentage text
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The level extra of the battery broadcast, or 0 when the extra is absent, shown with
			// a percent sign.
			int level = intent.getIntExtra("level", 0);
			Canasta.this.batteryLevel = String.valueOf(level) + "%";
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookManager.INSTANCE.initialize(this);
	}

	/**
	 * Replaces the engine's default content view with a RelativeLayout holding a banner container
	 * pinned to the top and the render surface placed below it, then requests the start-of-match
	 * ad and shows the banner.
	 */
	@Override
	public void onSetContentView() {
		smartAds = new SmartAds(this);
		smartAds.enableBanner();

		final RelativeLayout relativeLayout = new RelativeLayout(this);
		final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		// mRenderSurfaceView and mEngine come from the base game activity; the surface view draws
		// through the engine, which is set as its renderer.
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		mRenderSurfaceView.setRenderer(mEngine);

		final RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// BELOW refers to the ad container's id, assigned further down, so the game surface starts
		// under the banner.
		surfaceViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.ad_container);

		final RelativeLayout.LayoutParams layersViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		layersViewLayoutParams.height=FrameLayout.LayoutParams.FILL_PARENT;
		layersViewLayoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;

		relativeLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);

		final RelativeLayout adContainerLayout = new RelativeLayout(this);
		adContainerLayout.setBackgroundResource(android.R.color.black);
		adContainerLayout.setId(R.id.ad_container);
		// The container starts invisible; its height is the banner height in pixels for this
		// device.
		adContainerLayout.setVisibility(View.INVISIBLE);
		final RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				smartAds.getBannerSize().getHeightInPixels(this)
		);
		adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		relativeLayout.addView(adContainerLayout, adContainerParams);

		setContentView(relativeLayout, relativeLayoutLayoutParams);

		smartAds.showStartMatchSinglePlayer();
		showStandardBanner();
	}

	/**
	 * matchTimer pauses and resumes with the activity, so the elapsed time logged at game over
	 * leaves out time spent in the background.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeAds();
		matchTimer.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseAds();
		matchTimer.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onLoadEngine.
		unregisterReceiver(mBatInfoReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		matchTimer.resume();
	}

	@Override
	public void onStop() {
		super.onStop();
		matchTimer.pause();
	}

	/**
	 * Measures the display, sizes the camera to it, derives the card size, and fills the static
	 * layout values before the engine is built.
	 */
	@Override
	public Engine onLoadEngine() {
		// Monitor battery use
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Save screen metrics
		// Initialize camera to proper screen size
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		CAMERA_WIDTH = d.getWidth();
		CAMERA_HEIGHT = d.getHeight();
		mCamera = new Camera(0,0,CAMERA_WIDTH, CAMERA_HEIGHT);

		// Card width is 18.4% of the screen width: on a 480-wide screen, 0.184 × 480 = 88.3 px, so
		// cardScale = 88.3 / 85 ≈ 1.04.
		cardScale = CARD_REL_DIM * CAMERA_WIDTH / CARD_TEXTURE_WIDTH;
		// Add an upper limit to the card width of 1.5 cm on screen
		float maxWidth = (float) (1.5 / 2.54 * getResources().getDisplayMetrics().xdpi);
		// When the relative width is larger than the cap, cardScale is recomputed so that a card
		// is exactly maxWidth wide.
		if (CARD_REL_DIM * CAMERA_WIDTH > maxWidth) {
			cardScale = maxWidth / CARD_TEXTURE_WIDTH;
		}
		cardWidth = CARD_TEXTURE_WIDTH * cardScale;
		cardHalfWidth = cardWidth / 2f;
		cardHeight = CARD_TEXTURE_HEIGHT * cardScale;
		cardHalfHeight = cardHeight / 2f;
		// updateScreenConstants reads cardWidth, cardHeight and their halves, so it has to run
		// after they are set.
		updateScreenConstants();   // Constants in portrait mode
		
		EngineOptions options = new EngineOptions(	true, 
				EngineOptions.ScreenOrientation.PORTRAIT, 
				new FillResolutionPolicy(), 
				mCamera);
		// Touch events are handled on the engine's update thread, the same thread as the timers
		// and animations that change game state.
		options.getTouchOptions().setRunOnUpdateThread(true);
		return new Engine(options);
	}

	/**
	 * Loads every texture atlas and the font into the engine's managers; onLoadComplete later cuts
	 * regions out of these atlases.
	 */
	@Override
	public void onLoadResources() {
		this.cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);
		this.mEngine.getTextureManager().loadTextures(this.cardTexture[0], this.cardTexture[1], this.cardTexture[2]);

		// Load the thinking about it texture!
		this.thinkingTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The thinking strip is split into eight tiles in a single row.
		this.thinkingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.thinkingTexture,this, "gfx/thinking.png", 0, 0, 8, 1);
		this.mEngine.getTextureManager().loadTexture(this.thinkingTexture);

		// Load the keys texture
		this.keyTexture = new BitmapTextureAtlas(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/key_actions.png", 0, 0);
		this.mEngine.getTextureManager().loadTexture(this.keyTexture);

		// Load background images
		BitmapTextureAtlas splashBkgTextureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(splashBkgTextureAtlas, this, "gfx/Gradiante_Mesa.png", 0, 0);
		// Takes a 480×800 region at offset 2,2; onLoadComplete stretches it to the camera size.
		this.backgroundGradientTextureRegion = TextureRegionFactory.extractFromTexture(splashBkgTextureAtlas, 2, 2, 480, 800, false);
		this.getEngine().getTextureManager().loadTexture(splashBkgTextureAtlas);

		this.bkgTexture1 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_red_felt.jpg"));
		this.bkgTexture2 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_gray_felt.jpg"));
		this.bkgTexture3 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_blue_felt.jpg"));
		this.bkgTexture4 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.jpg"));

		this.mFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Font size follows the card scale: 29 × cardScale, for example 30 px at scale 1.04.
		this.mFont = FontFactory.create(this.mFontTexture, Typeface.DEFAULT_BOLD, (int)(29f * cardScale), true, 0xFFFFFFFF);
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);
	}

	/**
	 * Front-to-back traversal gives the topmost touch area the first chance at a touch, and
	 * binding keeps move and up events going to the area where the touch began.
	 */
	@Override
	public Scene onLoadScene() {
		mScene = new Scene();
		mScene.setTouchAreaBindingEnabled(true);
		mScene.setOnAreaTouchTraversalFrontToBack();
		return mScene;
	}
	
	/**
	 * Builds the table: background, card layer, both meld areas, 108 card sprites, the discard
	 * pile, the stock touch area, the counters, the AI manager and the timers. The static
	 * MeldsOnTable settings are set before any meld area is created.
	 */
	@Override
	public void onLoadComplete() {
		Sprite sptMenuBackground = new Sprite(0, 0, this.backgroundGradientTextureRegion) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				// Dithering is turned on for the gradient background sprite.
				GLHelper.enableDither(pGL);
			}
		};
		
		sptMenuBackground.setWidth(CAMERA_WIDTH);
		sptMenuBackground.setHeight(CAMERA_HEIGHT);
		this.mScene.attachChild(sptMenuBackground);
		
		this.mLayer = new Entity();
		this.mScene.attachChild(mLayer);
		
		deck = new Deck(MAX_CARDS);
		deckOriginal = new Deck(MAX_CARDS);
		
		AnimationSpeed.setDealingDuration(0);
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		MeldsOnTable.CHANGE_TYPE_WHEN_HIGHLIGHT = 3;
		
		// combined rule flags
		MeldsOnTable.RULES = 898;
		MeldsOnTable.SORT_TYPE = 1;
		MeldsOnTable.SORT_MELDS = 1;
		// Rank codes 6 and −1 (twos and jokers, going by decodeRank) form the wild set tested by
		// getMainRank, checkDiscardFrozen and onTouchDiscardPile.
		MeldsOnTable.WILD_RANKS.add(6);
		MeldsOnTable.WILD_RANKS.add(-1);
		MeldsOnTable.TYPE = 1;
		MeldsOnTable.DIRECTION = 2;
		
		// Built from the statics filled in onLoadEngine; updateScreenEntities later writes the
		// same values into this object's fields.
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
		// Frames are attached at child index 0, so they are drawn before, and beneath, the other
		// entities.
		this.mScene.attachChild(playerMelds.frame, 0);
		
		rivalMelds = new MeldsOnTable(RIVAL_MELDS_AREA_X, RIVAL_MELDS_AREA_Y, RIVAL_MELDS_AREA_ROT, RIVAL_MELDS_AREA_WIDTH, RIVAL_MELDS_AREA_HEIGHT, RIVAL_MELDS_AREA_MARGIN_X, RIVAL_MELDS_AREA_MARGIN_Y, this.cardWidth, this.cardHeight);
		// The rival's area gets no select callbacks; only the player's melds react to touches.
		rivalMelds.setOnTouchCallBack(null, null);
		this.mScene.registerTouchArea(rivalMelds.touchArea);
		rivalMelds.createFrame(0.99f);
		rivalMelds.showFrame(false);
		this.mScene.attachChild(rivalMelds.frame, 0);
		
		// Both back regions sit in the third atlas at y 122; onResumeGame moves them sideways to
		// switch the back design.
		cardBackTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 0, 122, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		cardBackTexture2 = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 255, 122, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		CardSpriteManager.init(mLayer, this.cardWidth, this.cardHeight, this.cardScale);
		CardSpriteManager.createBackCardsPool(cardBackTexture, 48);
		CardSpriteManager.createBackCardsPool2(cardBackTexture2, 48);
		// The sprite manager and the animation helper work through update handlers, so their work
		// advances with each engine frame.
		this.mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		
		CardsAnimation.init(deck);
		this.mEngine.registerUpdateHandler(CardsAnimation.timedTimer);
		this.mEngine.registerUpdateHandler(CardsAnimation.callBackHandler);
		
		TextureRegion keyTR = TextureRegionFactory.extractFromTexture(this.keyTexture, 0, 0, 47, 47, false);
		keyDown = new Sprite(0, 0, keyTR);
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
		
		int align;
		// Seat 0 gets the touchable expandable hand; seats 1–3 get AIHand objects with alignments
		// 1, 2 and 3, matching DIST_PLAYER_ALIGN.
		for (int i = 0; i < MAX_PLAYERS; i++) {
			if (i == 0) {
				humanPlayerHand = new HandReleaseMultipleExpand(4, CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight, mEngine, keyDown, keyAll, keyNone);
				players[i] = humanPlayerHand;
				players[i].sortBy(1);
				this.mScene.registerTouchArea(players[i].getTouchShape());
			} else {
				// seat alignment of the AI hand
				switch (i) {
					case 1:
						align = 1;
						break;
					case 2:
						align = 2;
						break;
					default:
						align = 3;
						break;
				}
					
				players[i] = new AIHand(align, cardHeight / 7f, CAMERA_WIDTH * .65f, CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight);
			}
		}
		
		int tex, x, y, suit, rank;
		TextureRegion cardTexture;
		// Walks the 52 faces laid out six per row: indices 0–23 come from atlas 0, 24–47 from
		// atlas 1 and 48–51 from atlas 2. For example, i = 25 gives atlas 1, x = 85 and y = 4 ×
		// 122 − 488 = 0.
		for (int i = 0; i < 52; i++) {
			tex = i / 24;
			x = i % 6 * CARD_TEXTURE_WIDTH;
			y = i / 6 * CARD_TEXTURE_HEIGHT - tex * 488;
			
			suit = i / 13;
			rank = i % 13;
			cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[tex], x, y, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
			
			// Each face is created twice, with the last constructor argument 0 or 1; initGame
			// matches saved cards by rank and suit only and takes the first copy found.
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
		cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 340, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		// Four jokers, each with rank and suit −1 and 50 points: two copies of each of the two
		// joker images in the third atlas.
		Card cardTemp = new Card(-1, -1, 50, -1, 0);
		Sprite faceTemp = new Sprite(0, 0, cardTexture);
		
		Card cardTemp2 = new Card(-1, -1, 50, -1, 1);
		Sprite faceTemp2 = new Sprite(0, 0, cardTexture);

		deck.addTop(cardTemp);
		deck.addTop(cardTemp2);
		
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);
		
		cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 425, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		cardTemp = new Card(-1, -1, 50, -1, 0);
		faceTemp = new Sprite(0, 0, cardTexture);
		
		cardTemp2 = new Card(-1, -1, 50, -1, 1);
		faceTemp2 = new Sprite(0, 0, cardTexture);

		deck.addTop(cardTemp);
		deck.addTop(cardTemp2);
		
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);
		
		// The discard pile is a MeldSprite, so it fans its cards across DISCARD_W; touching it
		// calls onTouchDiscardPile.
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
		// Registers the same cards that checkDiscardFrozen treats as freezing the pile: wild ranks
		// 6 and −1, and rank 7 in suits 2 and 4.
		discardPile.addRotatedCard(6);
		discardPile.addRotatedCard(-1);
		
		discardPile.addRotatedCard(7, 2);
		discardPile.addRotatedCard(7, 4);
		
		this.mScene.attachChild(discardPile.touchArea, 0);
		this.mScene.attachChild(discardPile.frame, 0);
		discardPile.showFrame(false);
		this.mScene.registerTouchArea(discardPile.touchArea);
		
		this.stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, this.cardWidth, this.cardHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				// Down tints the top stock card, when there is one, and arms the selection.
				case TouchEvent.ACTION_DOWN:
					if (CardsAnimation.stock.numCards > 0) {
						CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(0.83f, 0.75f, 0.43f);
					}
					isStockTouchedDown = true;
					isStockSelected = true;
					break;
				case TouchEvent.ACTION_UP:
					// A draw happens only if the finger is still counted as inside
					// (isStockSelected) when it lifts.
					if (isStockSelected) {
						if (CardsAnimation.stock.numCards > 0) {
							CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(1, 1, 1);
						}
						
						isStockSelected = false;
						onTouchStock();
					}
					isStockTouchedDown = false;
					break;
				// Move toggles the tint as the finger leaves or re-enters the rectangle, testing
				// local coordinates between 0 and the width and between 0 and the height.
				case TouchEvent.ACTION_MOVE:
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
				case TouchEvent.ACTION_CANCEL:
					if (CardsAnimation.stock.numCards > 0) {
						CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(1, 1, 1);
					}
					isStockSelected = false;
					isStockTouchedDown = false;
					break;
				}

				// Returns true for every action, so the touch counts as handled and goes no
				// further.
				return true;
			}
		};
		// Kept invisible: the stock sprites draw the cards, and this rectangle only catches
		// touches.
		this.stockTouchArea.setVisible(false);
		this.stockTouchArea.setRotationCenter(0f, 0f);
		this.mScene.attachChild(this.stockTouchArea);
		this.mScene.registerTouchArea(this.stockTouchArea);
		
		// Room for three characters; counts under 10 are padded elsewhere, so 7 cards show as
		// "07".
		this.deckNumCards = new ChangeableText(0, 0, this.mFont, "00", 3);
		this.deckNumCards.setVisible(false);
		this.deckNumCards.setRotationCenter(0f, 0f);
		CardSpriteManager.addEntity(this.deckNumCards);
		updateStockNumCardsPosition();
		
		playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 10);
		playerMeldPointsText.setVisible(false);
		playerMelds.addFrameText(playerMeldPointsText);
		
		rivalMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 10);
		rivalMeldPointsText.setVisible(false);
		rivalMelds.addFrameText(rivalMeldPointsText);

		// deckOriginal keeps the full card set; riffle reorders it once here, and newGame shuffles
		// it again for each game.
		deckOriginal.copyFrom(deck);
		deckOriginal.riffle();
		
		// When the AI finishes thinking, AIManager calls back here, and handleAIPlayer carries out
		// the chosen action.
		AIManager.init(discardPile.meld, deck, prefNumPlayers, new IAIProcessFinished() {
			@Override
			public void onProcessFinished() {
				handleAIPlayer();
			}
		});
		
		// One-shot timer (autoReset false). It fires once, one card-move interval after
		// registration, which calls initGame; after that, each reset() from the round and game
		// dialogs makes it fire again.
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
		
		// Each AI action calls reset() on this timer, so handleAIPlayer runs again one card-move
		// interval later while a game is on.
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
		thinkingSprite.animate(120L);
		thinkingSprite.setVisible(false);
		thinkingSprite.setIgnoreUpdate(true);
		this.mScene.attachChild(thinkingSprite);
        this.savedActions = new AIActionList(100);
		this.savedDiscard = new Deck();
    }

	/*
	 * MENU CALLS    
	 */

	@Override
	public void onResumeGame(){
		// Re-reads the interface preferences whenever the game resumes: animation speed, hints,
		// tips, meld frames and points, meld type, card backs and background.
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")){
			AnimationSpeed.setDuration(2);
		}
		else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal")){
			AnimationSpeed.setDuration(1);
		}
		else {//FAST
			AnimationSpeed.setDuration(0);

		}
		// AITimer is given the new card-move interval that setDuration has just chosen.
		this.AITimer.setTimerSeconds(AnimationSpeed.cardMove);
		this.prefShowHints=PreferenceInterface.getShowHints(getApplicationContext());
		this.prefShowStartupTip=PreferenceInterface.getShowStartupTips(getApplicationContext());
		this.prefShowMeldArea=PreferenceInterface.getShowMeldArea(getApplicationContext());
		this.prefShowMeldPoints=PreferenceInterface.getShowMeldedPoints(getApplicationContext());
		if (hasGameStarted){
			this.playerMelds.showFrame(prefShowMeldArea);
			this.rivalMelds.showFrame(prefShowMeldArea);
			this.playerMeldPointsText.setVisible(prefShowMeldPoints);
			this.rivalMeldPointsText.setVisible(prefShowMeldPoints);
		}

		if (PreferenceInterface.getMeldType(getApplicationContext())){
			MeldsOnTable.TYPE=2;
		}
		else{
			MeldsOnTable.TYPE=1;
		}
		// Each back option moves the region along the row at y 122 in 85 px steps (x 0 to 425); a
		// value matching none of the six leaves the region unchanged.
		if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r1")){
			cardBackTexture.setTexturePosition(0, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r2")){
			cardBackTexture.setTexturePosition(170, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r3")){
			cardBackTexture.setTexturePosition(340, 122);
		}

		if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b1")){
			cardBackTexture.setTexturePosition(85, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b2")){
			cardBackTexture.setTexturePosition(255, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b3")){
			cardBackTexture.setTexturePosition(425, 122);
		}

		if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r1")){
			cardBackTexture2.setTexturePosition(0, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r2")){
			cardBackTexture2.setTexturePosition(170, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r3")){
			cardBackTexture2.setTexturePosition(340, 122);
		}

		if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b1")){
			cardBackTexture2.setTexturePosition(85, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b2")){
			cardBackTexture2.setTexturePosition(255, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b3")){
			cardBackTexture2.setTexturePosition(425, 122);
		}
		// Any value other than the four felt options gives a plain black background.
		if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg1")){
			mScene.setBackground(bkgTexture1);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg2")){
			mScene.setBackground(bkgTexture2);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg3")){
			mScene.setBackground(bkgTexture3);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg4")){
			mScene.setBackground(bkgTexture4);
		}
		else {//none
			mScene.setBackground(new ColorBackground(0, 0, 0));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean keyWasHandled = true;
		// Back first collapses an expanded hand and animates it back into place; only with a
		// compressed hand does it open the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (humanPlayerHand.isExpanded){
				humanPlayerHand.compress();
				//hand
				humanPlayerHand.update();
				//anim
				CardsAnimation.animate(humanPlayerHand,false,null);
			}
			else{
				showDialogOnUi(DIALOG_EXIT);	
			}

		} else {
			keyWasHandled = super.onKeyDown(keyCode, event);
		}
		return keyWasHandled;
	}

	/**
	 * Enables undo only while this turn has recorded actions, and shows the clock and battery
	 * level in the info item's title; any exception, such as a missing item, is caught so the menu
	 * still opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		try {
			MenuItem undoItem = menu.findItem(R.id.menu_undo);
			undoItem.setEnabled(savedActions.numActions > 0);
			Calendar cal = Calendar.getInstance();
			MenuItem timeItem = menu.findItem(R.id.menu_info);
			timeItem.setTitle(DateFormat.getTimeFormat(getApplicationContext()).format(cal.getTime())+" ("+batteryLevel +")");

		} catch (Exception e) { }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ingame, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Undo reverses one action; the score dialog, preference screen, help screen and time
		// toast are opened from the matching items.
		switch (item.getItemId()) {
		case R.id.menu_undo:
			undoLast();
			break;
		case R.id.menu_score:
			showDialog(DIALOG_SCORE);
			break;
		case R.id.menu_interface:
			startActivity(new Intent(this, PreferenceInterface.class));  
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, HelpScreen.class));  
			break;
		case R.id.menu_info:
			Calendar cal = Calendar.getInstance();
			showToast("Time: "+DateFormat.getTimeFormat(getApplicationContext()).format(cal.getTime())+"   Battery: "+batteryLevel );
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds each dialog fresh for its id. Every dialog is removed when dismissed, so this runs
	 * again the next time and shows current values. The banner is hidden while a dialog is built
	 * or shown and comes back on dismiss.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		hideStandardBanner();
		switch (id) {

		// exit app
		case DIALOG_EXIT:			
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_exit_title);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_exit_game);

			((TextView)dialog.findViewById(R.id.dialog_exit_message)).
			setText(R.string.dialog_exit_text);

			((Button)dialog.findViewById(R.id.dialog_exit_positive_button)).
			setText(R.string.dialog_exit);
			((Button)dialog.findViewById(R.id.dialog_exit_positive_button)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("Game Session", "Pause game");
					// Exiting here does not clear the saved game.
					removeDialog(DIALOG_EXIT);	
					smartAds.showEndMatchSinglePlayer();
					finish();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_exit_negative_button)).
			setText(R.string.dialog_continue);
			((Button)dialog.findViewById(R.id.dialog_exit_negative_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_EXIT);
				}
			});
			break;

			// Rounds
		case DIALOG_END_ROUND:		
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(getResources().getString(
					R.string.dialog_end_round_title) + " " + roundNum);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_end_round);

			((Button)dialog.findViewById(R.id.dialog_end_round_negative_button)).
			setText(R.string.dialog_continue);
			((Button)dialog.findViewById(R.id.dialog_end_round_negative_button))
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_END_ROUND);
					try {
						// The next round starts one seat later: firstPlayer advances by turnInc,
						// then newRoundTimer fires and calls newRound, since hasGameStarted is
						// still true.
						firstPlayer = nextTurn(firstPlayer);
						newRoundTimer.reset();
					} catch (Exception e) {
					}

				}
			});

			// Add the values to the score screen
			((TextView)dialog.findViewById(R.id.dialog_end_round_player_clean_canastas)).
			setText(pointsPlayerCleanCanastas+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_player_dirty_canastas)).
			setText(pointsPlayerDirtyCanastas+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_player_game)).
			setText(pointsPlayerGame+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_player_going_out)).
			setText(pointsPlayerGoingOut+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_player_hands)).
			setText(pointsPlayerCardsHands+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_player_melded)).
			setText(pointsPlayerCardsMelded+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_player_red_threes)).
			setText(pointsPlayerRedThrees+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_player_round)).
			setText(pointsPlayerRound+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_rival_clean_canastas)).
			setText(pointsRivalCleanCanastas+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_rival_dirty_canastas)).
			setText(pointsRivalDirtyCanastas+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_rival_game)).
			setText(pointsRivalGame+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_rival_going_out)).
			setText(pointsRivalGoingOut+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_rival_hands)).
			setText(pointsRivalCardsHands+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_rival_melded)).
			setText(pointsRivalCardsMelded+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_rival_red_threes)).
			setText(pointsRivalRedThrees+"");
			((TextView)dialog.findViewById(R.id.dialog_end_round_rival_round)).
			setText(pointsRivalRound+"");

			break;

			// End Game			
		case DIALOG_END_GAME:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_game_over);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_end_game);

			((Button)dialog.findViewById(R.id.dialog_end_game_positive_button)).setText(R.string.dialog_exit);
			((Button)dialog.findViewById(R.id.dialog_end_game_positive_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clearing the save makes the next initGame start a fresh game.
					SaveGameManager.clearSavedGame(getApplicationContext());
					finish();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_end_game_negative_button)).setText(R.string.dialog_newgame);
			((Button)dialog.findViewById(R.id.dialog_end_game_negative_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_END_GAME);
					try {
						// restarts the game
						SaveGameManager.clearSavedGame(getApplicationContext());
						// With hasGameStarted false, the timer runs initGame, which finds no save
						// and calls newGame.
						hasGameStarted = false;
						newRoundTimer.reset();
					} catch (Exception e) {
					}
				}
			});

			// Add the values to the score screen
			((TextView)dialog.findViewById(R.id.dialog_end_game_player_points)).
			setText(pointsPlayerGame+"");
			((TextView)dialog.findViewById(R.id.dialog_end_game_rival_points)).
			setText(pointsRivalGame+"");

			// Process winner or loser (change text colour)
			if (pointsPlayerGame > pointsRivalGame) {
				((TextView)dialog.findViewById(R.id.dialog_end_game_player_points)).
				setTextColor(Color.CYAN);
				((TextView)dialog.findViewById(R.id.dialog_end_game_desc)).setText(
						R.string.dialog_end_game_win);
			} else {
				((TextView)dialog.findViewById(R.id.dialog_end_game_rival_points)).
				setTextColor(Color.RED);				
				((TextView)dialog.findViewById(R.id.dialog_end_game_desc)).setText(
						R.string.dialog_end_game_lose);
			}
			// table to store all scores

			TableLayout table = (TableLayout) dialog.findViewById(R.id.dialog_end_table);
			// Rows sit between two 3 px grey rules, one row per round: round number, then player
			// points, then rival points.
			View line = new View(this);
			line.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,3)); 
			line.setBackgroundColor(0xff909090);
			table.addView(line);
			for (int i=0; i < pointsPlayerPerRound.size(); i++) {
				TableRow row = new TableRow(this); 

				TextView round = new TextView(this);
				round.setText(""+ (i + 1));
				round.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 

				round.setPadding(3, 3, 3, 3); 

				TextView player = new TextView(this); 
				player.setText(""+pointsPlayerPerRound.get(i));
				player.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 

				player.setPadding(3, 3, 3, 3); 

				TextView rival = new TextView(this); 
				rival.setText(""+pointsRivalPerRound.get(i));
				rival.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 

				rival.setPadding(3, 3, 3, 3); 

				row.addView(round);
				row.addView(player); 
				row.addView(rival); 
				table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)); 
			}
			line = new View(this);
			line.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,3)); 
			line.setBackgroundColor(0xff909090);
			table.addView(line);

			break;

			// Current score
		case DIALOG_SCORE:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_score);
			dialog.setCancelable(false);
			// Reuses the end-game layout for a mid-game score view.
			dialog.setContentView(R.layout.dialog_end_game);

			((Button)dialog.findViewById(R.id.dialog_end_game_positive_button)).setText(R.string.dialog_exit);
			((Button)dialog.findViewById(R.id.dialog_end_game_positive_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_end_game_negative_button)).setText(R.string.dialog_continue);
			((Button)dialog.findViewById(R.id.dialog_end_game_negative_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_SCORE);
				}
			});

			// Add the values to the score screen
			((TextView)dialog.findViewById(R.id.dialog_end_game_player_points)).
			setText(pointsPlayerGame+"");
			((TextView)dialog.findViewById(R.id.dialog_end_game_rival_points)).
			setText(pointsRivalGame+"");

			((TextView)dialog.findViewById(R.id.dialog_end_game_desc)).setText(
					R.string.dialog_score);

			// table with all scores

			TableLayout tablePause = (TableLayout) dialog.findViewById(R.id.dialog_end_table);
			View linePause = new View(this);
			linePause.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,3)); 
			linePause.setBackgroundColor(0xff909090);
			tablePause.addView(linePause);
			for (int i=0; i < pointsPlayerPerRound.size(); i++) {
				TableRow row = new TableRow(this); 

				TextView round = new TextView(this);
				round.setText(""+ (i + 1));
				round.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 

				round.setPadding(3, 3, 3, 3); 

				TextView player = new TextView(this); 
				player.setText(""+pointsPlayerPerRound.get(i));
				player.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 

				player.setPadding(3, 3, 3, 3); 

				TextView rival = new TextView(this); 
				rival.setText(""+pointsRivalPerRound.get(i));
				rival.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 

				rival.setPadding(3, 3, 3, 3); 

				row.addView(round);
				row.addView(player); 
				row.addView(rival); 
				tablePause.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)); 
			}
			linePause = new View(this);
			linePause.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,3)); 
			linePause.setBackgroundColor(0xff909090);
			tablePause.addView(linePause);
			break;

			// Minimum points case			
		case DIALOG_NOT_POINTS:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_not_points_title);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_not_points);

			String alert = getResources().getString(R.string.dialog_not_points_message);
			// TT and CC in the resource text are replaced by the required minimum and the current
			// melded points; with a minimum of 50 and 30 melded, TT becomes 50 and CC becomes 30.
			alert = alert.replace("TT", "" + minPointsPlayer);
			alert = alert.replace("CC", "" + playerMeldedPoints);

			((TextView)dialog.findViewById(R.id.dialog_not_points_message)).
			setText(alert);

			((Button)dialog.findViewById(R.id.dialog_not_points_positive_button)).
			setText(R.string.dialog_undo);
			((Button)dialog.findViewById(R.id.dialog_not_points_positive_button)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_NOT_POINTS);
					// Undo returns every card melded this turn to the hand.
					undoAll();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_not_points_negative_button)).
			setText(R.string.dialog_continue);
			((Button)dialog.findViewById(R.id.dialog_not_points_negative_button)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_NOT_POINTS);
				}
			});
			break;

			// tips		
		case DIALOG_STARTUP_TIP:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_tip_title);
			// Unlike the other dialogs, the tip dialog can be cancelled with back.
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_startup_tip);

			String tip = "";
			// generate a random integer between 1 and 5
			tipId = (int)(Math.random() * 5 + 1);
			switch(tipId) {
			case 1:
				tip = getResources().getString(R.string.dialog_tip_1);
				break;
			case 2:
				tip = getResources().getString(R.string.dialog_tip_2);
				break;
			case 3:
				tip = getResources().getString(R.string.dialog_tip_3);
				break;
			case 4:
				tip = getResources().getString(R.string.dialog_tip_4);
				break;
			case 5:
				tip = getResources().getString(R.string.dialog_tip_5);
				break;
			case 6:
				tip = getResources().getString(R.string.dialog_tip_6);
				break;
			default:
				tip = getResources().getString(R.string.dialog_tip_7);
			}

			((TextView)dialog.findViewById(R.id.dialog_startup_tip_message)).
			setText(tip);

			((Button)dialog.findViewById(R.id.dialog_startup_tip_ok)).
			setText("Ok");
			((Button)dialog.findViewById(R.id.dialog_startup_tip_ok)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_STARTUP_TIP);
				}
			});

			((Button)dialog.findViewById(R.id.dialog_startup_tip_next)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					String tip = "";
					// Cycle through the tips (using tipId)					
					if (tipId < 7) tipId++;
					else tipId = 1;
					switch(tipId) {
					case 1:
						tip = getResources().getString(R.string.dialog_tip_1);
						break;
					case 2:
						tip = getResources().getString(R.string.dialog_tip_2);
						break;
					case 3:
						tip = getResources().getString(R.string.dialog_tip_3);
						break;
					case 4:
						tip = getResources().getString(R.string.dialog_tip_4);
						break;
					case 5:
						tip = getResources().getString(R.string.dialog_tip_5);
						break;
					case 6:
						tip = getResources().getString(R.string.dialog_tip_6);
						break;
					default:
						tip = getResources().getString(R.string.dialog_tip_7);
					}

					((TextView)dialog.findViewById(R.id.dialog_startup_tip_message)).
					setText(tip);
				}
			});

			((CheckBox)dialog.findViewById(R.id.dialog_startup_tip_not_show_again)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The checkbox writes the startup-tip preference at once; onResumeGame reads
					// it back into prefShowStartupTip.
					if(((CheckBox)v).isChecked())
						PreferenceInterface.setShowStartupTips(getApplicationContext(), false);
					else
						PreferenceInterface.setShowStartupTips(getApplicationContext(), true);
				}
			});

			break;

			// Not enough canastas to go out			
		case DIALOG_CANT_GO_OUT:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_not_enough_canastas);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_not_points);

			((TextView)dialog.findViewById(R.id.dialog_not_points_message)).
			setText(getResources().getString(R.string.hint_need_canasta).
					replace("TT", "" + prefMinCanastraToGoOut));

			((Button)dialog.findViewById(R.id.dialog_not_points_positive_button)).
			setText(R.string.dialog_undo);
			((Button)dialog.findViewById(R.id.dialog_not_points_positive_button)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_CANT_GO_OUT);
					// Both choices undo: this one removes every action of the turn, the other only
					// the latest.
					undoAll();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_not_points_negative_button)).
			setText(R.string.dialog_undo_last);
			((Button)dialog.findViewById(R.id.dialog_not_points_negative_button)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_CANT_GO_OUT);
					undoLast();
				}
			});
			break;
		}

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				hideStandardBanner();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				showStandardBanner();
				removeDialog(id);
			}
		});

		return dialog;
	}

	/**
	 * showDialog runs on the UI thread, while the game code that asks for dialogs runs on the
	 * engine's update thread.
	 */
	private void showDialogOnUi (final int dialog) {
		runOnUiThread (new Runnable() {
			public void run() {
				showDialog(dialog);
			}
		});
	}

	/**
	 * Entry point of a game, called by newRoundTimer while hasGameStarted is false. Without a save
	 * it may show a tip and calls newGame. With a save it rebuilds the deck, hands, melds, discard
	 * pile and stock from card strings, recomputes derived state, draws everything with touches
	 * off, and after a delay either ends the round or resumes the saved turn.
	 */
	public void initGame() {

		AnalyticsManager.INSTANCE.sendView("Canasta");

		// A null result means no game is saved.
		savedGameState = (SavedGame) SaveGameManager
				.getSavedGame(getApplicationContext());

		if (savedGameState == null) {

			if (prefShowStartupTip && roundNum == 0)
				showDialogOnUi(DIALOG_STARTUP_TIP);

			savedGameState = new SavedGame();

			newGame();
		} else {

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this
							.getApplicationContext());

			// Match time continues from the stored elapsed value, or from 0 when none is stored.
			long progress = sharedPreferences.getLong(TimeTracker.MATCH_TIMER_KEY, 0);
			matchTimer.start(progress);

			// Cards are pulled out of a fresh copy of deckOriginal as each saved code is matched,
			// so the cards left at the end form the stock.
			deck.copyFrom(deckOriginal);
			playerMeldsByRank = new MeldSprite[13];
			rivalMeldsByRank = new MeldSprite[13];
			String[] cards;

			turn = savedGameState.turn;
			roundNum = savedGameState.roundNum;
			mustBuy = savedGameState.mustBuy;
			firstPlayer = savedGameState.firstPlayer;
			hasMelded = savedGameState.hasMelded;
			playerGoneOut = savedGameState.playerGoneOut;
			rivalGoneOut = savedGameState.rivalGoneOut;

			// preferences - rules
			prefNumHandCards = savedGameState.prefNumHandCards;
			prefNumPlayers = savedGameState.prefNumPlayers;
			prefDirection = savedGameState.prefDirection;
			prefTotalPoints = savedGameState.prefTotalPoints;
			prefMinCanastraToGoOut = savedGameState.prefMinCanastraToGoOut;
			prefDrawNumFromStock = savedGameState.prefDrawNumFromStock;
			prefIsDiscardInitalFrozen = savedGameState.prefIsDiscardInitalFrozen;
			prefCanAddTopCardToCompleteCanasta = savedGameState.prefCanAddTopCardToCompleteCanasta;

			// ai
			AIManager.setType(savedGameState.aiType);
			AIManager.numPlayers = prefNumPlayers;
			updateScreenConstants();

			pointsPlayerGame = 0;
			pointsRivalGame = 0;
			// Game totals are rebuilt by summing the per-round lists, not read from the save.
			for (int i = 0; i < savedGameState.pointsPlayerPerRound.length; i++) {
				pointsPlayerPerRound
						.add(savedGameState.pointsPlayerPerRound[i]);
				pointsRivalPerRound.add(savedGameState.pointsRivalPerRound[i]);

				pointsPlayerGame += savedGameState.pointsPlayerPerRound[i];
				pointsRivalGame += savedGameState.pointsRivalPerRound[i];
			}

			// Each saved pile is a comma-separated list of card codes read by decodeRank and
			// decodeSuit; the first deck card with that rank and suit is moved, and a code that
			// matches nothing is skipped. For example, "10C" gives rank 14 and suit 4.
			cards = savedGameState.discardPile.split(",");
			for (int i = 0; i < cards.length; i++) {
				int rank = decodeRank(cards[i]);
				int suit = decodeSuit(rank, cards[i]);

				// startLoop and next walk the deck and expose the current card in deck.card; the
				// loop breaks right after removing that card.
				deck.startLoop();
				while (deck.next()) {
					if (deck.card.rank == rank && deck.card.suit == suit) {
						discardPile.add(deck.card);
						deck.remove(deck.card);
						break;
					}
				}
			}

			// players hand
			for (int j = 0; j < MAX_PLAYERS; j++) {
				cards = savedGameState.playersCards[j].split(",");
				for (int i = 0; i < cards.length; i++) {
					int rank = decodeRank(cards[i]);
					int suit = decodeSuit(rank, cards[i]);

					deck.startLoop();
					while (deck.next()) {
						if (deck.card.rank == rank && deck.card.suit == suit) {
							players[j].add(deck.card);
							deck.remove(deck.card);
							break;
						}
					}
				}
			}

			// player melds
			Deck deckTemp = new Deck();
			for (int j = 0; j < savedGameState.playerMelds.length; j++) {
				cards = savedGameState.playerMelds[j].split(",");
				deckTemp.reset();
				for (int i = 0; i < cards.length; i++) {
					int rank = decodeRank(cards[i]);
					int suit = decodeSuit(rank, cards[i]);

					deck.startLoop();
					while (deck.next()) {
						if (deck.card.rank == rank && deck.card.suit == suit) {
							deckTemp.addBottom(deck.card);
							deck.remove(deck.card);
							break;
						}
					}
				}

				// A rank-7 meld whose first card has suit 2 or 4 becomes the red-three meld; every
				// other meld goes into the by-rank array at rank − 6, so a rank-7 meld of other
				// suits lands in slot 1.
				MeldSprite m = playerMelds.createNewMeld(deckTemp);
				if (m != null) {

					if (m.meld.mainRank == 7) {

						if (m.meld.cards.first().suit != 2
								&& m.meld.cards.first().suit != 4) {
							playerHasMelds = true;
							playerMeldsByRank[m.meld.mainRank - 6] = m;

						} else {
							playerRedThrees = m;
						}
					} else {
						playerHasMelds = true;
						playerMeldsByRank[m.meld.mainRank - 6] = m;
					}

				}
			}

			// rival melds
			for (int j = 0; j < savedGameState.rivalMelds.length; j++) {
				cards = savedGameState.rivalMelds[j].split(",");
				deckTemp.reset();
				for (int i = 0; i < cards.length; i++) {
					int rank = decodeRank(cards[i]);
					int suit = decodeSuit(rank, cards[i]);

					deck.startLoop();
					while (deck.next()) {
						if (deck.card.rank == rank && deck.card.suit == suit) {
							deckTemp.addBottom(deck.card);
							deck.remove(deck.card);
							break;
						}
					}
				}

				MeldSprite m = rivalMelds.createNewMeld(deckTemp);
				if (m != null) {

					if (m.meld.mainRank == 7) {

						if (m.meld.cards.first().suit != 2
								&& m.meld.cards.first().suit != 4) {
							rivalHasMelds = true;
							rivalMeldsByRank[m.meld.mainRank - 6] = m;

						} else {
							rivalRedThrees = m;
						}
					} else {
						rivalHasMelds = true;
						rivalMeldsByRank[m.meld.mainRank - 6] = m;
					}

				}
			}

			// stock
			cards = savedGameState.stock.split(",");
			// Each listed stock card is moved to the bottom in saved order, which rearranges the
			// remaining deck to follow the saved list.
			for (int i = 0; i < cards.length; i++) {
				int rank = decodeRank(cards[i]);
				int suit = decodeSuit(rank, cards[i]);

				deck.startLoop();
				while (deck.next()) {
					if (deck.card.rank == rank && deck.card.suit == suit) {
						deck.addBottom(deck.remove(deck.card));
						break;
					}
				}
			}

			isLastTurn = false;

			// With two players the seats are 0 and 2, so the step is 2; prefDirection then sets
			// the sign, so two players counter-clockwise gives −2.
			if (prefNumPlayers == 2) {
				turnInc = 2;
			} else {
				turnInc = 1;
			}

			turnInc *= prefDirection;

			AIManager.numCanastasToGoOut = prefMinCanastraToGoOut;
			AIManager.canAddTopCompletedCanasta = prefCanAddTopCardToCompleteCanasta;

			// Derived state is recomputed, not saved: the minimums from the game totals, the
			// melded points, canGoOut and the frozen flag.
			checkMinPointsToMeld();
			updateMeldedPoints();
			checkCanGoOut();
			checkDiscardFrozen();

			hasPlayerMeldedInThisTurn = false;
			isGoingOut = false;
			hasMeldedOnPartnerMeld = false;

			// Undo history does not survive a restore; the restored discard pile becomes the undo
			// snapshot.
			savedActions.reset();

			savedDiscard = (Deck) discardPile.meld.cards.clone();

			hasGameStarted = true;

			players[turn].highlightBackground(true);

			for (int i = 0; i < MAX_PLAYERS; i++)
				players[i].showBackground(true);

			updateScreenEntities(false);

			if (deck.numCards < 10)
				deckNumCards.setText("0" + deck.numCards);
			else
				deckNumCards.setText("" + deck.numCards);

			deckNumCards.setVisible(true);

			playerMelds.showFrame(prefShowMeldArea);
			rivalMelds.showFrame(prefShowMeldArea);
			
			playerMeldPointsText.setVisible(prefShowMeldPoints);
			rivalMeldPointsText.setVisible(prefShowMeldPoints);

			CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);
			playerMelds.update();
			CardsAnimation.animate(playerMelds, true, null);

			rivalMelds.update();
			CardsAnimation.animate(rivalMelds, true, null);

			for (int j = 0; j < MAX_PLAYERS; j++) {
				players[j].update();
				CardsAnimation.animate(players[j], true, null);
			}

			discardPile.update();
			CardsAnimation.animate(discardPile, true, true, null);

			// All touches stay off until the delayed handler below decides whose turn it is.
			enableTouchDiscardPile(false);
			enableTouchStock(false);
			enableTouchPlayerCards(false);
			enableTouchMelds(false);

			// Waits AnimationSpeed.CARD_MOVE[2] seconds so the restore animations can play; the
			// handler unregisters itself, so it runs once.
			TimerHandler delay = new TimerHandler(
					AnimationSpeed.CARD_MOVE[2],
					new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {

							mScene.unregisterUpdateHandler(pTimerHandler);

							// A save made after the round ended goes straight to scoring, and
							// endRound's branch for that case skips the statistics calls.
							if (savedGameState.hasRoundFinished) {
								endRound();
							} else {
								if (turn == 0) {
									isRivalTurn = false;

									// The player must draw but the stock is empty. The round ends
									// unless the discard top can still be laid on one of the
									// player's melds; then the pile is open to take.
									if (mustBuy) {
										if (deck.numCards == 0) {

											boolean mustPick = false;
											// A frozen pile or a rank-7 top rules out taking the
											// discard. Otherwise the player must take it when one
											// of the player's melds has the top card's rank and
											// either has fewer than 7 cards or is a canasta that
											// the rule lets the top card complete.
											if (!isDiscardFrozen
													&& discardPile.meld.cards
															.last().rank != 7) {
												// check if can pick the
												// discarded card to complete
												// the canastra
												Card topCard = discardPile.meld.cards
														.last();
												int size = playerMelds.melds
														.size();
												for (int i = 0; i < size; i++) {
													if (playerMelds.melds
															.get(i).meld.mainRank == topCard.rank) {
														if (playerMelds.melds
																.get(i).meld.numCards < 7) {
															mustPick = true;

														} else if (prefCanAddTopCardToCompleteCanasta) {

															mustPick = true;
														}

														if (mustPick) {
															showToast("You MUST pick the discard pile: Meld "
																	+ topCard
																	+ " in "
																	+ playerMelds.melds
																			.get(i).meld.cards);
															enableTouchDiscardPile(true);
															break;
														}

													}

												}
											}

											if (!mustPick) {
												endRound();
											}
										} else {
											// touch stock to get
											// more cards
											enableTouchDiscardPile(true);
											enableTouchStock(true);
											enableTouchPlayerCards(false);
											enableTouchMelds(false);
										}

									} else {

										// enable discard pile, hand and melds
										enableTouchDiscardPile(true);
										enableTouchStock(false);
										enableTouchPlayerCards(true);
										enableTouchMelds(true);
									}

								}
								else {
									// AI turn
									hasAIFinished = false;
									// Mirrors the AI branch of startTurn: the side's red-three
									// counts, the opening minimum while the side is below it, and
									// the hand sizes of the partner and the next seat are passed
									// to AIManager.
									if (prefNumPlayers == 4) {
										if (turn == 2) {
											isRivalTurn = false;
											int next = turn;
											next = nextTurn(next);

											AIManager.playerNumRedThrees = playerRedThrees == null ? 0
													: playerRedThrees.meld.numCards;
											AIManager.rivalNumRedThrees = rivalRedThrees == null ? 0
													: rivalRedThrees.meld.numCards;
											AIManager.minPointsToMeld = (playerMeldedPoints < minPointsPlayer ? minPointsPlayer
													: 0);

											AIManager.start(
													players[turn].getCards(),
													playerMelds.melds,
													rivalMelds.melds,
													canGoOut,
													players[0]
															.getNumCards(),
													players[next]
															.getNumCards(),
													isDiscardFrozen);
										} else {
											isRivalTurn = true;
											int next = turn;
											next = nextTurn(next);
											int partner = next;
											partner = nextTurn(partner);

											AIManager.playerNumRedThrees = rivalRedThrees == null ? 0
													: rivalRedThrees.meld.numCards;
											AIManager.rivalNumRedThrees = playerRedThrees == null ? 0
													: playerRedThrees.meld.numCards;
											AIManager.minPointsToMeld = (rivalMeldedPoints < minPointsRival ? minPointsRival
													: 0);
											AIManager.start(
													players[turn].getCards(),
													rivalMelds.melds,
													playerMelds.melds,
													canGoOut,
													players[partner]
															.getNumCards(),
													players[next]
															.getNumCards(),
													isDiscardFrozen);

										}
									} else {
										// 2 players
										isRivalTurn = true;
										AIManager.playerNumRedThrees = rivalRedThrees == null ? 0
												: rivalRedThrees.meld.numCards;
										AIManager.rivalNumRedThrees = playerRedThrees == null ? 0
												: playerRedThrees.meld.numCards;
										AIManager.minPointsToMeld = (rivalMeldedPoints < minPointsRival ? minPointsRival
												: 0);
										AIManager.start(
												players[turn].getCards(),
												rivalMelds.melds,
												playerMelds.melds, canGoOut, 0,
												players[0].getNumCards(),
												isDiscardFrozen);

									}

								}

							}

						}
					});
			mScene.registerUpdateHandler(delay);
		}

	}

	/**
	 * Logs a single-player start event with the difficulty (easy 1, normal 2, anything else hard
	 * 3) and the table size from the rules preferences, then starts matchTimer from the stored
	 * elapsed time, or 0 when none is stored.
	 */
	private void logGameStart() {

		String difficultyValue;
		int level;
		if(PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
			difficultyValue = "easy";
			level = 1;
		} else if(PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
			difficultyValue = "normal";
			level = 2;
		} else {
			difficultyValue = "hard";
			level = 3;
		}

		String numPlayersValue;
		if(PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			numPlayersValue = "2";
		} else {
			numPlayersValue = "4";
		}

		GameEvent start = new GameEvent("", GameEvent.GameMode.SINGLEPLAYER, difficultyValue, level, "", numPlayersValue);
		ANTracker.getInstance().logEvent( start );

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		long progress = sharedPreferences.getLong(TimeTracker.MATCH_TIMER_KEY, 0);
		matchTimer.start(progress);
	}

	/**
	 * Starts a fresh match: reshuffles the master deck, loads the rule preferences, zeroes the
	 * totals and round history, picks the first player and deals the first round.
	 */
	public void newGame() {

		Log.e("Game Session", "Start Game SP");

		logGameStart();

		deckOriginal.shuffle();
		updateRules();

		isLastTurn = false;
		roundNum = 0;
		pointsPlayerGame = 0;
		pointsRivalGame = 0;
		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();
		if (prefNumPlayers == 2) {
			turnInc = 2;
		} else {
			turnInc = 1;
		}

		turnInc *= prefDirection;

		// first game: pick a random first player
		if (firstPlayer == -1) {
			firstPlayer = 0;
			// Steps 0 to 11 seats on from seat 0. With turnInc 1 that lands on num mod 4, so num 6
			// gives seat 2; with two players only seats 0 and 2 can be reached.
			int num = (int) (Math.random() * 12);
			for (; num > 0; num--) {
				firstPlayer = nextTurn(firstPlayer);
			}
		} else {
			// A later game in the same activity starts one seat after the previous first player.
			firstPlayer = nextTurn(firstPlayer);
		}

		turn = firstPlayer;

		AIManager.numCanastasToGoOut = prefMinCanastraToGoOut;
		AIManager.canAddTopCompletedCanasta = prefCanAddTopCardToCompleteCanasta;

		newRound();
	}

	/**
	 * Ends the game if either total has reached a positive target; otherwise it resets all
	 * per-round state, clears the table and starts dealing.
	 */
	public void newRound() {

		// A prefTotalPoints of −1 (no target) never passes this check.
		if ((pointsPlayerGame >= prefTotalPoints && prefTotalPoints > 0)
				|| (pointsRivalGame >= prefTotalPoints && prefTotalPoints > 0)) {
			Log.e("Game Session", "End game");

			showDialogOnUi(DIALOG_END_GAME);
		} else {

			// The master order is copied and then shuffled, so each round gets a new order.
			deck.copyFrom(deckOriginal);
			deck.shuffle();

			turn = firstPlayer;

			isLastTurn = false;

			roundNum++;

			deckNumCards.setVisible(false);
			deckNumCards.setText("" + deck.numCards);
			canGoOut = false;

			hasMelded = new boolean[MAX_PLAYERS];
			playerMeldsByRank = new MeldSprite[13];
			rivalMeldsByRank = new MeldSprite[13];

			playerHasMelds = false;
			rivalHasMelds = false;

			pointsPlayerRound = 0;
			pointsRivalRound = 0;
			playerGoneOut = 0;
			rivalGoneOut = 0;

			playerRedThrees = null;
			rivalRedThrees = null;

			playerMeldedPoints = 0;
			rivalMeldedPoints = 0;

			hasPlayerMeldedInThisTurn = false;

			for (int i = 0; i < MAX_PLAYERS; i++) {
				players[i].reset();
				hasMelded[i] = false;
			}

			// Clears the animation targets left on every card from the previous round.
			for (int i = 0; i < deckOriginal.numCards; i++) {

				deckOriginal.get(i).toX = 0;
				deckOriginal.get(i).toY = 0;
				deckOriginal.get(i).toRot = 0;
			}

			CardSpriteManager.clean();
			MeldHighlight.reset();

			playerMelds.reset();
			rivalMelds.reset();

			discardPile.reset();

			// Minimums are picked from the game totals as they stand at the start of the round.
			checkMinPointsToMeld();

			enableTouchDiscardPile(false);
			enableTouchStock(false);
			enableTouchPlayerCards(false);
			enableTouchMelds(false);

			updateScreenEntities(false);

			dealCards();
		}
	}
	
	/**
	 * Shows the table overlays, refreshes the points and snapshots the discard pile for undo. For
	 * the human it opens the draw; for an AI seat it passes the AI its view of the table through
	 * AIManager.start, and the AI's moves come back through handleAIPlayer.
	 */
	public void startTurn() {
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		this.playerMeldPointsText.setVisible(prefShowMeldPoints);
		this.rivalMeldPointsText.setVisible(prefShowMeldPoints);
		
		players[turn].highlightBackground(true);
		
		// Update the points
		updateMeldedPoints();
		
		// Saves the information for the Undo feature
		savedActions.reset();
		savedDiscard = discardPile.meld.cards.clone();
		
		if (turn == 0) // HUMAN PLAYER
		{
			isRivalTurn = false;
			
			// Let the discard pile receive touches
			enableTouchDiscardPile(true);
			// Also, if there are cards available, let the stock receive touches
			if (deck.numCards == 0) {
				// ******* The player must get the discard, the game will be over if stock & discard are empty
				
				if (isDiscardFrozen) { 
					// With an empty stock and a frozen pile the human cannot draw, so the round
					// ends.
					endRound();
				} else {
					// Check if the player can pick up the discard
					// If they CAN, they MUST do it
					if (discardPile.meld.cards.last().rank != 7) {
						// Only a meld already on the table counts here; the human is told to take
						// the pile, and the turn waits for that touch.
						Card topCard = discardPile.meld.cards.last();
						int size = this.playerMelds.melds.size();
						for (int i = 0 ; i < size ; i++) {
							if (playerMelds.melds.get(i).meld.mainRank == topCard.rank) {
								if (playerMelds.melds.get(i).meld.numCards < 7) {
									showToast("You MUST pick the discard pile: Meld " + topCard + " in " + playerMelds.melds.get(i).meld.cards);
									return;
								} else {					// The meld is already a canasta
									if (this.prefCanAddTopCardToCompleteCanasta) {
										showToast("You MUST pick the discard pile: Meld " + topCard + " in " + playerMelds.melds.get(i).meld.cards);
										return;
									}
								}
							}
						}
					}
					
					// No player meld can take the top card, so with the stock empty the round
					// ends.
					endRound();
				}
			} else {
				// The stock is enabled only when it has cards; the discard pile is enabled in both
				// cases.
				enableTouchStock(true);
			}
		} else { // Is an autoplayer
			hasAIFinished = false;
			if (prefNumPlayers == 4) {
				if (turn == 2) {	// In a game of four players, the 3rd player is the human player's partner
					// An ad event is registered on the partner's turn in four-player games and on
					// every AI turn with two players.
					smartAds.registerEventAndTryToShow();
					
					isRivalTurn = false;
					// next is the seat after the partner; its hand size is passed along with the
					// human's hand size.
					int next = turn; next = nextTurn(next);
					AIManager.playerNumRedThrees = (playerRedThrees == null) ? 0 : playerRedThrees.meld.numCards;
					AIManager.rivalNumRedThrees = (rivalRedThrees == null) ? 0 : rivalRedThrees.meld.numCards;
					AIManager.minPointsToMeld = (playerMeldedPoints < minPointsPlayer) ? minPointsPlayer : 0;
					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, canGoOut, players[0].getNumCards(), players[next].getNumCards(), isDiscardFrozen);
				} else {
					isRivalTurn = true;
					int next = turn; next = nextTurn(next);
					// For a rival seat, partner is two steps ahead: turn 1 with turnInc 1 gives
					// next 2 and partner 3.
					int partner = next; partner = nextTurn(partner);
					AIManager.playerNumRedThrees = (rivalRedThrees == null) ? 0 : rivalRedThrees.meld.numCards;
					AIManager.rivalNumRedThrees = (playerRedThrees == null) ? 0 : playerRedThrees.meld.numCards;
					AIManager.minPointsToMeld = (rivalMeldedPoints < minPointsRival) ? minPointsRival : 0;
					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, canGoOut, players[partner].getNumCards(), players[next].getNumCards(), isDiscardFrozen);
				}
			} else {
				smartAds.registerEventAndTryToShow();
				
				isRivalTurn = true;
				AIManager.playerNumRedThrees = (rivalRedThrees == null) ? 0 : rivalRedThrees.meld.numCards;
				AIManager.rivalNumRedThrees = (playerRedThrees == null) ? 0 : playerRedThrees.meld.numCards;
				AIManager.minPointsToMeld = (rivalMeldedPoints < minPointsRival) ? minPointsRival : 0;
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, canGoOut, 0, players[0].getNumCards(), isDiscardFrozen);
			}
		}
	}
	
	/**
	 * Closes the current turn: locks the human's controls, records whether this seat has ever
	 * melded, and either ends the round on the last turn or advances the seat. In the second case
	 * it recomputes the go-out and frozen state, marks that a draw is owed, saves and starts the
	 * next turn.
	 */
	public void endTurn() {
		humanPlayerHand.compress();
		discardPile.showFrame(false);
		
		if (turn == 0) { 	// HUMAN PLAYER
			enableTouchDiscardPile(false);
			enableTouchMelds(false);
			enableTouchPlayerCards(false);
			enableTouchStock(false);
		}
		
		// Once true for a seat, the flag stays true for the rest of the round.
		hasMelded[turn] = hasMelded[turn] || hasPlayerMeldedInThisTurn;
		
		if (isLastTurn == true) {
			endRound();
		} else {
			updateMeldedPoints(); // Update the points
			
			players[turn].highlightBackground(false);
			
			nextTurn();			
			
			// Check if the player can go out NOW
			checkCanGoOut();
			
			checkDiscardFrozen();
			
			// Begin the new turn for the next player
			hasPlayerMeldedInThisTurn = false;
			isGoingOut = false;
			hasMeldedOnPartnerMeld = false;
			
			mustBuy = true;
			
			saveGame();

			startTurn();
		}
	}
	
	/**
	 * Turns up the opening discard: cards move from the stock to the pile while the top is a red
	 * three, a two or a joker, so the pile starts on some other card with those beneath it, such
	 * as [joker, 5]. After the pile animation, the human's cards flip, then the backgrounds and
	 * counter appear and meldInitialRedThrees runs.
	 */
	public void initDiscardPile() {
		boolean okToGo = false;
		while (!okToGo) {
			okToGo = true;
			// Refreshes the stock sprites before each card is taken, as the other stock draws in
			// this class do.
			CardsAnimation.updateStockSprites();
			Card card = deck.removeTop();
			discardPile.add(card);
			if (card.rank == 7) { // Three
				if (card.suit == 2 || card.suit == 4) { // Red three: draw another card
					okToGo = false;
					continue;
				}
			} else if (card.rank == 6 || card.rank == -1) { // These ranks can't start the pile either
				okToGo = false;
				continue;
			}
			// Any other card starts the pile
		}
		discardPile.update();
		CardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
			public void onAnimationEnd() {
				CardsAnimation.flipHandCards(players[0], new IAnimationCallBack() {
					public void onAnimationEnd() {
						for (int i = 0 ; i < MAX_PLAYERS ; i++) players[i].showBackground(true);
						deckNumCards.setText("" + deck.numCards);
						deckNumCards.setVisible(true);
						meldInitialRedThrees();
					}
				});
			}
		});
	}
	
	/**
	 * After dealing, walks the seats from the current turn. Each red three in a hand goes to its
	 * side's red-three meld and is replaced from the stock, and the same hand is scanned again
	 * until it has none; then the hand is animated and the next seat is checked. Back at the
	 * starting seat, it redraws the melds and counter and, after one card-move delay, sets up the
	 * go-out, frozen and points state, marks the game started, saves and calls startTurn.
	 */
	public void meldInitialRedThrees() {
		int savedTurn = turn;
		while (true) {
			boolean foundThree = false;
			Deck cards = players[turn].getCards();
			cards.startLoop();
			while (cards.next()) {
				if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4)) { // Red three
					foundThree = true;
					if (turn == 0) { // Player
						if (playerRedThrees == null) {
							playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card), 0);
						} else {
							playerMelds.addToMeld(playerRedThrees, cards.card);
						}
						
					} else { // Rival / teammate
						// With two players the AI seat belongs to the rival; with four, seat 2
						// adds to the player's meld and seats 1 and 3 to the rival's.
						if (prefNumPlayers == 2) {
							if (rivalRedThrees == null) {
								rivalRedThrees = rivalMelds.createNewMeld(new Deck(cards.card), 0);
							} else {
								rivalMelds.addToMeld(rivalRedThrees, cards.card);
							}
						} else {
							if (turn == 2) {
								if (playerRedThrees == null) {
									playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card), 0);
								} else {
									playerMelds.addToMeld(playerRedThrees, cards.card);
								}
							} else {
								if (rivalRedThrees == null) {
									rivalRedThrees = rivalMelds.createNewMeld(new Deck(cards.card), 0);
								} else {
									rivalMelds.addToMeld(rivalRedThrees, cards.card);
								}
							}
						}
					}
					
					// Replace the melded three with a card from the stock and check the same hand again
					players[turn].remove(cards.card);
					CardsAnimation.updateStockSprites();
					players[turn].add(deck.removeTop());
					// The break restarts the scan of this hand, since the hand has just changed
					// under the iterator.
					break;
				}
			}
			if (!foundThree) {
				// Move forward the turn
				players[turn].update();
				CardsAnimation.animate(players[turn], true, null);
				nextTurn();
				// The walk ends when the seat wraps back to where it started, after one full cycle
				// of turnInc steps.
				if (turn == savedTurn) {
					playerMelds.update();
					CardsAnimation.animate(playerMelds, true, null);
					rivalMelds.update();
					CardsAnimation.animate(rivalMelds, true, null);
					
					if (deck.numCards < 10) {
						deckNumCards.setText("0" + deck.numCards);
					} else {
						deckNumCards.setText("" + deck.numCards);
					}
					TimerHandler delay = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {
						public void onTimePassed(final TimerHandler pTimerHandler) {
							mScene.unregisterUpdateHandler(pTimerHandler);
							mustBuy = true;
							checkCanGoOut();
							checkDiscardFrozen();
							updateMeldedPoints();
							playerMeldPointsText.setVisible(prefShowMeldPoints);
							rivalMeldPointsText.setVisible(prefShowMeldPoints);
							playerMelds.showFrame(prefShowMeldArea);
							rivalMelds.showFrame(prefShowMeldArea);
							for (int i = 0 ; i < MAX_PLAYERS ; i++) players[i].showBackground(true);
							hasGameStarted = true;
							saveGame();
							startTurn();
							
						}
					});
					mScene.registerUpdateHandler(delay);
					break;
				}
			}
		}
	}
	
	/**
	 * Counts the current side's melds of 7 or more cards (canastas) and compares the count with
	 * prefMinCanastraToGoOut, where 0 always allows going out. The result is stored in canGoOut
	 * and returned. Any exception, such as by-rank arrays that are still null, gives false.
	 */
	public boolean checkCanGoOut() {
		try {
			if (prefMinCanastraToGoOut == 0) {
				canGoOut = true;
			} else {
				if (turn == 0) { // Human player: must check the melds by rank
					int numCanastra = 0;
					for (int i = 0 ; i < 13 ; i++) {
						if (playerMeldsByRank[i] != null) {
							// Example: with a rule of 2 and melds of 7, 8 and 5 cards, the count
							// is 2 and going out is allowed.
							if (playerMeldsByRank[i].meld.cards.numCards >= 7)
								numCanastra++;
							
						}
					}
					if (numCanastra >= prefMinCanastraToGoOut)
						canGoOut = true;
					else
						canGoOut = false;
				} else {
					// Seat 2 in a four-player game counts the player's melds; every other AI seat
					// counts the rival's.
					MeldSprite[] teamMeldsbyRank;
					if (prefNumPlayers == 4) {
						if (turn == 2) {
							teamMeldsbyRank = playerMeldsByRank;
						} else {
							teamMeldsbyRank = rivalMeldsByRank;
						}
					} else {
						teamMeldsbyRank = rivalMeldsByRank;
					}
					
					// AI Players: must retrieve their team's melds by rank
					int numCanastra = 0;
					for (int i = 0 ; i < 13 ; i++) {
						if (teamMeldsbyRank[i] != null) {
							if (teamMeldsbyRank[i].meld.cards.numCards >= 7)
								numCanastra++;
						}
					}
					if (numCanastra >= prefMinCanastraToGoOut)
						canGoOut = true;
					else
						canGoOut = false;
				}
			}
		} catch (Exception ex) {
			canGoOut = false;
		}
		return canGoOut;
	}
	
	/**
	 * Calls undoLast until this turn's history is empty.
	 */
	public void undoAll() {
		while (savedActions.numActions > 0)
			undoLast();
	}
	
	/**
	 * Reverses the latest recorded meld action of the human. It removes a created meld or takes
	 * the added cards off their meld, and returns the cards to the hand at normal scale. When the
	 * action involved the discard pile, it puts pile cards back using the start-of-turn snapshot.
	 * It then recomputes the points and flags and animates the pile, melds and hand.
	 */
	public void undoLast() {
		
		if (savedActions.numActions == 0) {
			showToast(getResources().getString(R.string.hint_cant_undo));
		} else {
			AIAction action = savedActions.actions[savedActions.numActions-1];
			// Take the cards back from the melds
			if (action.dest == null) {
				playerMelds.removeMeld(action.createdMeld);
				for (int i = 0 ; i < 13 ; i++) {
					if (playerMeldsByRank[i] == action.createdMeld) {
						playerMeldsByRank[i] = null;
						break;
					}
				}
			} else {
				action.dest.meld.remove(action.cards);
			}
			
			players[0].add(action.cards);
			CardSpriteManager.setScale(action.cards, 1.0f);
			
			// If there's a discard involved, return the discard
			// Cards of the discard saved at the start of the turn that are now in the hand go back to the pile
			if (action.hasDiscardUsed == 2) {
				Deck playerCards = players[0].getCards();
				savedDiscard.startLoop();
				while (savedDiscard.next()) {
					if (savedDiscard.card != savedDiscard.last()) {
						if (playerCards.indexOf(savedDiscard.card) >= 0) {
							players[0].remove(savedDiscard.card);
							discardPile.add(savedDiscard.card);
						}
						// Red threes of the saved discard leave the player's red-three meld
						if (savedDiscard.card.rank == 7 && (savedDiscard.card.suit == 2 || savedDiscard.card.suit == 4)) {
							if (playerRedThrees != null && playerRedThrees.meld.cards.indexOf(savedDiscard.card) >= 0) {
								playerRedThrees.meld.remove(savedDiscard.card);
								discardPile.add(savedDiscard.card);
								if (playerRedThrees.meld.numCards == 0) {
									playerMelds.removeMeld(playerRedThrees);
									playerRedThrees = null;
								}
							}
						}
					}
				}
				remainingDiscard = true;
			} else if (action.hasDiscardUsed == 1) {
				Deck playerCards = players[0].getCards();
				savedDiscard.startLoop();
				while (savedDiscard.next()) {
					if (playerCards.indexOf(savedDiscard.card) >= 0) {
						players[0].remove(savedDiscard.card);
						discardPile.add(savedDiscard.card);
					}
					// Red threes of the saved discard leave the player's red-three meld
					if (savedDiscard.card.rank == 7 && (savedDiscard.card.suit == 2 || savedDiscard.card.suit == 4)) {
						if (playerRedThrees != null && playerRedThrees.meld.cards.indexOf(savedDiscard.card) >= 0) {
							playerRedThrees.meld.remove(savedDiscard.card);
							discardPile.add(savedDiscard.card);
							if (playerRedThrees.meld.numCards == 0) {
								playerMelds.removeMeld(playerRedThrees);
								playerRedThrees = null;
							}
						}
					}
				}
				
				// The player has to draw again
				remainingDiscard = false;
				mustBuy = true;
				enableTouchDiscardPile(true);
				enableTouchMelds(false);
				enableTouchPlayerCards(false);
				enableTouchStock(true);
			}
			
			players[0].deselectAll();
			savedActions.remove(action);
			
			// Update the player total melded points
			updateMeldedPoints();
			// Check if the user has any melds now
			checkPlayerHasMelds();
			// Check if the user has any melds for this turn 
			hasPlayerMeldedInThisTurn = false;
			// The flag ends up true while any earlier action of this turn remains.
			for (int i = 0 ; i < savedActions.numActions ; i++) {
				AIAction action2 = savedActions.actions[i];
				hasPlayerMeldedInThisTurn = true;
			}
			isGoingOut = false;
			
			discardPile.update();
			CardsAnimation.animate(discardPile, true, true, null);
			playerMelds.update();
			CardsAnimation.animate(playerMelds, false, null);
			
			players[0].update();
			CardsAnimation.animate(players[0], true, null);
		}
		
	}
	
	// Sets how the current team goes out (2 when it had not melded before) and makes this the last turn
	public void handleEndCards() {
		// A side that melded in an earlier turn gets 1. One that had not gets 2 (concealed),
		// except with four players when this turn added to a meld not created this turn, which
		// gives 1.
		if (!hasMelded[turn]) {
			if (prefNumPlayers == 4) {
				// Melds created in this turn
				ArrayList<MeldSprite> list = new ArrayList<MeldSprite>();
				int i;
				// The first pass collects the melds created this turn; the second looks for an add
				// whose target is not among them.
				for (i = 0 ; i < savedActions.numActions ; i++) {
					AIAction action = savedActions.actions[i];
					if (action.dest == null)
						list.add(action.createdMeld);
				}
				// Cards added to a meld not created in this turn
				hasMeldedOnPartnerMeld = false;
				for (i = 0 ; i < savedActions.numActions ; i++) {
					AIAction action = savedActions.actions[i];
					if (action.dest != null && list.indexOf(action.dest) < 0) {
						hasMeldedOnPartnerMeld = true;
						break;
					}
				}
				if (hasMeldedOnPartnerMeld) {
					if (isRivalTurn) {
						rivalGoneOut = 1;
						playerGoneOut = 0;
					} else {
						rivalGoneOut = 0;
						playerGoneOut = 1;
					}
				} else if (isRivalTurn) {
					rivalGoneOut = 2;
					playerGoneOut = 0;
				} else {
					rivalGoneOut = 0;
					playerGoneOut = 2;
				}
			} else if (isRivalTurn) {
				rivalGoneOut = 2;
				playerGoneOut = 0;
			} else {
				rivalGoneOut = 0;
				playerGoneOut = 2;
			}
		} else if (isRivalTurn) {
			rivalGoneOut = 1;
			playerGoneOut = 0;
		} else {
			rivalGoneOut = 0;
			playerGoneOut = 1;
		}
		isLastTurn = true;
	}
	
	/**
	 * Logs the end-of-game event with the outcome, difficulty, table size and elapsed match time
	 * from matchTimer.stop, then removes the stored timer value so the next logGameStart starts
	 * from 0.
	 */
	private void logGameOver(String outcome) {
		String difficulty;
		int difficultyId;
		if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
			difficulty = "easy";
			difficultyId = 1;
		} else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
			difficulty = "normal";
			difficultyId = 2;
		} else {
			difficulty = "hard";
			difficultyId = 3;
		}
		
		String players;
		if (PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			players = "2";
		} else {
			players = "4";
		}
		
		long time = matchTimer.stop();
		GameEvent evt = new GameEvent("", GameEvent.GameMode.SINGLEPLAYER, difficulty, difficultyId, "", players, outcome, String.valueOf(time));
		ANTracker.getInstance().logEvent(evt);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(TimeTracker.MATCH_TIMER_KEY);
		editor.apply();
	}
	
	/**
	 * Scores the round, records statistics once, saves with the round marked finished, appends the
	 * round scores, opens the full-screen match-end ad activity and shows the round dialog.
	 */
	public void endRound() {
		// hasRoundFinished is true only when the round was already finished before the save was
		// restored; then only calculatePoints runs, without statistics or game-over logging.
		if (savedGameState.hasRoundFinished == false) {
			calculatePoints();
		
			Stats.endHand(getApplicationContext(), pointsPlayerRound > pointsRivalRound, this.prefNumPlayers, AIManager.type,
					this.playerGoneOut > 0, this.rivalGoneOut > 0, pointsPlayerRound);
			// When both teams reach the target, the higher total wins, as dialog 3 shows. A target
			// of 0 never ends the game.
			if (pointsPlayerGame >= this.prefTotalPoints && prefTotalPoints > 0 && pointsPlayerGame > pointsRivalGame) {
				logGameOver("victory");
				Stats.endGame(getApplicationContext(), true, this.prefNumPlayers, AIManager.type, pointsPlayerGame);
			} else if (pointsRivalGame >= this.prefTotalPoints && prefTotalPoints > 0) {
				logGameOver("defeat");
				Stats.endGame(getApplicationContext(), false, this.prefNumPlayers, AIManager.type, pointsPlayerGame);
			}
		} else {
			calculatePoints();
		}

		isLastTurn = true;
		// The save happens before this round's scores are appended to the lists, so a restored
		// finished round is scored again from the restored table instead of being counted twice.
		saveGame();
		
		deckNumCards.setVisible(false);
		
		// Keep the points of each round
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					// The ad screen is started on the UI thread, after its banner type is set
					// through a static field.
					BannerActivity.bannerType = Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND;
					startActivity(new Intent(Canasta.this, BannerActivity.class));
			}
		});
		
		showDialogOnUi(DIALOG_END_ROUND);
	
	}

	/**
	 * Each side's round score is the going-out bonus + melded card points + 500 per clean canasta
	 * + 300 per dirty one + red-three points − points left in hands, and it is added to the game
	 * total, so this must run once per round. Example: going out normally (100) with one clean
	 * canasta (500), 180 melded points, two red threes with melds (200) and 30 points left in a
	 * hand gives 950.
	 */
	public void calculatePoints()
	{
		pointsPlayerGoingOut = playerGoneOut * 100;
		pointsRivalGoingOut = rivalGoneOut * 100;

		pointsPlayerCleanCanastas = 0;
		pointsPlayerDirtyCanastas = 0;
		pointsPlayerCardsMelded = 0;
		int nCompleted = 0;
		int nRed3 = 0;
		if (playerRedThrees != null)
			nRed3 = playerRedThrees.meld.numCards;
		for (int i = 0; i < 13; i++)
		{
			if (playerMeldsByRank[i] != null)
			{
				// nCompleted counts any meld in the by-rank array, not only canastas; with none,
				// the red threes become a penalty.
				nCompleted++;

				if (playerMeldsByRank[i].meld.numCards >= 7)
				{
					if (playerMeldsByRank[i].meld.isClean)
						pointsPlayerCleanCanastas += 500;
					else
						pointsPlayerDirtyCanastas += 300;
				}

				Deck cards = playerMeldsByRank[i].meld.cards;
				cards.startLoop();
				while (cards.next())
				{
					pointsPlayerCardsMelded += cards.card.points;
				}
			}
		}
		if (nCompleted > 0)
		{
			pointsPlayerRedThrees = nRed3 * 100;
		}
		else
		{
			pointsPlayerRedThrees = -nRed3 * 100;
		}
		// All four red threes double the value: 400 becomes 800, or −400 becomes −800 with no
		// melds.
		if (nRed3 == 4)
		{
			pointsPlayerRedThrees *= 2;
		}

		pointsRivalCleanCanastas = 0;
		pointsRivalDirtyCanastas = 0;
		pointsRivalCardsMelded = 0;
		nCompleted = 0;
		nRed3 = 0;
		if (rivalRedThrees != null)
			nRed3 = rivalRedThrees.meld.numCards;
		for (int i = 0; i < 13; i++)
		{
			if (rivalMeldsByRank[i] != null)
			{
				nCompleted++;

				if (rivalMeldsByRank[i].meld.numCards >= 7)
				{
					if (rivalMeldsByRank[i].meld.isClean)
						pointsRivalCleanCanastas += 500;
					else
						pointsRivalDirtyCanastas += 300;
				}

				Deck cards = rivalMeldsByRank[i].meld.cards;
				cards.startLoop();
				while (cards.next())
				{
					pointsRivalCardsMelded += cards.card.points;
				}
			}
		}
		if (nCompleted > 0)
		{
			pointsRivalRedThrees = nRed3 * 100;
		}
		else
		{
			pointsRivalRedThrees = -nRed3 * 100;
		}
		if (nRed3 == 4)
		{
			pointsRivalRedThrees *= 2;
		}

		pointsPlayerCardsHands = 0;
		pointsRivalCardsHands = 0;

		// With four players, seats 0 and 2 feed the player's hand penalty and seats 1 and 3 the
		// rival's; with two, seat 0 plays against seat 2.
		if (prefNumPlayers == 4)
		{
			for (int i = 0; i < prefNumPlayers; i++)
			{
				Deck cards = players[i].getCards();
				if (i == 0 || i == 2)
				{
					cards.startLoop();
					while (cards.next())
					{
						pointsPlayerCardsHands -= cards.card.points;
					}
				}
				else
				{
					cards.startLoop();
					while (cards.next())
					{
						pointsRivalCardsHands -= cards.card.points;
					}
				}
			}
		}
		else
		{
			Deck cards = players[0].getCards();
			cards.startLoop();
			while (cards.next())
			{
				pointsPlayerCardsHands -= cards.card.points;
			}
			cards = players[2].getCards();
			cards.startLoop();
			while (cards.next())
			{
				pointsRivalCardsHands -= cards.card.points;
			}
		}

		pointsPlayerRound = 0;
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanCanastas;
		pointsPlayerRound += pointsPlayerDirtyCanastas;
		pointsPlayerRound += pointsPlayerRedThrees;
		pointsPlayerGame += pointsPlayerRound;

		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanCanastas;
		pointsRivalRound += pointsRivalDirtyCanastas;
		pointsRivalRound += pointsRivalRedThrees;
		pointsRivalGame += pointsRivalRound;
	}

	/**
	 * Human draw. First any red threes still in the hand are melded and each is replaced from the
	 * stock; then prefDrawNumFromStock cards are drawn, with drawn red threes going straight to
	 * the red-three meld. If the hand did not grow, the stock ran out and the round ends after the
	 * animation; otherwise melding is unlocked, the counter updated and the game saved.
	 */
	public void onTouchStock()
	{
		try
		{
			// Ignored unless a draw is owed and the stock still has cards.
			if (deck.numCards == 0 || !mustBuy) return;
			boolean repeat;
			do
			{
				repeat = false;
				Deck cards = players[turn].getCards();
				cards.startLoop();
				while (cards.next())
				{
					if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
					{
						repeat = true;
						if (playerRedThrees == null)
						{
							playerRedThrees = playerMelds.createNewMeld(
									new Deck(cards.card),
									0
									);
						}
						else
						{
							playerMelds.addToMeld(
									playerRedThrees,
									cards.card
									);
						}
						players[turn].remove(cards.card);
						CardsAnimation.updateStockSprites();
						if (deck.numCards > 0) players[turn].add(deck.removeTop());
						break;
					}
				}
			} while (repeat);

			// Hand size before drawing; the same size after the loop means no card reached the
			// hand.
			int nCardsAtBegin = players[0].getNumCards();
			for (int i = 0; i < prefDrawNumFromStock; i++)
			{
				CardsAnimation.updateStockSprites();
				Card c = deck.removeTop();
				// An empty stock returns null, and that draw is skipped.
				if (c == null) continue;

				if (c.rank == 7 && (c.suit == 2 || c.suit == 4))
				{
					if (playerRedThrees == null)
						playerRedThrees = playerMelds.createNewMeld(new Deck(c));
					else
						playerMelds.addToMeld(playerRedThrees, c);

					playerMelds.update();
					CardsAnimation.animate(playerMelds, true, null);
					// i-- keeps a red three from counting, so a draw of 2 that turns up a red
					// three first takes three cards from the stock.
					i--;
				}
				else
				{
					players[0].add(c);
				}
			}

			if (nCardsAtBegin == players[0].getNumCards())
			{
				players[0].update();

				CardsAnimation.animate(players[0], true, new IAnimationCallBack()
				{
					@Override public void onAnimationEnd() { endRound(); }
				});
			}
			else
			{
				players[0].update();
				CardsAnimation.animate(players[0], true, null);

				mustBuy = false;
				enableTouchPlayerCards(true);
				enableTouchMelds(true);
				enableTouchStock(false);

				if (deck.numCards < 10)
					deckNumCards.setText("0" + deck.numCards);
				else
					deckNumCards.setText(deck.numCards + "");

				saveGame();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Has two roles. While a draw is owed, a touch selects or deselects the top card to take, and
	 * melding it later takes the pile. After the draw, it discards the one selected card, and
	 * endTurn runs when the animation finishes.
	 */
	public void onTouchDiscardPile()
	{
		try
		{
			if (mustBuy)
			{
				if (discardPile.meld.numCards == 0) return;
				// Wild cards and rank-7 cards on top cannot be taken.
				if (MeldsOnTable.WILD_RANKS.contains(discardPile.meld.cards.last().rank)
						|| discardPile.meld.cards.last().rank == 7)
				{
					showToast(getResources().getString(R.string.hint_cant_pick_discard));
					return;
				}

				// A second touch cancels the choice: the colour is restored, the selection cleared
				// and the stock offered again.
				if (discardPileTop != null)
				{
					CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
					players[0].deselectAll();
					discardPileTop = null;
					enableTouchStock(true);
					enableTouchMelds(false);
					enableTouchPlayerCards(false);
				}
				else
				{
					discardPileTop = discardPile.meld.cards.last();
					CardSpriteManager.get(discardPileTop).setColor(0.83f, 0.75f, 0.43f);
					enableTouchStock(false);
					enableTouchPlayerCards(true);
					enableTouchMelds(true);
				}
			}
			else
			{
				// Discarding after melding this turn while still below the opening minimum brings
				// up the undo choice instead.
				if (minPointsPlayer > 0 && savedActions.numActions > 0 && playerMeldedPoints < minPointsPlayer)
				{
					showDialogOnUi(DIALOG_NOT_POINTS);
					return;
				}
				if (players[0].getSelectedCards().numCards != 1)
				{
					showToast(getResources().getString(R.string.hint_discard_one));
					return;
				}

				// Discarding the last card means going out: it needs enough canastas, and
				// handleEndCards then marks this as the last turn.
				if (players[0].getNumCards() == 1)
				{
					if (!checkCanGoOut())
					{
						showDialogOnUi(DIALOG_CANT_GO_OUT);
						return;
					}

					handleEndCards();
				}

				// The pile may refuse the card, and then nothing changes.
				if (!discardPile.meld.add(players[0].getSelectedCards())) return;

				players[0].removeSelectedCards();
				humanPlayerHand.compress();
				players[0].update();
				discardPile.update();
				CardsAnimation.animate(players[0].getCards(), false, null);
				CardsAnimation.animate(discardPile, true, false, new IAnimationCallBack()
				{
					@Override public void onAnimationEnd() { endTurn(); }
				});

				players[0].deselectAll();
				enableTouchDiscardPile(false);
				enableTouchMelds(false);
				enableTouchPlayerCards(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Touch on the table area: tries to form a meld from the selected cards, plus the chosen top
	 * discard if any. If the side already has a meld of that main rank, the cards are added to it
	 * instead. On success it records an undo action, moves the pile into the hand once the opening
	 * minimum is met, and ends the turn when the hand is emptied with enough canastas.
	 */
	public void onTouchMeldsTable()
	{
		try
		{
			Deck deckTemp = new Deck();
			deckTemp.join(players[0].getSelectedCards());

			if (discardPileTop != null)
			{
				// Going-out test that counts the pile about to be taken: selected ≥ hand + pile −
				// 2 leaves at most one card to discard. With a hand of 5 and a pile of 4, 7
				// selected cards mean going out.
				if (players[0].getSelectedCards().numCards >= players[0].getNumCards()
						+ discardPile.meld.cards.numCards - 2)
				{
					isGoingOut = true;
				}

				// With a frozen pile, at least two selected cards, all of the top card's rank,
				// must go with it.
				if (isDiscardFrozen)
				{
					if (deckTemp.numCards < 2)
					{
						showToast(getResources().getString(R.string.hint_two_cards_same_rank));
						return;
					}
					deckTemp.startLoop();
					while (deckTemp.next())
					{
						if (deckTemp.card.rank != discardPileTop.rank)
						{
							showToast(getResources().getString(R.string.hint_two_cards_same_rank));
							return;
						}
					}
				}
				deckTemp.addBottom(discardPileTop);
			}
			else if (players[0].getSelectedCards().numCards >= players[0].getNumCards() - 1)
			{
				isGoingOut = true;
			}

			// The main rank is the rank of the first non-wild card; an all-wild selection gives 0
			// and does nothing.
			int mainRank = getMainRank(deckTemp);
			if (mainRank > 0)
			{
				// Threes may be melded only while going out, and such a meld may hold no card of
				// another rank, wild cards included.
				if (mainRank == 7)
				{
					if (!isGoingOut)
					{
						showToast(getResources().getString(R.string.hint_cant_meld_black_threes));
						return;
					}

					// A meld of black threes may hold no other rank
					boolean asBlack = false;
					deckTemp.startLoop();
					while (deckTemp.next())
					{
						if (deckTemp.card.rank != 7)
						{
							asBlack = true;
							break;
						}
					}

					if (asBlack)
					{
						showToast(getResources().getString(R.string.hint_black_three_meld));
						return;
					}
				}

				if (playerMeldsByRank[mainRank - 6] != null)
				{
					// Rejected when the rule forbids completing an existing canasta with the top
					// discard.
					if( discardPileTop != null &&
						prefCanAddTopCardToCompleteCanasta == false &&
						playerMeldsByRank[mainRank - 6].meld.numCards >= 7 ){
						showToast("You can't add the top card from Discard Pile to a completed Canasta");
						return;
					}
					// Just add to the meld
					if (playerMelds.addToMeld(playerMeldsByRank[mainRank - 6], deckTemp))
					{
						// The action keeps the cards and the target meld so that undoLast can take
						// them back.
						AIAction action = new AIAction(deckTemp, playerMeldsByRank[mainRank - 6]);

						if (discardPileTop != null)
						{
							discardPile.meld.remove(discardPileTop);
							// Points are counted again right after the meld changes. Below the
							// minimum, the rest of the pile is held back in remainingDiscard;
							// otherwise the whole pile comes into the hand, and any red three in
							// it goes straight to the red-three meld.
							updateMeldedPoints();
							if (playerMeldedPoints < minPointsPlayer)
							{
								remainingDiscard = true;
							}
							else
							{
								remainingDiscard = false;
								players[0].add(discardPile.meld.removeAll());
								discardPile.update();
								discardPile.showFrame(true);
								Deck cards = players[0].getCards();
								cards.startLoop();
								while (cards.next())
								{
									if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
									{
										if (playerRedThrees == null)
											playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
										else
											playerMelds.addToMeld(playerRedThrees, cards.card);
										playerMelds.update();
										CardsAnimation.animate(playerMelds, true, null);
										players[0].remove(cards.card);
									}
								}
							}
							CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
							discardPileTop = null;
							mustBuy = false;
							// hasDiscardUsed 1 tells undoLast that this action took the top card.
							action.hasDiscardUsed = 1;
						}

						updateMeldedPoints();
						// A later meld that lifts the side to the minimum releases a held-back
						// pile; the action is tagged 2 so that undo returns only those cards.
						if (playerMeldedPoints >= minPointsPlayer && remainingDiscard)
						{
							remainingDiscard = false;
							if (action.hasDiscardUsed == 0) action.hasDiscardUsed = 2;

							players[0].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck cards = players[0].getCards();
							cards.startLoop();
							while (cards.next())
							{
								if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
								{
									if (playerRedThrees == null)
										playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
									else
										playerMelds.addToMeld(playerRedThrees, cards.card);
									playerMelds.update();
									CardsAnimation.animate(playerMelds, true, null);
									players[0].remove(cards.card);
								}
							}
						}

						savedActions.add(action);

						players[0].removeSelectedCards();
						players[0].update();
						CardsAnimation.animate(players[0].getCards(), true, null);
						playerMelds.update();

						hasPlayerMeldedInThisTurn = true;

						// Emptying the hand by melding needs enough canastas; the turn then ends
						// without a discard.
						if (players[0].getNumCards() == 0)
						{
							if (checkCanGoOut())
							{
								handleEndCards();
								CardsAnimation.animate(playerMelds, true, new IAnimationCallBack()
								{
									@Override public void onAnimationEnd() { endTurn(); }
								});
							}
							else showDialogOnUi(DIALOG_CANT_GO_OUT);
						}
						else CardsAnimation.animate(playerMelds, true, null);

						return;
					}
					return;
				}

				// A new meld needs at least three cards; with fewer, nothing happens.
				if (deckTemp.numCards >= 3)
				{
					// Creates a new meld
					MeldSprite meldSprite = playerMelds.createNewMeld(deckTemp);
					if (meldSprite != null)
					{
						AIAction action = new AIAction(deckTemp);
						playerMeldsByRank[mainRank - 6] = meldSprite;

						if (discardPileTop != null)
						{
							discardPile.meld.remove(discardPileTop);
							updateMeldedPoints();
							if (playerMeldedPoints < minPointsPlayer)
							{
								remainingDiscard = true;
							}
							else
							{
								remainingDiscard = false;
								players[0].add(discardPile.meld.removeAll());
								discardPile.update();
								discardPile.showFrame(true);
								Deck cards = players[0].getCards();
								cards.startLoop();
								while (cards.next())
								{
									if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
									{
										if (playerRedThrees == null)
											playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
										else
											playerMelds.addToMeld(playerRedThrees, cards.card);
										playerMelds.update();
										CardsAnimation.animate(playerMelds, true, null);
										players[0].remove(cards.card);
									}
								}
							}
							CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
							discardPileTop = null;
							mustBuy = false;
							action.hasDiscardUsed = 1;
						}

						updateMeldedPoints();
						if (playerMeldedPoints >= minPointsPlayer && remainingDiscard)
						{
							remainingDiscard = false;
							if (action.hasDiscardUsed == 0) action.hasDiscardUsed = 2;

							players[0].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck cards = players[0].getCards();
							cards.startLoop();
							while (cards.next())
							{
								if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
								{
									if (playerRedThrees == null)
										playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
									else
										playerMelds.addToMeld(playerRedThrees, cards.card);
									playerMelds.update();
									CardsAnimation.animate(playerMelds, true, null);
									players[0].remove(cards.card);
								}
							}
						}

						action.createdMeld = meldSprite;
						savedActions.add(action);

						players[0].removeSelectedCards();
						players[0].update();
						CardsAnimation.animate(players[0].getCards(), true, null);
						playerMelds.update();

						playerHasMelds = true;
						hasPlayerMeldedInThisTurn = true;

						if (players[0].getNumCards() == 0)
						{
							if (checkCanGoOut())
							{
								handleEndCards();
								CardsAnimation.animate(playerMelds, true, new IAnimationCallBack()
								{
									@Override public void onAnimationEnd() { endTurn(); }
								});
							}
							else showDialogOnUi(DIALOG_CANT_GO_OUT);
						}
						else CardsAnimation.animate(playerMelds, true, null);

						return;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Touch on one of the player's melds: adds the selected cards, plus the chosen top discard, to
	 * that meld. The same frozen-pile, completed-canasta, threes and pile-transfer rules apply as
	 * in onTouchMeldsTable, but there is no main-rank lookup; addToMeld decides whether the cards
	 * fit.
	 */
	public void onTouchMeld(final MeldSprite mMeld) {
		try {
			// Touching either red-three meld does nothing.
			if (mMeld != playerRedThrees && mMeld != rivalRedThrees) {
				Deck deckTemp = new Deck();
				deckTemp.join(players[0].getSelectedCards());
				boolean valid = true;

				if (discardPileTop != null) {
					if (mMeld.meld.numCards >= 7 && !prefCanAddTopCardToCompleteCanasta) {
						showToast("You can't add the top card from Discard Pile to a completed Canasta");
						return;
					}

					// Same going-out test as in onTouchMeldsTable: at most one card would be left
					// once the pile is taken.
					if (players[0].getSelectedCards().numCards >= players[0].getNumCards() + discardPile.meld.cards.numCards - 2) {
						isGoingOut = true;
					}
					// if discard pile is frozen, check if has at least two
					// cards
					// of the same rank in hand
					if (isDiscardFrozen) {
						if (deckTemp.numCards < 2) {
							showToast(getResources().getString(R.string.hint_two_cards_same_rank));
							return;
						}
						// every selected card must have the rank of the top
						// card
						valid = true;
						deckTemp.startLoop();
						while (deckTemp.next()) {
							if (deckTemp.card.rank != discardPileTop.rank) {
								valid = false;
								break;
							}
						}
						if (!valid) {
							showToast(getResources().getString(R.string.hint_two_cards_same_rank));
							return;
						}
					}

					deckTemp.addBottom(discardPileTop);
				} else {
					if (players[0].getSelectedCards().numCards >= players[0].getNumCards() - 1) {
						isGoingOut = true;
					}
				}
				// A three meld whose first card has suit 1 or 3 accepts only more threes, and only
				// while going out.
				if (mMeld.meld.mainRank == 7 && (mMeld.meld.cards.first().suit == 1 || mMeld.meld.cards.first().suit == 3)) {
					valid = true;
					if (isGoingOut) {
						// black threes can only be melded with other threes
						deckTemp.startLoop();
						while (deckTemp.next()) {
							if (deckTemp.card.rank != 7) {
								valid = false;
								break;
							}
						}
						if (!valid) {
							showToast(getResources().getString(R.string.hint_black_three_meld));
							return;
						}
					} else {
						showToast(getResources().getString(R.string.hint_cant_meld_black_threes));
						return;
					}
				}
				// A false result, when the cards don't fit the meld, leaves every state unchanged.
				if (playerMelds.addToMeld(mMeld, deckTemp)) {
					// update ai actions list
					AIAction action = new AIAction(deckTemp, mMeld);

					/**
					 * If a discard pile exists and you use it, you have to use
					 * all cards
					 */
					if (discardPileTop != null) {
						discardPile.meld.remove(discardPileTop);
						Card tempCard;
	
						updateMeldedPoints();
						if (playerMeldedPoints < minPointsPlayer) {
							remainingDiscard = true;
						} else {
							remainingDiscard = false;
							players[0].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck cards = players[0].getCards();
							cards.startLoop();
							while (cards.next()) {
								tempCard = cards.card;
								if (tempCard.rank == 7 && (tempCard.suit == 2 || tempCard.suit == 4)) {
									if (playerRedThrees == null) {
										playerRedThrees = playerMelds.createNewMeld(new Deck(tempCard));
									} else {
										playerMelds.addToMeld(playerRedThrees, tempCard);
									}
									playerMelds.update();
									CardsAnimation.animate(playerMelds, true, null);
									players[0].remove(tempCard);
								}
							}
						}

						CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
						discardPileTop = null;
						mustBuy = false;
						action.hasDiscardUsed = 1;
					}
					
					updateMeldedPoints();
					if (playerMeldedPoints >= minPointsPlayer && remainingDiscard) {
						remainingDiscard = false;
						if (action.hasDiscardUsed == 0) {
							action.hasDiscardUsed = 2;
						}
						players[0].add(discardPile.meld.removeAll());
						discardPile.update();
						discardPile.showFrame(true);
						Deck cards = players[0].getCards();
						cards.startLoop();
						while (cards.next()) {
							Card tempCard = cards.card;
							if (tempCard.rank == 7 && (tempCard.suit == 2 || tempCard.suit == 4)) {
								if (playerRedThrees == null) {
									playerRedThrees = playerMelds.createNewMeld(new Deck(tempCard));
								} else {
									playerMelds.addToMeld(playerRedThrees, tempCard);
								}
								playerMelds.update();
								CardsAnimation.animate(playerMelds, true, null);
								players[0].remove(tempCard);
							}
						}
					}
					
					savedActions.add(action);
					// remove cards from player hand
					players[0].removeSelectedCards();
					players[0].update();
					CardsAnimation.animate(players[0].getCards(), true, null);
					playerMelds.update();
					hasPlayerMeldedInThisTurn = true;

					// go out
					if (players[0].getNumCards() == 0) {
						if (checkCanGoOut()) {
							handleEndCards();
							CardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									endTurn();
								}
							});
						} else {
							showDialogOnUi(DIALOG_CANT_GO_OUT);
						}
					} else {
						CardsAnimation.animate(playerMelds, true, null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters first, so enabling twice never leaves the area registered twice.
	 */
	public void enableTouchStock(boolean enable) {
		mScene.unregisterTouchArea(stockTouchArea);
		if (enable) {
			mScene.registerTouchArea(stockTouchArea);
		}
	}

	public void enableTouchDiscardPile(boolean enable) {
		mScene.unregisterTouchArea(discardPile.touchArea);
		if (enable) {
			mScene.registerTouchArea(discardPile.touchArea);
		}
	}

	public void enableTouchPlayerCards(boolean enable) {
		mScene.unregisterTouchArea(players[0].getTouchShape());
		if (enable) {
			mScene.registerTouchArea(players[0].getTouchShape());
		}
	}

	/**
	 * Meld touches are switched inside the meld area object rather than through the scene.
	 */
	public void enableTouchMelds(boolean enable) {
		if (enable) {
			playerMelds.enableTouch();
		} else {
			playerMelds.disableTouch();
		}
	}

	/**
	 * One step of an AI turn, run by AITimer and by AIManager's callback: it shows the thinking
	 * animation, checks for an emptied hand, and ends the turn once the AI has discarded;
	 * otherwise it carries out AIManager's next action. ACTION_WAIT leaves the animation running
	 * until the next call.
	 */
	public void handleAIPlayer() {
		showThinkingAnimation(true);
		updateMeldedPoints();
		// An AI that melded its last card has gone out, and handleEndCards marks the last turn
		// before anything else.
		if (players[turn].getNumCards() == 0) {
			handleEndCards();
		}
		if (hasAIFinished) {
			showThinkingAnimation(false);
			endTurn();
		} else {
			switch (AIManager.getNextAction()) {
			case AIManager.ACTION_WAIT:
				// keep thinking
				break;
			case AIManager.ACTION_DISCARD:
				showThinkingAnimation(false);
				AIDiscard();
				break;
			case AIManager.ACTION_CREATE_MELD:
				showThinkingAnimation(false);
				AICreateNewMeld();
				break;
			case AIManager.ACTION_ADD_TO_MELD:
				showThinkingAnimation(false);
				AIAddCardToMeld();
				break;
			case AIManager.ACTION_USED_ALL:
				showThinkingAnimation(false);
				handleEndCards();
				endTurn();
				break;
			case AIManager.ACTION_BUY_STOCK:
				showThinkingAnimation(false);
				// A draw from an empty stock ends the round.
				if (deck.numCards == 0) {
					endRound();
				} else {
					AIBuyFromStock();
				}
				break;
			case AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD:
				showThinkingAnimation(false);
				AIBuyFromDiscardPile();
				break;
			default:
				showThinkingAnimation(false);
				break;
			}
		}
	}

	/**
	 * The AI takes the top discard: the top card leaves the pile, and the rest moves to the hand
	 * only if the side meets its minimum; otherwise it waits in remainingDiscard. Red threes in
	 * the hand then go to the side's red-three meld, and the cards AIManager chose are played as a
	 * new meld when AIManager.meld is null, or added to that meld.
	 */
	public void AIBuyFromDiscardPile() {
		try {
			discardPile.showFrame(true);
			Card card = discardPile.meld.cards.last();
			discardPile.meld.remove(card);
			boolean okToGo = false;
			// Seat 0, or seat 2 with four players, counts for the player's side.
			if (turn == 0 || (prefNumPlayers == 4 && turn == 2)) {
				if (playerMeldedPoints >= minPointsPlayer) {
					okToGo = true;
				} else {
					okToGo = false;
				}
			} else {
				if (rivalMeldedPoints >= minPointsRival) {
					okToGo = true;
				} else {
					okToGo = false;
				}
			}
			if (okToGo) {
				players[turn].add(discardPile.meld.removeAll());
				remainingDiscard = false;
			} else {
				if (discardPile.meld.numCards > 0) {
					remainingDiscard = true;
				} else {
					remainingDiscard = false;
				}
			}
			Card tempCard;
			Deck cards = players[turn].getCards();
			MeldsOnTable teamMelds = null;
			MeldSprite redThrees = null;

			if (prefNumPlayers == 4) {
				if (turn == 2) {
					teamMelds = playerMelds;
					redThrees = playerRedThrees;
				} else {
					teamMelds = rivalMelds;
					redThrees = rivalRedThrees;
				}
			} else {
				teamMelds = rivalMelds;
				redThrees = rivalRedThrees;
			}

			cards.startLoop();
			while (cards.next()) {
				tempCard = cards.card;
				if (tempCard.rank == 7 && (tempCard.suit == 2 || tempCard.suit == 4)) {
					if (redThrees == null) {
						redThrees = teamMelds.createNewMeld(new Deck(tempCard));
						// The new meld is stored back into the side's field, since redThrees is
						// only a local copy of the reference.
						if (isRivalTurn) {
							rivalRedThrees = redThrees;
						} else {
							playerRedThrees = redThrees;
						}
					} else {
						teamMelds.addToMeld(redThrees, tempCard);
					}
					teamMelds.update();
					CardsAnimation.animate(teamMelds, true, null);
					players[turn].remove(tempCard);
				}
			}
			discardPile.update();
			if (AIManager.meld == null) {
				AICreateNewMeld();
			} else {
				AIAddCardToMeld();
			}
			mustBuy = false;
		} catch (Exception e) {
			Log.e("Canastra", "exception on buy from discard");
		}
	}

	/**
	 * Runs on the update thread: replaces red threes in the AI hand, then draws
	 * prefDrawNumFromStock cards, sending red threes to the side's meld without counting them. If
	 * nothing reached the hand the round ends; otherwise AITimer is reset so the turn continues.
	 */
	public void AIBuyFromStock() {
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (deck.numCards == 0) {
					return;
				}
				// check red threes first
				while (true) {
					boolean red3 = false;
					Deck cards = players[turn].getCards();
					cards.startLoop();
					while (cards.next()) {
						if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4)) {
							red3 = true;
							// Seat 2 in a four-player game belongs to the player's side; every
							// other AI seat belongs to the rival's.
							if (turn == 2 && prefNumPlayers == 4) {
								if (playerRedThrees == null) {
									playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
								} else {
									playerMelds.addToMeld(playerRedThrees, cards.card);
								}
								playerMelds.update();
								CardsAnimation.animate(playerMelds, true, null);
							} else {
								if (rivalRedThrees == null) {
									rivalRedThrees = rivalMelds.createNewMeld(new Deck(cards.card));
								} else {
									rivalMelds.addToMeld(rivalRedThrees, cards.card);
								}
								rivalMelds.update();
								CardsAnimation.animate(rivalMelds, true, null);
							}
							players[turn].remove(cards.card);
							CardsAnimation.updateStockSprites();
							if (deck.numCards > 0) {
								players[turn].add(deck.removeTop());
							}
							break;
						}
					}
					if (!red3) {
						break;
					}
				}
				int numcardsOnPlayerHands = players[turn].getNumCards();
				Card card = null;
				for (int i = 0; i < prefDrawNumFromStock; i++) {
					CardsAnimation.updateStockSprites();
					card = deck.removeTop();
					if (card != null) {
						// if red 3, don't add it to player hand
						if (card.rank == 7 && (card.suit == 2 || card.suit == 4)) {
							if (turn == 2 && prefNumPlayers == 4) {
								if (playerRedThrees == null) {
									playerRedThrees = playerMelds.createNewMeld(new Deck(card));
								} else {
									playerMelds.addToMeld(playerRedThrees, card);
								}
								playerMelds.update();
								CardsAnimation.animate(playerMelds, true, null);
							} else {
								if (rivalRedThrees == null) {
									rivalRedThrees = rivalMelds.createNewMeld(new Deck(card));
								} else {
									rivalMelds.addToMeld(rivalRedThrees, card);
								}
								rivalMelds.update();
								CardsAnimation.animate(rivalMelds, true, null);
							}
							i--;
						} else {
							players[turn].add(card);
						}
					}
				}
				if (numcardsOnPlayerHands == players[turn].getNumCards()) {
					players[turn].update();
					CardsAnimation.animate(players[turn], true, new IAnimationCallBack() {

						@Override
						public void onAnimationEnd() {
							endRound();
						}
					});
				} else {
					players[turn].update();
					CardsAnimation.animate(players[turn], true, null);
					AITimer.reset();
					if (deck.numCards < 10) {
						deckNumCards.setText("0" + deck.numCards);
					} else {
						deckNumCards.setText("" + deck.numCards);
					}
				}
			}
		});
	}
	
    /**
     * Plays AIManager.deck as a meld of its main rank: adds it to the side's meld of that rank or
     * creates a new one. On success it releases a held-back pile once the side reaches its
     * minimum, removes the played cards from the hand and refreshes canGoOut for AIManager. On
     * failure it only resets AITimer.
     */
    public void AICreateNewMeld() {
    	mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				MeldsOnTable usedMelds;
				MeldSprite[] usedMeldsByRank;
				MeldSprite usedRedThrees;
				boolean isPlayerInvolved = false;
				if (prefNumPlayers == 4) {
					if (turn == 2) {
						usedMelds = playerMelds;
						usedMeldsByRank = playerMeldsByRank;
						usedRedThrees = playerRedThrees;
						isPlayerInvolved = true;
					} else {
						usedMelds = rivalMelds;
						usedMeldsByRank = rivalMeldsByRank;
						usedRedThrees = rivalRedThrees;
					}
				} else {
					usedMelds = rivalMelds;
					usedMeldsByRank = rivalMeldsByRank;
					usedRedThrees = rivalRedThrees;
				}
				int mainRank = getMainRank(AIManager.deck);
				if (usedMeldsByRank[mainRank - 6] != null) {
					if (usedMelds.addToMeld(usedMeldsByRank[mainRank - 6], AIManager.deck)) {
						updateMeldedPoints();
						boolean canDiscard;
						if ((turn == 0) || (prefNumPlayers == 4 && turn == 2)) {
							if (playerMeldedPoints >= minPointsPlayer)
								canDiscard = true;
							else
								canDiscard = false;
						} else {
							if (rivalMeldedPoints >= minPointsRival)
								canDiscard = true;
							else
								canDiscard = false;
						}
						if (canDiscard && remainingDiscard) {
							remainingDiscard = false;
							players[turn].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck playerDeck = players[turn].getCards();
							playerDeck.startLoop();
							while (playerDeck.next()) {
								// Red threes go straight to the team's table
								if (playerDeck.card.rank == 7 && 
									(playerDeck.card.suit == 2 || 
									 playerDeck.card.suit == 4)) {
									if (usedRedThrees == null) {
										usedRedThrees = usedMelds.createNewMeld(new Deck(playerDeck.card));
										if (isRivalTurn)
											rivalRedThrees = usedRedThrees;
										else
											playerRedThrees = usedRedThrees;
									} else{
										usedMelds.addToMeld(usedRedThrees, playerDeck.card);
									}
									players[turn].remove(playerDeck.card);
								}
							}
							// Flags AIManager to start processing again and sets its minimum to 0,
							// since the side has now met it.
							AIManager.mustStartProcess = true;
							AIManager.minPointsToMeld = 0;
						}
						
						players[turn].remove(AIManager.deck);
						players[turn].update();
						CardsAnimation.animate(players[turn], true, null);
						AITimer.reset();
						usedMelds.update();
						CardsAnimation.animate(usedMelds, true, null);
						checkCanGoOut();
						AIManager.canUseAllCards = canGoOut;
						hasPlayerMeldedInThisTurn = true;
					} else { // If the addToMeld function didn't succeed
						AITimer.reset();
					}
				} else { // If there isn't yet a meld created for main rank
					MeldSprite newMeld = usedMelds.createNewMeld(AIManager.deck);
					if (newMeld != null) {
						updateMeldedPoints();
						boolean canDiscard;
						if ((turn == 0) || (prefNumPlayers == 4 && turn == 2)) {
							if (playerMeldedPoints >= minPointsPlayer)
								canDiscard = true;
							else
								canDiscard = false;
						} else {
							if (rivalMeldedPoints >= minPointsRival)
								canDiscard = true;
							else
								canDiscard = false;
						}
						if (canDiscard && remainingDiscard) {
							remainingDiscard = false;
							players[turn].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck playerDeck = players[turn].getCards();
							playerDeck.startLoop();
							while (playerDeck.next()) {
								// Red threes go straight to the team's table
								if (playerDeck.card.rank == 7 && 
									(playerDeck.card.suit == 2 || 
									 playerDeck.card.suit == 4)) {
									if (usedRedThrees == null) {
										usedRedThrees = usedMelds.createNewMeld(new Deck(playerDeck.card));
										if (isRivalTurn)
											rivalRedThrees = usedRedThrees;
										else
											playerRedThrees = usedRedThrees;
									} else{
										usedMelds.addToMeld(usedRedThrees, playerDeck.card);
									}
									players[turn].remove(playerDeck.card);
								}
							}
							AIManager.mustStartProcess = true;
							AIManager.minPointsToMeld = 0;
						}
						
						players[turn].remove(AIManager.deck);
						players[turn].update();
						CardsAnimation.animate(players[turn], true, null);
						AITimer.reset();
						usedMelds.update();
						CardsAnimation.animate(usedMelds, true, null);
						if (isPlayerInvolved)
							playerHasMelds = true;
						else
							rivalHasMelds = true;
						// The new meld takes the by-rank slot only after success, so a failed
						// create leaves the array unchanged.
						usedMeldsByRank[mainRank - 6] = newMeld;
						checkCanGoOut();
						AIManager.canUseAllCards = canGoOut;
						hasPlayerMeldedInThisTurn = true;
					} else { // If the createNewMeld function didn't succeed
						AITimer.reset();
					}
				}
			}
    	});
	}
	
    /**
     * Same flow as AICreateNewMeld, but adds AIManager.deck to the meld AIManager picked
     * (AIManager.meld).
     */
    public void AIAddCardToMeld() {
    	mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				MeldsOnTable usedMelds;
				MeldSprite usedRedThrees;
				if (prefNumPlayers == 4) {
					if (turn == 2) {
						usedMelds = playerMelds;
						usedRedThrees = playerRedThrees;
					} else {
						usedMelds = rivalMelds;
						usedRedThrees = rivalRedThrees;
					}
				} else {
					usedMelds = rivalMelds;
					usedRedThrees = rivalRedThrees;
				}
				if (usedMelds.addToMeld(AIManager.meld, AIManager.deck)) {
					updateMeldedPoints();
					boolean canDiscard;
					if ((turn == 0) || (prefNumPlayers == 4 && turn == 2)) {
						if (playerMeldedPoints >= minPointsPlayer)
							canDiscard = true;
						else
							canDiscard = false;
					} else {
						if (rivalMeldedPoints >= minPointsRival)
							canDiscard = true;
						else
							canDiscard = false;
					}
					if (canDiscard && remainingDiscard) {
						remainingDiscard = false;
						players[turn].add(discardPile.meld.removeAll());
						discardPile.update();
						discardPile.showFrame(true);
						Deck playerDeck = players[turn].getCards();
						playerDeck.startLoop();
						while (playerDeck.next()) {
							// Red threes go straight to the team's table
							if (playerDeck.card.rank == 7 && 
								(playerDeck.card.suit == 2 || 
								 playerDeck.card.suit == 4)) {
								if (usedRedThrees == null) {
									usedRedThrees = usedMelds.createNewMeld(new Deck(playerDeck.card));
									if (isRivalTurn)
										rivalRedThrees = usedRedThrees;
									else
										playerRedThrees = usedRedThrees;
								} else{
									usedMelds.addToMeld(usedRedThrees, playerDeck.card);
								}
								players[turn].remove(playerDeck.card);
							}
						}
						AIManager.mustStartProcess = true;
						AIManager.minPointsToMeld = 0;
					}

					players[turn].remove(AIManager.deck);
					players[turn].update();
					CardsAnimation.animate(players[turn], true, null);
					AITimer.reset();
					usedMelds.update();
					CardsAnimation.animate(usedMelds, true, null);
					checkCanGoOut();
					AIManager.canUseAllCards = canGoOut;
					hasPlayerMeldedInThisTurn = true;
				} else { // If the addToMeld function didn't succeed
					AITimer.reset();
				}
			}
    	});
	}
    
    /**
     * Moves AIManager.card from the AI hand onto the discard pile and sets hasAIFinished, so the
     * next handleAIPlayer call ends the turn.
     */
    public void AIDiscard() {
    	mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				players[turn].remove(AIManager.card);
				players[turn].update();
				discardPile.meld.add(AIManager.card);
				discardPile.update();
				CardsAnimation.animate(discardPile, true, false, null);
				CardsAnimation.animate(players[turn].getCards(), true, null);
				hasAIFinished = true;
				AITimer.reset();
			}
    	});
	}
    
    
	// Dealing cards to all players
	public void dealCards() {
		// Each pass deals prefNumHandCards to players[turn], removes them from the deck top and
		// advances the seat. When the seat returns to firstPlayer (after four hands, or two with
		// two players), the stock moves into place, its top card flips and initDiscardPile runs.
		repeatAnimation = new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				CardsAnimation.dealToPlayer(players[turn], prefNumHandCards, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						// Remove delivered cards from the deck
						deck.removeTopDeck(prefNumHandCards);
						
						// if all player have received their cards
						nextTurn();
						if (turn == firstPlayer)
							continueAnimation.onAnimationEnd();
						else
							repeatAnimation.onAnimationEnd();
					}
				});
			}
		};
		
		continueAnimation = new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						CardsAnimation.flipStockCard(new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								isDealing = false;
								initDiscardPile();
							}
						});
					}
				});
			}
		};
		// hasGameStarted stays false while dealing, so AITimer does nothing during the deal.
		isDealing = true;
		deckNumCards.setVisible(false);
		playerMeldPointsText.setVisible(false);
		rivalMeldPointsText.setVisible(false);
		playerMelds.showFrame(false);
		rivalMelds.showFrame(false);
		hasGameStarted = false;
		for (int i = 0; i < MAX_PLAYERS; i++)
			players[i].showBackground(false);
		
		CardSpriteManager.resetLowLevel();
		// The end of the shuffle animation starts the first deal.
		CardsAnimation.shuffleAll(SHUFFLE_X, SHUFFLE_Y, SHUFFLE_R, repeatAnimation);
	}
	
	/**
	 * Snapshots the table into savedGameState as card strings from toString, together with the
	 * turn, flags and rule preferences, persists it, and stores the elapsed match time. Melded
	 * points, minimums and the frozen flag are not saved; initGame recomputes them.
	 */
	private void saveGame() {
		//discard
		savedGameState.discardPile = discardPile.meld.cards.toString();
		savedGameState.firstPlayer = firstPlayer;
		savedGameState.hasMelded = hasMelded;
		savedGameState.roundNum = roundNum;
		// isLastTurn is saved as the round-finished flag that initGame and endRound read.
		savedGameState.hasRoundFinished = isLastTurn;
		savedGameState.playerGoneOut = playerGoneOut;
		savedGameState.rivalGoneOut = rivalGoneOut;
		savedGameState.mustBuy = mustBuy;
		savedGameState.stock = deck.toString();
		savedGameState.turn = turn;
		// Pass the preferences to the saved game
		savedGameState.prefNumHandCards = prefNumHandCards;
		savedGameState.prefNumPlayers = prefNumPlayers;
		savedGameState.prefDirection = prefDirection;
		savedGameState.prefTotalPoints = prefTotalPoints;
		savedGameState.prefMinCanastraToGoOut = prefMinCanastraToGoOut;
		savedGameState.prefDrawNumFromStock = prefDrawNumFromStock;
		savedGameState.prefIsDiscardInitalFrozen = prefIsDiscardInitalFrozen;
		savedGameState.prefCanAddTopCardToCompleteCanasta = prefCanAddTopCardToCompleteCanasta;
		savedGameState.aiType = AIManager.type;
		// Player melds
		savedGameState.playerMelds = new String[playerMelds.melds.size()];
		for (int i = 0; i < playerMelds.melds.size(); i++)
			savedGameState.playerMelds[i] = playerMelds.melds.get(i).meld.cards.toString();
		// Rival melds
		savedGameState.rivalMelds = new String[rivalMelds.melds.size()];
		for (int i = 0; i < rivalMelds.melds.size(); i++)
			savedGameState.rivalMelds[i] = rivalMelds.melds.get(i).meld.cards.toString();
		savedGameState.playersCards = new String[MAX_PLAYERS];
		for (int i = 0; i < MAX_PLAYERS; i++)
			savedGameState.playersCards[i] = players[i].getCards().toString();
		savedGameState.pointsPlayerPerRound = new int[pointsPlayerPerRound.size()];
		for (int i = 0; i < pointsPlayerPerRound.size(); i++)
			savedGameState.pointsPlayerPerRound[i] = pointsPlayerPerRound.get(i);
		savedGameState.pointsRivalPerRound = new int[pointsRivalPerRound.size()];
		for (int i = 0; i < pointsRivalPerRound.size(); i++)
			savedGameState.pointsRivalPerRound[i] = pointsRivalPerRound.get(i);
		SaveGameManager.saveGame(getApplicationContext(), savedGameState);
		
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = prefs.edit();
	    // Save match timer
	    long matchTime = matchTimer.getElapsedTime();
	    editor.putLong(TimeTracker.MATCH_TIMER_KEY, matchTime);
	    editor.apply();
	}
	
	/**
	 * Maps the first character of a card code to a rank code: '2'–'9' give 6–13, '1' (from "10")
	 * gives 14, J, Q and K give 15–17, 'A' gives 18 and '_' gives −1. Unknown or empty codes give
	 * 0, which matches no card, so the restore loops skip them.
	 */
	public int decodeRank(String card) {
		int n = 0;
		if (card.length() > 0) switch (card.charAt(0)) {
			case 'A': n = 18; break;
			case '2': n = 6; break;
			case '3': n = 7; break;
			case '4': n = 8; break;
			case '5': n = 9; break;
			case '6': n = 10; break;
			case '7': n = 11; break;
			case '8': n = 12; break;
			case '9': n = 13; break;
			case '1': n = 14; break;	// "10" starts with '1'
			case 'J': n = 15; break;
			case 'Q': n = 16; break;
			case 'K': n = 17; break;
			case '_': n = -1; break;	// joker
		}
		return n;
	}
	
	/**
	 * Reads the character after the rank, which is the third character for a ten because its rank
	 * takes two. E, O, P and C map to 3, 2, 1 and 4; jokers get −1 without reading. Codes that are
	 * too short and other letters give 0, so "10C" gives suit 4.
	 */
	public int decodeSuit(int rank, String card) {
		int n = -1;
		if (rank != -1) {
			char c;
			// The ten uses two characters for its rank
			if (rank == 14) {
				if (card.length() < 3)
					return 0;
				c = card.charAt(2);
			} else {
				if (card.length() < 2)
					return 0;
				c = card.charAt(1);
			}
			switch (c) {
				case 'E': n = 3; break;
				case 'O': n = 2; break;
				case 'P': n = 1; break;
				case 'C': n = 4; break;
				default: n = 0; break;
			}
		}
		return n;
	}
	
    /**
     * Steps a seat by turnInc and wraps it into 0..3: 3 + 1 → 0, 0 − 1 → 3, 0 + 2 → 2, 2 + 2 → 0.
     */
    private int nextTurn(int nt) {
    	int outTurn = nt + turnInc;
		if (outTurn < 0) outTurn += 4; else outTurn %= 4;
		return outTurn;
	}
	private void nextTurn() {
		turn = nextTurn(turn);
	}
	
	
	
	/**
	 * Derives every layout static from the camera size and card size: seat anchors and rotations,
	 * the shuffle point, the stock at the left, the discard pile to its right filling the row, the
	 * rival area above the stock and the player area below. Example with a 480×800 camera and
	 * 85×122 cards: STOCK_X ≈ 22.4, STOCK_Y = (800 − 183) / 2 − 61 + 5 = 252.5, DISCARD_X ≈ 112.4,
	 * DISCARD_W ≈ 345.2, and the player area starts at 379.5 and is 288.5 tall.
	 */
	private void updateScreenConstants() {
		
		// Seat 0 is anchored at the bottom centre and seat 2 at the top centre; seats 1 and 3 sit
		// at the left edge and 5 px past the right edge, at the same height.
		DIST_PLAYER_X[0] = (int) (CAMERA_WIDTH/2 - cardWidth/2);
		DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
		
		DIST_PLAYER_X[1] = 0;
		DIST_PLAYER_Y[1] = (int) (CAMERA_HEIGHT/2 + cardWidth/2);

		DIST_PLAYER_Y[2] = 0;
		DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
		
		DIST_PLAYER_X[3] = CAMERA_WIDTH + 5;
		DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];
		
		DIST_PLAYER_R[0] = 0;
		DIST_PLAYER_R[1] = 90;
		DIST_PLAYER_R[2] = 180;
		DIST_PLAYER_R[3] = -90;
		DIST_PLAYER_ALIGN[0] = 4;
		DIST_PLAYER_ALIGN[1] = 1;
		DIST_PLAYER_ALIGN[2] = 2;
		DIST_PLAYER_ALIGN[3] = 3;
		
		// The shuffle point is the screen centre, shifted so that a card rotated by −90 degrees is
		// centred there.
		SHUFFLE_X = CAMERA_WIDTH/2 - cardHalfHeight;
		SHUFFLE_Y = CAMERA_HEIGHT/2 + cardHalfWidth;
		SHUFFLE_R = -90;
		
		STOCK_X = (1*(cardHeight)/7) + 5;
		STOCK_Y = (1 * (((CAMERA_HEIGHT - 1.5f*(cardHeight))/2))) - cardHalfHeight + 5;
		STOCK_R = 0; 
		
		POT_X[0] = -((cardWidth/6)*5);
		POT_Y[0] = 0;
		POT_R[0] = 0;
		
		POT_X[1] = -((cardWidth/5)*4) - (cardHeight - cardWidth);
		POT_Y[1] = cardHeight - (cardHeight - cardWidth)/2.0f;
		POT_R[1] = -90;
		
		DISCARD_X = STOCK_X + cardWidth + 5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = STOCK_R;
		DISCARD_W = CAMERA_WIDTH - DISCARD_X - STOCK_X;
		
		PLAYER_MELDS_AREA_X = 0;
		PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;//y+h+5
		PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH;
		PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - 1.0f*cardHeight - PLAYER_MELDS_AREA_Y - 10;
		PLAYER_MELDS_AREA_ROT = 0;
		PLAYER_MELDS_AREA_MARGIN_X = 1*(cardHeight)/7 + 5;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		
		RIVAL_MELDS_AREA_X = 0;
		RIVAL_MELDS_AREA_Y = (1*(cardHeight)/7 + 5);
		RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH;
		RIVAL_MELDS_AREA_HEIGHT = STOCK_Y  - 5 - RIVAL_MELDS_AREA_Y;
		RIVAL_MELDS_AREA_ROT = 0;
		RIVAL_MELDS_AREA_MARGIN_X = 1*(cardHeight)/7 + 5;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		
		
		if (thinkingSprite != null) {
			thinkingSprite.setPosition(0, 0);
		}
	
	}
	

	/**
	 * Applies the current layout statics to the live objects — stock area, discard pile, hands and
	 * both meld areas — and lays them out again, animating only when asked. Exceptions are caught,
	 * so a failed step leaves the later objects where they were.
	 */
	private void updateScreenEntities(boolean _animate) {
		
		try {
			stockTouchArea.setPosition(STOCK_X, STOCK_Y);
			stockTouchArea.setRotation(STOCK_R);
			
			discardPile.setMaxWidth(DISCARD_W);
			discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
			discardPile.startX = DISCARD_X;
			discardPile.startY = DISCARD_Y;
			discardPile.rotation = DISCARD_R;
			discardPile.update();
			if (_animate){
				CardsAnimation.animate(discardPile, true, false, null);
			}
			
			deckNumCards.setVisible(false);
			updateStockNumCardsPosition();
			CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
				
				@Override
				public void onAnimationEnd() {
					// The counter comes back when the stock has moved, unless a deal is in
					// progress.
					if (!isDealing) {
						deckNumCards.setVisible(true);		
					}
				}
			});
			
	
			for (int i = 0; i < MAX_PLAYERS; i++) {
	
				players[i].setAlign(DIST_PLAYER_ALIGN[i]);
				players[i].update();
				if (_animate){
					if(i == 0){
						CardsAnimation.animate(players[i], true, null);
					} else {
						CardsAnimation.animate(players[i], false, null);
					}
				}
			}
			
					
			playerMelds.startX = PLAYER_MELDS_AREA_X;
			playerMelds.startY = PLAYER_MELDS_AREA_Y;
			playerMelds.rotation = PLAYER_MELDS_AREA_ROT;
			playerMelds.width = PLAYER_MELDS_AREA_WIDTH;
			playerMelds.height = PLAYER_MELDS_AREA_HEIGHT;
			playerMelds.marginX = PLAYER_MELDS_AREA_MARGIN_X;
			playerMelds.marginY = PLAYER_MELDS_AREA_MARGIN_Y;
			playerMelds.update(true);
			playerMelds.updateFrame();
			if (_animate){
				CardsAnimation.animate(playerMelds, true, null);
			}
			
		
			rivalMelds.startX = RIVAL_MELDS_AREA_X;
			rivalMelds.startY = RIVAL_MELDS_AREA_Y;
			rivalMelds.rotation = RIVAL_MELDS_AREA_ROT;
			rivalMelds.width = RIVAL_MELDS_AREA_WIDTH;
			rivalMelds.height = RIVAL_MELDS_AREA_HEIGHT;
			rivalMelds.marginX = RIVAL_MELDS_AREA_MARGIN_X;
			rivalMelds.marginY = RIVAL_MELDS_AREA_MARGIN_Y;
			rivalMelds.update(true);
			rivalMelds.updateFrame();
			if (_animate){
				CardsAnimation.animate(rivalMelds, true, null);
			}
			
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Puts the counter 44 scaled pixels left of the stock card's right edge and 3 scaled pixels
	 * above its bottom, using the text's current scaled height.
	 */
	private void setStockNumCardsPortrait() {
		DECK_NUM_X = STOCK_X + cardWidth - (44 * cardScale);
		DECK_NUM_Y = STOCK_Y + cardHeight - deckNumCards.getHeightScaled() - (3 * cardScale);
		DECK_NUM_R = 0;			
	}

	@SuppressWarnings("unused")
	private void setStockNumCardsLandscape() {
		DECK_NUM_X = STOCK_X - (cardWidth) + (5 * cardScale);
		DECK_NUM_Y = STOCK_Y - cardHeight + (5 * cardScale);
		DECK_NUM_R = 90;			
	}

	/**
	 * Positions and rotates the counter; only the portrait placement is used.
	 */
	private void updateStockNumCardsPosition() {
		
		setStockNumCardsPortrait();
		
		deckNumCards.setRotation(DECK_NUM_R);
		deckNumCards.setPosition(DECK_NUM_X, DECK_NUM_Y);
	}


	private void onChangeOrientation(int orientation) {
	}
	

	/**
	 * Hints appear only when the hint preference is on; the toast sits above the human's hand, 1.5
	 * card heights plus 12 dp from the bottom.
	 */
	private void showToast(final String _out) {
		if (prefShowHints){
			this.runOnUiThread(new Runnable() {
		        public void run() {
		        	int marginBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

		        	Toast toast = Toast.makeText(getApplicationContext(), _out, Toast.LENGTH_SHORT); 
		        	toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int)(cardHeight*1.5f + marginBottom)); 
		        	toast.show();
		        }

			});
		}
	}
	
	/**
	 * A hidden sprite also stops updating, so its frames don't advance while it is invisible.
	 */
	private void showThinkingAnimation(boolean _show) {
		if (_show) {
			thinkingSprite.setIgnoreUpdate(false);
			thinkingSprite.setVisible(true);
		} else {
			thinkingSprite.setVisible(false);
			thinkingSprite.setIgnoreUpdate(true);
		}
	}
	
	/**
	 * Returns the rank of the first non-wild card in deck order, or 0 when every card is wild or
	 * the deck is empty; [joker, 2, 9, 9] gives 13, the rank code of a nine.
	 */
	private int getMainRank(Deck _deck) {
		_deck.startLoop();
		while (_deck.next()) {
			if (!MeldsOnTable.WILD_RANKS.contains(_deck.card.rank)) {
				return _deck.card.rank;
			}
		}
		
		return 0;
	}
	
	/**
	 * A pile holding any wild card or red three is frozen. Otherwise, under the initial-frozen
	 * rule, it is frozen only for a side with no melds yet, and with the rule off it is never
	 * frozen.
	 */
	private void checkDiscardFrozen() {
		
		discardPile.meld.cards.startLoop();
		while (discardPile.meld.cards.next()) {
			if (MeldsOnTable.WILD_RANKS.contains(discardPile.meld.cards.card.rank)) {
				isDiscardFrozen = true;
				return;
			} else if (discardPile.meld.cards.card.rank == 7 && (discardPile.meld.cards.card.suit == 2 || discardPile.meld.cards.card.suit == 4)) {
				isDiscardFrozen = true;
				return;
			}
		}

		if (prefIsDiscardInitalFrozen) {
			if (turn == 0) {
				isDiscardFrozen = !playerHasMelds;
			} else {
				if (prefNumPlayers == 4) {
					if (turn == 2) {
						isDiscardFrozen = !playerHasMelds;
					} else {
						isDiscardFrozen = !rivalHasMelds;
					}
				} else {
					isDiscardFrozen = !rivalHasMelds;
				}
			}			
		} else {
			isDiscardFrozen = false;
		}
	}
	

	/**
	 * Chooses each side's opening-meld minimum from its game total in four bands: below 0, below
	 * 1500, below 3000, and 3000 or more. A total of 2000 uses Points.minPointsMeld2995.
	 */
	private void checkMinPointsToMeld() {
		// PLAYER 1
		if (pointsPlayerGame < 0) {
			minPointsPlayer = Points.minPointsMeldNegative;
		} else if (pointsPlayerGame < 1500) {
			minPointsPlayer = Points.minPointsMeld1495;
		} else if (pointsPlayerGame < 3000) {
			minPointsPlayer = Points.minPointsMeld2995;
		} else {//PLAYER1
			minPointsPlayer = Points.minPointsMeld3000;
		}

		// PLAYER 2
		if (pointsRivalGame < 0) {
			minPointsRival = Points.minPointsMeldNegative;
		} else if (pointsRivalGame < 1500) {
			minPointsRival = Points.minPointsMeld1495;
		} else if (pointsRivalGame < 3000) {
			minPointsRival = Points.minPointsMeld2995;
		} else {//RIVAL
			minPointsRival = Points.minPointsMeld3000;
		}
		
	}
	
	
	public void checkPlayerHasMelds() {
		playerHasMelds = false;
		for (int i = 0; i < 13; i++) {
			// Slot 1 holds rank 7 (index = rank − 6), so a meld of threes alone does not count as
			// having melds.
			if (i != 1) {
				if (playerMeldsByRank[i] != null) {
					playerHasMelds = true;
					break;
				}
			}
		}
	}
	/**
	 * Sums Points.cardsPoints over each side's melds except its red-three meld, stores the totals
	 * and writes the frame labels: "40 (50)" while a positive minimum of 50 applies, otherwise
	 * just "40". Exceptions are caught and leave the values computed so far.
	 */
	public void updateMeldedPoints() {
		try {			
			// OPPONENT
				rivalMeldedPoints = 0;
				final int numMelds = rivalMelds.melds.size();
				for (int i = 0; i < numMelds; i++) {
					if (rivalMelds.melds.get(i) != rivalRedThrees) {
						rivalMeldedPoints += Points.cardsPoints(rivalMelds.melds.get(i).meld.cards);
					}
				}
				
				if (minPointsRival > 0) {
					rivalMeldPointsText.setText(rivalMeldedPoints+" ("+minPointsRival+")");
				} else {
					rivalMeldPointsText.setText(""+rivalMeldedPoints);
				}
				rivalMelds.updateFrame();
				
				// PLAYER
				playerMeldedPoints = 0;
				final int numMeldsPlayer = playerMelds.melds.size();
				for (int i = 0; i < numMeldsPlayer; i++) {
					if (playerMelds.melds.get(i) != playerRedThrees) {
						playerMeldedPoints += Points.cardsPoints(playerMelds.melds.get(i).meld.cards);
					}
				}				
				if (minPointsPlayer > 0) {
					playerMeldPointsText.setText(playerMeldedPoints+" ("+minPointsPlayer+")");
				} else {
					playerMeldPointsText.setText(""+playerMeldedPoints);
				}
				playerMelds.updateFrame();
				
			} catch (Exception e) {
		}
	}
	
	
	/**
	 * Sends the rules preferences as one analytics event, then reads them into the pref fields and
	 * AIManager. Unrecognised values fall back to 4 players, hard AI, no target, 15 cards and two
	 * canastas to go out.
	 */
	private void updateRules() {
		try {
			String gameRules = "TotalPoints:" + PreferenceRules.getTotalPoints(getApplicationContext())
					+ ";HandCards:" + PreferenceRules.getNumHandCards(getApplicationContext())
					+ ";GoingOut:" + PreferenceRules.getGoingOutCondition(getApplicationContext())
					+ ";DrawTwo:" + PreferenceRules.getDrawTwo(getApplicationContext())
					+ ";DiscardInitFrozen:"  + PreferenceRules.getInitialFrozen(getApplicationContext())
					+ ";AddTopToCompleteCanasta:" + PreferenceRules.getAddTopCompletedCanasta(getApplicationContext());
			AnalyticsManager.INSTANCE.sendEvent("Rules", PreferenceRules.getNumPlayers(getApplicationContext()) + " Players", gameRules, -1L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			prefNumPlayers = 2;
		} else {
			prefNumPlayers = 4;
		}

		if (PreferenceRules.getDirClockwise(getApplicationContext())) {
			prefDirection = 1;
		} else {
			prefDirection = -1;
		}

		if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
			AIManager.setType(AIManager.TYPE_EASY);
		} else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
			AIManager.setType(AIManager.TYPE_NORMAL);
		} else {
			AIManager.setType(AIManager.TYPE_HARD);
		}
		
		// rules
		
		if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("5000")) {
			prefTotalPoints = 5000;
		} else if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("7000")) {
			prefTotalPoints = 7000;
		} else if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("10000")) {
			prefTotalPoints = 10000;
		} else {
			prefTotalPoints = -1;
		}
	
		if (PreferenceRules.getNumHandCards(getApplicationContext()).equals("11")) {
			prefNumHandCards = 11;
		} else if (PreferenceRules.getNumHandCards(getApplicationContext()).equals("13")) {
			prefNumHandCards = 13;
		} else {
			prefNumHandCards = 15;
		}
		
		if (PreferenceRules.getGoingOutCondition(getApplicationContext()).equals("none")) {
			prefMinCanastraToGoOut = 0;
		} else if (PreferenceRules.getGoingOutCondition(getApplicationContext()).equals("one")) {
			prefMinCanastraToGoOut = 1;
		} else {//TWO
			prefMinCanastraToGoOut = 2;
		}
		
		if (PreferenceRules.getDrawTwo(getApplicationContext())) {
			prefDrawNumFromStock = 2;
		} else {
			prefDrawNumFromStock = 1;
		}
				
		prefIsDiscardInitalFrozen = PreferenceRules.getInitialFrozen(getApplicationContext());

		prefCanAddTopCardToCompleteCanasta = PreferenceRules.getAddTopCompletedCanasta(
				getApplicationContext());
		
		// Other AIManager settings, such as canAddTopCompletedCanasta, are assigned by newGame
		// after this call.
		AIManager.numPlayers = prefNumPlayers;
		AIManager.numCanastasToGoOut = prefMinCanastraToGoOut;
	}
	
	
	/**
	 * @return Layout params that place the ad view at the bottom center, full width.
	 */
	private RelativeLayout.LayoutParams getLayoutParamsBackgroundAdView() {
		final RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adViewLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		adViewLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
		return adViewLayoutParams;
	}

	/**
	 * Banner visibility follows the dialogs: hidden when one is created or shown, and shown again
	 * on dismiss.
	 */
	private void hideStandardBanner() {
		TrackerLogs.debugLog("BANNER FLOW - HIDE");
		smartAds.setBannerHidden(true);
	}

	private void showStandardBanner() {
		TrackerLogs.debugLog("BANNER FLOW - SHOW");
		smartAds.setBannerHidden(false);
	}

	private void pauseAds() {
		TrackerLogs.debugLog("BANNER FLOW - PAUSE");
		smartAds.pause();
	}

	private void resumeAds() {
		TrackerLogs.debugLog("BANNER FLOW - RESUME");
		smartAds.resume(this);
	}
	
	/**
	 * Fixed name reported for this screen.
	 */
	@Override
	public String getLocalName() {
		return "game";
	}
} // END Canasta
