/*
 * Shows a long operation-failed toast through the moving task's fragment; FolderMoveTask posts it
 * on its callback's handler when a move fails.
 */
package com.velsania.photo_organizer;

import android.widget.Toast;

import com.velsania.resources.StringResources;

class FolderMoveFailedToast implements Runnable {
    final FolderMoveTask owner;

    FolderMoveFailedToast(FolderMoveTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.owner.getActivity(), owner.owner.getString(StringResources.message_common_operation_failed), Toast.LENGTH_LONG).show();
    }
}
