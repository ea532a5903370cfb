/*
 * Drives EditNoteActivity under Robolectric through one round trip: type a title and a body into
 * its first two list rows, save from the menu, and check the row NoteDao stores. It then reopens
 * that note by passing its id in the intent extra and deletes it from the menu. The id of the
 * saved note is read from the activity's private noteId field, so the second half depends on that
 * field holding the id after a save.
 */
package com.zensatra.superplan.activity.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import api.constants.IntentExtras;
import app.db.NoteDao;
import app.util.AppPrefs2;

/** The older, local-only note editor, started by its intent: write, save, reopen, delete. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteActivityTest {
    /**
     * Returns the EditText inside the child view at index of the recycler. getChildAt counts
     * laid-out children, so the row must already be on screen; here index 0 is the title row and 1
     * the body row.
     */
    private static EditText row(EditNoteActivity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.getChildAt(index).findViewById(R.id.et);
    }

    @Test
    public void aSavedNoteReopensAndDeletes() {
        AppStart.freshInstall();
        // The session is saved before the editor is built, so it is already present when the
        // activity starts.
        AppPrefs2.saveSession(true, "editor", "editor", "editor", "", "", "", "t");
        EditNoteActivity activity = Robolectric.buildActivity(EditNoteActivity.class).setup().visible().get();
        AppStart.idle();
        for (int i = 0; i < 2; i++) {
            // Each row is focused before its text is set, as a tap would do before typing.
            row(activity, i).requestFocus();
            row(activity, i).setText(i == 0 ? "Shopping" : "milk and bread");
        }
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // the editor keeps the id of the note it saved, so that later saves update it
        Note note = new NoteDao(activity).getNoteById(ReflectionHelpers.getField(activity, "noteId"));
        assertEquals("Shopping", note.getNoteTitle());
        assertTrue(note.getContent().contains("milk and bread"));

        Intent open = new Intent(activity, EditNoteActivity.class).putExtra(IntentExtras.noteId, note.getNoteId());
        EditNoteActivity again = Robolectric.buildActivity(EditNoteActivity.class, open).setup().visible().get();
        AppStart.idle();
        assertEquals("Shopping", row(again, 0).getText().toString());
        shadowOf(again).clickMenuItem(R.id.menu_delete);
        // Deleting closes the editor, and afterwards the DAO returns null for that id.
        assertTrue(again.isFinishing());
        assertNull(new NoteDao(again).getNoteById(note.getNoteId()));
    }
}
