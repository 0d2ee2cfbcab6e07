/*
 * Walks the forgot-password path from the password step. A confirmation dialog leads the server to
 * record a code SMS in its "sms" table, and a wrong code is rejected. An SMS_RECEIVED broadcast
 * then carries the server's own message body, so the app reads the code, logs in and opens
 * ResetPasswordActivity. The new password is checked on the server, followed by the intent for the
 * news item the login was opened for. deliverPdu and septets build the broadcast's PDU bytes by
 * hand.
 */
package com.dralevan.hocalwire.accounts;

import static com.dralevan.hocalwire.accounts.LoginTest.PHONE;
import static com.dralevan.hocalwire.accounts.LoginTest.click;
import static com.dralevan.hocalwire.accounts.LoginTest.dialog;
import static com.dralevan.hocalwire.accounts.LoginTest.openLogin;
import static com.dralevan.hocalwire.accounts.LoginTest.started;
import static com.dralevan.hocalwire.accounts.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.view.NewsDetailActivity;
import com.dralevan.hocalwire.view.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.AccountActions;
import stubserver.RDESServer;

/**
 * Forgot password: the code SMS of the stand-in, read by RDOTPListener, logs in; then a new password
 * and the screen the login was opened for.
 */
public class OtpLoginTest extends AppTestBase
{
	@Test
	public void codeFromTheSmsLogsInAndSetsANewPassword()
	{
		// These extras ask the login to continue to NEWS_DETAILS for N1; the last assertions check
		// this as NewsDetailActivity with itemId N1.
		Activity login = openLogin("activity", "NEWS_DETAILS", "newsId", "N1");
		type(login, R.id.login_phoneNo, PHONE);
		click(login, R.id.login_button_proceed);
		click(login, R.id.login_button_forgot_password);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.settle(600);
		assertTrue(AppRunner.screen(login).contains("login_enter_otp_text (TextView): Enter the verification code sent by SMS to +919876543210"));

		List<Map<String, Object>> sms = RDESServer.state().table("sms");
		assertEquals(1, sms.size());
		assertEquals("+919876543210", sms.get(0).get("to"));
		String body = (String) sms.get(0).get("body");
		// The pattern spans the whole body, so replaceAll leaves only the captured group, the
		// first standalone run of six digits.
		String code = body.replaceAll(".*?\\b([0-9]{6})\\b.*", "$1");

		// Choosing between two fixed codes guarantees a six-digit code that differs from the one
		// sent.
		type(login, R.id.register_otp, code.equals("111111") ? "222222" : "111111");
		click(login, R.id.login_button_otp);
		assertEquals(login.getString(R.string.login_invalid_otp), dialog());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_otp_screen).getVisibility());

		// the phone receives the SMS: RDOTPListener fills the code in and sends it
		type(login, R.id.register_otp, "");
		Intent sms1 = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// "pdus" holds one byte array per PDU. "3gpp" tells the platform parser to read the GSM
		// layout.
		sms1.putExtra("pdus", new Object[] {deliverPdu((String) sms.get(0).get("from"), body)});
		sms1.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms1);
		Activity reset = AppRunner.follow(5000);
		assertEquals(ResetPasswordActivity.class, reset.getClass());
		assertTrue(RDConnectionManager.getInstance().isLoggedInUser());
		assertEquals("1", RDESServer.state().existingSession(RDAppManager.getInstance().getSessionId()).userId);
		// The old-password field is hidden after a code login.
		assertEquals(View.GONE, reset.findViewById(R.id.reset_old_pass).getVisibility());

		type(reset, R.id.reset_new_pass, "newpass77");
		type(reset, R.id.reset_retype_pass, "newpass77");
		click(reset, R.id.reset_button_proceed);
		assertEquals("newpass77", AccountActions.user("userId", "1").get("password"));
		// then the screen the login was opened for
		Intent next = started();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("N1", next.getStringExtra("itemId"));
	}

	/** a GSM SMS-DELIVER PDU from an alphanumeric sender with a 7-bit text (letters, digits, space, '-', '.') */
	static byte[] deliverPdu(String from, String text)
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		byte[] address = septets(from);
		// The length rounds up to whole semi-octets. For example, a 5-character sender is 35 bits,
		// and (35 + 3) / 4 = 9.
		pdu.write((from.length() * 7 + 3) / 4); // address length in semi-octets
		pdu.write(0xD0); // alphanumeric address
		pdu.write(address, 0, address.length);
		pdu.write(0x00); // protocol
		pdu.write(0x00); // 7-bit default alphabet
		pdu.write(new byte[] {0x62, 0x21, 0x21, 0x21, 0x21, 0x21, 0x00}, 0, 7); // time stamp
		// The user data length counts septets, that is characters, not bytes.
		pdu.write(text.length());
		byte[] ud = septets(text);
		pdu.write(ud, 0, ud.length);
		return pdu.toByteArray();
	}

	private static byte[] septets(String s)
	{
		// The array is rounded up to whole bytes. For example, 3 characters are 21 bits, and (21 +
		// 7) / 8 = 3 bytes.
		byte[] out = new byte[(s.length() * 7 + 7) / 8];
		for (int i = 0; i < s.length(); i++)
		{
			int c = s.charAt(i), bit = i * 7;
			// The character's low bits go into the byte holding bit i*7, shifted by the offset
			// within it. The byte cast drops what passes bit 7.
			out[bit / 8] |= (byte) (c << (bit % 8));
			// At an offset of 0 or 1 all seven bits fit in one byte, while from offset 2 they
			// spill over. For example, at i = 1 (bit 7) one bit lands at the top of out[0] and six
			// land in out[1] through c >> 1.
			if (bit % 8 > 1)
			{
				out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
			}
		}
		return out;
	}
}
