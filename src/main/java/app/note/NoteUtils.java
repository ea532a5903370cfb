/*
 * Turns a note's stored JSON list of editor items into a Markdown body and saves it, and manages
 * the note's list of word annotations. exportNoteToMarkdown parses the items with the shared Gson
 * setup and rebuilds each item's display content. It then inserts a link item to a following page,
 * converts every item back to Markdown and writes the JSON, the plain body and a new update time
 * through NoteDao. The annotation helpers pick the next free id, look entries up by id or word,
 * and load or store the whole list on the note record.
 */
package app.note;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.NoteAnnotation;
import com.zensatra.superplan.bean.note.NotePage;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;

import app.db.NoteDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import markdown.MarkdownRenderer;

public class NoteUtils {

    /**
     * nextPageNote must be non-null, since its title and id become the link item; note must hold a
     * JSON array with at least one item.
     */
    public static void exportNoteToMarkdown(Context context,Note note,Note nextPageNote){
        Gson gson = CommonUtils.createGson();
        Type type = new TypeToken<List<EditBean>>() {}.getType();
        List<EditBean> beanList = gson.fromJson(note.getJsonContent(),type);

        for(EditBean editBean : beanList){
            // Normal items get rich text rendered from their stored Markdown; every other type
            // gets the raw Markdown as plain text, so each bean has fresh content before the
            // conversion loop below reads the beans.
            if(editBean.getItemType() == EditBean.ListItemType.normal.getValue()){
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(MarkdownRenderer.render(context,editBean.getMarkDownContent()));
                editBean.setContent(spannableStringBuilder);
            }else{
                editBean.setContent(new SpannableStringBuilder(editBean.getMarkDownContent()));
            }
        }

        //添加一个跳转到下一页的按钮
        EditBean toNextPageEdit = new EditBean(EditBean.ListItemType.page);
        NotePage notePage = new NotePage();
        notePage.setNoteTitle(nextPageNote.getNoteTitle());
        notePage.setNoteId(nextPageNote.getNoteId());
        toNextPageEdit.setPage(notePage);

        EditBean emptyEdit = new EditBean();

        //插入到最后一项之前
        List<EditBean> edits = new ArrayList<>();
        edits.add(toNextPageEdit);
        edits.add(emptyEdit);
        // Index size - 1 puts the link and the blank item just before the current last item, e.g.
        // [A, B, C] becomes [A, B, page, blank, C].
        beanList.addAll(beanList.size() - 1,edits);

        // The body is built by appending one fragment per item, chosen by item type; any type not
        // matched below appends its converted Markdown plus a newline.
        String content = "";
        for(EditBean editBean : beanList){
            SpannableStringBuilder content2 = NoteMarkdownConverter.toMarkdown(editBean);
            // Each bean's stored Markdown is overwritten with the re-converted text, so the JSON
            // saved below carries it, along with the two inserted items.
            editBean.setMarkDownContent(content2.toString());

            if(EditBean.ListItemType.code.getValue() == editBean.getItemType()){
                content += "```\n" + content2 + "\n```\n";
            }else if(EditBean.ListItemType.image.getValue() == editBean.getItemType()){
                content += "![[图片]]("+editBean.getContent().toString()+")\n";
            }else if(EditBean.ListItemType.plan.getValue() == editBean.getItemType()){
                PlanDetail planDetail = editBean.getPlanDetail();
                if(planDetail != null){
                    content += "[计划] **"+planDetail.getTitle()+"** \n";
                }else{
                    content += "[计划] \n";
                }
            }else if(EditBean.ListItemType.boardView.getValue() == editBean.getItemType()){
                // TextUtils.isEmpty is true for null or zero length, so an untitled board view
                // gets the fixed placeholder title instead of an empty bold pair.
                content += "[看板视图] **"+ (TextUtils.isEmpty(content2) ? "无标题" : content2) +"** \n";
            }else if(EditBean.ListItemType.groupListView.getValue() == editBean.getItemType()){
                content += "[分组列表视图] **"+ (TextUtils.isEmpty(content2) ? "无标题" : content2) +"** \n";
            }else if(EditBean.ListItemType.formView.getValue() == editBean.getItemType()){
                // Form views are written as a fixed empty three-row table skeleton; none of the
                // form's data reaches the body.
                content += "|     |     |     | \n|     |     |     | \n|     |     |     | \n\n";
            }else if(EditBean.ListItemType.title.getValue() == editBean.getItemType()){
                //标题不写入正文
            }else{
                content = content  + content2 +"\n";
            }


        }

        note.setJsonContent(gson.toJson(beanList));
        note.setContent(content);
        note.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));

        NoteDao noteDao1 = new NoteDao(context);
        noteDao1.update(note);
    }

    /**
     * Returns one more than the largest id, so a null or empty list gives 1 and ids 2, 7, 3 give
     * 8; gaps left by removed ids are not reused.
     */
    public static int nextAnnotationId(List<NoteAnnotation> annotations) {
        int max = 0;
        if (annotations != null) {
            for (NoteAnnotation annotation : annotations) {
                max = Math.max(annotation.getId(), max);
            }
        }
        return max + 1;
    }

    /**
     * Linear scan that returns the first annotation with the given id, or null when none matches
     * or the list is null.
     */
    public static NoteAnnotation findAnnotationById(List<NoteAnnotation> annotations, int id) {
        if (annotations != null) {
            for (NoteAnnotation annotation : annotations) {
                if (annotation.getId() == id) return annotation;
            }
        }
        return null;
    }

    public static NoteAnnotation findAnnotationByWord(List<NoteAnnotation> annotations, String word) {
        if (annotations != null) {
            for (NoteAnnotation annotation : annotations) {
                // equals is called on each stored word, so every annotation in the list needs a
                // non-null word; a null argument simply matches nothing.
                if (annotation.getWord().equals(word)) return annotation;
            }
        }
        return null;
    }

    /**
     * The note must exist, since its list is read without a null check. When it has no list, a new
     * empty list is returned that is not attached to the note, so additions only persist through
     * saveAnnotations.
     */
    public static List<NoteAnnotation> loadAnnotations(Context context, String noteId) {
        NoteDao noteDao = new NoteDao(context);
        Note note = noteDao.getNoteById(noteId);
        if(note.getNoteAnnotationList() == null){

            return new ArrayList<>();
        }
        return note.getNoteAnnotationList();
    }

    /**
     * Replaces the note's stored annotations with the JSON of the whole given list, then writes
     * the note back; entries left out of the list are dropped.
     */
    public static void saveAnnotations(Context context,String noteId, List<NoteAnnotation> annotations) {

        NoteDao noteDao = new NoteDao(context);
        Note note = noteDao.getNoteById(noteId);

        Gson gson = CommonUtils.createGson();
        //生成标注列表的json字符串
        String json =  gson.toJson(annotations);
        note.setAnnotationListJson(json);

        noteDao.update(note);
    }
}
