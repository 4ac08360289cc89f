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
 * k() or l() is non-null, with k() tried first.
 */
public class UtilityDialogFragment extends DialogFragment {

	private int theme;
	private ListAdapter adapter;
	/**
	 * Package-private so the listener classes in this package can pass it to callbacks.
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
	public Dialog c(Bundle savedInstance) {
		super.c(savedInstance);

		// The attach callback is optional; a listener that does not implement the interface is
		// skipped silently.
		try {
			if (k() == null)
				((OnDialogAttachListener) l()).onDialogAttach(this);
			else
				((OnDialogAttachListener) k()).onDialogAttach(this);
		} catch (ClassCastException e) {
		}

		// -1 means no theme; a theme is only applied from Honeycomb on, where the themed
		// constructors exist.
		theme = j().getInt("THEME", -1);
		Dialog dialog;
		android.app.AlertDialog.Builder builder;

		// TYPE 1 builds a spinner ProgressDialog; any other value, including a missing key, builds
		// an AlertDialog.
		if (j().getInt("TYPE", 0) == 1) { // Progress Dialog

			if (theme != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				dialog = new ProgressDialog(l(), theme);
			else
				dialog = new ProgressDialog(l());

			dialog.setCancelable(j().getBoolean("CANCELABLE", true));
			((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Message
			if (j().containsKey("MESSAGE"))
				((ProgressDialog) dialog).setMessage(j().getString("MESSAGE"));

			dialog.setCanceledOnTouchOutside(j().getBoolean("CANCELED_ON_TOUCH_OUTSIDE", false));

		} else { // Alert Dialog

			if (theme != -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				builder = (new AlertDialog.Builder(l(), theme).setCancelable(j().getBoolean("CANCELABLE", true)));
			else
				builder = (new AlertDialog.Builder(l()).setCancelable(j().getBoolean("CANCELABLE", true)));
			// Title
			if (j().containsKey("TITLE"))
				builder.setTitle(j().getString("TITLE"));
			// Positive Button
			if (j().containsKey("BUTTON_POSITIVE"))
				builder.setPositiveButton(j().getString("BUTTON_POSITIVE"), null);
			// Negative Button
			if (j().containsKey("BUTTON_NEGATIVE"))
				builder.setNegativeButton(j().getString("BUTTON_NEGATIVE"), null);
			// Message
			if (j().containsKey("MESSAGE"))
				builder.setMessage(j().getString("MESSAGE"));

			// Adapter
			if (this.adapter != null) {
				// With an adapter, MODE 0 gives a plain list and MODE 1 single choice; other modes
				// add no list.
				int mode = j().getInt("MODE", 0);
				if (mode == 0) // Normal
					builder.setAdapter(this.adapter, new AdapterClickListener(this));
				else if (mode == 1)
					// SingleChoice
					builder.setSingleChoiceItems(this.adapter, j().getInt("CHECKED_ITEM", -1), new SingleChoiceClickListener(this));

			} else if (j().containsKey("ITEMS")) { // Items
				// ITEMS is only read when no adapter is set; MODE 2 also needs CHECKED_ITEMS in
				// the arguments.
				int mode = j().getInt("MODE", 0);
				if (mode == 0) // Normal
					builder.setItems(j().getStringArray("ITEMS"), new ItemsClickListener(this));
				else if (mode == 1) // SingleChoice
					builder.setSingleChoiceItems(j().getStringArray("ITEMS"), j().getInt("CHECKED_ITEM", -1), new SingleChoiceItemsListener(this));
				else if (mode == 2) // MultiChoice
					builder.setMultiChoiceItems(j().getStringArray("ITEMS"), j().getBooleanArray("CHECKED_ITEMS"), new MultiChoiceClickListener(this));

			}

			// Spacing in the Dialog
			if (j().getBoolean("NOT_SPACING", true)) {
				// NOT_SPACING defaults to true, so the custom view is set after create with zero
				// padding on all sides.
				dialog = builder.create();
				((AlertDialog) dialog).setView(this.customView, 0, 0, 0, 0);
			} else {
				// This path keeps the builder's default spacing around the custom view.
				builder.setView(this.customView);
				dialog = builder.create();
			}

			// Inverse Background
			if (j().getBoolean("INVERSE_BACKGROUND", false))
				((AlertDialog) dialog).setInverseBackgroundForced(true);

			// Fullscreen in the Dialog
			if (j().getBoolean("FULL_SCREEN", false))
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// Canceled on touch outside
			dialog.setCanceledOnTouchOutside(j().getBoolean("CANCELED_ON_TOUCH_OUTSIDE", false));

			// Show Listener for Dialog
			dialog.setOnShowListener(new DialogShowListener(this));
		}

		// Fragment cancelable mirrors the dialog's own CANCELABLE so back handling stays
		// consistent.
		b(j().getBoolean("CANCELABLE", true));
		// Cancel action from Back Key or Touch outside
		dialog.setOnCancelListener(new DialogCancelListener(this));

		return dialog;
	}

	/**
	 * The fragment attach callback runs before the superclass call and ignores listeners that are
	 * missing or of the wrong type.
	 */
	@Override
	public void e(Bundle savedInstance) {

		try {
			if (k() == null)
				((OnFragmentAttachListener) l()).onFragmentAttach(this);
			else
				((OnFragmentAttachListener) k()).onFragmentAttach(this);
		} catch (ClassCastException e) {
		} catch (NullPointerException e) {
		}

		super.e(savedInstance);
	}

	/**
	 * Cancelling is reported to the listener as a negative button press; with no listener at all
	 * the fragment calls a() instead.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		try {
			if (k() == null)
				((OnDialogButtonListener) l()).onDialogButton(this, Dialog.BUTTON_NEGATIVE);
			else
				((OnDialogButtonListener) k()).onDialogButton(this, Dialog.BUTTON_NEGATIVE);
		} catch (ClassCastException e) {
			throw new ClassCastException(l().toString() + " must implement UtilityDialogFragment.OnClickListener");
		} catch (NullPointerException e) {
			this.a();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only an AlertDialog has a list view; for a ProgressDialog the cast fails and is ignored.
		try {
			ListView lv = ((AlertDialog) dialog).getListView();
			if (lv != null) {
				lv.setAdapter(null);
				lv.setOnItemClickListener(null);
			}
		} catch (Exception e) {
		}
		// Clearing these drops the adapter and view references once the dialog is gone.
		adapter = null;
		customView = null;
		super.onDismiss(dialog);
	}

	/**
	 * Hands the custom view to an optional OnDialogViewListener; any failure in the callback is
	 * swallowed.
	 */
	@Override
	public void t() {
		super.t();

		try {
			// CreateView Listener for Dialog
			if (k() == null)
				((OnDialogViewListener) l()).onDialogViewCreated(this, this.customView);
			else
				((OnDialogViewListener) k()).onDialogViewCreated(this, this.customView);
		} catch (Exception e) {
		}

	}

}
