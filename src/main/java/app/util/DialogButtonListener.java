/*
 * A MaterialDialog button callback that captures an adapter, a list, a label, an index, a context,
 * content text, a result listener and a shared flag when it is built. On a click it passes all of
 * them, together with the dialog and the pressed action, to NoteDialogs.forwardAnnotationSave. The
 * fields are final, so each dialog needs its own instance.
 */
package app.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.adapter.ExplainAdapter;
import app.listener.ResultListener;

public final class DialogButtonListener implements MaterialDialog.SingleButtonCallback {

    public final ExplainAdapter target;
    public final List callback;
    public final String label;
    public final int index;
    public final Context context;
    public final String content;
    public final ResultListener listener;
    /**
     * The AtomicBoolean is held by reference, so any change that forwardAnnotationSave makes to it
     * is visible to the code that created this listener.
     */
    public final AtomicBoolean handled;

    public DialogButtonListener(ExplainAdapter target, List callback, String label, int index, Context context, String content, ResultListener listener, AtomicBoolean handled) {
        this.target = target;
        this.callback = callback;
        this.label = label;
        this.index = index;
        this.context = context;
        this.content = content;
        this.listener = listener;
        this.handled = handled;
    }

    @Override
    public final void onClick(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
        NoteDialogs.forwardAnnotationSave(this.target, this.callback, this.label, this.index, this.context, this.content, this.listener, this.handled, dialog, action);
    }
}
