/*
 * Caches bookmarks and notes in maps keyed by their position in a book and mirrors each add,
 * update and delete into MarkService or NoteService. Callers hand in the caches through setMarkMap
 * and setNoteMap. operateMark and operateNote either queue a change in the edited lists when
 * batchMode is set, or write it through to the database and the map. Range queries filter the
 * cached entries by chapter and position, skip entries whose status is deleted, and then overlay
 * the edited lists so that queued changes show. With localMode set, deletes become status updates
 * and the entry stays cached.
 */
package com.dangdang.original.cloud;

import com.dangdang.original.reader.database.MarkService;
import com.dangdang.original.reader.database.NoteService;
import com.dangdang.original.reader.domain.BookMark;
import com.dangdang.original.reader.domain.BookNote;
import com.dangdang.original.reader.domain.MarkKey;
import com.dangdang.original.reader.domain.NoteKey;
import com.dangdang.original.reader.manager.Status;
import com.dangdang.zframework.log.LogM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkNoteManager {
    private MarkService markService;

    private NoteService noteService;

    /**
     * Hashtable rejects null keys and values, so every cached mark and note must yield a non-null
     * key.
     */
    private Map<MarkKey, BookMark> markMap = new Hashtable();
    private Map<NoteKey, BookNote> noteMap = new Hashtable();
    // 批量模式下只记录改动,不写入数据库
    private boolean batchMode = false;

    /**
     * Created lazily by the first batch operation and null until then, which is why the empty
     * checks test for null.
     */
    private List<BookMark> editedMarks;
    private List<BookNote> editedNotes;
    // 删除时只更新状态,不真正删除
    private boolean localMode = false;

    public MarkNoteManager(ServiceManager serviceManager) {
        this.markService = serviceManager.getMarkService();
        this.noteService = serviceManager.getNoteService();
    }

    /**
     * The key is made of pId, chapter and element index, so two marks at the same position share
     * one map entry and cacheMark replaces the older one.
     */
    private static MarkKey toMarkKey(BookMark mark) {
        String p = mark.pId;
        int c = mark.chapterIndex;
        int e = mark.elementIndex;
        MarkKey key = new MarkKey(p, c, e);
        return key;
    }

    private static NoteKey toNoteKey(BookNote note) {
        String bId = note.getBookId();
        int cI = note.getChapterIndex();
        int nS = note.getNoteStart();
        int nE = note.getNoteEnd();
        NoteKey key = new NoteKey(bId, cI, nS, nE);
        return key;
    }

    /**
     * The status is stored as a string and parsed here. A null or non-numeric status throws
     * NumberFormatException.
     */
    private static boolean isStatusDeleted(String status) {
        if (Status.isDeleted(Integer.valueOf(status))) return true;
        return false;
    }

    /**
     * Keeps non-deleted marks in the given chapter whose element index lies within startIndex to
     * endIndex inclusive. For the range 10 to 20, elements 10 and 20 are kept and element 21 is
     * dropped. The result is a new list that callers remove from.
     */
    private static List<BookMark> filterMarks(Collection<BookMark> collection, int chapterIndex, int startIndex, int endIndex) {
        CopyOnWriteArrayList result = new CopyOnWriteArrayList();
        if (collection != null) {
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                BookMark mark = (BookMark) iterator.next();
                if (!isStatusDeleted(mark.getStatus())) {
                    int chapter = mark.getChapterIndex();
                    int element = mark.getElementIndex();
                    if ((chapter != chapterIndex) || (element < startIndex) || (element > endIndex))
                        continue;
                    result.add(mark);
                }
            }
        }
        return result;
    }

    /**
     * Keeps non-deleted notes in the chapter that overlap the range. For the range 10 to 20, a
     * note spanning 5 to 12 is kept because 5 <= 20 and 12 >= 10, while a note spanning 21 to 30
     * is dropped.
     */
    private static List<BookNote> filterNotes(Collection<BookNote> collection, int chapterIndex, int startIndex, int endIndex) {
        CopyOnWriteArrayList result = new CopyOnWriteArrayList();
        if (collection != null) {
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                BookNote note = (BookNote) iterator.next();
                if (!isStatusDeleted(note.getStatus())) {
                    boolean sameChapter = note.chapterIndex == chapterIndex;
                    boolean startsBeforeEnd = note.noteStart <= endIndex;
                    boolean endsAfterStart = note.noteEnd >= startIndex;
                    if ((sameChapter && startsBeforeEnd) && endsAfterStart)
                        result.add(note);
                }
            }
        }
        return result;
    }

    /**
     * Uses the same overlap test as filterNotes but does not check the status. getBookNotes needs
     * deleted edited notes here so that it can remove them.
     */
    private static List<BookNote> notesInRange(Collection<BookNote> collection, int chapterIndex, int startIndex, int endIndex) {
        List<BookNote> result = new ArrayList<BookNote>();
        for (BookNote note : collection) {
            if (note.chapterIndex == chapterIndex && note.noteStart <= endIndex && note.noteEnd >= startIndex)
                result.add(note);
        }
        return result;
    }

    /**
     * Uses the same inclusive element test as filterMarks without the status check, so hasMarks
     * can see marks that were deleted in the batch.
     */
    private static List<BookMark> marksInRange(Collection<BookMark> collection, int chapterIndex, int startIndex, int endIndex) {
        List<BookMark> result = new ArrayList<BookMark>();
        for (BookMark mark : collection) {
            int element = mark.getElementIndex();
            if (mark.getChapterIndex() == chapterIndex && element >= startIndex && element <= endIndex)
                result.add(mark);
        }
        return result;
    }

    private boolean isEditedNotesEmpty() {
        if ((this.editedNotes == null) || (this.editedNotes.size() == 0))
            return true;
        return false;
    }

    /**
     * Looks the note up by position key in noteMap first, and only on a miss scans editedNotes
     * using equals. The scan does not stop early, so the last equal entry wins.
     */
    private BookNote findExistingNote(BookNote note) {
        BookNote found = null;
        if (!isNoteMapEmpty())
            found = this.noteMap.get(toNoteKey(note));
        if ((found == null) && (!isEditedNotesEmpty())) {
            Iterator iterator = this.editedNotes.iterator();
            while (iterator.hasNext()) {
                BookNote candidate = (BookNote) iterator.next();
                if (!candidate.equals(note))
                    continue;
                found = candidate;
            }
        }
        return found;
    }

    private void log(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }

    /**
     * Passes the element index as both the start and the end of the range, so the update covers
     * only this mark's position.
     */
    private void updateMarkRemote(BookMark mark) {
        String p = mark.getpId();
        int c = mark.getChapterIndex();
        int e = mark.getElementIndex();
        int ep = mark.getElementIndex();
        int s = Integer.valueOf(mark.getStatus());
        long t = mark.getMarkTime();
        this.markService.updateMarks(p, c, e, ep, s, t);
    }

    private boolean isNoteMapEmpty() {
        if ((this.noteMap == null) || (this.noteMap.size() == 0))
            return true;
        return false;
    }

    private boolean isEditedMarksEmpty() {
        if ((this.editedMarks == null) || (this.editedMarks.size() == 0))
            return true;
        return false;
    }

    private void cacheNote(BookNote note) {
        NoteKey key = toNoteKey(note);
        this.noteMap.put(key, note);
    }

    private void cacheMark(BookMark mark) {
        MarkKey key = toMarkKey(mark);
        this.markMap.put(key, mark);
    }

    /**
     * In local mode, marks in the range are kept but flagged with status 3, the given time and
     * cloud status -1, and the database rows are updated to match. Otherwise they are removed from
     * the map through the iterator and the rows are deleted. The cache is matched on chapter and
     * element only, while pId is used only in the database call.
     */
    public final void deleteMarksInRange(String pId, int chapterIndex, int startIndex, int endIndex, long time) {
        if (localMode) {
            Iterator it = this.markMap.values().iterator();
            while (it.hasNext()) {
                BookMark mark = (BookMark) it.next();
                int element = mark.getElementIndex();
                if (mark.getChapterIndex() != chapterIndex || element < startIndex || element > endIndex) {
                    continue;
                }
                mark.setStatus(String.valueOf(3));
                mark.setMarkTime(time);
                mark.setModifyTime(String.valueOf(time));
                mark.setCloudStatus(String.valueOf(-1));
            }
            this.markService.updateMarks(pId, chapterIndex, startIndex, endIndex, 3, time);
        } else {
            Iterator it = this.markMap.keySet().iterator();
            while (it.hasNext()) {
                BookMark mark = this.markMap.get(it.next());
                int element = mark.getElementIndex();
                if (mark.getChapterIndex() != chapterIndex || element < startIndex || element > endIndex) {
                    continue;
                }
                it.remove();
            }
            this.markService.deleteMarks(pId, chapterIndex, startIndex, endIndex);
        }
    }

    /**
     * Returns null only when both the note map and the edited list are empty, and otherwise
     * returns a list. Edited notes in range then override the cached ones: a deleted note is
     * removed, an updated note replaces its equal entry and moves to the end, and a new note is
     * added unless an equal one is already present.
     */
    public final List<BookNote> getBookNotes(int chapterIndex, int startIndex, int endIndex) {
        log("getBookNotes  chapterIndex=" + chapterIndex + ",startIndex=" + startIndex + ",endIndex=" + endIndex);
        if (isNoteMapEmpty() && isEditedNotesEmpty())
            return null;
        List<BookNote> notes = filterNotes(this.noteMap.values(), chapterIndex, startIndex, endIndex);
        if (!isEditedNotesEmpty()) {
            List<BookNote> editedInRange = notesInRange(this.editedNotes, chapterIndex, startIndex, endIndex);
            if ((editedInRange != null) && (editedInRange.size() > 0)) {
                Iterator iterator = editedInRange.iterator();
                while (iterator.hasNext()) {
                    BookNote edited = (BookNote) iterator.next();
                    if (isStatusDeleted(edited.getStatus())) {
                        notes.remove(edited);
                        continue;
                    }
                    if (Status.isUpdated(Integer.valueOf(edited.getStatus()))) {
                        int index = notes.indexOf(edited);
                        if (index != -1)
                            notes.remove(index);
                        notes.add(edited);
                        continue;
                    }
                    if ((Status.isNew(Integer.valueOf(edited.getStatus()))) && (!notes.contains(edited)))
                        notes.add(edited);
                }
            }
        }
        log("getBookNotes  tmpNotes=" + notes);
        return notes;
    }

    /**
     * Only edited marks that are deleted change the answer. New marks that exist only in the batch
     * list are not counted.
     */
    public final boolean hasMarks(int chapterIndex, int startIndex, int endIndex) {
        List marks = filterMarks(this.markMap.values(), chapterIndex, startIndex, endIndex);
        if (!isEditedMarksEmpty()) {
            Iterator iterator = marksInRange(this.editedMarks, chapterIndex, startIndex, endIndex).iterator();
            while (iterator.hasNext()) {
                BookMark mark = (BookMark) iterator.next();
                if (!isStatusDeleted(mark.getStatus()))
                    continue;
                marks.remove(mark);
            }
        }
        if ((marks != null) && (marks.size() > 0))
            return true;
        return false;
    }

    /**
     * Returns the new database id only when a NEW note has no existing match, and returns -1 in
     * every other case, including batch mode.
     */
    public final long operateNote(BookNote note, OperateType type) {
        log("operationBookNote note=" + note + ",chapteridex=" + note.getChapterIndex() + "notestart" + note.getNoteStart() + "noteend" + note.getNoteEnd());
        long l = -1L;
        if (this.batchMode) {
            if (this.editedNotes == null)
                this.editedNotes = new ArrayList();
            // Removing before adding replaces any equal queued note and moves the latest version
            // to the end of the list.
            this.editedNotes.remove(note);
            this.editedNotes.add(note);
        } else if (type == OperateType.NEW) {
            BookNote existing = findExistingNote(note);
            if (existing != null) {
                this.noteService.updateNote(note);
                // The existing note's id is copied so that the cached entry keeps the id of the
                // stored row.
                note.setId(existing.getId());
            } else {
                l = this.noteService.addNote(note);
                // The long row id is narrowed to int for BookNote.
                note.setId((int) l);
            }
            cacheNote(note);
        } else if (type == OperateType.UPDATE) {
            BookNote existing = findExistingNote(note);
            if ((existing != null) && (existing.getId() > 0))
                note.setId(existing.getId());
            this.noteService.updateNote(note);
            cacheNote(note);
        } else if (type == OperateType.DELETE) {
            if (localMode) {
                // A local delete persists the note with whatever status the caller set and keeps
                // it cached, so the status filters hide it instead.
                this.noteService.updateNote(note);
                cacheNote(note);
            } else {
                this.noteService.deleteNote(note.getId());
                NoteKey key = toNoteKey(note);
                this.noteMap.remove(key);
            }
        }
        log("operationBookNote id=" + l);
        return l;
    }

    /**
     * Outside batch mode, only NEW and DELETE have branches, so an UPDATE call leaves the database
     * and the cache unchanged.
     */
    public final void operateMark(BookMark mark, OperateType ot) {
        if (batchMode) {
            if (editedMarks == null) {
                editedMarks = new ArrayList<BookMark>();
            }
            editedMarks.remove(mark);
            editedMarks.add(mark);
        } else if (ot == OperateType.NEW) {
            // The mark counts as existing if it is cached under its position key or is equal to a
            // queued batch entry. In that case the stored row is updated instead of a new one
            // being saved.
            boolean exists = markMap.containsKey(toMarkKey(mark));
            if (!exists) {
                if (!isEditedMarksEmpty()) {
                    exists = editedMarks.contains(mark);
                }
            }
            if (exists) {
                updateMarkRemote(mark);
            } else {
                markService.saveMark(mark);
            }
            cacheMark(mark);
        } else if (ot == OperateType.DELETE) {
            String p = mark.getpId();
            int c = mark.getChapterIndex();
            int e = mark.getElementIndex();
            int ep = mark.getElementIndex();
            if (localMode) {
                updateMarkRemote(mark);
                cacheMark(mark);
            } else {
                markService.deleteMarks(p, c, e, ep);
                MarkKey key = toMarkKey(mark);
                markMap.remove(key);
            }
        }
    }

    /**
     * A null map is ignored and the current cache is kept. A non-null map is stored by reference,
     * so later changes the caller makes to it are seen here.
     */
    public final void setMarkMap(Map<MarkKey, BookMark> map) {
        if (map != null)
            this.markMap = map;
    }

    public final void setNoteMap(Map<NoteKey, BookNote> map) {
        if (map != null)
            this.noteMap = map;
    }

    public enum OperateType {
        NEW, UPDATE, DELETE
    }
}
