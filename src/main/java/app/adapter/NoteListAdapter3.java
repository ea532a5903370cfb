/*
 * Shows a page-loadable list of notes, each row with its Markdown content rendered to styled text,
 * its update time, an optional title and a colour swatch chosen from the note's colour code.
 * Tapping a row opens that note's detail screen with its folder, note and parent ids.
 * indexOfNoteId lets callers locate a loaded note by id.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.Note;

import app.util.Navigator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.chad.library.adapter.base.module.LoadMoreModule;

import markdown.MarkdownRendererBuilder;

import markdown.MarkdownHtmlPlugin;

import markdown.MarkdownImagePlugin;

import markdown.MarkdownStrikePlugin;

public class NoteListAdapter3 extends BaseQuickAdapter<Note,BaseViewHolder> implements LoadMoreModule {

    private Context context;

    private MarkdownRendererBuilder formatter;


    public NoteListAdapter3(Context context) {
        super(R.layout.notelist_item,null);
        this.context = context;

        // Built once here with image, HTML and strikethrough plugins and reused for every row's
        // render call.
        formatter = MarkdownRendererBuilder.builder(context)
                .usePlugin(MarkdownImagePlugin.create(context))
                .usePlugin(MarkdownHtmlPlugin.create(context))
                .usePlugin(MarkdownStrikePlugin.create())
                .build();

    }

    private void openNote(Note note,View view){
        Navigator.openNoteDetailBasic(context, note.getFolderId(), note.getNoteId(), note.getParentId());
    }

    @Override
    protected void convert(BaseViewHolder holder, Note note) {
        holder.setText(R.id.content, formatter.render(note.getContent()));
        holder.setText(R.id.updateTime, note.getUpdateTime());
        // Rows without a title hide the title view entirely; setGone(false) must run on the other
        // branch because a recycled row may have been hidden.
        if (TextUtils.isEmpty(note.getNoteTitle())) {
            holder.setGone(R.id.noteTitle, true);
        } else {
            holder.setGone(R.id.noteTitle, false);
            holder.setText(R.id.noteTitle, note.getNoteTitle());
        }
        ImageView iv = holder.getView(R.id.color_view);
        // Codes 1 to 8 each pick one background drawable, for example 3 gives the green one; any
        // other value sets nothing here.
        if (note.getNoteColor() == 1) {
            iv.setBackgroundResource(R.drawable.note_default_bg);
        } else if (note.getNoteColor() == 2) {
            iv.setBackgroundResource(R.drawable.note_blue_bg);
        } else if (note.getNoteColor() == 3) {
            iv.setBackgroundResource(R.drawable.note_green_bg);
        } else if (note.getNoteColor() == 4) {
            iv.setBackgroundResource(R.drawable.note_yellow_bg);
        } else if (note.getNoteColor() == 5) {
            iv.setBackgroundResource(R.drawable.note_red_bg);
        } else if (note.getNoteColor() == 6) {
            iv.setBackgroundResource(R.drawable.note_black_bg);
        } else if (note.getNoteColor() == 7) {
            iv.setBackgroundResource(R.drawable.note_orange_bg);
        } else if (note.getNoteColor() == 8) {
            iv.setBackgroundResource(R.drawable.note_violet_bg);
        }
        holder.itemView.setOnClickListener(v -> openNote(note, v));

    }

    /**
     * Returns the position of the first loaded note whose id equals id, or -1 when none matches;
     * id must not be null.
     */
    public int indexOfNoteId(String id){
        int index = -1;
        for(int i=0;i < getData().size();i++){
            if(id.equals(getData().get(i).getNoteId())){
                index = i;
                break;
            }
        }
        return index;
    }
}
