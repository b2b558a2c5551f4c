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

public class Canasta extends BaseGameActivity implements NamedActivity {
	// Keep a list of possible dialogs
	public static final int DIALOG_EXIT 			= 1;
	public static final int DIALOG_END_ROUND 		= 2;
	public static final int DIALOG_END_GAME 		= 3;
	public static final int DIALOG_SCORE 			= 4;
	public static final int DIALOG_NOT_POINTS		= 5;
	public static final int DIALOG_STARTUP_TIP		= 6;
	public static final int DIALOG_CANT_GO_OUT		= 7;

	// Positions in the player array
	public static final int PLAYER_POS				= 0;
	public static final int PARTNER_POS				= 2;

	// Maximum number of players and cards
	public static final int MAX_PLAYERS				= 4;
	/**
	 * 2 * 52 + 4 = 108.
	 */
	public static final int MAX_CARDS				= 108;		// 2 standard decks + 4 Jokers
	public static final int MAX_CARDS_ON_MELD		= 14;
	public static final float CARD_REL_DIM = 0.184f;
	public static final int CARD_TEXTURE_WIDTH = 85;
	public static final int CARD_TEXTURE_HEIGHT = 122;
	/**
	 * These are static and not final because onLoadEngine overwrites them with the display size.
	 */
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;


	// Start game parameters
	public static int[] DIST_PLAYER_X 	= {0,0,0,0}; // Horizontal distance to the middle of screen
	public static int[] DIST_PLAYER_Y   = {0,0,0,0}; // Vertical distance to the bottom/top of screen
	public static int[] DIST_PLAYER_R   = {0,0,0,0}; // Rotation of the hand
	public static int[] DIST_PLAYER_ALIGN   = {0,0,0,0}; // Aligning of the hand

	
	// General locations
	public static float SHUFFLE_X = 0;
	public static float SHUFFLE_Y = 0;
	public static float SHUFFLE_R = 0;
	
	// Deck of cards
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;

	// Pots of cards
	public static float[] POT_X = {0,0};
	public static float[] POT_Y = {0,0};
	public static float[] POT_R =  {0,0};
	
	// Discard pile
	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	public static float DISCARD_W = 0; 

	// Melds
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

	// Number of cards in deck
	public static float DECK_NUM_X = 0;
	public static float DECK_NUM_Y = 0;
	public static float DECK_NUM_R = 0;

	private static final int ORIENTATION_UP = 1;
	private static final int ORIENTATION_LEFT = 2;
	private static final int ORIENTATION_RIGHT = 3;
	private static final int ORIENTATION_DOWN = 4;

	/**
	 * One atlas for each deck image loaded in onLoadResources.
	 */
	private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
	private TextureRegion backgroundGradientTextureRegion;
	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	private Camera mCamera;
	private Scene mScene;
	private IEntity mLayer;
	private float cardScale;
	private float cardWidth;
	private float cardHeight;
	private float cardHalfWidth;
	private float cardHalfHeight;

