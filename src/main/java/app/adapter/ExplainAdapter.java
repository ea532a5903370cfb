/*
 * Binds each NoteAnnotation.Explain to a row with a position label and an editable text field, and
 * writes edits straight back into the bound object. Typing updates the item's tt through a text
 * watcher. Tapping the position label opens a popup menu, and the chosen title becomes the item's
 * pos.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.NoteAnnotation;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class ExplainAdapter extends BaseQuickAdapter<NoteAnnotation.Explain,BaseViewHolder> {

    public ExplainAdapter(Context context) {
        super(R.layout.explain_item,null);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final NoteAnnotation.Explain explain) {
        holder.setText(R.id.explain_pos,explain.getPos());
        EditText ttView = holder.getView(R.id.explain_tt);
        // A recycled row still carries the watcher of the item it showed before, kept in the
        // view's tag. It is removed first so that the setText below, and later typing, do not
        // write into that earlier item.
        Object oldWatcher = ttView.getTag(R.id.explain_tt);
        if (oldWatcher instanceof TextWatcher) {
            ttView.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        holder.setText(R.id.explain_tt, explain.getTt());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                explain.setTt(s.toString());
            }
        };
        ttView.addTextChangedListener(watcher);
        // Storing the watcher under the same id lets the next bind of this view find and remove
        // it.
        ttView.setTag(R.id.explain_tt, watcher);
        holder.getView(R.id.explain_pos).setOnClickListener(view -> onPosClick(holder,explain,view));
    }

    private void onPosClick(BaseViewHolder holder,NoteAnnotation.Explain explain,View v){

        showPopupMenu(getContext(),v,(TextView) holder.getView(R.id.explain_pos),explain);
    }


    /**
     * Copies the chosen menu title into both the label and the item's pos; returning false reports
     * the click as not consumed.
     */
    private static boolean applyPosition(TextView textView, NoteAnnotation.Explain explain, MenuItem ite) {
        textView.setText(ite.getTitle());
        explain.setPos(String.valueOf(ite.getTitle()));
        return false;
    }

    private void showPopupMenu(Context mContext,View clickView,TextView textView,NoteAnnotation.Explain explain) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, clickView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_explain, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(ite -> applyPosition(textView, explain, ite));
    }
}
