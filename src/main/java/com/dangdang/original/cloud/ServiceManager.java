/*
 * Creates one MarkService and one NoteService for a context and hands out those same instances.
 * MarkNoteManager takes both from here when it is constructed.
 */
package com.dangdang.original.cloud;

import android.content.Context;

import com.dangdang.original.reader.database.MarkService;
import com.dangdang.original.reader.database.NoteService;

public class ServiceManager {
    private NoteService noteService;
    private MarkService markService;

    public ServiceManager(Context context) {
        this.markService = new MarkService(context);
        this.noteService = new NoteService(context);
    }

    public final MarkService getMarkService() {
        return this.markService;
    }

    public final NoteService getNoteService() {
        return this.noteService;
    }
}
