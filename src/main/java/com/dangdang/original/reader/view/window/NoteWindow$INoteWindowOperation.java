package com.dangdang.original.reader.view.window;

/**用户界面操作接口**/
public interface NoteWindow$INoteWindowOperation {
    /**
     * Receives the tag of the tapped view; NoteWindow passes 1 for the note text.
     */
    void onNoteAction (int id);
}
