/*
 * Shows a numeric keypad, built entirely in code, for entering an interval of at most two digits,
 * then returns it to the caller. onCreate builds a display row with the read-only field
 * R.id.edit0, a seconds label and an erase button. Below it sits a table of four rows of three
 * keys, divided by 2-pixel lines. Each key is tagged with its label and sends clicks to onClick,
 * which edits the field's text. On Start, onClick puts the value as the long extra interval with
 * result code -1 and finishes.
 */
package com.velsania.photo_organizer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.photo_organizer.R;

public class PagingTimeSettingActivity extends FragmentActivity
		implements OnClickListener {

	/**
	 * Labels with text get a tag and this listener; an empty label would give a blank key that
	 * ignores clicks, since onClick reads the tag.
	 */
	private View createKeyButton(final String label) {
		final FrameLayout frame = new FrameLayout(PagingTimeSettingActivity.this);
		if (label.length() != 0) {
			frame.setTag(label);
			frame.setOnClickListener(this);
		}
		frame.setBackgroundResource(R.drawable.button_background);
		final TextView text = new TextView(PagingTimeSettingActivity.this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(24F);
		text.setTextColor(Color.WHITE);
		text.setText(label);
		frame.addView(text, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return frame;
	}
	/**
	 * A plain dark-gray view whose size comes entirely from the layout params the caller passes, 2
	 * pixels here.
	 */
	private View createSeparator() {
		final View renderer = new View(PagingTimeSettingActivity.this);
		renderer.setBackgroundColor(Color.DKGRAY);
		return renderer;
	}
	@Override
	public void onClick(final View v) {
		// Found by the id onCreate gives primaryField; that field never takes focus, so its text
		// changes only here.
		final EditText display = (EditText) this.findViewById(R.id.edit0);
		final String value = display.getText().toString();
		final String action = v.getTag().toString();
		// Start accepts only values greater than durationTime, that is, positive ones.
		if (action.equals("Start")) {
			final long durationTime = 0;
			String tmp = value;
			// One leading zero is dropped: 05 becomes 5, while 00 becomes 0 and is then rejected
			// as not above zero.
			if (tmp.length() == 2 && tmp.startsWith("0")) {
				tmp = tmp.substring(1);
			}
			// An empty value fails on length before parseLong runs, and at most two digits cannot
			// overflow a long, so 99 is the largest interval.
			if (tmp.length() >= 1 && Long.parseLong(tmp) > durationTime) {
				final Intent data = new Intent();
				data.putExtra("interval", Long.parseLong(tmp));
				// -1 is the value of Activity.RESULT_OK.
				this.setResult(-1, data);
				this.finish();
			} else {
				// The rejected text, possibly empty, is formatted into the message.
				Toast.makeText(
						this.getApplicationContext(),
						this.getString(R.string.message_common_invalid,
								tmp), Toast.LENGTH_LONG).show();
			}
		} else if (action.equals("back")) {
			// Erasing the last digit returns the field to size 16, the size its hint is shown at.
			if (value.length() != 0) {
				final String tmp = value.substring(0, value.length() - 1);
				if (tmp.length() == 0) {
					display.setTextSize(16F);
				}
				display.setText(tmp);
				display.setSelection(tmp.length());
			}
		} else if (action.equals("C")) {
			display.setTextSize(16F);
			display.setText("");
		} else if (value.length() < 2) {
			final String tmp = value + action;
			display.setTextSize(28F);
			display.setText(tmp);
			display.setSelection(tmp.length());
		} else {
			// keep at most two digits, dropping the oldest one
			final String tmp = value.substring(1) + action;
			display.setTextSize(28F);
			display.setText(tmp);
			display.setSelection(tmp.length());
		}
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		LinearLayout.LayoutParams lpLinearWidthFill = null;
		LinearLayout.LayoutParams lpLinearWrap = null;
		LinearLayout.LayoutParams lpLinearWidth2 = null;
		TableRow.LayoutParams lpRowWidthFill = null;
		TableRow.LayoutParams lpRowHeightFill = null;
		TableRow.LayoutParams lpRowLine = null;
		Point screenSize = null;
		int screenWidth = 0;
		int screenHeight = 0;
		TableLayout buttonTable = null;
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden and no field is focusable, so the keys are the only input.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Sensor rotation applies only when the preference is true; otherwise the requested
		// orientation is left unchanged.
		if (PreferenceManager.getDefaultSharedPreferences(
				this.getApplicationContext()).getBoolean(
				"PREFERENCE_ROTATE_DISPLAY", false)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// Display.getSize exists from API 13, so older releases use getWidth and getHeight.
		if (Build.VERSION.SDK_INT < 13) {
			screenWidth = new Integer(this.getWindowManager().getDefaultDisplay()
					.getWidth());
			screenHeight = new Integer(this.getWindowManager().getDefaultDisplay()
					.getHeight());
		} else {
			screenSize = new Point();
			this.getWindowManager().getDefaultDisplay().getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		}
		// Sized from the shorter side so keys match in both orientations: 720x1280 gives keys 180
		// wide and 120 tall.
		final int keyWidth = Math.min(screenWidth, screenHeight) / 4;
		final int keyHeight = Math.min(screenWidth, screenHeight) / 6;
		final FrameLayout mainLayout = new FrameLayout(
				PagingTimeSettingActivity.this);
		// mainLayout centres one vertical container that holds the display row and the key table.
		this.setContentView(mainLayout);
		final LinearLayout container = new LinearLayout(
				PagingTimeSettingActivity.this);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		mainLayout.addView(container, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		final LinearLayout editRow = new LinearLayout(
				PagingTimeSettingActivity.this);
		editRow.setOrientation(LinearLayout.HORIZONTAL);
		final EditText editAdSpace = new EditText(
				PagingTimeSettingActivity.this);
		editAdSpace.setEnabled(false);
		editAdSpace.setClickable(false);
		editAdSpace.setFocusable(false);
		editAdSpace.setFocusableInTouchMode(false);
		editAdSpace.setTextSize(28F);
		editAdSpace.setGravity(Gravity.CENTER);
		final EditText primaryField = new EditText(
				PagingTimeSettingActivity.this);
		// onClick looks the display up by this id, so it must stay unique in the layout.
		primaryField.setId(R.id.edit0);
		primaryField.setInputType(InputType.TYPE_CLASS_TEXT);
		primaryField.setTextSize(16F);
		primaryField.setGravity(Gravity.CENTER);
		primaryField.setEnabled(false);
		primaryField.setClickable(false);
		primaryField.setFocusable(false);
		primaryField.setFocusableInTouchMode(false);
		// The hint shows while the field is empty, as after C or erasing the last digit.
		primaryField.setHint(R.string.hint_interval);
		primaryField.setTextColor(0xFFFFFFFF);
		primaryField.setHintTextColor(Color.WHITE);
		primaryField.setBackgroundColor(Color.argb(224, 0, 0, 0));
		final EditText suffixLabel = new EditText(
				PagingTimeSettingActivity.this);
		suffixLabel.setInputType(InputType.TYPE_CLASS_TEXT);
		suffixLabel.setTextSize(24F);
		suffixLabel.setText(R.string.second);
		suffixLabel.setGravity(Gravity.CENTER);
		suffixLabel.setEnabled(false);
		suffixLabel.setClickable(false);
		suffixLabel.setFocusable(false);
		suffixLabel.setFocusableInTouchMode(false);
		suffixLabel.setTextColor(0xFFFFFFFF);
		suffixLabel.setBackgroundColor(Color.argb(224, 0, 0, 0));
		final ImageView eraseBtn = new ImageView(
				PagingTimeSettingActivity.this);
		eraseBtn.setImageResource(android.R.drawable.ic_input_delete);
		eraseBtn.setBackgroundResource(R.drawable.button_background);
		eraseBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		eraseBtn.setTag("back");
		eraseBtn.setOnClickListener(this);
		eraseBtn.setPadding(20, 0, 20, 0);
		eraseBtn.requestFocus();
		// Width 0 with weight 1 gives primaryField all row width left after the wrap-content
		// label, erase button and 2-pixel separators.
		lpLinearWidthFill = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		lpLinearWidthFill.gravity = Gravity.CENTER_VERTICAL;
		lpLinearWrap = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lpLinearWrap.gravity = Gravity.CENTER;
		lpLinearWidth2 = new LinearLayout.LayoutParams(2,
				LinearLayout.LayoutParams.MATCH_PARENT);
		editRow.addView(this.createSeparator(), lpLinearWidth2);
		// Added with zero width and no weight, so it takes no room in the row.
		editRow.addView(editAdSpace, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		editRow.addView(primaryField, lpLinearWidthFill);
		editRow.addView(suffixLabel, lpLinearWrap);
		editRow.addView(this.createSeparator(), lpLinearWidth2);
		editRow.addView(eraseBtn, lpLinearWrap);
		editRow.addView(this.createSeparator(), lpLinearWidth2);
		buttonTable = new TableLayout(PagingTimeSettingActivity.this);
		// Each key cell is keyWidth by keyHeight; the vertical separators are 2 pixels wide and
		// fill the row height.
		lpRowWidthFill = new TableRow.LayoutParams(keyWidth, keyHeight);
		lpRowHeightFill = new TableRow.LayoutParams(2,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lpRowLine = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);
		// Each row alternates separator and key, three keys and four separators, so it is keyWidth
		// * 3 + 8 pixels wide.
		final TableRow row = new TableRow(PagingTimeSettingActivity.this);
		row.addView(this.createSeparator(), lpRowHeightFill);
		row.addView(this.createKeyButton("1"), lpRowWidthFill);
		row.addView(this.createSeparator(), lpRowHeightFill);
		row.addView(this.createKeyButton("2"), lpRowWidthFill);
		row.addView(this.createSeparator(), lpRowHeightFill);
		row.addView(this.createKeyButton("3"), lpRowWidthFill);
		row.addView(this.createSeparator(), lpRowHeightFill);
		final TableRow row2 = new TableRow(PagingTimeSettingActivity.this);
		row2.addView(this.createSeparator(), lpRowHeightFill);
		row2.addView(this.createKeyButton("4"), lpRowWidthFill);
		row2.addView(this.createSeparator(), lpRowHeightFill);
		row2.addView(this.createKeyButton("5"), lpRowWidthFill);
		row2.addView(this.createSeparator(), lpRowHeightFill);
		row2.addView(this.createKeyButton("6"), lpRowWidthFill);
		row2.addView(this.createSeparator(), lpRowHeightFill);
		final TableRow row3 = new TableRow(PagingTimeSettingActivity.this);
		row3.addView(this.createSeparator(), lpRowHeightFill);
		row3.addView(this.createKeyButton("7"), lpRowWidthFill);
		row3.addView(this.createSeparator(), lpRowHeightFill);
		row3.addView(this.createKeyButton("8"), lpRowWidthFill);
		row3.addView(this.createSeparator(), lpRowHeightFill);
		row3.addView(this.createKeyButton("9"), lpRowWidthFill);
		row3.addView(this.createSeparator(), lpRowHeightFill);
		final TableRow row4 = new TableRow(PagingTimeSettingActivity.this);
		row4.addView(this.createSeparator(), lpRowHeightFill);
		// C clears the field and Start submits it, through the tags onClick matches.
		row4.addView(this.createKeyButton("C"), lpRowWidthFill);
		row4.addView(this.createSeparator(), lpRowHeightFill);
		row4.addView(this.createKeyButton("0"), lpRowWidthFill);
		row4.addView(this.createSeparator(), lpRowHeightFill);
		row4.addView(this.createKeyButton("Start"), lpRowWidthFill);
		row4.addView(this.createSeparator(), lpRowHeightFill);
		// Each of these rows is a 2-pixel dark-gray line stretched across the table.
		final TableRow buttonSeparator1 = new TableRow(PagingTimeSettingActivity.this);
		buttonSeparator1.setBackgroundColor(Color.DKGRAY);
		buttonSeparator1.addView(new View(PagingTimeSettingActivity.this),
				lpRowLine);
		final TableRow buttonSeparatorRow1a = new TableRow(PagingTimeSettingActivity.this);
		buttonSeparatorRow1a.setBackgroundColor(Color.DKGRAY);
		buttonSeparatorRow1a.addView(new View(
				PagingTimeSettingActivity.this), lpRowLine);
		final TableRow buttonSeparatorRow2a = new TableRow(PagingTimeSettingActivity.this);
		buttonSeparatorRow2a.setBackgroundColor(Color.DKGRAY);
		buttonSeparatorRow2a.addView(new View(
				PagingTimeSettingActivity.this), lpRowLine);
		final TableRow buttonSeparatorRow3a = new TableRow(PagingTimeSettingActivity.this);
		buttonSeparatorRow3a.setBackgroundColor(Color.DKGRAY);
		buttonSeparatorRow3a.addView(new View(
				PagingTimeSettingActivity.this), lpRowLine);
		final TableRow buttonSeparator2 = new TableRow(PagingTimeSettingActivity.this);
		buttonSeparator2.setBackgroundColor(Color.DKGRAY);
		buttonSeparator2.addView(new View(PagingTimeSettingActivity.this),
				lpRowLine);
		final TableRow buttonSeparator3 = new TableRow(PagingTimeSettingActivity.this);
		buttonSeparator3.setBackgroundColor(Color.DKGRAY);
		buttonSeparator3.addView(new View(PagingTimeSettingActivity.this),
				lpRowLine);
		final TableLayout.LayoutParams lpTableWrap = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final TableRow.LayoutParams lpTableLine = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);
		// Lines and key rows alternate, starting with a line above the first row; the container
		// separator added after the table closes the bottom under row4.
		buttonTable.addView(buttonSeparator1, lpTableLine);
		buttonTable.addView(row, lpTableWrap);
		buttonTable.addView(buttonSeparatorRow1a, lpTableLine);
		buttonTable.addView(row2, lpTableWrap);
		buttonTable.addView(buttonSeparatorRow2a, lpTableLine);
		buttonTable.addView(row3, lpTableWrap);
		buttonTable.addView(buttonSeparatorRow3a, lpTableLine);
		buttonTable.addView(row4, lpTableWrap);
		// keyWidth * 3 + 8 matches the key rows: with keys 180 wide, the top and bottom lines are
		// 548 pixels.
		container.addView(this.createSeparator(), new LinearLayout.LayoutParams(
				keyWidth * 3 + 8, 2));
		container.addView(editRow);
		container.addView(buttonTable);
		container.addView(this.createSeparator(), new LinearLayout.LayoutParams(
				keyWidth * 3 + 8, 2));
	}
	/**
	 * Only defers to FragmentActivity; no other start-up work happens here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
}
