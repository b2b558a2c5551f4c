/*
 * A dialog fragment offering four invite routes. Close dismisses the dialog. Facebook logs in and
 * then opens a game request dialog. SMS and Other dismiss the dialog and start an intent carrying
 * a share message. createShareMessage builds that message from a string resource with the app id
 * and language filled in. Every button is optional in the layout: a missing one is simply not
 * wired.
 */
package com.galrelio.invitefriends;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.gazeus.canasta.R;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.facebook.FacebookManager;

import java.util.Locale;

public class InviteFriendsDialog extends DialogFragment{

	private Button btnFacebook;
	private Button btnSms;
	private Button btnOther;
	private ImageButton btnClose;
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Window features must be requested before the window gets content, which happens after
    	// onCreateView returns. The transparent background lets the layout draw its own frame.
    	this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
    	
    	View view = inflater.inflate(R.layout.popup_invite_friends, container);
    	
    	btnClose = (ImageButton)view.findViewById(R.id.inviteFriendsBtnClose);
    	// Each lookup is null-checked, so a layout without a given button still inflates and
    	// works.
    	if (btnClose != null) {
    		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnClose);
    		btnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InviteFriendsDialog.this.getDialog().dismiss();
				}
			});
    	}
    	
    	btnFacebook = (Button)view.findViewById(R.id.inviteFriendsBtnFacebook);
    	if (btnFacebook != null) {
    		btnFacebook.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickFacebook();
				}
			});
    	}
    	
    	btnSms = (Button)view.findViewById(R.id.inviteFriendsBtnSms);
    	if (btnSms != null) {
    		btnSms.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickSms();
				}
			});
    	}
    	
    	btnOther = (Button)view.findViewById(R.id.inviteFriendsBtnOther);
    	if (btnOther != null) {
    		btnOther.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickOther();
				}
			});
    	}
    	
    	return view;
    }
    
    /**
     * The dialog stays open until login succeeds. It is then dismissed and the request dialog
     * opens. A cancelled login does nothing, and an error shows a toast.
     */
    public void onClickFacebook() {
    	FacebookManager.INSTANCE.login(getActivity(), new FacebookCallback() {

			@Override
			public void onSuccess(Object loginResult) {
				InviteFriendsDialog.this.getDialog().dismiss();
		        openFacebookRequestDialog();
			}

			@Override
			public void onCancel() {}

			@Override
			public void onError(FacebookException exception) {
				Toast.makeText(getActivity(), getResources().getString(R.string.facebook_not_connected), Toast.LENGTH_LONG).show();
			}
		});
    }
    
    /**
     * Dismisses first, then asks for an SMS app with the message prefilled. Any failure to start
     * it, such as no matching app, is printed and the user sees nothing.
     */
    public void onClickSms() {
    	this.getDialog().dismiss();
    	try {
	        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	        sendIntent.putExtra("sms_body", createShareMessage());
	        sendIntent.setType("vnd.android-dir/mms-sms");
	        startActivity(sendIntent);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Opens the system chooser with a plain-text share carrying the invite title as subject and
     * the message as body.
     */
    public void onClickOther() {
    	this.getDialog().dismiss();
    	
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		// Lets the system drop the chosen share app from the task when the task is reset, so
		// returning later lands back in this app.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getResources().getString(R.string.invite_friends_title));
		
		intent.putExtra(android.content.Intent.EXTRA_TEXT, createShareMessage());
		
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.invite_friends_share)));		
    }
    
    /**
     * Sends an app request titled with the invite title. All results are ignored.
     */
    private void openFacebookRequestDialog() {
    	FacebookManager.INSTANCE.openRequestDialog(getActivity(), 
    					getResources().getString(R.string.invite_friends_title), new FacebookCallback<GameRequestDialog.Result>() {
					
					@Override
					public void onSuccess(GameRequestDialog.Result result) {
					}
					
					@Override
					public void onCancel() {}
					
					@Override
					public void onError(FacebookException exception) {}
				});
    }
    
    /**
     * Fills [APPLICATION] with the application_id string and [LANGUAGE] with the default locale's
     * language code, e.g. "pt" for a Portuguese locale. If anything throws, it returns "".
     */
    private String createShareMessage() {
    	String message = "";
		try {
			message = getResources().getString(R.string.invite_friends_message)
									.replace("[APPLICATION]", getResources().getString(R.string.application_id))
									.replace("[LANGUAGE]", Locale.getDefault().getLanguage());
		} catch (Exception e){
			e.printStackTrace();
		}
    	return message;
    }
}
