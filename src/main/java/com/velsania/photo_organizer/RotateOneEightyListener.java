/*
 * Handles clicks on the 180 degree cell of the preview's rotate bar. It compares the image view's
 * Float tag with 180; when they differ it records 180 in the dialog's "rotate" argument and in the
 * tag, reloads the preview file turned by 180 degrees, and leaves only the 180° label blue.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsania.resources.Colors;
import com.velsania.library.dialogs.UtilityDialogFragment;

class RotateOneEightyListener implements View.OnClickListener {
	final CropRotateFragment owner;
	private final ImageTrimLayout imageTrimView;
	private final FrameLayout layout;
	private final UtilityDialogFragment dialogFragment;
	private final String filePath;
	private final TextView txtDegZero;
	private final TextView txtDegNinety;
	private final TextView txtDegOneEighty;
	private final TextView txtDegTwoSeventy;
	
	
	RotateOneEightyListener(CropRotateFragment owner, ImageTrimLayout imageTrimView, FrameLayout layout, UtilityDialogFragment dialogFragment, String filePath, TextView txtDegZero, TextView txtDegNinety, TextView txtDegOneEighty, TextView txtDegTwoSeventy) {
		this.owner = owner;
		this.imageTrimView = imageTrimView;
		this.layout = layout;
		this.dialogFragment = dialogFragment;
		this.filePath = filePath;
		this.txtDegZero = txtDegZero;
		this.txtDegNinety = txtDegNinety;
		this.txtDegOneEighty = txtDegOneEighty;
		this.txtDegTwoSeventy = txtDegTwoSeventy;
	}
	
	@Override
	public void onClick(View v) {
		// Unboxing makes this a numeric comparison, so repeated clicks on the shown angle do
		// nothing.
		if ((Float)imageTrimView.getTag() != 180f) {
			// Fixes the frame at its measured pixel size before the image is swapped, so the
			// reloaded image cannot change the dialog's size.
			layout.setLayoutParams(new FrameLayout.LayoutParams(layout.getWidth(), layout.getHeight()));
			dialogFragment.getArguments().putFloat("rotate", 180f);
			imageTrimView.setTag(180f);
			// The tag is updated before the reload so a later click on any cell compares against
			// the new angle.
			imageTrimView.setImageWithRotation(filePath, 180f, false);
			txtDegZero.setTextColor(0xffffffff);
			txtDegNinety.setTextColor(0xffffffff);
			txtDegOneEighty.setTextColor(owner.getResources().getColor(Colors.holo_blue));
			txtDegTwoSeventy.setTextColor(0xffffffff);
		}
	}
}
