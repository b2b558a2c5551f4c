package com.galrelio.base.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Touch effect for image buttons: dims to 155/255 opacity on press, full opacity on release or cancel.
 */
public class ButtonEffectHelper {

	public static void addAlphaOnImageButtonPressed(ImageButton button) {
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton view = (ImageButton) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					view.setAlpha(155);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					view.setAlpha(255);
					break;
				}
				// False leaves the touch unconsumed, so clicks still fire.
				return false;
			}
		});
	}
}