	/**
	 * suitOrder gives a fixed order of the 4 suits.
	 */
	private final int[] suitOrder 		= {4, 2, 1, 3};
	/**
	 * rankOrder, pointsOrder and valueOrder are parallel arrays of 13 entries, so index i refers
	 * to the same rank in each. Keep them the same length and order.
	 */
	private final int[] rankOrder 		= {6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
	private final int[] pointsOrder 	= {20, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 20};
	private final int[] valueOrder 		= {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
	private AnimatedSprite thinkingSprite;
	private BitmapTextureAtlas thinkingTexture;
	private TiledTextureRegion thinkingTextureRegion;

	public static final int		GONE_OUT_NONE = 0;
	public static final int		GONE_OUT_NORMAL = 1;
	public static final int		GONE_OUT_CONCEALED = 2;

	private BitmapTextureAtlas keyTexture;
	private Sprite 	keyDown;
	private Sprite 	keyNone;
	private Sprite 	keyAll;
	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;
	private BitmapTextureAtlas mFontTexture;
	private Font mFont;

	private Deck deck;
	private Deck deckOriginal;

	private Deck 	savedDiscard;
	private AIActionList savedActions;

	private MeldSprite[] 	playerMeldsByRank;		// Keeps track of player and rival melds area by rank
	private MeldSprite[] 	rivalMeldsByRank;

	private int 		turn;
	private int 		turnInc;
	private TimerHandler AITimer;
	private TimerHandler newRoundTimer;
	private IAnimationCallBack continueAnimation = null;
	private IAnimationCallBack repeatAnimation = null;
	private ChangeableText deckNumCards;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;

	private Rectangle stockTouchArea = null;
	private boolean isStockTouchedDown = false;

	private boolean isDealing;
	private boolean isLastTurn;
	private boolean isGoingOut;
	private boolean[] hasMelded;
	private boolean hasPlayerMeldedInThisTurn;
	private boolean hasMeldedOnPartnerMeld;
	private int		playerGoneOut;
	private int		rivalGoneOut;
	
	/**
	 * Stays empty until the first battery broadcast arrives.
	 */
	private String batteryLevel = "";
	private TimeTracker matchTimer = new TimeTracker();
	private int roundNum = 0;
	private boolean hasGameStarted = false;
	private boolean mustBuy = false;
	private int firstPlayer = -1;
	private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
	private HandReleaseMultipleExpand humanPlayerHand;
	private boolean isRivalTurn;
	private boolean canGoOut;
	private boolean hasAIFinished;
	private boolean isStockSelected = false;
	private Card discardPileTop = null;
	private int minPointsPlayer = 0;
	private int minPointsRival = 0;
	private int playerMeldedPoints = 0;
	private int rivalMeldedPoints = 0;
	private boolean playerHasMelds = false;
	private boolean rivalHasMelds = false;
	private boolean isDiscardFrozen = false;
	private MeldSprite discardPile;
	private boolean remainingDiscard = false;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private MeldSprite playerRedThrees = null;
	private MeldSprite rivalRedThrees = null;
	private Dialog dialog;
	private SavedGame savedGameState = new SavedGame();

	private int pointsPlayerRound = 0;
	private int pointsRivalRound = 0;
	private int pointsPlayerGame = 0;
	private int pointsRivalGame = 0;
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
	private ArrayList<Integer> pointsPlayerPerRound = new ArrayList<Integer>();
	private ArrayList<Integer> pointsRivalPerRound = new ArrayList<Integer>();
	private boolean prefShowStartupTip = true;
	private boolean prefShowHints = true;
	private boolean prefShowMeldArea = true;
	private boolean prefShowMeldPoints = true;
	private int		prefNumHandCards = 11;
	private int		prefNumPlayers = 4;
	private int		prefDirection = 1;
	private int		prefTotalPoints = 5000;
	private int		prefMinCanastraToGoOut = 1;
	private int		prefDrawNumFromStock = 1;
	private boolean prefIsDiscardInitalFrozen = true;
	private boolean prefCanAddTopCardToCompleteCanasta = true;

	private int tipId;
	private SmartAds smartAds;

	// Keeps the current battery level as a percentage text
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the extra is missing, the text shows "0%".
			int level = intent.getIntExtra("level", 0);
			Canasta.this.batteryLevel = String.valueOf(level) + "%";
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookManager.INSTANCE.initialize(this);
	}

	@Override
	public void onSetContentView() {
		smartAds = new SmartAds(this);
		smartAds.enableBanner();

		final RelativeLayout relativeLayout = new RelativeLayout(this);
		final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		this.mRenderSurfaceView = new RenderSurfaceView(this);
		// Because this method replaces the default content view, the render surface has to be
		// created and bound to the engine here.
		mRenderSurfaceView.setRenderer(mEngine);

		final RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The game surface is laid out below the ad container. The rule finds the container by id
		// at layout time, so it can be added after the surface.
		surfaceViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.ad_container);

		final RelativeLayout.LayoutParams layersViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		layersViewLayoutParams.height=FrameLayout.LayoutParams.FILL_PARENT;
		layersViewLayoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;

		relativeLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);

