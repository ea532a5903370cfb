/*
 * Builds the note editor's popup menus and MaterialDialog dialogs as static helpers, and hands
 * each choice back in one of two ways: it calls the FormTableLayout, adapter or callback passed
 * in, or it posts an event on the default EventBus. The table menus act on a FormTableLayout
 * directly, and copy or paste a cell style through a static field shared across calls. The word
 * annotation dialog loads a note's annotations through NoteUtils, edits them in an ExplainAdapter
 * and saves the whole list back. The attribute dialogs edit NoteAttr option strings in a
 * ValueListAdapter, which showOptionPicker fills, and post add, edit or delete events. Dialogs
 * built with autoDismiss(false) stay open until a handler calls dismiss, so their validation can
 * keep the user in place.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.bean.event.note.AddNoteAttrEvent;
import com.zensatra.superplan.bean.event.note.DeleteNoteAttrEvent;
import com.zensatra.superplan.bean.event.note.EditNoteAttrEvent;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.model.SubtitleBean;
import com.zensatra.superplan.bean.note.BlockViewConfig;
import com.zensatra.superplan.bean.note.CellInfo;
import com.zensatra.superplan.bean.note.FormData;
import com.zensatra.superplan.bean.note.NoteAnnotation;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.bean.note.StyleCopy;
import com.zensatra.superplan.bean.response.WordAiRspData;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.SubtitleTimeView;
import com.zensatra.superplan.widget.note.BorderedEditLayout;
import com.zensatra.superplan.widget.note.ColorPickerDialog;
import com.zensatra.superplan.widget.note.FormTableLayout;

import org.greenrobot.eventbus.EventBus;

import api.constants.ApiUrls;
import api.constants.MessageKeys;

import callback.DeleteMenuCallback;
import callback.LinkCallback;
import callback.NoteLinkCallback;
import callback.SubtitleCallback;
import callback.TranslationCallback;
import callback.TranslationMenuCallback;
import callback.WordSavedCallback;

import app.adapter.ExplainAdapter;
import app.adapter.IconPickerAdapter;
import app.adapter.NoteAttrAdapter2;
import app.adapter.NoteAttrAdapter3;
import app.adapter.ValueListAdapter;

import app.note.NoteUtils;
import app.note.SnowflakeIdGenerator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds only static methods plus the small callback interfaces at the end. It declares no fields,
 * so every call builds fresh views and adapters; the only state that outlives a call is what it
 * writes to styleCopy, AppPrefs, annotation storage or the adapters passed in.
 */
public class NoteDialogs {

    /**
     * Cell menu for a FormTableLayout. The paste and copy items share their style through the
     * static ZensatraApplication.styleCopy and the copied form data through AppPrefs.
     */
    public static void showNoteTextMenu(final Context context, View v, FormTableLayout tableLayout, View.OnClickListener onClickListener) {
        // Every popup here is created on a context wrapped in PopupMenuStyle, so the menu takes
        // that theme and not the host screen's default popup style.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.menu_note_edit, menu);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                // The anchor view itself is passed to the caller's listener, so the caller can
                // tell which cell view opened the menu; with a null listener the item does
                // nothing.
                case R.id.menu_expand:
                    if (onClickListener != null) {
                        //noinspection UnnecessaryLocalVariable
                        View view = v;
                        onClickListener.onClick(view);
                    }
                    break;
                case R.id.menu_insert_table:
                    showInsertTableDialog(context, tableLayout);
                    break;
                case R.id.menu_scale_up:
                    tableLayout.onScaleUp();
                    break;
                case R.id.menu_scale_down:
                    tableLayout.onScaleDown();
                    break;
                // When nothing has been copied yet, this item does nothing. Otherwise the style
                // goes onto every index in the selection rectangle. Any index with no CellInfo
                // gets one created and registered, so the style is stored in the table's data and
                // not only drawn. The cell editor from getCellEditText is then styled the same
                // way.
                case R.id.menu_paste_style:
                    if (ZensatraApplication.styleCopy != null) {
                        List<Integer> indexList = tableLayout.getRectFIncludeIndexList();
                        for (Integer index : indexList) {
                            CellInfo cellInfo = tableLayout.findCellInfo(index);
                            if (cellInfo == null) {
                                cellInfo = new CellInfo();
                                cellInfo.setIndex(index);
                                tableLayout.addCellInfo(cellInfo);
                            }
                            cellInfo.setBoldStyle(ZensatraApplication.styleCopy.isBold());
                            cellInfo.setTextColor(ZensatraApplication.styleCopy.getTextColor());
                            cellInfo.setBackgroundColor(ZensatraApplication.styleCopy.getBackgroundColor());
                            // The cell index doubles as the child index. ViewGroup.getChildAt
                            // returns null for an index out of range, and in that case only the
                            // on-screen update is skipped; the CellInfo above has already been
                            // changed.
                            BorderedEditLayout editLayout = (BorderedEditLayout) tableLayout.getChildAt(index);
                            if (editLayout != null) {
                                if (cellInfo.isBoldStyle()) {
                                    editLayout.getEditText().setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                } else {
                                    editLayout.getEditText().setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                }
                                // Color.parseColor throws IllegalArgumentException on an empty or
                                // malformed string. The copy branch below fills styleCopy with
                                // default colors whenever the source cell has none, so a style
                                // copied there always carries parseable values.
                                editLayout.getEditText().setTextColor(Color.parseColor(cellInfo.getTextColor()));
                                editLayout.getEditText().setBackgroundColor(Color.parseColor(cellInfo.getBackgroundColor()));
                            }
                        }
                        if (ZensatraApplication.styleCopy.isBold()) {
                            tableLayout.getCellEditText().setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        } else {
                            tableLayout.getCellEditText().setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                        }
                        tableLayout.getCellEditText().setTextColor(Color.parseColor(ZensatraApplication.styleCopy.getTextColor()));
                        tableLayout.getCellEditText().setBackgroundColor(Color.parseColor(ZensatraApplication.styleCopy.getBackgroundColor()));
                    }
                    break;
                case R.id.menu_copy_form_data:
                    // syncFormData runs before getFormData, so the JSON stored in AppPrefs is
                    // built from the form data after that call has updated it.
                    tableLayout.syncFormData();
                    FormData formData = tableLayout.getFormData();
                    AppPrefs.setCopyFormData(CommonUtils.createGson().toJson(formData));
                    break;
                case R.id.menu_copy_style:
                    // Empty colors on the current cell fall back to #FF333333 for text and
                    // #FFFFFFFF for the background. With no current cell at all, the copy becomes
                    // not-bold with those same two colors. Either way styleCopy never holds an
                    // empty color, which keeps the later parseColor calls from failing.
                    CellInfo cellInfo = tableLayout.getCurrentCellInfo();
                    if (ZensatraApplication.styleCopy == null) {
                        // The shared StyleCopy is created once, on the first copy; later copies
                        // overwrite its three fields in place.
                        ZensatraApplication.styleCopy = new StyleCopy();
                    }
                    String defaultTextColor = "#FF333333";
                    String defaultBkColor = "#FFFFFFFF";
                    if (cellInfo != null) {
                        ZensatraApplication.styleCopy.setBold(cellInfo.isBoldStyle());
                        if (TextUtils.isEmpty(cellInfo.getTextColor())) {
                            ZensatraApplication.styleCopy.setTextColor(defaultTextColor);
                        } else {
                            ZensatraApplication.styleCopy.setTextColor(cellInfo.getTextColor());
                        }
                        if (TextUtils.isEmpty(cellInfo.getBackgroundColor())) {
                            ZensatraApplication.styleCopy.setBackgroundColor(defaultBkColor);
                        } else {
                            ZensatraApplication.styleCopy.setBackgroundColor(cellInfo.getBackgroundColor());

                        }
                    } else {
                        ZensatraApplication.styleCopy.setBold(false);
                        ZensatraApplication.styleCopy.setTextColor("#FF333333");
                        ZensatraApplication.styleCopy.setBackgroundColor("#FFFFFFFF");
                    }
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Table options dialog with five entries: four each call one FormTableLayout operation, and
     * the fifth opens a help page. The shared listener dismisses after handling any click, so each
     * entry acts once and closes the dialog.
     */
    private static void showInsertTableDialog(Context context, FormTableLayout tableLayout) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_insert_table, false)
                .build();
        View view = dialog.getCustomView();

