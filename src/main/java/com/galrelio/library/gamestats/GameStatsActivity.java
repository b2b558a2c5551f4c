/*
 * Shows saved game statistics as tables of named values, grouped under coloured header rows.
 * onCreate loads the data and picks a layout: one table for the default tab when there are no
 * extra tabs, or a TabHost with one page per tab otherwise. update builds the rows and runs again
 * after the user confirms clearing, which wipes and saves the data. Clearing is reached from the
 * options menu, or from a visible button on devices without a menu key. testCreate writes sample
 * data to storage.
 */
package com.galrelio.library.gamestats;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class GameStatsActivity extends Activity {
	/**
	 * Loaded in onCreate and never null after it. Both update and the clear dialog read and write
	 * it.
	 */
	public GameStatsData stats;
	
	/**
	 * Set to each tab in turn by update in tabbed mode. Tab content reads a final per-iteration
	 * copy instead.
	 */
	private StatsTab tab;
	/**
	 * Decides which layout onCreate set and which branch update takes. It must match the inflated
	 * layout, because each branch looks up views that only its own layout has.
	 */
	public boolean singleTab = false;
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stats_menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_clear) {
			showDialog( DIALOG_CONFIRM_CLEAR );
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Id of the managed clear-confirmation dialog used with showDialog and removeDialog.
	 */
	public static final int DIALOG_CONFIRM_CLEAR = 1;
	
	public Dialog dialog;
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {		    	
		    case (DIALOG_CONFIRM_CLEAR):
	        dialog = new Dialog( this );
	        dialog.setTitle( R.string.dialog_confirm_clear );
	        // Not cancelable, so the dialog closes only through yes or no.
	        dialog.setCancelable( false );
	        dialog.setContentView( R.layout.dialog_confirm );
	        ((TextView) dialog.findViewById( R.id.dialog_confirm_message )).setText( R.string.dialog_confirm_clear_text );
	        ((Button) dialog.findViewById( R.id.dialog_confirm_positive_button )).setText( android.R.string.yes );
	        dialog.findViewById( R.id.dialog_confirm_positive_button ).setOnClickListener( new View.OnClickListener() {
	        	public void onClick( View v )
	        	{
	        		// Removes the dialog first, then clears the data, saves the empty stats and
	        		// rebuilds the views in that order, so the stored data and the screen both
	        		// show the cleared state.
	        		removeDialog( DIALOG_CONFIRM_CLEAR );
			    	stats.clearData();
				    GameStatsManager.save( getApplicationContext(), stats );
			    	update();
	        	}
	        } );
	        ((Button) dialog.findViewById( R.id.dialog_confirm_negative_button )).setText( android.R.string.no );
	        dialog.findViewById( R.id.dialog_confirm_negative_button ).setOnClickListener( new View.OnClickListener() {
	        	public void onClick( View v )
	        	{
	        		removeDialog( DIALOG_CONFIRM_CLEAR );
	        	}
	        } );
            return dialog;
        }
        // Ids other than the clear one return whatever dialog was last built.
        return dialog;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null load falls back to empty stats, so the rest of the activity can read stats
        // without null checks.
        stats = (GameStatsData)GameStatsManager.load( getApplicationContext() );
        if( stats == null )
        {
        	stats = new GameStatsData();
        }
        
        // With no tabs, only the default tab is shown in the single-table layout. Otherwise, the
        // tabbed layout is used.
        if( stats.tabs.size() == 0 )
        {
			setContentView(R.layout.stats);
			singleTab = true;
        }
        else
        {
			setContentView(R.layout.stats_tabs);
			singleTab = false;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        update();
        
        // Without a hardware menu key the options menu may not be reachable. The clear button is
        // therefore shown and the tip text replaced. Both layouts must contain these views.
        if( !ViewConfiguration.get( this ).hasPermanentMenuKey() )
        {
	        TextView test = (TextView)findViewById( R.id.stats_test );
	        test.setText( R.string.clear_tip_no_menu );
	        Button button = (Button)findViewById( R.id.clear_stats );
	        button.setVisibility( View.VISIBLE );
	        button.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog( DIALOG_CONFIRM_CLEAR );
				}
			});
        }
	}
	
	/**
	 * Rebuilds every row from stats. It is safe to call repeatedly, because each path clears old
	 * views first.
	 */
	public void update()
	{
		if( stats == null )
			return;
		
		if( singleTab )
		{
			StatsTab currentTab = stats.defaultTab;
			TableLayout table = (TableLayout)findViewById(R.id.table_of_values);
			// Clearing first stops rows from doubling when update runs again after a clear.
			table.removeAllViews();
			
			int sizeGroup = currentTab.groups.size();
			for( int g=0; g<sizeGroup; g++ )
			{
				StatsGroup group = currentTab.groups.get( g );
				
				// Group header: a full-width row with the group name in bold white.
				TableRow row = new TableRow(getApplicationContext());
				{
					row.setBackgroundColor(Color.parseColor("#7FAF7F"));
					
					TextView num = new TextView(getApplicationContext());
					num.setText(group.name);
					num.setPadding(3, 3, 3, 3);
					num.setTextColor(Color.WHITE);
					num.setTextSize(20);
					num.setTypeface(null,Typeface.BOLD);
					
					row.addView(num);
					
					table.addView(row, new TableLayout.LayoutParams(
							TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
					
	                // A 3-pixel transparent spacer separates rows. One follows every header and
	                // every value row.
	                View v = new View(getApplicationContext());
	                v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 3));
	                v.setBackgroundColor(0x00FFFFFF);
	                table.addView(v);
				}
				
				int size = group.values.size();
		        for(int i = 0; i < size; i++)
		        {
		        	StatsValue value = group.values.get(i);
		        	TableRow valueRow = new TableRow(getApplicationContext());
		        	{
		        		valueRow.setBackgroundColor(Color.parseColor("#DFDFDF"));
		        		
		        		TextView valueName = new TextView(getApplicationContext());
		                valueName.setText(value.name);
		                valueName.setGravity(Gravity.LEFT );
		                valueName.setPadding(3, 3, 3, 3);
		                valueName.setTextSize(20);
		                valueName.setTextColor(Color.parseColor("#606060"));
		
		                TextView valueValue = new TextView(getApplicationContext());
		                valueValue.setText(value.getStringValue());
		                valueValue.setGravity(Gravity.RIGHT);
		                valueValue.setPadding(3, 3, 3, 3);
		                valueValue.setTextSize(20);
		                valueValue.setTextColor(Color.parseColor("#606060"));
		
		                // The name column gets weight 1, so it takes the spare width and pushes
		                // the right-aligned value to the row's end.
		                valueRow.addView(valueName, new TableRow.LayoutParams(
		                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
		                valueRow.addView(valueValue, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		                table.addView(valueRow, new TableLayout.LayoutParams(
		                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		                
		                View v = new View(getApplicationContext());
		                v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 3));
		                v.setBackgroundColor(0x00FFFFFF);
		                table.addView(v);
		        	}
		        }			
			}
		}
		else
		{
			TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
			// setup() is required before adding tabs to a TabHost found with findViewById.
			mTabHost.setup();
			mTabHost.setCurrentTab(0);
			
			// Removes the tabs from a previous update before adding new ones, so tabs are not
			// duplicated.
			mTabHost.clearAllTabs();

			int sizeTab = stats.tabs.size();
			for( int j=0; j<sizeTab; j++ )
			{
				tab = stats.tabs.get( j );
				// The factory runs later, when the tab is shown. It needs this per-iteration copy
				// rather than the tab field, which ends up holding the last tab.
				final StatsTab currentTab = tab;
				
				// The tab indicator is a custom view showing the tab name. The name also serves as
				// the tab's tag.
				View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_bg, null);
				TextView tv = (TextView) v.findViewById(R.id.tabsText);
				tv.setText(tab.name);
				TabHost.TabSpec tabContent = mTabHost.newTabSpec(tab.name).setIndicator(v).setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						// Builds a new table page for this tab on each call, with the same header,
						// value and spacer rows as the single-table branch.
						View tab = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_layout, null);
						TableLayout table = (TableLayout)tab.findViewById(R.id.table_of_values);
						table.removeAllViews();
						
						int sizeGroup = currentTab.groups.size();
						for( int g=0; g<sizeGroup; g++ )
						{
							StatsGroup group = currentTab.groups.get( g );
							
							TableRow row = new TableRow(getApplicationContext());
							{
								row.setBackgroundColor(Color.parseColor("#7FAF7F"));
								
								TextView num = new TextView(getApplicationContext());
								num.setText(group.name);
								num.setPadding(3, 3, 3, 3);
								num.setTextColor(Color.WHITE);
								num.setTextSize(20);
								num.setTypeface(null,Typeface.BOLD);
								
								row.addView(num);
								
								table.addView(row, new TableLayout.LayoutParams(
										TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
								
				                View v = new View(getApplicationContext());
				                v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 3));
				                v.setBackgroundColor(0x00FFFFFF);
				                table.addView(v);
							}
							
							int size = group.values.size();
					        for(int i = 0; i < size; i++)
					        {
					        	StatsValue value = group.values.get(i);
					        	TableRow valueRow = new TableRow(getApplicationContext());
					        	{
					        		valueRow.setBackgroundColor(Color.parseColor("#DFDFDF"));
					        		
					        		TextView valueName = new TextView(getApplicationContext());
					                valueName.setText(value.name);
					                valueName.setGravity(Gravity.LEFT );
					                valueName.setPadding(3, 3, 3, 3);
					                valueName.setTextSize(20);
					                valueName.setTextColor(Color.parseColor("#606060"));
					
					                TextView valueValue = new TextView(getApplicationContext());
					                valueValue.setText(value.getStringValue());
					                valueValue.setGravity(Gravity.RIGHT);
					                valueValue.setPadding(3, 3, 3, 3);
					                valueValue.setTextSize(20);
					                valueValue.setTextColor(Color.parseColor("#606060"));
					
					                valueRow.addView(valueName, new TableRow.LayoutParams(
					                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
					                valueRow.addView(valueValue, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
					                table.addView(valueRow, new TableLayout.LayoutParams(
					                		TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
					                
					                View v = new View(getApplicationContext());
					                v.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 3));
					                v.setBackgroundColor(0x00FFFFFF);
					                table.addView(v);
					        	}
					        }			
						}
						
						return tab;
					}
				});
				mTabHost.addTab(tabContent);
			}
		}
	}
	
	/**
	 * Replaces stats with three sample groups of values and saves them, overwriting any stored
	 * stats. The screen does not change until update runs.
	 */
	public void testCreate()
	{
		stats = new GameStatsData();
		
		stats.createGroup( "GRUPO 1" );
		stats.createGroup( "GRUPO 2" );
		stats.createGroup( "GRUPO 3" );
		
		stats.addValue( "GRUPO 1", "VALOR 1", 1 );
		stats.addValue( "GRUPO 1", "VALOR 2", 2.5f );
		stats.addValue( "GRUPO 1", "VALOR 3", 3.8888888f );
		// Changes VALOR 1 through its own update with 10 and the text " %".
		stats.getValue( "GRUPO 1", "VALOR 1" ).update( 10, " %" );
		
		stats.addValue( "GRUPO 2", "Partidas Vencidas", 1000 );
		stats.addValue( "GRUPO 2", "OPA 2", 2000 );
		stats.addValue( "GRUPO 2", "OPA 3", 3000 );
		stats.addValue( "GRUPO 2", "OPA 4", 4000 );
		stats.addValue( "GRUPO 2", "OPA 5", 5000 );
		stats.addValue( "GRUPO 2", "OPA 6", 6000 );
		stats.addValue( "GRUPO 2", "OPA 7", 7000 );
		stats.addValue( "GRUPO 2", "OPA 8", 8000 );
		stats.addValue( "GRUPO 2", "OPA 9", 9000 );
		stats.addValue( "GRUPO 2", "OPA 10", 10000 );
		stats.addValue( "GRUPO 3", "OPA 1", 1000 );
		stats.addValue( "GRUPO 3", "OPA 2", 10000 );
		stats.addValue( "GRUPO 3", "OPA 3", 1 );
		stats.addValue( "GRUPO 3", "OPA 4", 100000 );
		stats.addValue( "GRUPO 3", "OPA 5", 1000000 );
		stats.addValue( "GRUPO 3", "OPA 6", 100000000 );
		stats.addValue( "GRUPO 3", "OPA 7", 0.1f );
		stats.addValue( "GRUPO 3", "OPA 8", 0.0011f );
		stats.addValue( "GRUPO 3", "OPA 9", 1000 );
		stats.addValue( "GRUPO 3", "OPA 10", 1000 );
		
		
		GameStatsManager.save( getApplicationContext(), stats );
	}
}
