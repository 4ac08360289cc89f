/*
 * Moves a list of files into a destination folder named in a dialog's arguments, then updates the
 * media records, the thumbnail service and the album library. run first sorts the sources into a
 * hidden-from-media group and a visible group and plans a free target path for each. It then moves
 * each file and, after every attempt, posts a progress runnable through the HandlerTask's Handler.
 * Verified moves are renamed in the media database and sent to MessageSequencer. Last, the library
 * is rescanned and TransferDoneCallback hands the resulting paths and counts to the HandlerTask.
 */
package com.velsania.photo_organizer;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.util.ArrayList;

class FileTransferTask implements Runnable {
    /**
     * Package-visible so the progress runnables can load their strings through it.
     */
    final MediaListFragment fragment;
    /**
     * -1 means the destination is the single "path" argument of sourceFragment. Any other value
     * selects the array "paths" plus the position, e.g. 2 reads "paths2".
     */
    private final int position;
    private final UtilityDialogFragment sourceFragment;
    /**
     * Index into that selected paths array; not read when position is -1.
     */
    private final int pathIndex;
    /**
     * Raw list whose elements are cast to File. Its size is the total shown in progress messages
     * and reported at the end.
     */
    private final ArrayList files;
    /**
     * Its Handler receives the progress runnables, and its execute receives the final result
     * through TransferDoneCallback.
     */
    private final HandlerTask handler;
    private final UtilityDialogFragment progressFragment;

    FileTransferTask(final MediaListFragment fragment, final int position, final UtilityDialogFragment sourceFragment, final int pathIndex, final ArrayList files, final HandlerTask handler, final UtilityDialogFragment progressFragment) {
        this.fragment = fragment;
        this.position = position;
        this.sourceFragment = sourceFragment;
        this.pathIndex = pathIndex;
        this.files = files;
        this.handler = handler;
        this.progressFragment = progressFragment;
    }

