/*
 * Shows a full-screen numeric keypad that takes a four-digit PIN. Depending on the intent action,
 * it checks the PIN against, replaces, removes or stores an uppercase hex SHA-256 hash kept in the
 * default shared preferences under "PREFERENCE_KEY". onCreate builds the whole view tree in code
 * and makes the activity the click listener for the digit, clear, close and backspace views, and
 * onClick then drives every change of state. Between clicks the only state is the text of the edit
 * with id Ids.edit0, the pendingPin field and the intent action, which the change flow rewrites to
 * ACTION_SET_KEY once the current PIN is accepted.
 */
package com.velsania.photo_organizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Acts as its own OnClickListener: every clickable view carries a String tag, and onClick branches
 * on that tag, not on which view was clicked.
 */
public class PinCheckActivity extends FragmentActivity implements View.OnClickListener
{
	// hash of the first entry while a new PIN is being set, waiting for confirmation
	private String pendingPin = null;

	/**
	 * Lays out a centered vertical column holding a top rule, the display row (PIN field and
	 * backspace icon), the keypad table and a bottom rule.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// keep keyboard hidden
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A missing action, or any string other than these four, finishes the activity before a
		// content view is set, so onClick never runs with an unknown action.
		if(this.getIntent().getAction() == null || 
		(
		!this.getIntent().getAction().equals("ACTION_SET_KEY") && 
		!this.getIntent().getAction().equals("ACTION_CHECK_KEY") && 
		!this.getIntent().getAction().equals("ACTION_CANGE_KEY") && 
		!this.getIntent().getAction().equals("ACTION_DELETE_KEY")))
		{
			this.finish();
		} else {
			// The display size in pixels sets the keypad cell size; API levels below 13 read it
			// through the older Display width and height getters, and later ones through getSize.
			int displayWidth;
			int displayHeight;
			if(Build.VERSION.SDK_INT < 13)
			{
				// Pre-Honeycomb
				displayWidth = new Integer(this.getWindowManager().getDefaultDisplay().getWidth());
				displayHeight = new Integer(this.getWindowManager().getDefaultDisplay().getHeight());
			} else {
				// Honeycomb or higher
				Point size = new Point();
				this.getWindowManager().getDefaultDisplay().getSize(size);
				displayWidth = size.x;
				displayHeight = size.y;
			}
			
			// buttons on keypad width and height
			final int btnWidth = Math.min(displayWidth, displayHeight) / 4;
			// Cells are sized from the shorter screen side so the grid fits in either orientation:
			// a 720 x 1280 display gives 720 / 4 = 180 px wide and 720 / 6 = 120 px high keys.
			final int btnHeight = Math.min(displayWidth, displayHeight) / 6;
		
			// backgound
			android.widget.FrameLayout global = new android.widget.FrameLayout(this);
			this.setContentView(global);
			
			// table
			android.widget.LinearLayout table = new android.widget.LinearLayout(this);
			table.setOrientation(android.widget.LinearLayout.VERTICAL);
			table.setGravity(Gravity.CENTER);
			global.addView(table, new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			
			// display
			android.widget.LinearLayout display = new android.widget.LinearLayout(this);
			display.setOrientation(android.widget.LinearLayout.HORIZONTAL);
			
			// emptyEdit is added with zero width and no weight, so it takes no horizontal space in
			// the display row.
			EditText emptyEdit = new EditText(this);
			emptyEdit.setEnabled(false);
			emptyEdit.setClickable(false);
			emptyEdit.setFocusable(false);
			emptyEdit.setFocusableInTouchMode(false);
			emptyEdit.setTextSize(28);
			emptyEdit.setGravity(Gravity.CENTER);
			// The PIN field is disabled and unfocusable, so neither touch nor the soft keyboard
			// can edit it; only onClick changes its text, finding the field again through
			// Ids.edit0, and the password transformation masks the digits.
			EditText edit = new EditText(this);
			edit.setId(Ids.edit0);
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
			edit.setTextSize(16);
			edit.setGravity(Gravity.CENTER);
			edit.setEnabled(false);
			edit.setClickable(false);
			edit.setFocusable(false);
			edit.setFocusableInTouchMode(false);
			edit.setTransformationMethod(new PasswordTransformationMethod());
			// The change flow first asks for the current PIN; every other action starts with the
			// generic hint.
			if(this.getIntent().getAction().equals("ACTION_CANGE_KEY"))
			{
				edit.setHint(StringResources.hint_pincode_current);
			} else {
				edit.setHint(StringResources.hint_pincode);
			}
			edit.setTextColor(Color.WHITE);
			edit.setHintTextColor(Color.WHITE);
			edit.setBackgroundColor(Color.argb(224, 0, 0, 0));

			ImageView back = new ImageView(this);
			back.setImageResource(android.R.drawable.ic_input_delete);
			back.setBackgroundResource(Drawables.button_background);
			back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// onClick matches the "back" tag to treat this view as backspace.
			back.setTag("back");
			back.setOnClickListener(this);
			back.setPadding(20, 0, 20, 0);
			back.requestFocus();

			// Zero width with weight 1 lets the PIN field take all the width that the dividers and
			// the backspace icon leave over.
			android.widget.LinearLayout.LayoutParams pad = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			pad.gravity = Gravity.CENTER_VERTICAL;
			
			android.widget.LinearLayout.LayoutParams next = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			next.gravity = Gravity.CENTER;
			
			android.widget.LinearLayout.LayoutParams divider = new android.widget.LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
			
			display.addView(this.createDivider(), divider);
			display.addView(emptyEdit, new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			display.addView(edit, pad);
			display.addView(this.createDivider(), divider);
			display.addView(back, next);
			display.addView(this.createDivider(), divider);
			
			// keypad
			android.widget.TableLayout keypad = new android.widget.TableLayout(this);
			
			android.widget.TableRow row;
			// Every key uses the same btnWidth x btnHeight cell, and a 2 px dark divider sits
			// before the first key and after each key, so a row is four dividers plus three keys
			// wide.
			android.widget.TableRow.LayoutParams padding = new android.widget.TableRow.LayoutParams(btnWidth, btnHeight);
			
			android.widget.TableRow.LayoutParams dividerVertical  = new android.widget.TableRow.LayoutParams(2, LayoutParams.MATCH_PARENT);
			android.widget.TableRow.LayoutParams dividerHorizontal  = new android.widget.TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 2);
			
			row = new android.widget.TableRow(this);
			row.addView(this.createDivider(), dividerVertical); // SPACE BEFORE BUTTON
			row.addView(this.createButton("1"), padding);
			row.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			row.addView(this.createButton("2"), padding);
			row.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			row.addView(this.createButton("3"), padding);
			row.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			
			android.widget.TableRow row2 = new android.widget.TableRow(this);
			row2.addView(this.createDivider(), dividerVertical); // SPACE BEFORE BUTTON
			row2.addView(this.createButton("4"), padding);
			row2.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			row2.addView(this.createButton("5"), padding);
			row2.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			row2.addView(this.createButton("6"), padding);
			row2.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			
			android.widget.TableRow row3 = new android.widget.TableRow(this);
			row3.addView(this.createDivider(), dividerVertical); // SPACE BEFORE BUTTON
			row3.addView(this.createButton("7"), padding);
			row3.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			row3.addView(this.createButton("8"), padding);
			row3.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			row3.addView(this.createButton("9"), padding);
			row3.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			
			android.widget.TableRow row4 = new android.widget.TableRow(this);
			row4.addView(this.createDivider(), dividerVertical); // SPACE BEFORE BUTTON
			row4.addView(this.createButton("C"), padding);
			row4.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			row4.addView(this.createButton("0"), padding);
			row4.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			// In onClick the multiplication-sign tag closes the activity, and C clears the field.
			row4.addView(this.createButton("\u00d7"), padding);
			row4.addView(this.createDivider(), dividerVertical); // SPACE AFTER BUTTON
			
			android.widget.TableRow row5 = new android.widget.TableRow(this);
			row5.setBackgroundColor(Color.DKGRAY);
			row5.addView(new View(this), dividerHorizontal); // horizontal divider
			android.widget.TableRow row6 = new android.widget.TableRow(this);
			row6.setBackgroundColor(Color.DKGRAY);
			row6.addView(new View(this), dividerHorizontal); // horizontal divider
			android.widget.TableRow row7 = new android.widget.TableRow(this);
			row7.setBackgroundColor(Color.DKGRAY);
			row7.addView(new View(this), dividerHorizontal); // horizontal divider
			android.widget.TableRow row8 = new android.widget.TableRow(this);
			row8.setBackgroundColor(Color.DKGRAY);
			row8.addView(new View(this), dividerHorizontal); // horizontal divider
			android.widget.TableRow row9 = new android.widget.TableRow(this);
			row9.setBackgroundColor(Color.DKGRAY);
			row9.addView(new View(this), dividerHorizontal); // horizontal divider
			android.widget.TableRow row10 = new android.widget.TableRow(this);
			row10.setBackgroundColor(Color.DKGRAY);
			row10.addView(new View(this), dividerHorizontal); // horizontal divider
			
			android.widget.TableLayout.LayoutParams tablePad = new android.widget.TableLayout.LayoutParams(android.widget.TableRow.LayoutParams.WRAP_CONTENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT);
			android.widget.TableRow.LayoutParams rowDivider = new android.widget.TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 2);
			// Each key row is preceded by a 2 px dark-gray row, giving a horizontal rule above the
			// rows 1-2-3, 4-5-6, 7-8-9 and C-0-×.
			keypad.addView(row5, rowDivider);
			keypad.addView(row, tablePad);
			keypad.addView(row6, rowDivider);
			keypad.addView(row2, tablePad);
			keypad.addView(row7, rowDivider);
			keypad.addView(row3, tablePad);
			keypad.addView(row8, rowDivider);
			keypad.addView(row4, tablePad);

			// A width of 3 * btnWidth + 8 matches one keypad row, three keys plus four 2 px
			// dividers; with 180 px keys that is 548 px.
			table.addView(this.createDivider(), new android.widget.LinearLayout.LayoutParams(btnWidth * 3 + 8, 2));
			table.addView(display);
			table.addView(keypad);
			table.addView(this.createDivider(), new android.widget.LinearLayout.LayoutParams(btnWidth * 3 + 8, 2));
		}
	}
	
	/**
	 * Hashes the entry the same way hashPin does and compares the result with the stored hash.
	 * Returns true when nothing is stored under "PREFERENCE_KEY", so the check, change and delete
	 * flows all accept any four digits while no PIN is set.
	 */
	private boolean checkPin(final String pin)
	{
		String pinHash = "";
		boolean result = true;
		try
		{
			final byte[] bytes = pin.getBytes();
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(bytes, 0, bytes.length);
			final byte[] pinBytes = digest.digest();

			for(int i = 0; i <= pinBytes.length - 1; i++)
			{
				// Adding 0x100 forces a three-digit hex string, so substring(1) keeps a
				// zero-padded two-digit byte: 0x0A becomes 266, then "10a", then "0A". The 32
				// digest bytes give 64 uppercase hex characters.
				pinHash += Integer.toString(( pinBytes[i] & 0xff ) + 0x100, 16).substring( 1 ).toUpperCase();
			}
			
			if(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).contains("PREFERENCE_KEY"))
			{
				result = pinHash.equals(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("PREFERENCE_KEY", ""));
			}
		} catch (NoSuchAlgorithmException e) { }
		return result;
	}
	
	/**
	 * Returns the same 64-character uppercase hex form of SHA-256 over the PIN that checkPin
	 * compares with, or null if the algorithm is unavailable. onClick stores this value and
	 * compares the two set-flow entries by it.
	 */
	private String hashPin(final String pin)
	{
		String pinHash = null;
		try
		{
			final byte[] bytes = pin.getBytes();
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(bytes, 0, bytes.length);
			final byte[] pinBytes = digest.digest();

			pinHash = "";
			for(int i = 0; i <= pinBytes.length - 1; i++)
			{
				pinHash += Integer.toString(( pinBytes[i] & 0xff ) + 0x100, 16).substring( 1 ).toUpperCase();
			}
		} catch (NoSuchAlgorithmException e) { }
		
		return pinHash;
	}
	
	/**
	 * Builds a keypad cell: a frame with the shared button background and a centered 24 sp white
	 * label. The label text doubles as the tag that onClick reads, so digits are appended to the
	 * entry literally; an empty value gets no tag or listener, so the cell does nothing when
	 * clicked.
	 */
	private View createButton(final String value)
	{
		android.widget.FrameLayout button = new android.widget.FrameLayout(this);
		if(value.length() != 0)
		{
			button.setTag(value);
			button.setOnClickListener(this);
		}
		button.setBackgroundResource(Drawables.button_background);
		TextView label = new TextView(this);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(24);
		label.setTextColor(Color.WHITE);
		label.setText(value);
		android.widget.FrameLayout.LayoutParams param = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,  android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		button.addView(label, param);
		return button;
	}
	
	/**
	 * A plain dark-gray view whose size comes entirely from the layout params the caller passes;
	 * every use here makes it 2 px thick.
	 */
	private View createDivider()
	{
		View divider = new View(this);
		divider.setBackgroundColor(Color.DKGRAY);
		return divider;
	}

	/**
	 * Runs for every tagged key. Digits are appended until the field holds four characters, and
	 * the click that makes it four evaluates the entry at once against the current intent action;
	 * a failure clears the field, resets the hint and shows a toast, so no partial or stale entry
	 * survives an attempt.
	 */
	@Override
	public void onClick(View v)
	{
		final EditText edit = (EditText) this.findViewById(Ids.edit0);
		String value = edit.getText().toString();
		final String tag = v.getTag().toString();
		
		if(tag.equals("\u00d7"))
		{
			this.finish();
		} else if(tag.equals("back")) {
			// backspace
			if(value.length() != 0)
			{
				value = value.substring(0, value.length() - 1);
				// Size 16 suits the hint shown when the field is empty, and size 28 the masked
				// digits.
				if(value.length() == 0) edit.setTextSize(16);
				edit.setText(value);
				edit.setSelection(value.length());
			}
		} else if(tag.equals("C")) {
			edit.setTextSize(16);
			edit.setText(""); // clear
		} else {
			// The guard caps input at four characters. A fifth digit cannot arrive, because in the
			// same click a four-character entry is either cleared or the activity is finished.
			if(value.length() < 4)
			{
				value += tag; // entry new character
				edit.setTextSize(28);
				edit.setText(value);
				edit.setSelection(value.length());
			}
			if(value.length() == 4)
			{
				if(this.getIntent().getAction().equals("ACTION_CHECK_KEY"))
				{
					if(this.checkPin(value)) // PIN is correct
					{
						// Only this path reports RESULT_OK to the caller; every other finish
						// leaves the default canceled result.
						this.setResult(Activity.RESULT_OK, new Intent());
						this.finish();
					} else { // PIN is incorrect
						edit.setTextSize(16);
						edit.setText("");
						edit.setHint(StringResources.hint_pincode);
						Toast.makeText(this.getApplicationContext(), StringResources.message_pincode_invalid, Toast.LENGTH_SHORT).show();
					}
				} else if(this.getIntent().getAction().equals("ACTION_CANGE_KEY")) {
					if(this.checkPin(value)) // PIN is correct
					{
						// Switching the intent action sends later entries into the set flow below
						// with pendingPin still null, so the next four digits start a new PIN.
						this.getIntent().setAction("ACTION_SET_KEY");
						edit.setTextSize(16);
						edit.setText("");
						edit.setHint(StringResources.hint_pincode_new);
					} else { // PIN is incorrect
						edit.setTextSize(16);
						edit.setText("");
						edit.setHint(StringResources.hint_pincode_current);
						Toast.makeText(this.getApplicationContext(), StringResources.message_pincode_invalid, Toast.LENGTH_SHORT).show();
					}
				} else if(this.getIntent().getAction().equals("ACTION_DELETE_KEY")) {
					if(this.checkPin(value)) // PIN is correct
					{
						// remove hashed PIN
						PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().remove("PREFERENCE_KEY").commit();
						Toast.makeText(this.getApplicationContext(), StringResources.message_pincode_cleared, Toast.LENGTH_SHORT).show();
						this.finish(); // end activity
					} else { // PIN is incorrect
						edit.setTextSize(16);
						edit.setText("");
						edit.setHint(StringResources.hint_pincode);
						Toast.makeText(this.getApplicationContext(), StringResources.message_pincode_invalid, Toast.LENGTH_SHORT).show();
					}
				} else if(this.getIntent().getAction().equals("ACTION_SET_KEY")) {
					// The set flow takes two rounds: the first four digits are hashed into
					// pendingPin, and the second four are hashed and compared with it. A match
					// stores that hash; a mismatch drops pendingPin, so the user starts over with
					// a first entry.
					if(this.pendingPin != null)
					{
						if(this.hashPin(value).equals(this.pendingPin))
						{
							// store hashed PIN
							PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putString("PREFERENCE_KEY", this.pendingPin).commit();
							Toast.makeText(this.getApplicationContext(), StringResources.message_pincode_set, Toast.LENGTH_SHORT).show();
							this.pendingPin = null;
							this.finish(); // end activity
						} else {
							this.pendingPin = null;
							edit.setTextSize(16);
							edit.setText("");
							edit.setHint(StringResources.hint_pincode);
							Toast.makeText(this.getApplicationContext(), StringResources.message_pincode_not_matched, Toast.LENGTH_SHORT).show();
						}
					} else { // new PIN
						this.pendingPin = this.hashPin(value);
						edit.setTextSize(16);
						edit.setText("");
						edit.setHint(StringResources.hint_pincode_confirm);
					}
				}
			}
		}
	}

}