        TextView clearpaste = view.findViewById(R.id.clearpaste);
        TextView inserttable = view.findViewById(R.id.inserttable);
        TextView deletetable = view.findViewById(R.id.deletetable);
        TextView mergetable = view.findViewById(R.id.mergetable);
        TextView formhelp = view.findViewById(R.id.formhelp);

        // One listener serves all five views and tells them apart by view id; an id not listed
        // still reaches the dismiss call.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.clearpaste:
                    tableLayout.onSelectionCleared();
                    break;
                case R.id.inserttable:
                    tableLayout.onTableChanged();
                    break;
                case R.id.deletetable:
                    tableLayout.onSizeChanged();
                    break;
                case R.id.mergetable:
                    tableLayout.onMergeChanged();
                    break;
                case R.id.formhelp:
                    // The help page address is baseUrl with a file name appended directly, so
                    // baseUrl has to end with a path separator for this to form a valid URL.
                    Navigator.openWebView(context, ApiUrls.baseUrl + "form_func_help.html");
                    break;
            }
            dialog.dismiss();
        };

        clearpaste.setOnClickListener(listener);
        inserttable.setOnClickListener(listener);
        deletetable.setOnClickListener(listener);
        mergetable.setOnClickListener(listener);
        formhelp.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Called from the background color picker. An empty result leaves the cell unchanged instead
     * of passing an empty color on to the table.
     */
    private static void setNoteBackgroundColor(FormTableLayout tableLayout, String color) {
        if (!TextUtils.isEmpty(color)) {
            tableLayout.setCellBackground(color);
        }
    }

    /**
     * Text color counterpart of setNoteBackgroundColor, with the same empty-color guard.
     */
    private static void setNoteTextColor(FormTableLayout tableLayout, String color) {
        if (!TextUtils.isEmpty(color)) {
            tableLayout.setCellTextColor(color);
        }
    }

    /**
     * Row and column insertion menu; each of its four items maps one-to-one onto a FormTableLayout
     * insert call.
     */
    public static void showNoteLayoutMenu(Context context, View v, FormTableLayout tableLayout) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        CommonUtils.configureMenu(menu);
        inflater.inflate(R.menu.menu_note_layout, menu);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_insert_left_column:
                    tableLayout.insertColumnLeft();
                    break;
                case R.id.menu_insert_right_column:
                    tableLayout.insertColumnRight();
                    break;
                case R.id.menu_insert_up_row:
                    tableLayout.insertRowAbove();
                    break;
                case R.id.menu_insert_down_row:
                    tableLayout.insertRowBelow();
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Color menu for the current cell. Both color items seed the picker with the current cell's
     * color, or an empty string when no cell is current. The text picker uses MODE_DARK and the
     * background picker MODE_LIGHT, and the picked color is routed through the empty-checking
     * helpers above.
     */
    public static void showNoteColorMenu(Context context, View v, FormTableLayout tableLayout) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        CommonUtils.configureMenu(menu);
        inflater.inflate(R.menu.menu_note_color, menu);
        popupMenu.setOnMenuItemClickListener(item -> {
            ColorPickerDialog.Builder builder;
            switch (item.getItemId()) {
                case R.id.menu_textcolor:
                    // The title and initial color are set before setCallback and show, so the
                    // picker opens already positioned on the cell's existing color.
                    builder = new ColorPickerDialog.Builder(context)
                            .setTitle("选择字体颜色")
                            .setInitialColor(tableLayout.getCurrentCellInfo() != null ? tableLayout.getCurrentCellInfo().getTextColor() : "", ColorPickerDialog.MODE_DARK);
                    builder.setCallback(color -> setNoteTextColor(tableLayout, color)).show();
                    break;
                case R.id.menu_bkcolor:
                    builder = new ColorPickerDialog.Builder(context)
                            .setTitle("选择背景颜色")
                            .setInitialColor(tableLayout.getCurrentCellInfo() != null ? tableLayout.getCurrentCellInfo().getBackgroundColor() : "", ColorPickerDialog.MODE_LIGHT);
                    builder.setCallback(color -> setNoteBackgroundColor(tableLayout, color)).show();
                    break;
                case R.id.menu_bold:
                    // Bold needs no dialog: toggleBold flips the current state directly.
                    tableLayout.toggleBold();
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Undo availability is read once, when the menu is built; if canUndo changes while the menu is
     * open, the item keeps the state it was given here.
     */
    public static void showNoteMenu(Context context, View v, FormTableLayout tableLayout) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        CommonUtils.configureMenu(menu);
        inflater.inflate(R.menu.menu_note, menu);
        MenuItem undoItem = menu.findItem(R.id.menu_undo);
        if (tableLayout.canUndo()) {
            undoItem.setIcon(R.drawable.ic_notes_editor_undo);
        } else {
            // When undo is unavailable, the item is disabled, swapped to the disabled icon and
            // given a gray title span. The redo item is always left enabled.
            undoItem.setEnabled(false);
            undoItem.setIcon(R.drawable.ic_notes_editor_undo_disable);
            SpannableString spannableString = new SpannableString(undoItem.getTitle().toString());
            // The span runs from 0 to the title's length, so the whole title is tinted.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_d7d7d7)), 0, spannableString.length(), 0);
            undoItem.setTitle(spannableString);
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_delete_column:
                    tableLayout.deleteCurrentColumn();
                    break;
                case R.id.menu_undo:
                    tableLayout.undo();
                    break;
                case R.id.menu_redo:
                    tableLayout.redo();
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    public static void showWordAnnotationDialog(Context context, String noteId, int annotationId, String word, WordSavedCallback wordSavedCallback) {
        // Set when AI translation is requested in this dialog, and read on confirm to decide
        // whether the final explanations are also sent through addNewWord. An AtomicBoolean is
        // used because the lambdas need an effectively final holder whose value can still change.
        AtomicBoolean forceTranslate = new AtomicBoolean(false);
        // The annotation list is loaded once, when the dialog opens. The confirm handler edits
        // this same list object and saves all of it back.
        List<NoteAnnotation> annotationList = NoteUtils.loadAnnotations(context, noteId);
        ExplainAdapter wordAdapter = new ExplainAdapter(context);
        // With autoDismiss(false) and cancelable(false), back presses and outside touches do
        // nothing, and the dialog closes only through the explicit dismiss calls in the two button
        // handlers.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_word_annotation, false)
                .negativeText("取消")
                .positiveText("确定")
                .autoDismiss(false)
                .cancelable(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .negativeColor(context.getResources().getColor(R.color.dark_gray_color))
                .onNegative((materialDialog, dialogAction) -> dismissQuietly(materialDialog, dialogAction))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog fastDialog, DialogAction dialogAction) {
                        NoteAnnotation annotation = new NoteAnnotation();
                        View view = fastDialog.getCustomView();
                        EditText ipaText = view.findViewById(R.id.ipa);
                        String ipa = ipaText.getText().toString().trim();

                        // In BaseQuickAdapter, getData returns the list the adapter displays, so
                        // the removals below also change the adapter's contents.
                        List<NoteAnnotation.Explain> explains = wordAdapter.getData();

                        // The loop runs backwards so that removing an entry does not shift indexes
                        // still to be visited. An entry is dropped only when both pos and tt are
                        // blank after trimming; for [blank, "n./x", blank] only the middle entry
                        // survives.
                        for (int i = explains.size() - 1; i >= 0; i--) {
                            if (TextUtils.isEmpty(explains.get(i).getPos().trim())
                                    && TextUtils.isEmpty(explains.get(i).getTt().trim())) {
                                explains.remove(i);
                            }
                        }

                        // Target selection goes in this order. An existing annotation for the same
                        // word is updated first. Failing that, the annotation with annotationId is
                        // updated if it exists. Otherwise a new annotation is appended, with its
                        // id from nextAnnotationId. So an id-based open of a word that also
                        // matches by word updates the word match.
                        NoteAnnotation wordAnnotation = NoteUtils.findAnnotationByWord(annotationList, word);
                        if (wordAnnotation != null) {
                            wordAnnotation.setIpa(ipa);
                            wordAnnotation.setExplains(explains);
                            annotation = wordAnnotation;
                        } else if (annotationId >= 0 && NoteUtils.findAnnotationById(annotationList, annotationId) != null) {
                            annotation = NoteUtils.findAnnotationById(annotationList, annotationId);
                            if (annotation != null) {
                                annotation.setIpa(ipa);
                                annotation.setExplains(explains);
                            }
                        } else {
                            annotation.setId(NoteUtils.nextAnnotationId(annotationList));
                            annotation.setWord(word);
                            annotation.setIpa(ipa);
                            annotation.setExplains(explains);
                            annotationList.add(annotation);
                        }
                        // The full list is saved before the callback receives the id. The
                        // ForceSaveEvent for this note is posted next, and only then is the dialog
                        // dismissed.
                        NoteUtils.saveAnnotations(context, noteId, annotationList);
                        if (wordSavedCallback != null) {
                            wordSavedCallback.onConfirm(annotation.getId());
                        }
                        EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
                        fastDialog.dismiss();

                        // The network save happens only when AI translation was pressed during
                        // this dialog. It sends the cleaned explanation list as JSON, after the
                        // local save and the dismissal.
                        if (forceTranslate.get()) {
                            String explainJson = CommonUtils.createGson().toJson(explains);
                            NetNoteDao.addNewWord(context, word, ipa, explainJson, null);
                        }
                    }
                }).build();

        TextView resultTx = dialog.getCustomView().findViewById(R.id.tv_word);
        resultTx.setText(word);
        EditText ipaText = dialog.getCustomView().findViewById(R.id.ipa);

        ProgressBar aiTranslateProgress = dialog.getCustomView().findViewById(R.id.translate_progress);
        TextView aiTranslate = dialog.getCustomView().findViewById(R.id.ai_translate);
        // The button goes INVISIBLE rather than GONE, so the layout keeps its space while the
        // progress bar shows. Both views are restored by requestWordTranslation's callbacks.
        aiTranslate.setOnClickListener(v -> {
            forceTranslate.set(true);
            aiTranslateProgress.setVisibility(View.VISIBLE);
            aiTranslate.setVisibility(View.INVISIBLE);
            requestWordTranslation(context, word, aiTranslateProgress, aiTranslate, ipaText, wordAdapter);
        });
        // Each dialog creates its own TextToSpeech engine without an init listener. Shutting it
        // down on dismissal releases the engine however the dialog closes.
        TextToSpeech t1 = new TextToSpeech(context, null);
        dialog.setOnDismissListener(d -> t1.shutdown());
        ImageView speakBtn = dialog.getCustomView().findViewById(R.id.speak);
        // Each tap speaks the word with a US English locale at normal pitch and rate. QUEUE_FLUSH
        // drops any speech still queued, so repeated taps restart the word instead of stacking
        // copies.
        speakBtn.setOnClickListener(v -> {
            t1.setLanguage(Locale.US);
            t1.setPitch(1.0f);
            t1.setSpeechRate(1.0f);//语速
            Bundle bundle = new Bundle();
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.5f);

            String utteranceId = "myUtteranceId";
            t1.speak(word, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId);

        });
        RecyclerView wordRecycle = dialog.getCustomView().findViewById(R.id.word_explain_recyle);
        wordRecycle.setLayoutManager(new LinearLayoutManager(context));
        wordRecycle.setAdapter(wordAdapter);

        // Initial content depends on how the dialog was opened. With an id, the annotation with
        // that id fills the list and the IPA field, and a missing id leaves both empty. Without an
        // id, a word match fills them; failing that, one empty Explain row is added so there is a
        // row to type into.
        NoteAnnotation annotation;
        if (annotationId >= 0) {
            annotation = NoteUtils.findAnnotationById(annotationList, annotationId);
            if (annotation != null) {
                wordAdapter.setList(annotation.getExplains());
                ipaText.setText(annotation.getIpa());
            }
        } else {
            annotation = NoteUtils.findAnnotationByWord(annotationList, word);
            if (annotation == null) {
                NoteAnnotation.Explain explain = new NoteAnnotation.Explain();
                wordAdapter.addData(explain);
            } else {
                wordAdapter.setList(annotation.getExplains());
                ipaText.setText(annotation.getIpa());
            }

        }
        // The header row acts as an add button: each tap appends another empty Explain row below
        // the existing ones.
        View headerView = View.inflate(context, R.layout.layout_explain_add_header, null);
        wordAdapter.addHeaderView(headerView);
        headerView.setOnClickListener(v -> {
            NoteAnnotation.Explain explain = new NoteAnnotation.Explain();
            wordAdapter.addData(explain);
        });
        dialog.show();
    }

    /**
     * Both outcomes restore the button and hide the progress bar. On success, only a body code of
     * "1" applies the result: responseJson is parsed as a NoteAnnotation and replaces the IPA text
     * and the whole explanation list. Any other code, or a failure, leaves the fields as they
     * were.
     */
    private static void requestWordTranslation(Context context, String word, ProgressBar aiTranslateProgress, TextView aiTranslate, EditText ipaText, ExplainAdapter wordAdapter) {
        NetNoteDao.aiWordTranslate(context, word, new NetNoteDao.OnWordAiRspDataListener() {
            @Override
            public void onFailed(int errorNo, String strMsg) {
                aiTranslateProgress.setVisibility(View.GONE);
                aiTranslate.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(WordAiRspData t) {
                aiTranslateProgress.setVisibility(View.GONE);
                aiTranslate.setVisibility(View.VISIBLE);
                if ("1".equals(t.getBody().getCode())) {
                    NoteAnnotation annotation = CommonUtils.createGson().fromJson(t.getBody().getResponseJson(), NoteAnnotation.class);
                    ipaText.setText(annotation.getIpa());
                    wordAdapter.setList(annotation.getExplains());
                }
            }
        });
    }

    /**
     * Negative handler for the annotation dialog; it has to dismiss explicitly because that dialog
     * sets autoDismiss(false). The DialogAction parameter exists only to match the callback's
     * shape.
     */
    private static void dismissQuietly(MaterialDialog fastDialog, DialogAction dialogAction) {
        fastDialog.dismiss();
    }

    /**
     * hideState picks which of the two items is visible. Hide appends showValue to the config's
     * hide list, and show removes its first occurrence, so a value hidden twice needs two shows to
     * clear. Whichever item is chosen, the caller's listener is then notified with the anchor
     * view.
     */
    public static void showHideValueMenu(Context context, View v, boolean hideState, String showValue, BlockViewConfig viewConfig, View.OnClickListener onClickListener) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        CommonUtils.configureMenu(menu);
        inflater.inflate(R.menu.menu_note_hidevalue, menu);
        MenuItem hide = menu.findItem(R.id.action_hide);
        MenuItem show = menu.findItem(R.id.action_show);
        hide.setVisible(hideState);
        show.setVisible(!hideState);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_hide:
                    viewConfig.getHideValueList().add(showValue);
                    break;
                case R.id.action_show:
                    viewConfig.getHideValueList().remove(showValue);
                    break;
            }

            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * Plain confirmation: the caller's callback is attached only to the positive button, while the
     * negative button has no handler and simply closes the dialog.
     */
    public static void showSendApplyDialog(Context context, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content("确认发送加入计划的申请？")
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(singleButtonCallback)
                .show();
    }

    /**
     * Explains the calendar permission before it is requested; the caller's callback runs only on
     * the positive button, presumably to start the actual request.
     */
    public static void showCalendarPermissionDialog(Context context, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content("超级计划对日历权限申请说明：便于您向日历应用中插入提醒事件以实现提醒功能。")
                .positiveText("确定")
                .negativeText("取消")
                .positiveColor(context.getResources().getColor(R.color.colorPrimary))
                .onPositive(singleButtonCallback)
                .show();
    }

    /**
     * Same shape as the calendar notice, with the storage and photo permission explanation.
     */
    public static void showStoragePermissionDialog(Context context, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content("超级计划对存储空间/相册权限申请说明：便于您使用该功能上传您的照片/图片及用于更换头像、保存相册、发布帖子、动态。")
                .positiveText("确定")
                .negativeText("取消")
                .positiveColor(context.getResources().getColor(R.color.colorPrimary))
                .onPositive(singleButtonCallback)
                .show();
    }

    /**
     * Not cancelable, so the user has to press the single positive button, which also runs the
     * caller's callback.
     */
    public static void showWithdrawSuccessDialog(Context context, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(context)
                .title("提交成功")
                .content("资金将会在24小时内到账，你可以在 我的钱包-明细-提现 处查看你的提现记录")
                .positiveText("确定")
                .cancelable(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(singleButtonCallback)
                .build().show();
    }

    public static void showPayConfirmDialog(Context context, double amount, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        // %.2f always shows two decimals, so 9.5 becomes "9.50". The String.format overload
        // without a Locale uses the default locale, so the decimal separator follows the device
        // settings.
        String message = String.format("您将支付 %.2f 元，确定吗？", amount);
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content(message)
                .positiveText("确定")
                .negativeText("取消")
                .negativeColorRes(R.color.dark_gray_color)
                .positiveColorRes(R.color.dark_gray_color)
                .onPositive(singleButtonCallback)
                .show();
    }

    /**
     * Input rules: the title is required and may be at most 15 chars, then the URL is required.
     * The checks run in that order, and the first failure picks the toast text. Only when all pass
     * does the callback receive both trimmed values; the early return then skips the toast.
     * String.length counts UTF-16 units, so a 15-character Chinese title passes and a 16-character
     * one fails.
     */
    public static void showAddLinkDialog(Context context, LinkCallback linkCallback) {
        new MaterialDialog.Builder(context)
                .title("添加链接")
                .customView(R.layout.dialog_mark_web, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText markdataEditText = view.findViewById(R.id.markdata);
                    String markdata = markdataEditText.getText().toString().trim();
                    String errTx = null;
                    if (TextUtils.isEmpty(markdata)) {
                        errTx = "标题不能为空";
                    } else {
                        if (markdata.length() > 15) {
                            errTx = "标题字符长度太长了!";
                        } else {
                            EditText webEditText = view.findViewById(R.id.webdata);
                            String webdata = webEditText.getText().toString().trim();
                            if (TextUtils.isEmpty(webdata)) {
                                errTx = "请输入网址链接";
                            }
                            if (TextUtils.isEmpty(errTx)) {
                                if (linkCallback != null) {
                                    linkCallback.onConfirm(markdata, webdata);
                                }
                                materialDialog.dismiss();
                                return;
                            }
                        }
                    }
                    UiHelper.showToast(errTx);
                })
                .build().show();
    }

    /**
     * Only the subtitle text is checked. The start and end times are read from the two
     * SubtitleTimeViews as they stand and handed on with no ordering check between them.
     */
    public static void showAddSubtitleDialog(Context context, SubtitleCallback callback) {
        new MaterialDialog.Builder(context)
                .title("添加一条字幕")
                .customView(R.layout.dialog_add_subtitle, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText subtitleEditText = view.findViewById(R.id.subtitle);
                    String subtitle = subtitleEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(subtitle)) {
                        UiHelper.showToast("请输入字幕");
                        return;
                    }

                    SubtitleTimeView startTimeView = view.findViewById(R.id.start_time);
                    String startTime = startTimeView.getText();

                    SubtitleTimeView endTimeView = view.findViewById(R.id.end_time);
                    String endTime = endTimeView.getText();

                    if (callback != null) {
                        callback.onConfirm(subtitle, startTime, endTime);
                    }
                    materialDialog.dismiss();
                })
                .build().show();
    }

    /**
     * Reuses the add-link layout but hides the title field before showing it, so only the URL is
     * validated. The callback always receives an empty title.
     */
    public static void showEditLinkDialog(Context context, LinkCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("添加链接")
                .customView(R.layout.dialog_mark_web, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText webEditText = view.findViewById(R.id.webdata);
                    String webdata = webEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(webdata)) {
                        UiHelper.showToast("请输入网址链接");
                        return;
                    }
                    if (callback != null) {
                        callback.onConfirm("", webdata);
                    }
                    materialDialog.dismiss();
                })
                .build();
        View view = dialog.getCustomView();
        EditText markdataEditText = view.findViewById(R.id.markdata);
        markdataEditText.setVisibility(View.GONE);
        dialog.show();
    }

    public static void showAddNoteLinkDialog(Context context, NoteLinkCallback callback) {
        new MaterialDialog.Builder(context)
                .title("附加笔记")
                .customView(R.layout.dialog_mark_record, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText refNoteEditText = view.findViewById(R.id.refnote);
                    String refnote = refNoteEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(refnote)) {
                        UiHelper.showToast("请输入笔记链接");
                        return;
                    }
                    if (callback != null) {
                        callback.onConfirm(refnote);
                    }
                    materialDialog.dismiss();
                })
                .build().show();
    }

    public static void showAddTodoDialog(Context context, TodoCallback callback) {
        new MaterialDialog.Builder(context)
                .title("添加待办清单")
                .customView(R.layout.dialog_add_todo, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        View view = materialDialog.getCustomView();
                        EditText todoEditText = view.findViewById(R.id.info);
                        String todo = todoEditText.getText().toString().trim();
                        if (callback != null) {
                            callback.onConfirm(todo);
                        }
                    }
                })
                .build().show();
    }

    public static void showReminderTimeDialog(Context context, TimeCallback callback) {
        // timeArray holds [hour, minute] and is seeded with the current time. Confirming without
        // touching the picker therefore returns the current time, and storeTime overwrites the
        // pair on every picker change. An array is used because the lambdas cannot reassign local
        // ints.
        int[] timeArray = new int[2];
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        timeArray[0] = hour;
        timeArray[1] = minute;
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("设置每天提醒时间")
                .customView(R.layout.dialog_set_remind, false)
                .negativeText("取消")
                .positiveText("确定")
                .autoDismiss(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .negativeColor(context.getResources().getColor(R.color.dark_gray_color))
                .onNegative((materialDialog, dialogAction) -> dismissDialog(materialDialog, dialogAction))
                .onPositive((materialDialog, dialogAction) -> {
                    confirmTimeSelection(callback, timeArray, materialDialog, dialogAction);
                })
                .build();
        View view = dialog.getCustomView();

        TimePicker timePicker = view.findViewById(R.id.time_picker);
        // 24-hour mode, so hourOfDay arrives in the range 0 to 23 and no AM or PM conversion is
        // needed.
        timePicker.setIs24HourView(Boolean.TRUE);
        timePicker.setOnTimeChangedListener((view1, hourOfDay, minute1) -> storeTime(timeArray, view1, hourOfDay, minute1));
        dialog.show();
    }

    public static void showAttrTypeDialog(Context context, NoteAttrAdapter2 noteAttrAdapter, String noteId, String parentId) {
        new MaterialDialog.Builder(context)
                .title("选择属性类型")
                .items(R.array.attr_types)
                .itemsColor(context.getResources().getColor(R.color.dark_gray_color))
                .itemsCallback((dialog, itemView, position, text) -> {
                    String attrType;
                    // List positions 0, 1 and 2 map to status, radio and text, so this switch
                    // relies on the order of the attr_types array. Any other position returns
                    // without opening the attribute dialog.
                    switch (position) {
                        case 0:
                            attrType = "status";
                            break;
                        case 1:
                            attrType = "radio";
                            break;
                        case 2:
                            attrType = "text";
                            break;
                        default:
                            return;
                    }
                    showAttrDialog(context, attrType, noteAttrAdapter, noteId, parentId);
                })
                .show();
    }

    public static void showPermissionPrompt(Context context, String message, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        new MaterialDialog.Builder(context)
                .title("提示")
                .content(message)
                .positiveText("开启权限")
                .negativeText("残忍拒绝")
                .cancelable(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(singleButtonCallback)
                .build().show();
    }

    public static void showMarkdownHelp(Context context) {
        new MaterialDialog.Builder(context)
                .title("MarkDown语法参考")
                .customView(R.layout.dialog_markdown_help, false)
                .positiveText("我知道了")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .build().show();
    }

    public static void showRewardDialog(Context context, AmountCallback callback) {
        new MaterialDialog.Builder(context)
                .title("打赏支持")
                .customView(R.layout.dialog_qa_pay, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // An empty field counts as 0. Long.valueOf throws NumberFormatException on
                        // text that is not a valid long. With a balance of 50, entering 80 shows
                        // the low-balance toast, 0 does nothing, and 30 calls the callback with
                        // 30.
                        View contentView = materialDialog.getCustomView();
                        EditText payEditText = contentView.findViewById(R.id.pay_num);
                        String amountTxt = payEditText.getText().toString().trim();
                        long amount = 0;
                        if (TextUtils.isEmpty(amountTxt)) {
                            amount = 0;
                        } else {
                            amount = Long.valueOf(amountTxt);
                        }
                        if (amount > AppPrefs.getMyCoinNum()) {
                            UiHelper.showToast("你的金币余额不足");
                        } else {
                            if (callback != null && amount > 0) {
                                callback.onConfirm((int) amount);
                            }
                        }
                    }
                })
                .build().show();

    }

    /**
     * Add-attribute dialog. Confirm needs a non-empty name, then builds a NoteAttr with a
     * Snowflake id as a string, the given type and name, and a copy of every value in the value
     * list. The attribute is added to the adapter before the AddNoteAttrEvent is posted, and the
     * dialog then dismisses itself because autoDismiss is off.
     */
    public static void showAttrDialog(Context context, String attrType, NoteAttrAdapter2 noteAttrAdapter, String noteId, String parentId) {
        ValueListAdapter valueListAdapter = new ValueListAdapter(context, true);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_add_attr, false)
                .title("添加属性")
                .negativeText("取消")
                .positiveText("确定")
                .autoDismiss(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .negativeColor(context.getResources().getColor(R.color.dark_gray_color))
                .onNegative((materialDialog, dialogAction) -> dismissNow(materialDialog, dialogAction))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText attrNameText = view.findViewById(R.id.attr_name);
                    String attrName = attrNameText.getText().toString().trim();
                    if (TextUtils.isEmpty(attrName)) {
                        UiHelper.showToast("请输入属性名");
                        return;
                    }
                    NoteAttr noteAttr = new NoteAttr();
                    noteAttr.setNoteId(noteId);
                    noteAttr.setParentId(parentId);
                    noteAttr.setAttrId(SnowflakeIdGenerator.getInstance().nextId() + "");
                    noteAttr.setAttrType(attrType);
                    noteAttr.setAttrName(attrName);
                    for (String value : valueListAdapter.getData()) {
                        noteAttr.getValueList().add(value);
                    }
                    noteAttrAdapter.addData(noteAttr);
                    EventBus.getDefault().post(new AddNoteAttrEvent(noteId, parentId, noteAttr));
                    materialDialog.dismiss();
                })
                .build();
        // Text attributes have no options, so the type hint and value list are hidden. Every other
        // type gets a value list with a header that opens showOptionPicker in add mode, with an
        // empty old value.
        if (attrType.equals("text")) {
            TextView typeTx = dialog.getCustomView().findViewById(R.id.type_hint);
            typeTx.setVisibility(View.GONE);
            RecyclerView valueRecycleView = dialog.getCustomView().findViewById(R.id.value_list);
            valueRecycleView.setVisibility(View.GONE);
        } else {
            RecyclerView valueRecycleView = dialog.getCustomView().findViewById(R.id.value_list);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            valueRecycleView.setLayoutManager(manager);
            valueRecycleView.setAdapter(valueListAdapter);
            if (attrType.equals("status")) {
                // option values are stored as "name#icon.index"
                List<String> list = new ArrayList<>();
                // Status attributes start with three preset options; the caller can edit or add
                // more before confirming.
                list.add("未开始#0.1");
                list.add("进行中#9.2");
                list.add("已完成#4.3");
                valueListAdapter.setList(list);
            }
            View headerView = View.inflate(context, R.layout.layout_value_add_header, null);
            valueListAdapter.addHeaderView(headerView);
            headerView.findViewById(R.id.add_icon).setOnClickListener(v -> showOptionPicker(context, "", valueListAdapter));
        }
        dialog.show();
    }

    /**
     * Builds an option string as text, then "#" and the selected icon, then "." and an index. A
     * new option takes nextIndex and is appended. An edit keeps the old option's dot index when
     * getDotIndex gives one that is not negative, otherwise it takes nextIndex, and replaces the
     * first equal entry in place so its position is kept. If getDotIndex(old) gives 2, then text B
     * with icon 5 becomes B#5.2.
     */
    public static void showOptionPicker(Context context, String old, ValueListAdapter valueListAdapter) {
        IconPickerAdapter iconAdapter = new IconPickerAdapter(context);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("添加选项")
                .customView(R.layout.dialog_add_option, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText valueEditText = view.findViewById(R.id.value);
                    String valueTx = valueEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(valueTx)) {
                        UiHelper.showToast("不能为空");
                        return;
                    }
                    // Text over 30 characters is rejected before anything is built; the text check
                    // runs first, so an empty value gets its own toast.
                    if (valueTx.length() > 30) {
                        UiHelper.showToast("字符长度太长了!");
                        return;
                    }
                    String value = valueTx + "#" + iconAdapter.getSelectedIcon();
                    if (!TextUtils.isEmpty(old)) {
                        int colorIndex = CommonUtils.getDotIndex(old);
                        value += "." + (colorIndex < 0 ? valueListAdapter.nextIndex() : colorIndex);
                        for (int i = 0; i < valueListAdapter.getData().size(); i++) {
                            if (old.equals(valueListAdapter.getData().get(i))) {
                                valueListAdapter.getData().remove(i);
                                valueListAdapter.getData().add(i, value);
                                // notifyDataSetChanged redraws the whole list, header included,
                                // after the in-place replace; the loop then stops at the first
                                // match, so a duplicate of old further down is left untouched.
                                valueListAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        value += "." + valueListAdapter.nextIndex();
                        valueListAdapter.addData(value);
                    }
                    materialDialog.dismiss();
                })
                .build();
        // In edit mode the text field is prefilled with stripHashSuffix(old) and the icon grid
        // with getHashIndex(old), so confirming unchanged input rebuilds the same text and icon.
        if (!TextUtils.isEmpty(old)) {
            View view = dialog.getCustomView();
            EditText valueEditText = view.findViewById(R.id.value);
            String valueTx = CommonUtils.stripHashSuffix(old);
            valueEditText.setText(valueTx);
            iconAdapter.setSelectedIcon(CommonUtils.getHashIndex(old));
        }

        RecyclerView iconColorRecyclerView = dialog.getCustomView().findViewById(R.id.colorRecyclerView);
        // The icon choices are shown in a grid six columns wide.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 6);
        iconColorRecyclerView.setLayoutManager(gridLayoutManager);
        iconColorRecyclerView.setAdapter(iconAdapter);
        dialog.show();
    }

    public static void showEditAttrDialog(Context context, NoteAttr noteAttr, NoteAttrAdapter2 noteAttrAdapter) {
        // This JSON snapshot of the values before editing is compared on confirm, to tell whether
        // anything changed.
        String json = CommonUtils.createGson().toJson(noteAttr.getValueList());
        ValueListAdapter valueListAdapter = new ValueListAdapter(context, true);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_add_attr, false)
                .title("编辑属性")
                .negativeText("取消")
                .positiveText("确定")
                .autoDismiss(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .negativeColor(context.getResources().getColor(R.color.dark_gray_color))
                .onNegative((materialDialog, dialogAction) -> dismissAfterAttr(materialDialog, dialogAction))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText attrNameText = view.findViewById(R.id.attr_name);
                    String attrName = attrNameText.getText().toString().trim();
                    if (TextUtils.isEmpty(attrName)) {
                        UiHelper.showToast("请输入属性名");
                        return;
                    }
                    // For non-text types, the edited copy is written back into the attribute's own
                    // list before the change check. Clearing and refilling keeps the same list
                    // object that other holders of noteAttr see.
                    if (!noteAttr.getAttrType().equals("text")) {
                        List<String> editedValues = new ArrayList<>(valueListAdapter.getData());
                        noteAttr.getValueList().clear();
                        noteAttr.getValueList().addAll(editedValues);
                    }
                    if (!noteAttr.getAttrName().equals(attrName)
                            || !json.equals(CommonUtils.createGson().toJson(noteAttr.getValueList()))) {
                        noteAttr.setAttrName(attrName);
                        if (!noteAttr.getAttrType().equals("text")) {
                            boolean noMatch = true;
                            for (String value : noteAttr.getValueList()) {
                                if (CommonUtils.getDotIndex(value) == CommonUtils.getDotIndex(noteAttr.getAttrValue())) {
                                    noMatch = false;
                                    noteAttr.setAttrValue(value);
                                    break;
                                }
                            }
                            if (noMatch) {
                                noteAttr.setAttrValue("");
                            }
                        }
                        noteAttrAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new EditNoteAttrEvent(noteAttr.getNoteId(), noteAttr.getParentId(), noteAttr));
                    }
                    materialDialog.dismiss();
                })
                .build();
        EditText attrNameText = dialog.getCustomView().findViewById(R.id.attr_name);
        attrNameText.setText(noteAttr.getAttrName());
        if (noteAttr.getAttrType().equals("text")) {
            TextView typeTx = dialog.getCustomView().findViewById(R.id.type_hint);
            typeTx.setVisibility(View.GONE);
            RecyclerView valueRecycleView = dialog.getCustomView().findViewById(R.id.value_list);
            valueRecycleView.setVisibility(View.GONE);
        } else {
            RecyclerView valueRecycleView = dialog.getCustomView().findViewById(R.id.value_list);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            valueRecycleView.setLayoutManager(manager);
            valueRecycleView.setAdapter(valueListAdapter);
            // a copy of the attribute's list: options are edited here and copied back on confirm
            valueListAdapter.setNewInstance(new ArrayList<>(noteAttr.getValueList()));
            // Tapping an existing option opens the picker in edit mode for that option string.
            valueListAdapter.setOnItemClickListener((adapter, view, position) -> showOptionPicker(context, valueListAdapter.getItem(position), valueListAdapter));
            View headerView = View.inflate(context, R.layout.layout_value_add_header, null);
            valueListAdapter.addHeaderView(headerView);
            headerView.findViewById(R.id.add_icon).setOnClickListener(v -> showOptionPicker(context, "", valueListAdapter));
        }
        TextView deleteText = dialog.getCustomView().findViewById(R.id.delete);
        deleteText.setVisibility(View.VISIBLE);
        // Delete asks for confirmation first. On confirm, the attribute is removed from the
        // adapter, a DeleteNoteAttrEvent carries its note and parent ids, and the edit dialog
        // itself is dismissed too.
        deleteText.setOnClickListener(v -> showDeleteAttrConfirm(context, ((materialDialog, dialogAction) -> {
            noteAttrAdapter.remove(noteAttr);
            EventBus.getDefault().post(new DeleteNoteAttrEvent(noteAttr.getNoteId(), noteAttr.getParentId(), noteAttr));
            dialog.dismiss();
        })));
        dialog.show();
    }

    /**
     * Negative handler for the edit-attribute dialog; the explicit dismiss is needed because that
     * dialog sets autoDismiss(false).
     */
    private static void dismissAfterAttr(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }


    /**
     * New-folder dialog: the name is required, and the callback receives the trimmed name together
     * with the icon chosen in the grid.
     */
    public static void showNewFolderDialog(Context context, FolderCallback callback) {
        IconPickerAdapter iconAdapter = new IconPickerAdapter(context);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("新建文件夹")
                .customView(R.layout.dialog_new_folder, false)
                .negativeText("取消")
                .positiveText("添加")
                .autoDismiss(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .negativeColor(context.getResources().getColor(R.color.dark_gray_color))
                .onNegative((materialDialog, dialogAction) -> dismissAfterShow(materialDialog, dialogAction))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText valueEditText = view.findViewById(R.id.folder_name);
                    String valueTx = valueEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(valueTx)) {
                        UiHelper.showToast("请输入文件夹名称");
                        return;
                    }
                    if (callback != null) {
                        callback.onConfirm(valueTx, iconAdapter.getSelectedIcon());
                    }
                    materialDialog.dismiss();
                })
                .build();
        RecyclerView iconColorRecyclerView = dialog.getCustomView().findViewById(R.id.folder_icon_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 6);
        iconColorRecyclerView.setLayoutManager(gridLayoutManager);
        iconColorRecyclerView.setAdapter(iconAdapter);
        dialog.show();
        // Focus is requested after show, once the dialog's views are attached, so the cursor lands
        // in the name field.
        EditText valueEditText = dialog.getCustomView().findViewById(R.id.folder_name);
        valueEditText.requestFocus();
    }

    /**
     * The menu is shown first, and the delete item is adjusted and the listener attached
     * afterwards. When isEnable is false, delete is disabled and its title tinted gray.
     */
    public static void showNoteMoreMenu(Context context, View view, boolean isEnable, DeleteMenuCallback deleteMenuCallback) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, view);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(R.menu.menu_note_more, menu);
        popup.show();

        if (!isEnable) {
            MenuItem privateMenuItem = menu.findItem(R.id.note_delete);
            privateMenuItem.setEnabled(false);
            SpannableString spannableString = new SpannableString(privateMenuItem.getTitle().toString());
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_d7d7d7)), 0, spannableString.length(), 0);
            privateMenuItem.setTitle(spannableString);
        }

        popup.setOnMenuItemClickListener(item -> onMoreMenuItem(deleteMenuCallback, item));
    }

    /**
     * Handles a tap on the more-menu: only note_delete reaches the caller, through onDelete when a
     * callback was given; every other item is ignored.
     */
    private static boolean onMoreMenuItem(DeleteMenuCallback deleteMenuCallback, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.note_delete:
                if (deleteMenuCallback != null) {
                    deleteMenuCallback.onDelete();
                }
                break;
        }
        return false;
    }

    /**
     * Negative handler for the new-folder dialog; the explicit dismiss is needed because that
     * dialog sets autoDismiss(false).
     */
    private static void dismissAfterShow(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

    /**
     * The adapter is built with the caller's selectedIdList and shows the given attributes in a
     * plain list. On confirm, forwardDialogResult runs the caller's callback and then closes the
     * dialog, which autoDismiss(false) would otherwise leave open.
     */
    public static void showAttrListDialog(Context context, List<NoteAttr> noteAttrList, List<String> selectedIdList, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        BaseQuickAdapter<NoteAttr, BaseViewHolder> attrAdapter = new NoteAttrAdapter3(context, selectedIdList);
        attrAdapter.setList(noteAttrList);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.recyclerview_content, false)
                .title("显示属性")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .autoDismiss(false)
                .onNegative((materialDialog, dialogAction) -> dismissAfterFolder(materialDialog, dialogAction))
                .onPositive((materialDialog, dialogAction) -> forwardDialogResult(singleButtonCallback, materialDialog, dialogAction))
                .build();
        RecyclerView recyclerView = dialog.getCustomView().findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(attrAdapter);
        dialog.show();
    }

    /**
     * Dismisses the dialog it is handed; it is wired as the attribute list dialog's negative
     * handler.
     */
    private static void dismissAfterFolder(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

    public static void showAgreementDialog(Context context, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        // The view is inflated here rather than by the builder, so the link listeners below can be
        // attached to this same instance after the dialog is shown.
        View view = View.inflate(context, R.layout.layout_agreement, null);
        new MaterialDialog.Builder(context)
                .customView(view, false)
                .negativeText("不同意")
                .positiveText("同意")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(singleButtonCallback)
                .build().show();
        // The two links open the user agreement screen and the privacy page at baseUrl plus
        // privacy.html. Neither link closes the dialog.
        View useProtocol = view.findViewById(R.id.use_protocol);
        useProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openAgreement(context);
            }
        });
        View privacyProtocol = view.findViewById(R.id.privacy_protocol);
        privacyProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openWebView(context, ApiUrls.baseUrl + "privacy.html");
            }
        });
    }


    public static void showAgreementPayDialog(Context context, MaterialDialog.SingleButtonCallback singleButtonCallback) {
        // Same pattern as the agreement dialog: a single combined agree-and-pay button, with the
        // link opening the URL in MessageKeys.privacyAgreementUrl.
        View view = View.inflate(context, R.layout.dialog_agreemenpay, null);
        new MaterialDialog.Builder(context)
                .customView(view, false)
                .positiveText("同意并支付")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(singleButtonCallback)
                .build().show();
        View useProtocol = view.findViewById(R.id.use_protocol);
        useProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openWebView(context, MessageKeys.privacyAgreementUrl);
            }
        });
    }

    /**
     * The text field is prefilled with msg before showing. On confirm, the trimmed text goes to
     * the callback even when it is empty.
     */
    public static void showEditScheduleDialog(Context context, String msg, InputCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("编辑日程")
                .customView(R.layout.dialog_edit_schedule, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        View view = materialDialog.getCustomView();
                        EditText valueEditText = view.findViewById(R.id.schedule_text);
                        String value = valueEditText.getText().toString().trim();
                        if (callback != null) {
                            callback.onConfirm(value);
                        }
                    }
                })
                .build();
        EditText valueEditText = dialog.getCustomView().findViewById(R.id.schedule_text);
        valueEditText.setText(msg);
        dialog.show();
    }

    public static void showEditTodoDialog(Context context, String msg, InputCallback callback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("修改待办清单")
                .customView(R.layout.dialog_add_todo, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        View view = materialDialog.getCustomView();
                        EditText valueEditText = view.findViewById(R.id.info);
                        String value = valueEditText.getText().toString().trim();
                        if (callback != null) {
                            callback.onConfirm(value);
                        }
                    }
                })

                .build();
        EditText valueEditText = dialog.getCustomView().findViewById(R.id.info);
        valueEditText.setText(msg);
        dialog.show();
    }

    /**
     * Edit-subtitle dialog prefilled from subtitleBean. Confirm applies the same rule as the add
     * dialog, with only the text required. The neutral button hands the caller's delete callback
     * straight to the library.
     */
    public static void showEditSubtitleDialog(Context context, SubtitleBean subtitleBean, SubtitleCallback callback, MaterialDialog.SingleButtonCallback deleteCallback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("编辑字幕")
                .customView(R.layout.dialog_add_subtitle, false)
                .negativeText("取消")
                .positiveText("确定")
                .neutralText("删除字幕")
                .neutralColor(context.getResources().getColor(R.color.dict_btn_text_color))
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive((materialDialog, dialogAction) -> {
                    View view = materialDialog.getCustomView();
                    EditText subtitleEditText = view.findViewById(R.id.subtitle);
                    String subtitle = subtitleEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(subtitle)) {
                        UiHelper.showToast("请输入字幕");
                        return;
                    }

                    SubtitleTimeView startTimeView = view.findViewById(R.id.start_time);
                    String startTime = startTimeView.getText();

                    SubtitleTimeView endTimeView = view.findViewById(R.id.end_time);
                    String endTime = endTimeView.getText();

                    if (callback != null) {
                        callback.onConfirm(subtitle, startTime, endTime);
                    }
                    materialDialog.dismiss();
                })
                .onNeutral(deleteCallback)
                .build();
        EditText subtitleEditText = dialog.getCustomView().findViewById(R.id.subtitle);
        SubtitleTimeView startTimeView = dialog.getCustomView().findViewById(R.id.start_time);
        SubtitleTimeView endTimeView = dialog.getCustomView().findViewById(R.id.end_time);
        subtitleEditText.setText(subtitleBean.getSubtitle());
        startTimeView.setTime(subtitleBean.getStartTime());
        endTimeView.setTime(subtitleBean.getEndTime());
        dialog.show();
    }

    public static void showExportDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content("导出的文件格式是以markdown和html标签形式存储的，确认导出吗？")
                .positiveText("确定")
                .negativeText("取消")
                .negativeColorRes(R.color.dark_gray_color)
                .positiveColorRes(R.color.dark_gray_color)
                .onPositive(callback)
                .show();

    }

    public static void showMessageDialog(Context context, String msg, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content(msg)
                .positiveText("确定")
                .negativeText("取消")
                .negativeColorRes(R.color.dark_gray_color)
                .positiveColorRes(R.color.dark_gray_color)
                .onPositive(callback)
                .show();
    }



    public static void showDeleteCodeConfirm(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content("确定删除码？")
                .positiveText("确定")
                .negativeText("取消")
                .negativeColorRes(R.color.dark_gray_color)
                .positiveColorRes(R.color.dark_gray_color)
                .onPositive(callback)
                .show();
    }

    public static void showDeleteAttrConfirm(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content("确定要从此看板视图中删除此属性吗？")
                .positiveText("确定")
                .negativeText("取消")
                .negativeColorRes(R.color.dark_gray_color)
                .positiveColorRes(R.color.dark_gray_color)
                .onPositive(callback)
                .show();
    }

    public static void showExitPlanDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .backgroundColorRes(R.color.white)
                .contentColorRes(R.color.dark_gray_color)
                .content("确认退出这个计划么？")
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive(callback)
                .show();

    }

    public static void showAccountInputDialog(Context context, AccountCallback callback) {
        new MaterialDialog.Builder(context)
                .title("设置超级计划号")
                .customView(R.layout.dialog_account_input, false)
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        View view = materialDialog.getCustomView();
                        EditText accountEditText = view.findViewById(R.id.account);
                        String account = accountEditText.getText().toString().trim();
                        String errMsg = null;
                        if (TextUtils.isEmpty(account)) {
                            errMsg = "账号不能为空";
                        } else {
                            if (account.length() < 6) {
                                errMsg = "账号太短了!";
                            } else {
                                if (account.length() > 15) {
                                    errMsg = "账号太长了!";

                                } else {
                                    if (callback != null) {
                                        callback.onConfirm(account);
                                    }
                                    materialDialog.dismiss();
                                    return;
                                }
                            }
                        }
                        UiHelper.showToast(errMsg);
                    }
                })
                .build().show();

    }

    public static void showDefaultPasswordNotice(Context context) {
        new MaterialDialog.Builder(context)
                .title("提示")
                .content("你使用的是微信登录，你的账号初始密码为 123456 ,请及时更改")
                .positiveText("确定")
                .cancelable(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .build().show();
    }

    /**
     * Returns the shown dialog, so the caller can dismiss it once an item of its own adapter has
     * been handled.
     */
    public static MaterialDialog showRecyclerDialog(Context context, RecyclerView.Adapter adapter) {
        return new MaterialDialog.Builder(context)
                .adapter(adapter, new LinearLayoutManager(context))
                .show();
    }

    /**
     * The positive button opens the recharge or VIP screen through Navigator; cancel just closes.
     */
    public static void showLoginPrompt(Context context, String msg) {
        new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.tips))
                .content(msg)
                .contentColorRes(R.color.dark_gray_color)
                .negativeText(context.getResources().getString(R.string.cancel))
                .negativeColorRes(R.color.dark_gray_color)
                .positiveText(context.getResources().getString(R.string.account_help))
                .positiveColorRes(R.color.popupDialogCancelText)
                .onPositive((dialog, wa) -> {
                    Navigator.openRechargeVip(context);
                })
                .build().show();
    }

    /** The first-login incentive note (HomeMainActivity shows it while the showIncentive flag is set). */
    public static void showIncentiveDialog(Context context) {
        // Informational only: a single button with no handler.
        new MaterialDialog.Builder(context)
                .title("新手奖励")
                .content("坚持每天记录计划，可获得经验值和金币奖励。")
                .positiveText("知道了")
                .show();
    }

    /**
     * Confirming closes the host screen through closeActivity, so the context passed here has to
     * be an Activity.
     */
    public static void showDiscardEditDialog(Context context) {
        new MaterialDialog.Builder(context)
                .content("你确定要放弃此次编辑吗？")
                .contentColorRes(R.color.dark_gray_color)
                .negativeText(context.getResources().getString(R.string.cancel))
                .positiveText(context.getResources().getString(R.string.show_diglog_confirm))
                .negativeColorRes(R.color.popupDialogCancelText)
                .positiveColorRes(R.color.color_d7d7d7)
                .onPositive((materialDialog, dialogAction) -> closeActivity(context, materialDialog, dialogAction))
                .show();
    }

    public static void showRechargeDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title("提示")
                .backgroundColorRes(R.color.white)
                .titleColorRes(R.color.dark_gray_color)
                .contentColorRes(R.color.dark_gray_color)
                .content("你的余额不足,是否立即前往充值!")
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .onPositive((dialog, wa) -> {
                    Navigator.openRechargeVip(context);
                })
                .show();

    }

    /**
     * Folder edit dialog, prefilled with the folder's color in the grid and its title in the
     * field. The cursor is placed at the end of the title, and confirm goes through
     * onFolderConfirm, which applies the same rule as the new-folder dialog.
     */
    public static void showFolderDialog(Context context, NoteFolder folder, FolderCallback callback) {
        IconPickerAdapter iconAdapter = new IconPickerAdapter(context);
        iconAdapter.setSelectedIcon(folder.getFolderColor());
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("新建文件夹")
                .customView(R.layout.dialog_new_folder, false)
                .negativeText("取消")
                .positiveText("添加")
                .autoDismiss(false)
                .positiveColor(context.getResources().getColor(R.color.popupDialogCancelText))
                .negativeColor(context.getResources().getColor(R.color.dark_gray_color))
                .onNegative((materialDialog, dialogAction) -> dismissSilently(materialDialog, dialogAction))
                .onPositive((materialDialog, dialogAction) -> onFolderConfirm(callback, iconAdapter, materialDialog, dialogAction))
                .build();
        RecyclerView iconColorRecyclerView = dialog.getCustomView().findViewById(R.id.folder_icon_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 6);
        iconColorRecyclerView.setLayoutManager(gridLayoutManager);
        iconColorRecyclerView.setAdapter(iconAdapter);
        EditText valueEditText = dialog.getCustomView().findViewById(R.id.folder_name);
        valueEditText.setText(folder.getFolderTitle());
        dialog.show();
        valueEditText.requestFocus();
        // setSelection runs after setText, with the title's length as the position, putting the
        // cursor after the last character.
        valueEditText.setSelection(folder.getFolderTitle().length());

    }

    /**
     * Negative handler for the folder edit dialog; the explicit dismiss is needed because that
     * dialog sets autoDismiss(false).
     */
    private static void dismissSilently(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

    /** Menu of an English reading block: show or hide its translation, or the block's other actions. */
    public static void showEnReadMenu(Context context, View v, boolean editable, boolean showTranslate, TranslationCallback callback) {
        // The callback is used without a null check, so callers have to pass one.
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(context, R.style.PopupMenuStyle), v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_en_read, popupMenu.getMenu());
        // The toggle title reflects the current state: it offers to hide while the translation is
        // showing, and to show otherwise.
        popupMenu.getMenu().findItem(R.id.en_read_toggle).setTitle(showTranslate ? "隐藏译文" : "显示译文");
        popupMenu.setOnMenuItemClickListener(item -> {
            // Every item other than the toggle goes to onMoreClick. Returning true marks the click
            // as handled.
            if (item.getItemId() == R.id.en_read_toggle) callback.onToggleClick();
            else callback.onMoreClick();
            return true;
        });
        popupMenu.show();
    }

    /**
     * The menu is shown first and the toggle title adjusted afterwards. When showTranslate is
     * true, the hide title wins even if hasTranslate is false. When hasTranslate is true and
     * showTranslate is false, the title from the menu resource is kept.
     */
    public static void showTranslationMenu(Context context, View v, boolean hasTranslate, boolean showTranslate, TranslationMenuCallback callback) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        inflater.inflate(R.menu.menu_translation, menu);
        popupMenu.show();
        MenuItem showItem = menu.findItem(R.id.translation_toggle);
        if (!hasTranslate) {
            showItem.setTitle("显示译文");
        }
        if (showTranslate) {
            showItem.setTitle("隐藏译文");
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            // Only the toggle and delete items reach the callback, and only when it is not null;
            // any other item id is ignored.
            if (itemId != R.id.translation_toggle) {
                if (itemId == R.id.translation_delete && callback != null) {
                    callback.onDeleteTranslation();
                }
            } else if (callback != null) {
                callback.onToggleTranslation();
            }
            return false;
        });
    }

    /**
     * Runs the caller's callback when one is given, then always dismisses; the dialogs that use
     * this set autoDismiss(false).
     */
    private static void forwardDialogResult(MaterialDialog.SingleButtonCallback singleButtonCallback, MaterialDialog materialDialog, DialogAction dialogAction) {
        if (singleButtonCallback != null) {
            singleButtonCallback.onClick(materialDialog, dialogAction);
        }
        materialDialog.dismiss();
    }

    /**
     * Negative handler for the reminder time dialog, which sets autoDismiss(false) and so needs
     * this explicit dismiss.
     */
    private static void dismissDialog(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

    /**
     * Passes the last stored pair to the callback as hour then minute, then closes the dialog.
     */
    private static void confirmTimeSelection(TimeCallback callback, int[] timeArray, MaterialDialog materialDialog, DialogAction dialogAction) {
        if (callback != null) {
            callback.onConfirm(timeArray[0], timeArray[1]);
        }
        materialDialog.dismiss();
    }

    /**
     * Stores the picker's latest time into the shared array; the view argument is not used.
     */
    private static void storeTime(int[] timeArray, TimePicker view, int hourOfDay, int minute) {
        timeArray[0] = hourOfDay;
        timeArray[1] = minute;
    }

    /**
     * Rejects an empty trimmed name with a toast and leaves the dialog open. Otherwise it calls
     * back with the name and the selected icon, then dismisses.
     */
    private static void onFolderConfirm(FolderCallback callback, IconPickerAdapter iconAdapter, MaterialDialog materialDialog, DialogAction dialogAction) {
        EditText valueEditText = materialDialog.getCustomView().findViewById(R.id.folder_name);
        String valueTx = valueEditText.getText().toString().trim();
        if (TextUtils.isEmpty(valueTx)) {
            UiHelper.showToast("请输入文件夹名称");
            return;
        }
        if (callback != null) {
            callback.onConfirm(valueTx, iconAdapter.getSelectedIcon());
        }
        materialDialog.dismiss();
    }

    /**
     * Negative handler for the add-attribute dialog, which sets autoDismiss(false) and so needs
     * this explicit dismiss.
     */
    private static void dismissNow(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

    /**
     * The cast throws ClassCastException when the context is not an Activity. The dialog itself
     * needs no separate dismiss, because its default autoDismiss closes it.
     */
    private static void closeActivity(Context context, MaterialDialog materialDialog, DialogAction dialogAction) {
        ((Activity) context).finish();
    }

    /**
     * Receives the reminder time: hour from 0 to 23 in 24-hour form, plus the minute.
     */
    public interface TimeCallback {
        void onConfirm(int hour, int minute);
    }

    /**
     * Receives a reward amount; it is only called with a value above 0 and within the coin
     * balance.
     */
    public interface AmountCallback {
        void onConfirm(int amount);
    }

    /**
     * folderColor carries the value from IconPickerAdapter.getSelectedIcon.
     */
    public interface FolderCallback {
        void onConfirm(String folderName, int folderColor);
    }

    /**
     * Called only with an account of 6 to 15 characters after trimming.
     */
    public interface AccountCallback {
        void onConfirm(String account);
    }

    public interface TodoCallback {
        void onConfirm(String todo);
    }

    public interface InputCallback {
        void onConfirm(String text);
    }
}
