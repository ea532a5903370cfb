/*
 * Bottom sheet that lists the notes passed to its constructor, using a NoteListAdapter set up with
 * the plan id, labels, selectable flag and sort mode passed along with them. The values are held
 * until onViewCreated builds the list. A sheet restored from saved state dismisses itself in
 * onCreate instead.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.Note;

import java.util.List;

import app.adapter.NoteListAdapter;

public class NoteListBottomSheetFragment extends BottomSheetDialogFragment {
    public static String TAG = NoteListBottomSheetFragment.class.getSimpleName();
    private List<Note> notes;
    private RecyclerView recyclerView;
    private Long planId;
    private List<String> labels;
    private boolean selectable;
    private int sortMode;
    private NoteListAdapter noteAdapter;

    /**
     * The system uses this one when it re-creates the sheet after a rotation or a restart.
     * The sheet then closes, since its data came through the other constructor.
     */
    public NoteListBottomSheetFragment() {
    }

    /**
     * Stores the references as given; nothing is read until the view is built.
     */
    public NoteListBottomSheetFragment(List<Note> notes, Long planId, List<String> labels, boolean selectable, int sortMode) {
        this.notes = notes;
        this.planId = planId;
        this.labels = labels;
        this.selectable = selectable;
        this.sortMode = sortMode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here also skips setStyle for the closing sheet.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_list_bottom_sheet_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.note_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets its settings before the notes are set, so they are in place when the
        // first rows bind.
        noteAdapter = new NoteListAdapter(getActivity(), planId, labels, selectable,sortMode);
        recyclerView.setAdapter(noteAdapter);
        noteAdapter.setNewData(notes);


    }
}