		final RelativeLayout adContainerLayout = new RelativeLayout(this);
		adContainerLayout.setBackgroundResource(android.R.color.black);
		adContainerLayout.setId(R.id.ad_container);
		// INVISIBLE rather than GONE keeps the banner-height slot in the layout. The game surface
		// therefore stays below it whether an ad is showing or not.
		adContainerLayout.setVisibility(View.INVISIBLE);
		final RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				smartAds.getBannerSize().getHeightInPixels(this)
		);
		adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		relativeLayout.addView(adContainerLayout, adContainerParams);

		setContentView(relativeLayout, relativeLayoutLayoutParams);

		// These run after setContentView, so the ad container is already in the view hierarchy.
		smartAds.showStartMatchSinglePlayer();
		showStandardBanner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeAds();
		// onStart and onResume both resume the timer, and onPause and onStop both pause it. A
		// normal start or stop therefore calls it twice in a row, so TimeTracker must accept
		// repeated calls.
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
		// Matches the registerReceiver call in onLoadEngine.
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

	@Override
	public Engine onLoadEngine() {
		// Monitor battery use
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Save screen metrics
		// Initialize camera to proper screen size
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The default 800x480 is replaced by the real display size before the camera, the card
		// scale and the backgrounds in onLoadResources use it. This depends on the engine calling
		// onLoadEngine before onLoadResources.
		CAMERA_WIDTH = d.getWidth();
		CAMERA_HEIGHT = d.getHeight();
		mCamera = new Camera(0,0,CAMERA_WIDTH, CAMERA_HEIGHT);

		// Card width is CARD_REL_DIM of the screen width. At 800 px this gives 0.184 * 800 = 147.2
		// px, so the scale is 147.2 / 85 ≈ 1.73 and the card height is 122 * 1.73 ≈ 211 px.
		cardScale = CARD_REL_DIM * CAMERA_WIDTH / CARD_TEXTURE_WIDTH;
		// Add an upper limit to the card width of 1.5 cm on screen
		float maxWidth = (float) (1.5 / 2.54 * getResources().getDisplayMetrics().xdpi);
		if (CARD_REL_DIM * CAMERA_WIDTH > maxWidth) {
			cardScale = maxWidth / CARD_TEXTURE_WIDTH;
		}
		// All card sizes come from the final cardScale. Change the scale only above this line, or
		// the half sizes will disagree with it.
		cardWidth = CARD_TEXTURE_WIDTH * cardScale;
		cardHalfWidth = cardWidth / 2f;
		cardHeight = CARD_TEXTURE_HEIGHT * cardScale;
		cardHalfHeight = cardHeight / 2f;
		// Runs once the camera size and card dimensions are known and before the engine is
		// created.
		updateScreenConstants();   // Constants in portrait mode
		
		EngineOptions options = new EngineOptions(	true, 
				EngineOptions.ScreenOrientation.PORTRAIT, 
				new FillResolutionPolicy(), 
				mCamera);
		// Touch handlers run on the engine update thread, so they can change scene entities
		// without racing the update loop.
		options.getTouchOptions().setRunOnUpdateThread(true);
		return new Engine(options);
	}

	@Override
	public void onLoadResources() {
		this.cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);
		// All three deck atlases are loaded in one call, and each holds one full image at (0, 0).
		this.mEngine.getTextureManager().loadTextures(this.cardTexture[0], this.cardTexture[1], this.cardTexture[2]);

		// Load the thinking about it texture!
		this.thinkingTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The thinking strip is cut into 8 frames in a single row of the 512x64 atlas.
		this.thinkingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.thinkingTexture,this, "gfx/thinking.png", 0, 0, 8, 1);
		this.mEngine.getTextureManager().loadTexture(this.thinkingTexture);

		// Load the keys texture
		this.keyTexture = new BitmapTextureAtlas(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/key_actions.png", 0, 0);
		this.mEngine.getTextureManager().loadTexture(this.keyTexture);

		// Load background images
		BitmapTextureAtlas splashBkgTextureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(splashBkgTextureAtlas, this, "gfx/Gradiante_Mesa.png", 0, 0);
		// The 480x800 region at offset (2, 2) fits inside the 512x1024 atlas: 482 ≤ 512 and 802 ≤
		// 1024.
		this.backgroundGradientTextureRegion = TextureRegionFactory.extractFromTexture(splashBkgTextureAtlas, 2, 2, 480, 800, false);
		this.getEngine().getTextureManager().loadTexture(splashBkgTextureAtlas);

		// Each background is sized to the camera size as it stands once onLoadEngine has run.
		this.bkgTexture1 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_red_felt.jpg"));
		this.bkgTexture2 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_gray_felt.jpg"));
		this.bkgTexture3 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_blue_felt.jpg"));
		this.bkgTexture4 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.jpg"));

		this.mFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Font size follows the card scale. At scale 1.73 it is (int)(29 * 1.73) = 50 px.
		this.mFont = FontFactory.create(this.mFontTexture, Typeface.DEFAULT_BOLD, (int)(29f * cardScale), true, 0xFFFFFFFF);
		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);
	}

	@Override
	public Scene onLoadScene() {
		mScene = new Scene();
		// Once an area takes a touch-down, the following move and up events go to that same area
		// even after the finger leaves it. Drags depend on this.
		mScene.setTouchAreaBindingEnabled(true);
		// The topmost entity is asked first, so an overlapping card on top gets the touch before
		// the ones below it.
		mScene.setOnAreaTouchTraversalFrontToBack();
		return mScene;
	}
}
