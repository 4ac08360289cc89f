/*
 * Builds either a spinner ProgressDialog (TYPE 1) or an AlertDialog from keys in the fragment's
 * arguments, while the ListAdapter and custom view come through setters. The host is called at
 * several points: onDialogAttach before building, onDialogViewCreated on each resume and
 * onFragmentAttach on state save. onDialogButton is reached through the listener classes for
 * buttons, list taps and cancel. onDismiss releases the adapter and custom view, so they must be
 * supplied again before the next build, for example from onDialogAttach.
 */
package com.velsania.library.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Dialog fragment configured entirely from its argument Bundle, reporting events to whichever of
 * getTargetFragment() or getActivity() is non-null, with getTargetFragment() tried first.
 */
public class UtilityDialogFragment extends DialogFragment {

	/**
	 * Theme resource id read from THEME; -1 means none, and the default theme is used.
	 */
	private int theme;
	/**
	 * Not stored in the arguments, so a recreated fragment starts without it unless set again.
	 * When both exist, it wins over ITEMS.
	 */
	private ListAdapter adapter;
	/**
	 * Package-private so DialogShowListener can pass it to onDialogShown. It may be null and is
	 * cleared in onDismiss.
	 */
	View customView;

	/**
	 * Custom DialogView
	 * 
	 * @return View
	 */
	public View getCustomView() {
		return customView;
	}

