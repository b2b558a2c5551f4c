/*
 * Drives InviteFriendsDialog on a Robolectric FragmentActivity, clicking one button per run. Each
 * run checks that the dialog closes and what it starts: a logged game request, an SMS view intent,
 * a share chooser, or nothing for close. Both sharing routes carry the same invitation text, which
 * message builds with the device language at the end.
 */
package com.galrelio.invitefriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.galrelio.canasta.LocalHostTestBase;
import com.gazeus.canasta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

/**
 * The invite dialog on a FragmentActivity. Facebook is the stand-in, whose login always succeeds:
 * the login-error branch (the not-connected Toast) cannot be reached and is not tested.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsDialogTest extends LocalHostTestBase {

	private FragmentActivity host;

	@Before
	public void host() {
		// A fresh activity per test, so its queue of started activities begins empty.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private String message() {
		// The text depends on the default locale's language, so it is built at run time.
		return "Play Canasta with me: http://www.games.example/download/canasta?lang=" + Locale.getDefault().getLanguage();
	}

	/** Shows a new invite dialog, clicks the button and returns the dialog's window. */
	private Dialog showAndClick(int button) {
		InviteFriendsDialog invite = new InviteFriendsDialog();
		invite.show(host.getSupportFragmentManager(), "invite");
		// Idling the looper and running pending transactions creates the dialog and its views
		// before the click. The dialog must be showing first, so a false after the click proves it
		// was dismissed.
		shadowOf(Looper.getMainLooper()).idle();
		host.getSupportFragmentManager().executePendingTransactions();
		Dialog dialog = invite.getDialog();
		assertTrue(dialog.isShowing());
		invite.getView().findViewById(button).performClick();
		// Idles again so the dismissal and any work posted by the click finish.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void facebookLogsInAndSendsTheGameRequest() {
		Dialog dialog = showAndClick(R.id.inviteFriendsBtnFacebook);
		assertFalse(dialog.isShowing());
		// The request is seen only through this log line.
		assertTrue(ShadowLog.getLogsForTag("GameRequestDialog").stream()
				.anyMatch(item -> item.msg.equals("game request sent: Invite friends")));
	}

	@Test
	public void smsOtherAndCloseDismissAndShare() {
		assertFalse(showAndClick(R.id.inviteFriendsBtnSms).isShowing());
		Intent sms = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The mms-sms type with an sms_body extra is what the SMS intent carries here.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(message(), sms.getStringExtra("sms_body"));

		assertFalse(showAndClick(R.id.inviteFriendsBtnOther).isShowing());
		// The chooser wraps an ACTION_SEND intent whose subject and text are checked below.
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Invite with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Invite friends", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(message(), share.getStringExtra(Intent.EXTRA_TEXT));

		assertFalse(showAndClick(R.id.inviteFriendsBtnClose).isShowing());
		// Close starts nothing; the earlier intents were already taken from the queue.
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