    @Override
    public void run() {
        // Root arrays hold files hidden from media and nonroot arrays hold the rest. Entry i of a
        // source array pairs with entry i of the matching file_path array, which is its planned
        // target.
        String [] root_file_path = null;
        String [] nonroot_file_path = null;
        String [] root_source_path = null;
        String [] nonroot_source_path = null;

        String parent_path = fragment.getArguments().getString("PARENT_PATH");
        String destination_path;
        if(position == -1){
            destination_path = sourceFragment.getArguments().getString("path");
        }else{
            destination_path = sourceFragment.getArguments().getStringArray("paths" + String.valueOf(position))[pathIndex];
        }
        boolean remove_thumbnail = false;
        // When the destination is hidden from media, thumbnails for moved files are only
        // removed, not carried over to the new paths.
        if(destination_path != null){
            remove_thumbnail = MediaFiles.isPathHiddenFromMedia(fragment.getActivity(), destination_path);
        }
        int sucount = 0;
        int ficount = 0;
        try{
            // With a parent path, every file keeps its path relative to that parent, so all files
            // land in one group chosen by the parent's location. Without one, each file is sorted
            // into the hidden or visible group by its own location.
            if(parent_path != null){
                if(MediaFiles.isPathHiddenFromMedia(fragment.getActivity().getApplicationContext(), parent_path)){
                    root_source_path = new String[files.size()];
                    nonroot_source_path = null;
                    for(int i = 0;i <= files.size() -1; i++){
                        // Strips the parent and its separator, then prefixes the parent again. For
                        // parent "/a/b" and file "/a/b/c/d.jpg", this gives "c/d.jpg" and then
                        // "/a/b/c/d.jpg". Each file path must be longer than PARENT_PATH, or
                        // substring throws into the catch below.
                        root_source_path[i] = parent_path + File.separator + ((File) files.get(i)).getAbsolutePath().substring(fragment.getArguments().getString("PARENT_PATH").length() + 1);
                    }
                }else{
                    root_source_path = null;
                    nonroot_source_path = new String[files.size()];
                    for(int i = 0;i <= files.size() -1; i++){
                        nonroot_source_path[i] = parent_path + File.separator + ((File) files.get(i)).getAbsolutePath().substring(fragment.getArguments().getString("PARENT_PATH").length() + 1);
                    }
                }
            }else{
                ArrayList<String> root_source_list = new ArrayList<>();
                ArrayList<String> nonroot_source_list = new ArrayList<>();
                // Each file is checked on its own, and both lists keep the order of files.
                for(int i = 0;i <= files.size() -1; i++){
                    String s = ((File) files.get(i)).getAbsolutePath();
                    if(MediaFiles.isPathHiddenFromMedia(fragment.getActivity().getApplicationContext(), s)){
                        root_source_list.add(s);
                    }else{
                        nonroot_source_list.add(s);
                    }
                }
                // An empty group becomes null, so the planning and move stages skip it.
                if(root_source_list.size() != 0){
                    root_source_path = root_source_list.toArray(new String[0]);
                }else{
                    root_source_path = null;
                }
                if(nonroot_source_list.size() != 0){
                    nonroot_source_path = nonroot_source_list.toArray(new String[0]);
                }else{
                    nonroot_source_path = null;
                }
            }
            // Records every target planned so far across both groups. Nothing has moved yet, so
            // without this list two sources with the same name would both pick the same free
            // target.
            ArrayList<String> copy_path_list = new ArrayList<>();
            if(root_source_path != null){
                root_file_path = new String[root_source_path.length];
                for(int i = 0;i <= root_source_path.length -1; i++){
                    File trial;
                    if(parent_path == null){
                        // Without a parent path the target is flat, just the file name inside the
                        // destination. With a parent, the subpath is kept, e.g. "c/d.jpg" goes to
                        // destination/c/d.jpg.
                        trial = new File(destination_path + File.separator + new File(root_source_path[i]).getName());
                    }else{
                        trial = new File(destination_path + File.separator + new File(root_source_path[i]).getAbsolutePath().substring(parent_path.length() + 1));
                    }
                    String name;
                    String extension;
                    // The name is split at its last dot, so "IMG.01.jpg" gives "IMG.01" and "jpg".
                    // A name with no dot gets a null extension, so no dot is added back.
                    int ext_index = new File(root_source_path[i]).getName().lastIndexOf('.');
                    if(ext_index >= 0){
                        name = new File(root_source_path[i]).getName().substring(0, ext_index);
                    }else{
                        name = new File(root_source_path[i]).getName();
                    }
                    if(ext_index >= 0){
                        extension = new File(root_source_path[i]).getName().substring(ext_index + 1);
                    }else{
                        extension = null;
                    }
                    // append "(n)" to the name until the destination is free
                    int duplication = 0;
                    // The counter restarts at 0 for each file, and the suffix is built from the
                    // source name, not from the last try. If photo.jpg and photo(1).jpg are taken,
                    // the target becomes photo(2).jpg in the same folder.
                    while((trial.exists()) || (copy_path_list.contains(trial.getAbsolutePath()))){
                        duplication += 1;
                        if(extension != null){
                            trial = new File(trial.getParent() + File.separator + name + "(" + String.valueOf(duplication) + ")." + extension);
                        }else{
                            trial = new File(trial.getParent() + File.separator + name + "(" + String.valueOf(duplication) + ")");
                        }
                    }
                    root_file_path[i] = trial.getAbsolutePath();
                    copy_path_list.add(trial.getAbsolutePath());
                }
            }else{
                root_file_path = null;
            }
            if(nonroot_source_path != null){
                nonroot_file_path = new String[nonroot_source_path.length];
                // Planned the same way as the hidden group and shares copy_path_list, so targets
                // stay distinct across both groups.
                for(int i = 0;i <= nonroot_source_path.length -1; i++){
                    File trial;
                    if(parent_path == null){
                        trial = new File(destination_path + File.separator + new File(nonroot_source_path[i]).getName());
                    }else{
                        trial = new File(destination_path + File.separator + new File(nonroot_source_path[i]).getAbsolutePath().substring(parent_path.length() + 1));
                    }
                    String name;
                    String extension;
                    int ext_index = new File(nonroot_source_path[i]).getName().lastIndexOf('.');
                    if(ext_index >= 0){
                        name = new File(nonroot_source_path[i]).getName().substring(0, ext_index);
                    }else{
                        name = new File(nonroot_source_path[i]).getName();
                    }
                    if(ext_index >= 0){
                        extension = new File(nonroot_source_path[i]).getName().substring(ext_index + 1);
                    }else{
                        extension = null;
                    }
                    // append "(n)" to the name until the destination is free
                    int duplication = 0;
                    while((trial.exists()) || (copy_path_list.contains(trial.getAbsolutePath()))){
                        duplication += 1;
                        if(extension != null){
                            trial = new File(trial.getParent() + File.separator + name + "(" + String.valueOf(duplication) + ")." + extension);
                        }else{
                            trial = new File(trial.getParent() + File.separator + name + "(" + String.valueOf(duplication) + ")");
                        }
                    }
                    nonroot_file_path[i] = trial.getAbsolutePath();
                    copy_path_list.add(trial.getAbsolutePath());
                }
            }else{
                nonroot_file_path = null;
            }
        }catch(Exception ignored){
        }
        MediaScanner mediaDatabase = MainActivity.getDatabaseHelper(fragment.getActivity());
        SQLiteDatabase db = MainActivity.openMediaDatabase(fragment.getActivity());
        // success_path collects sources that are no longer at their old path. original_source_list
        // and original_file_list stay parallel and hold only verified moves.
        ArrayList<String> success_path = new ArrayList<>();
        ArrayList<File> original_source_list = new ArrayList<>();
        ArrayList<File> original_file_list = new ArrayList<>();
        // Taken from the input list, not from the planned groups.
        int total_files = files.size();
        // Old and new paths of verified moves for each group, used to build the thumbnail service
        // requests.
        ArrayList<String> old_root_path = new ArrayList<>();
        ArrayList<String> new_root_path = new ArrayList<>();
        ArrayList<String> old_nonroot_path = new ArrayList<>();
        ArrayList<String> new_nonroot_path = new ArrayList<>();
        if(root_source_path != null){
            for(int i = 0;i <= root_source_path.length -1; i++){
                File trial_source = new File(root_source_path[i]);
                File copy_file = new File(root_file_path[i]);
                // A negative timestamp is clamped to 0 because File.setLastModified rejects
                // negative values.
                long lst_mod = trial_source.lastModified();
                if(lst_mod < 0){
                    lst_mod = 0;
                }
                long orig_file_size = trial_source.length();
                // A move counts only when moveFile returns true, the target exists, and its length
                // matches the source length read before the move. For example, a 4096-byte source
                // must give a 4096-byte target. The source is then deleted and its timestamp
                // copied onto the target.
                if((MediaFiles.moveFile(fragment.getActivity(), trial_source, copy_file, null)) && copy_file.exists() && (copy_file.length() == orig_file_size)){
                    NativeFile trial_source_file = NativeFile.fromFile(trial_source);
                    trial_source_file.delete();
                    copy_file.setLastModified(lst_mod);
                    sucount += 1;
                    success_path.add(trial_source.getAbsolutePath());
                    original_source_list.add(trial_source);
                    original_file_list.add(copy_file);
                    // Progress is posted after every attempt with the current counts. This group
                    // posts the Copy* runnables and the visible group posts the Move* ones; all
                    // four build the same text.
                    handler.getHandler().post(new CopyProgressSuccessUpdate(this, sucount, files, ficount, progressFragment));
                    old_root_path.add(trial_source.getAbsolutePath());
                    new_root_path.add(copy_file.getAbsolutePath());
                }else{
                    ficount += 1;
                    // A failed move whose source has disappeared is still added to success_path,
                    // so that list reports files gone from their old path, not only verified
                    // moves.
                    if(!(trial_source.exists())){
                        success_path.add(trial_source.getAbsolutePath());
                    }
                    handler.getHandler().post(new CopyProgressFailureUpdate(this, sucount, files, ficount, progressFragment));
                }
            }
        }
        if(nonroot_source_path != null){
            for(int i = 0;i <= nonroot_source_path.length -1; i++){
                File trial_source = new File(nonroot_source_path[i]);
                File copy_file = new File(nonroot_file_path[i]);
                long lst_mod = trial_source.lastModified();
                if(lst_mod < 0){
                    lst_mod = 0;
                }
                long orig_file_size = trial_source.length();
                if((MediaFiles.moveFile(fragment.getActivity(), trial_source, copy_file, null)) && copy_file.exists() && (copy_file.length() == orig_file_size)){
                    NativeFile trial_source_file = NativeFile.fromFile(trial_source);
                    trial_source_file.delete();
                    copy_file.setLastModified(lst_mod);
                    sucount += 1;
                    success_path.add(trial_source.getAbsolutePath());
                    original_source_list.add(trial_source);
                    original_file_list.add(copy_file);
                    handler.getHandler().post(new MoveProgressSuccessUpdate(this, sucount, files, ficount, progressFragment));
                    old_nonroot_path.add(trial_source.getAbsolutePath());
                    new_nonroot_path.add(copy_file.getAbsolutePath());
                }else{
                    ficount += 1;
                    if(!(trial_source.exists())){
                        success_path.add(trial_source.getAbsolutePath());
                    }
                    handler.getHandler().post(new MoveProgressFailureUpdate(this, sucount, files, ficount, progressFragment));
                }
            }
        }
        // Renames database entries for verified moves only, pairing each source with its target by
        // index, before the service requests and the rescan.
        mediaDatabase.renameEntries(db, original_source_list.toArray(new File[0]), original_file_list.toArray(new File[0]));
        MediaInfo ml = (MediaInfo)fragment.getArguments().getSerializable("MEDIA_INFO");
        if(old_root_path.size() != 0){
            String [] old_time;
            String [] old_orientation;
            if(ml != null){
                old_time = new String[old_root_path.size()];
                old_orientation = new String[old_root_path.size()];
                for(int i = 0;i <= old_root_path.size() -1; i++){
                    // Each moved file's date and orientation are looked up in MEDIA_INFO by its
                    // old path. A failed lookup falls back to "0", and an unparsable description
                    // falls back to "-1.0".
                    int x = ml.indexOf(old_root_path.get(i));
                    try {
                        old_time[i] = String.valueOf(ml.getDate(x));
                    }catch(Exception ignored){
                        old_time[i] = "0";
                    }
                    try {
                        old_orientation[i] = String.valueOf(Float.parseFloat(ml.getDescription(x)));
                    }catch(Exception ignored){
                        old_orientation[i] = String.valueOf(-1F);
                    }
                }
            }else{
                old_time = null;
                old_orientation = null;
            }
            // When the destination is hidden from media, one request is sent: WHAT 2 with the old
            // paths. Otherwise three are sent in this order: WHAT 1 with old and new paths, WHAT 2
            // with old paths, then WHAT 0 with new paths.
            if(remove_thumbnail){
                Intent msg = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                msg.putExtra("WHAT", 2);
                msg.putExtra("FILE_PATH", old_root_path.toArray(new String[0]));
                fragment.getActivity().startService(msg);
            }else{
                Intent msg = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                msg.putExtra("WHAT", 1);
                msg.putExtra("OLD_FILE_PATH", old_root_path.toArray(new String[0]));
                msg.putExtra("NEW_FILE_PATH", new_root_path.toArray(new String[0]));
                // Time and orientation extras are added only when MEDIA_INFO was present.
                if((old_time != null) && (old_orientation != null)){
                    msg.putExtra("FILE_TIME", old_time);
                    msg.putExtra("FILE_ORIENTATION", old_orientation);
                }
                fragment.getActivity().startService(msg);
                msg = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                msg.putExtra("WHAT", 2);
                msg.putExtra("FILE_PATH", old_root_path.toArray(new String[0]));
                fragment.getActivity().startService(msg);
                msg = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                msg.putExtra("WHAT", 0);
                msg.putExtra("FILE_PATH", new_root_path.toArray(new String[0]));
                if((old_time != null) && (old_orientation != null)){
                    msg.putExtra("FILE_TIME", old_time);
                    msg.putExtra("FILE_ORIENTATION", old_orientation);
                }
                fragment.getActivity().startService(msg);
            }
        }
        if(old_nonroot_path.size() != 0){
            // Starting both arrays at null gives the same result as the hidden group's explicit
            // else branch.
            String [] old_time = null;
            String [] old_orientation = null;
            if(ml != null){
                old_time = new String[old_nonroot_path.size()];
                old_orientation = new String[old_nonroot_path.size()];
                for(int i = 0;i <= old_nonroot_path.size() -1; i++){
                    int x = ml.indexOf(old_nonroot_path.get(i));
                    try {
                        old_time[i] = String.valueOf(ml.getDate(x));
                    }catch(Exception ignored){
                        old_time[i] = "0";
                    }
                    try {
                        old_orientation[i] = String.valueOf(Float.parseFloat(ml.getDescription(x)));
                    }catch(Exception ignored){
                        old_orientation[i] = String.valueOf(-1F);
                    }
                }
            }
            if(remove_thumbnail){
                Intent msg = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                msg.putExtra("WHAT", 2);
                msg.putExtra("FILE_PATH", old_nonroot_path.toArray(new String[0]));
                fragment.getActivity().startService(msg);
            }else{
                Intent msg = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                msg.putExtra("WHAT", 1);
                msg.putExtra("OLD_FILE_PATH", old_nonroot_path.toArray(new String[0]));
                msg.putExtra("NEW_FILE_PATH", new_nonroot_path.toArray(new String[0]));
                if((old_time != null) && (old_orientation != null)){
                    msg.putExtra("FILE_TIME", old_time);
                    msg.putExtra("FILE_ORIENTATION", old_orientation);
                }
                fragment.getActivity().startService(msg);
                msg = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                msg.putExtra("WHAT", 2);
                msg.putExtra("FILE_PATH", old_nonroot_path.toArray(new String[0]));
                fragment.getActivity().startService(msg);
                msg = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                msg.putExtra("WHAT", 0);
                msg.putExtra("FILE_PATH", new_nonroot_path.toArray(new String[0]));
                if((old_time != null) && (old_orientation != null)){
                    msg.putExtra("FILE_TIME", old_time);
                    msg.putExtra("FILE_ORIENTATION", old_orientation);
                }
                fragment.getActivity().startService(msg);
            }
        }
        // The album store is rescanned last. Its callback passes success_path, the failure count
        // and the input total to the HandlerTask.
        PhotoLibraryStore al = (PhotoLibraryStore)fragment.getArguments().getSerializable("ALBUM_INFO");
        al.scanLibrary(fragment.getActivity(), new TransferDoneCallback(this, handler, success_path, ficount, total_files));
    }
}