	public void setCustomView(View customView) {
		this.customView = customView;
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		super.onCreateDialog(savedInstance);

		// Called before adapter and customView are read below, so the host can call setAdapter or
		// setCustomView here. Hosts without OnDialogAttachListener are skipped.
		try {
			if (getTargetFragment() == null)
				((OnDialogAttachListener) getActivity()).onDialogAttach(this);
			else
				((OnDialogAttachListener) getTargetFragment()).onDialogAttach(this);
		} catch (ClassCastException e) {
		}

		theme = getArguments().getInt("THEME", -1);
		Dialog dialog;
		android.app.AlertDialog.Builder builder;

		// Any TYPE other than 1, including a missing key, builds an AlertDialog.
		if (getArguments().getInt("TYPE", 0) == 1) { // Progress Dialog

			// The themed constructors are only used from HONEYCOMB on, so THEME is ignored on
			// older devices.
			if (theme != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				dialog = new ProgressDialog(getActivity(), theme);
			else
				dialog = new ProgressDialog(getActivity());

			dialog.setCancelable(getArguments().getBoolean("CANCELABLE", true));
			((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Message
			if (getArguments().containsKey("MESSAGE"))
				((ProgressDialog) dialog).setMessage(getArguments().getString("MESSAGE"));

			dialog.setCanceledOnTouchOutside(getArguments().getBoolean("CANCELED_ON_TOUCH_OUTSIDE", false));

		} else { // Alert Dialog

			// Buttons below get a null listener; DialogShowListener attaches the real handlers
			// once the dialog is shown.
			if (theme != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				builder = (new AlertDialog.Builder(getActivity(), theme).setCancelable(getArguments().getBoolean("CANCELABLE", true)));
			else
				builder = (new AlertDialog.Builder(getActivity()).setCancelable(getArguments().getBoolean("CANCELABLE", true)));
			// Title
			if (getArguments().containsKey("TITLE"))
				builder.setTitle(getArguments().getString("TITLE"));
			// Positive Button
			if (getArguments().containsKey("BUTTON_POSITIVE"))
				builder.setPositiveButton(getArguments().getString("BUTTON_POSITIVE"), null);
			// Negative Button
			if (getArguments().containsKey("BUTTON_NEGATIVE"))
				builder.setNegativeButton(getArguments().getString("BUTTON_NEGATIVE"), null);
			// Message
			if (getArguments().containsKey("MESSAGE"))
				builder.setMessage(getArguments().getString("MESSAGE"));

			// Adapter
			if (this.adapter != null) {
				// MODE 0 gives a plain list and MODE 1 a single-choice list with CHECKED_ITEM
				// preselected (-1 for none). Any other mode adds no list for an adapter.
				int mode = getArguments().getInt("MODE", 0);
				if (mode == 0) // Normal
					builder.setAdapter(this.adapter, new AdapterClickListener(this));
				else if (mode == 1)
					// SingleChoice
					builder.setSingleChoiceItems(this.adapter, getArguments().getInt("CHECKED_ITEM", -1), new SingleChoiceClickListener(this));

			} else if (getArguments().containsKey("ITEMS")) { // Items
				// MODE 2 is only offered for ITEMS. MultiChoiceClickListener rewrites
				// CHECKED_ITEMS on each tick and needs the array present.
				int mode = getArguments().getInt("MODE", 0);
				if (mode == 0) // Normal
					builder.setItems(getArguments().getStringArray("ITEMS"), new ItemsClickListener(this));
				else if (mode == 1) // SingleChoice
					builder.setSingleChoiceItems(getArguments().getStringArray("ITEMS"), getArguments().getInt("CHECKED_ITEM", -1), new SingleChoiceItemsListener(this));
				else if (mode == 2) // MultiChoice
					builder.setMultiChoiceItems(getArguments().getStringArray("ITEMS"), getArguments().getBooleanArray("CHECKED_ITEMS"), new MultiChoiceClickListener(this));

			}

			// Spacing in the Dialog
			if (getArguments().getBoolean("NOT_SPACING", true)) {
				// NOT_SPACING defaults to true, so the custom view is set on the built dialog with
				// zero spacing on all four sides.
				dialog = builder.create();
				((AlertDialog) dialog).setView(this.customView, 0, 0, 0, 0);
			} else {
				// With NOT_SPACING false, the builder adds the view with the platform's default
				// spacing.
				builder.setView(this.customView);
				dialog = builder.create();
			}

			// Inverse Background
			if (getArguments().getBoolean("INVERSE_BACKGROUND", false))
				((AlertDialog) dialog).setInverseBackgroundForced(true);

			// Fullscreen in the Dialog
			if (getArguments().getBoolean("FULL_SCREEN", false))
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Canceled on touch outside
			dialog.setCanceledOnTouchOutside(getArguments().getBoolean("CANCELED_ON_TOUCH_OUTSIDE", false));

			// Show Listener for Dialog
			dialog.setOnShowListener(new DialogShowListener(this));
		}

		// Gives the fragment the same CANCELABLE value the dialog received, so both agree on
		// whether the dialog may be cancelled.
		setCancelable(getArguments().getBoolean("CANCELABLE", true));
		// Cancel action from Back Key or Touch outside
		dialog.setOnCancelListener(new DialogCancelListener(this));

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance) {

		// Runs on every state save. No host, or one without OnFragmentAttachListener, is silently
		// skipped.
		try {
			if (getTargetFragment() == null)
				((OnFragmentAttachListener) getActivity()).onFragmentAttach(this);
			else
				((OnFragmentAttachListener) getTargetFragment()).onFragmentAttach(this);
		} catch (ClassCastException e) {
		} catch (NullPointerException e) {
		}

		super.onSaveInstanceState(savedInstance);
	}

	/**
	 * Cancelling is reported to the listener as a negative button press; with no listener at all
	 * the fragment calls dismiss() instead.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Reports the cancel to the host as a negative press after the base class has handled it.
		super.onCancel(dialog);
		try {
			if (getTargetFragment() == null)
				((OnDialogButtonListener) getActivity()).onDialogButton(this, Dialog.BUTTON_NEGATIVE);
			else
				((OnDialogButtonListener) getTargetFragment()).onDialogButton(this, Dialog.BUTTON_NEGATIVE);
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement UtilityDialogFragment.OnClickListener");
		} catch (NullPointerException e) {
			this.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any failure is swallowed, such as a dialog that is not an AlertDialog. An AlertDialog
		// with a list drops its adapter and item listener before the fields are cleared.
		try {
			ListView lv = ((AlertDialog) dialog).getListView();
			if (lv != null) {
				lv.setAdapter(null);
				lv.setOnItemClickListener(null);
			}
		} catch (Exception e) {
		}
		// Cleared so a rebuilt dialog does not reuse them; both must be set again before the next
		// onCreateDialog.
		adapter = null;
		customView = null;
		super.onDismiss(dialog);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, not just the first, with customView as it is then, possibly null.
		// Any failure is ignored, including a host without OnDialogViewListener.
		try {
			// CreateView Listener for Dialog
			if (getTargetFragment() == null)
				((OnDialogViewListener) getActivity()).onDialogViewCreated(this, this.customView);
			else
				((OnDialogViewListener) getTargetFragment()).onDialogViewCreated(this, this.customView);
		} catch (Exception e) {
		}

	}

}
