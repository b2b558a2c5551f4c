package com.galrelio.canasta;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gazeus.smartads.SmartAds;
import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.riva.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * The game activity. Beyond the game, it owns the round and game score counters, the per-round
 * history, and every in-game dialog, each keyed by an integer id from 1 to 7.
 */
public class Canasta extends BaseGameActivity implements NamedActivity {

	/**
	 * Shown in the end-of-round dialog title.
	 */
	private int roundNum = 0;

	// player who starts the current round
	private int firstPlayer = -1;

	// minimum points needed for the first meld and points melded so far
	private int minPointsPlayer = 0;
	/**
	 * Inserted into the not-enough-points message next to the required minimum.
	 */
	private int playerMeldedPoints = 0;

	// tracks (counters) points
	private int pointsPlayerRound		= 0;
	private int pointsRivalRound		= 0;
	private int pointsPlayerGame 		= 0;
	private int pointsRivalGame 		= 0;
	private int pointsPlayerGoingOut 	= 0;
	private int pointsPlayerCleanCanastas = 0;
	private int pointsPlayerDirtyCanastas = 0;
	private int pointsPlayerCardsMelded = 0;
	private int pointsPlayerCardsHands 	= 0;
	private int pointsPlayerRedThrees 	= 0;
	private int pointsRivalGoingOut		= 0;
	private int pointsRivalCleanCanastas= 0;
	private int pointsRivalDirtyCanastas= 0;
	private int pointsRivalCardsMelded 	= 0;
	private int pointsRivalCardsHands 	= 0;
	private int pointsRivalRedThrees 	= 0;

	// List to track history of points
	private ArrayList<Integer> pointsPlayerPerRound = 
			new ArrayList<Integer>(); 
	/**
	 * Parallel to the player list: entry i holds the rival's points for round i + 1.
	 */
	private ArrayList<Integer> pointsRivalPerRound = 
			new ArrayList<Integer>();

	// canastas required before going out
	private int prefMinCanastraToGoOut = 1;

	/**
	 * Holds the dialog built by the latest onCreateDialog call.
	 */
	private Dialog dialog;

	// starts a new round when reset
	private TimerHandler newRoundTimer;

	/**
	 * Cleared when a new game is chosen from the end-game dialog.
	 */
	private boolean hasGameStarted = false;

	// tips
	private int tipId;

	/**
	 * Used to show the end-of-match ad when leaving from the exit dialog.
	 */
	private SmartAds smartAds;

