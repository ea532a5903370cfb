/*
 * Shows NoteAttr items in a spinner by their attribute name rather than their toString text. The
 * closed spinner and each drop-down row both pass through named, which overwrites the text the
 * stock ArrayAdapter view was given.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zensatra.superplan.bean.note.NoteAttr;

import java.util.List;

/**
 * Spinner adapter listing note attributes by name (the block sheet's group-by choice).
 */
public class NoteAttrAdapter extends ArrayAdapter<NoteAttr> {

    public NoteAttrAdapter(Context context, List<NoteAttr> attrs) {
        super(context, android.R.layout.simple_spinner_item, attrs);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Depends on the two stock layouts set in the constructor, whose root view is a TextView; the
     * cast would fail with any other layout.
     */
    private View named(View view, int position) {
        ((TextView) view).setText(getItem(position).getAttrName());
        return view;
    }
}
