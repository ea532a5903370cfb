/*
 * Models one block of a note editor, and its type picks the view used to show it through the
 * adapter's item type. Fields for every payload kind sit side by side: rich text, image, video,
 * subtitles, sub-plan, page, translation, form data and attributes. Each block gets an id from
 * SnowflakeIdGenerator as the object is built. The static factories build ready-to-use view
 * blocks. Board and grouped-list blocks each get one NoteAttr whose parentId is the block's id,
 * plus a BlockViewConfig that groups by that attribute; form blocks get FormData from defaults or
 * from stored JSON.
 */
package com.zensatra.superplan.bean.note;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.zensatra.superplan.bean.model.EnReadData;
import com.zensatra.superplan.bean.model.SubtitleBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.note.NoteEditText;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import app.note.SnowflakeIdGenerator;

public class EditBean implements MultiItemEntity {

    // type==title;1级文本块
//           normal;文本块
//           block;//引用块
//           code;//代码块
//           image;//图片块
//           plan;//子计划
//           page;//页面
//           boardView;//看板视图
//           groupListView;//分组列表
//           formView;//高级表格
//           mark;//标签列表显示
//           enRead;//翻译短语
//           video;//视频
//           audio;//音频

    public enum ListItemType {
        /**
         * These numbers are what getItemType returns, running 0 through 13 in order. Each constant
         * needs a distinct value so the multi-item adapter can tell the views apart.
         */
        title(0),
        normal(1),
        block(2),
        code(3),
        image(4),
        plan(5),
        page(6),
        boardView(7),
        groupListView(8),
        formView(9),
        mark(10),
        enRead(11),
        video(12),
        audio(13);

        private int value = 0;

        private ListItemType(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }


    private NoteImage image;//：图片内容
    private NoteVideo noteVideo;//：视频内容
    private String markDownContent;//： markdown
    private List<SubtitleBean> subtitleBeans;//字幕内容
    private PlanDetail planDetail;//：子计划
    private NotePage page;//：页面
    private EnReadData enReadData;//：翻译短语
    /**
     * Defaults to normal, so the no-arg and String constructors produce plain text blocks.
     */
    private ListItemType type = ListItemType.normal;//块类型 按照不同的类型显示不同的view
    /**
     * transient keeps the live editor view out of Java serialization and out of Gson's default
     * output. The field is null until setEditText is called.
     */
    private transient NoteEditText editText;//当前item的编辑框

    public SpannableStringBuilder getContent() {
        return content;
    }

    public void setContent(SpannableStringBuilder content) {
        this.content = content;
    }


    /**
     * Field initializers run in textual order before any constructor body, so content starts as an
     * empty builder. Only EditBean(String) replaces it.
     */
    private SpannableStringBuilder content = new SpannableStringBuilder("");//：文本内容
    /**
     * Every construction draws a new id here, even when setId later overwrites it.
     */
    private Long id = SnowflakeIdGenerator.getInstance().nextId();//： 块的id
    private List<NoteAttr> noteAttrList;//块引用的属性
    private FormData formData;//块引用的表格数据
    private BlockViewConfig blockViewConfig;//分组和看板视图的配置

    public EditBean() {

    }

    /**
     * Only the mark type gets a BlockViewConfig here. Every other type leaves it null unless a
     * factory or setter supplies one.
     */
    public EditBean(ListItemType type) {
        this.type = type;
        if (type == ListItemType.mark) {
            setBlockViewConfig(new BlockViewConfig());
        }

    }

    public EditBean(String s) {
        content = new SpannableStringBuilder(s);
    }

    /**
     * Builds a form block from FormData JSON saved in AppPrefs and parsed with the app's Gson. The
     * block gets a fresh id and an empty config, and its form data is whatever that JSON yields.
     */
    public static EditBean getCopyFormViewEditBean() {
        EditBean editBean = new EditBean(EditBean.ListItemType.formView);
        FormData formData = CommonUtils.createGson().fromJson(AppPrefs.getCopyFormData(), FormData.class);
        editBean.setFormData(formData);
        BlockViewConfig blockViewConfig = new BlockViewConfig();
        editBean.setBlockViewConfig(blockViewConfig);
        return editBean;


    }

