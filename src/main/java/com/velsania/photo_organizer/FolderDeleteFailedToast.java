/*
 * Shows a long operation-failed toast through the deleting task's fragment; FolderDeleteTask posts
 * it on its callback's handler when a delete fails.
 */
package com.velsania.photo_organizer;

import android.widget.Toast;

import com.velsania.resources.StringResources;

class FolderDeleteFailedToast implements Runnable {
    final FolderDeleteTask owner;

    FolderDeleteFailedToast(FolderDeleteTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.owner.getActivity(), owner.owner.getString(StringResources.message_common_operation_failed), Toast.LENGTH_LONG).show();
    }
}