	@Override
	protected Dialog onCreateDialog(int id) {
		// The banner is hidden as soon as any dialog is built. It comes back only through the
		// dismiss listener below.
		hideStandardBanner();
		switch (id) {

		// exit app
		case 1:			
			// The dialog field is reassigned for every id. Listeners that read the field reach the
			// most recently created dialog, not necessarily the one they were attached to.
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
					removeDialog(1);	
					// The end-of-match ad is requested before finish() closes the activity.
					smartAds.showEndMatchSinglePlayer();
					finish();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_exit_negative_button)).
			setText(R.string.dialog_continue);
			((Button)dialog.findViewById(R.id.dialog_exit_negative_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(1);
				}
			});
			break;

			// Rounds
		case 2:		
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			// The round number is read when the dialog is built. Because the dialog is removed on
			// dismiss, the title always matches the current roundNum.
			dialog.setTitle(getResources().getString(
					R.string.dialog_end_round_title) + " " + roundNum);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_end_round);

			((Button)dialog.findViewById(R.id.dialog_end_round_negative_button)).
			setText(R.string.dialog_continue);
			((Button)dialog.findViewById(R.id.dialog_end_round_negative_button))
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(2);
					try {
						// The starting player moves on before the timer is reset, so the new round
						// begins with the next player.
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
		case 3:
			// Equal totals fall to the else branch. A tie therefore shows the lose text with the
			// rival score in red.
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_game_over);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_end_game);

			((Button)dialog.findViewById(R.id.dialog_end_game_positive_button)).setText(R.string.dialog_exit);
			((Button)dialog.findViewById(R.id.dialog_end_game_positive_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The finished game is cleared from storage before closing.
					SaveGameManager.clearSavedGame(getApplicationContext());
					finish();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_end_game_negative_button)).setText(R.string.dialog_newgame);
			((Button)dialog.findViewById(R.id.dialog_end_game_negative_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(3);
					try {
						// restarts the game
						SaveGameManager.clearSavedGame(getApplicationContext());
						// Both the saved game and the started flag are cleared before the timer
						// fires, so the restarted round does not see the old game.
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
			View line = new View(this);
			// A 3-pixel-high grey bar across the full width separates the header from the rows.
			line.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,3)); 
			line.setBackgroundColor(0xff909090);
			table.addView(line);
			// Rows follow the player list's size and index the rival list at the same position.
			// Both lists must stay the same length. With no rounds recorded, only the two
			// separator lines appear.
			for (int i=0; i < pointsPlayerPerRound.size(); i++) {
				TableRow row = new TableRow(this); 

				TextView round = new TextView(this);
				// Round numbers are shown starting at 1, so index 0 is labelled round 1.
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
		case 4:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_score);
			dialog.setCancelable(false);
			// The running score reuses the end-game layout, with the description set to the score
			// label instead of win or lose.
			dialog.setContentView(R.layout.dialog_end_game);

			((Button)dialog.findViewById(R.id.dialog_end_game_positive_button)).setText(R.string.dialog_exit);
			((Button)dialog.findViewById(R.id.dialog_end_game_positive_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Unlike the end-game exit, this exit leaves any saved game in place.
					finish();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_end_game_negative_button)).setText(R.string.dialog_continue);
			((Button)dialog.findViewById(R.id.dialog_end_game_negative_button)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(4);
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
			// Same parallel-list rule as the end-game table: rival entries must exist for every
			// player entry.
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
		case 5:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_not_points_title);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_not_points);

			String alert = getResources().getString(R.string.dialog_not_points_message);
			// Every "TT" and "CC" in the message is replaced. For example, a minimum of 50 with 30
			// melded gives "50" wherever TT was and "30" wherever CC was.
			alert = alert.replace("TT", "" + minPointsPlayer);
			alert = alert.replace("CC", "" + playerMeldedPoints);

			((TextView)dialog.findViewById(R.id.dialog_not_points_message)).
			setText(alert);

			((Button)dialog.findViewById(R.id.dialog_not_points_positive_button)).
			setText(R.string.dialog_undo);
			((Button)dialog.findViewById(R.id.dialog_not_points_positive_button)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(5);
					// Undo here rolls back all moves, not just the last one.
					undoAll();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_not_points_negative_button)).
			setText(R.string.dialog_continue);
			((Button)dialog.findViewById(R.id.dialog_not_points_negative_button)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(5);
				}
			});
			break;

			// tips		
		case 6:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_tip_title);
			// Only the tip dialog can be closed with the back button. All others force a button
			// choice.
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_startup_tip);

			String tip = "";
			// generate a random integer between 1 and 5
			tipId = (int)(Math.random() * 5 + 1);
			// The random start gives 1 to 5. For example, 0.99 * 5 + 1 = 5.95, which truncates to
			// 5.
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
					removeDialog(6);
				}
			});

			((Button)dialog.findViewById(R.id.dialog_startup_tip_next)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					String tip = "";
					// Cycle through the tips (using tipId)					
					if (tipId < 7) tipId++;
					else tipId = 1;
					// The next button continues from the randomly chosen tipId and counts up
					// through 7. From 7 it wraps back to 1, and 7 falls to the default tip. For
					// example, starting at 4, clicks show 5, 6, 7, 1.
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
					// A checked box turns startup tips off, and unchecking turns them back on, on
					// every click.
					if(((CheckBox)v).isChecked())
						PreferenceInterface.setShowStartupTips(getApplicationContext(), false);
					else
						PreferenceInterface.setShowStartupTips(getApplicationContext(), true);
				}
			});

			break;

			// Not enough canastas to go out			
		case 7:
			dialog = new Dialog(Canasta.this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_not_enough_canastas);
			dialog.setCancelable(false);
			// This reuses the not-points layout. Every "TT" in the canasta hint is replaced by
			// prefMinCanastraToGoOut.
			dialog.setContentView(R.layout.dialog_not_points);

			((TextView)dialog.findViewById(R.id.dialog_not_points_message)).
			setText(getResources().getString(R.string.hint_need_canasta).
					replace("TT", "" + prefMinCanastraToGoOut));

			((Button)dialog.findViewById(R.id.dialog_not_points_positive_button)).
			setText(R.string.dialog_undo);
			((Button)dialog.findViewById(R.id.dialog_not_points_positive_button)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(7);
					undoAll();
				}
			});

			((Button)dialog.findViewById(R.id.dialog_not_points_negative_button)).
			setText(R.string.dialog_undo_last);
			((Button)dialog.findViewById(R.id.dialog_not_points_negative_button)).
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(7);
					// Only this dialog offers undoing just the last move.
					undoLast();
				}
			});
			break;
		}

		// These listeners attach to whatever the dialog field holds after the switch. Each handled
		// id builds a new dialog first. The show listener hides the banner again once the dialog
		// is on screen.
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
				// Dismissing always removes the dialog so the next showDialog call runs
				// onCreateDialog again. Otherwise the Activity would reuse the cached instance and
				// show stale scores, round number or tip.
				removeDialog(id);
			}
		});

		return dialog;
	}

	/**
	 * Shows the dialog with this id on the UI thread. Callers on other threads, such as engine
	 * timers, must go through here rather than calling showDialog directly.
	 */
	private void showDialogOnUi (final int dialog) {
		runOnUiThread (new Runnable() {
			public void run() {
				showDialog(dialog);
			}
		});
	}
}