    /**
     * Builds a board block with one status attribute holding three starting values. The
     * attribute's parentId is the new block's id as a string, and its attrId is a second Snowflake
     * id. The config's groupByAttrId is set to that attrId, so the board groups by this attribute.
     */
    public static EditBean getDefaultBoardViewEditBean(String noteId) {
        EditBean editBean = new EditBean(EditBean.ListItemType.boardView);
        NoteAttr noteAttr = new NoteAttr();
        noteAttr.setNoteId(noteId);
        noteAttr.setParentId(editBean.getId() + "");
        noteAttr.setAttrId(SnowflakeIdGenerator.getInstance().nextId() + "");
        noteAttr.setAttrType("status");
        noteAttr.setAttrName("状态");
        noteAttr.getValueList().add("未开始#0.1");
        noteAttr.getValueList().add("进行中#9.2");
        noteAttr.getValueList().add("已完成#4.3");

        List<NoteAttr> noteAttrList = new ArrayList<>();
        noteAttrList.add(noteAttr);
        editBean.setNoteAttrList(noteAttrList);

        BlockViewConfig blockViewConfig = new BlockViewConfig();
        blockViewConfig.setGroupByAttrId(noteAttr.getAttrId());
        editBean.setBlockViewConfig(blockViewConfig);
        return editBean;
    }

    /**
     * Builds a form block at FormData's default 3 by 3 size. initDefaultWidthAndHeight adds one
     * width per column and one height per row from dimension resources, so each list ends up with
     * three entries.
     */
    public static EditBean getDefaultFormViewEditBean(Context context) {
        EditBean editBean = new EditBean(EditBean.ListItemType.formView);
        FormData formData = new FormData();
        formData.initDefaultWidthAndHeight(context);
        editBean.setFormData(formData);
        BlockViewConfig blockViewConfig = new BlockViewConfig();
        editBean.setBlockViewConfig(blockViewConfig);
        return editBean;
    }

    /**
     * Same steps as the board factory, but with a radio attribute and three group values, for the
     * grouped-list view.
     */
    public static EditBean getDefaultGroupListViewEditBean(String noteId) {
        EditBean editBean = new EditBean(EditBean.ListItemType.groupListView);
        NoteAttr noteAttr = new NoteAttr();
        noteAttr.setNoteId(noteId);
        noteAttr.setParentId(editBean.getId() + "");
        noteAttr.setAttrId(SnowflakeIdGenerator.getInstance().nextId() + "");
        noteAttr.setAttrType("radio");
        noteAttr.setAttrName("分组");
        noteAttr.getValueList().add("分组一#1.1");
        noteAttr.getValueList().add("分组二#2.2");
        noteAttr.getValueList().add("分组三#3.3");

        List<NoteAttr> noteAttrList = new ArrayList<>();
        noteAttrList.add(noteAttr);
        editBean.setNoteAttrList(noteAttrList);

        BlockViewConfig blockViewConfig = new BlockViewConfig();
        blockViewConfig.setGroupByAttrId(noteAttr.getAttrId());
        editBean.setBlockViewConfig(blockViewConfig);
        return editBean;
    }

    public BlockViewConfig getBlockViewConfig() {
        return blockViewConfig;
    }


    public NoteEditText getEditText() {
        return editText;
    }

    public EnReadData getEnReadData() {
        return enReadData;
    }

    public FormData getFormData() {
        return formData;
    }

    public Long getId() {
        return id;
    }

    public NoteImage getImage() {
        return image;
    }

    /**
     * Reports the type's number to the multi-item adapter, which uses it as the view type. The
     * type must not be null, or this call throws NullPointerException.
     */
    @Override
    public int getItemType() {
        return type.getValue();
    }

    public String getMarkDownContent() {
        return markDownContent;
    }

    public List<NoteAttr> getNoteAttrList() {
        return noteAttrList;
    }

    public NoteVideo getNoteVideo() {
        return noteVideo;
    }

    public NotePage getPage() {
        return page;
    }

    public PlanDetail getPlanDetail() {
        return planDetail;
    }

    public List<SubtitleBean> getSubtitleBeans() {
        return subtitleBeans;
    }

    public ListItemType getType() {
        return type;
    }

    public void setBlockViewConfig(BlockViewConfig blockViewConfig) {
        this.blockViewConfig = blockViewConfig;
    }

    public void setEditText(NoteEditText editText) {
        this.editText = editText;
    }

    public void setEnReadData(EnReadData enReadData) {
        this.enReadData = enReadData;
    }

    public void setFormData(FormData formData) {
        this.formData = formData;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImage(NoteImage image) {
        this.image = image;
    }

    public void setMarkDownContent(String markDownContent) {
        this.markDownContent = markDownContent;
    }

    public void setNoteAttrList(List<NoteAttr> noteAttrList) {
        this.noteAttrList = noteAttrList;
    }

    public void setNoteVideo(NoteVideo noteVideo) {
        this.noteVideo = noteVideo;
    }

    public void setPage(NotePage page) {
        this.page = page;
    }

    public void setPlanDetail(PlanDetail planDetail) {
        this.planDetail = planDetail;
    }

    public void setSubtitleBeans(List<SubtitleBean> subtitleBeans) {
        this.subtitleBeans = subtitleBeans;
    }

    public void setType(ListItemType type) {
        this.type = type;
    }
}
