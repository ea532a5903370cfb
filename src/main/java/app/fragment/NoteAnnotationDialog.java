package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.NoteAnnotation;

import app.note.NoteUtils;

/**
 * Shows a word's annotation (word, pronunciation, meanings) from its note; the delete button hands
 * the tap to the confirm listener, which removes the annotation span, and closes the sheet.
 */
public class NoteAnnotationDialog extends BottomSheetDialogFragment {

    private final int annotationId;
    private final String noteId;
    private final String word;
    private View.OnClickListener confirmListener;

    /**
     * The system uses this one when it re-creates the sheet after a rotation or a restart.
     * The sheet then closes, since its data came through the other constructor.
     */
    public NoteAnnotationDialog() {
        this(0, null, null);
    }

    public NoteAnnotationDialog(int annotationId, String noteId, String word) {
        this.annotationId = annotationId;
        this.noteId = noteId;
        this.word = word;
    }

    /** May be set after show(): it is read when the button is tapped. */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_note_annotation, container, false);
        NoteAnnotation annotation =
                NoteUtils.findAnnotationById(NoteUtils.loadAnnotations(requireContext(), noteId), annotationId);
        StringBuilder explains = new StringBuilder();
        if (annotation != null && annotation.getExplains() != null) {
            for (NoteAnnotation.Explain explain : annotation.getExplains()) {
                explains.append(explain.getPos()).append(' ').append(explain.getTt()).append('\n');
            }
        }
        ((TextView) view.findViewById(R.id.annotation_word)).setText(word);
        ((TextView) view.findViewById(R.id.annotation_ipa)).setText(annotation == null ? "" : annotation.getIpa());
        ((TextView) view.findViewById(R.id.annotation_explains)).setText(explains.toString().trim());
        view.findViewById(R.id.annotation_delete).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();
        });
        return view;
    }
}
