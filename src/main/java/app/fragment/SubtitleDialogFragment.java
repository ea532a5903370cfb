/*
 * Bottom sheet that shows a subtitle list as editable text and parses the edited text back into
 * SubtitleBean objects. The list, audio URL, mode and callback are set only by the four-argument
 * constructor, so onCreate closes a sheet rebuilt from saved state, whose fields would be empty.
 * onViewCreated writes each entry as a "[start][end]text" line followed by a blank line. The save
 * button parses that text, passes the new list to the callback and dismisses. When mode is 0 the
 * AI button is shown; for VIP users it asks NetNoteDao to transcribe the audio URL and rewrites
 * the editor in the same line format.
 */
package app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.SubtitleBean;
import com.zensatra.superplan.bean.response.SubtitleRspBean;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.widget.note.GradientTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppPrefs;
import app.util.UiHelper;

public class SubtitleDialogFragment extends BottomSheetDialogFragment {

    public static String TAG = "SubtitleFragment";

    // 公开的回调接口
    public interface SubtitleCallback {
        /**
         * Receives a newly built list from the save button, before the sheet is dismissed; the
         * list given to the constructor is not changed.
         */
        void onSubtitlesParsed(List<SubtitleBean> subtitles);
    }

    private SubtitleCallback callback;  // 回调接口引用

    private EditText subtitleEdit;
    private TextView saveButton;
    /**
     * Initial entries, read only in onViewCreated to fill the editor, so they must be non-null by
     * then.
     */
    private List<SubtitleBean> subtitles;  // 存储字幕数据
    private GradientTextView aiGenerateButton;
    private LinearProgressIndicator progressIndicator;
    private String audioUrl;
    private int mode;//为0时可用AI生成字幕


    /**
     * The system uses this one when it re-creates the sheet after a rotation or a restart.
     * The sheet then closes, since its data came through the other constructor.
     */
    public SubtitleDialogFragment() {
    }

    // 构造函数
    public SubtitleDialogFragment(List<SubtitleBean> subtitles, String audioUrl, int mode, SubtitleCallback callback) {
        this.subtitles = subtitles;
        this.callback = callback;
        this.audioUrl = audioUrl;
        this.mode = mode;
    }

    /**
     * Returns the text after the first ']' with any further bracketed groups removed from its
     * start: "[1200][3400]Hi" gives "[3400]Hi" and then "Hi". A line with no ']' is returned
     * whole.
     */
    private String stripTimeTag(String line) {
        Pattern pattern = Pattern.compile("](.*)");
        Matcher matcher = pattern.matcher(line);
        if (matcher.find()) {
            String sub = matcher.group(1);
            return sub.replaceFirst("(\\[[^\\]]+\\])*", "");
        }
        return line;
    }

    private void saveSubtitles(View v) {
        try {
            List<SubtitleBean> subtitles = new ArrayList<>();
            // Each non-empty line of the editor becomes one entry; the blank separator lines are
            // skipped below.
            BufferedReader reader = new BufferedReader(new StringReader(subtitleEdit.getText().toString()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                SubtitleBean s = new SubtitleBean();
                // Only the first two [digits] groups anywhere in the line are read, the first as
                // start and the second as end, so "[1200][3400]Hi" gives start 1200 and end 3400.
                // A time with no match is not set. A digit run too long for a long makes parseLong
                // throw NumberFormatException, which is not caught here.
                Pattern pattern = Pattern.compile("\\[(\\d+)\\]");
                Matcher matcher = pattern.matcher(line);
                int index = 0;
                while (matcher.find() && index < 2) {
                    String time = matcher.group(1);
                    if (index == 0) {
                        if (!TextUtils.isEmpty(time)) {
                            s.setStartTime(Long.parseLong(time));
                        } else {
                            s.setStartTime(0);
                        }
                    } else {
                        if (!TextUtils.isEmpty(time)) {
                            s.setEndTime(Long.parseLong(time));
                        } else {
                            s.setEndTime(0);
                        }
                    }
                    index++;
                }
                String subStr = stripTimeTag(line);
                s.setSubtitle(subStr);
                subtitles.add(s);
            }

            // 通过回调返回结果
            if (callback != null) {
                callback.onSubtitlesParsed(subtitles);
            }

            // Dismissal happens even with no callback, in which case the parsed list is dropped.
            dismiss();
        } catch (IOException e) {
            // readLine on a StringReader is declared to throw IOException, so it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }

    }

    /**
     * Non-VIP users only get a toast. For VIP users with mode 0, the progress bar takes the
     * button's place until the request succeeds or fails; INVISIBLE keeps the button's layout
     * space.
     */
    private void requestAiSubtitles(View v) {
        if (AppPrefs.isVip()) {
            if (mode == 0) {
                progressIndicator.setVisibility(View.VISIBLE);
                aiGenerateButton.setVisibility(View.INVISIBLE);
                NetNoteDao.aiGenerateSubtitle(getActivity(), audioUrl, new NetNoteDao.OnSubtitleRspDataListener() {
                    @Override
                    public void onSuccess(SubtitleRspBean rspBean) {
                        // The server message is shown for every response, but the editor is
                        // rewritten only when the code is 0, replacing whatever the user had
                        // typed.
                        UiHelper.showToast(rspBean.getMessage());
                        if (rspBean.getCode() == 0) {
                            List<SubtitleRspBean.Utterance> words = rspBean.getUtterances();
                            StringBuilder sb = new StringBuilder();
                            for (SubtitleRspBean.Utterance w : words) {
                                sb.append("[");
                                sb.append(w.getStart_time());
                                sb.append("]");
                                sb.append("[");
                                sb.append(w.getEnd_time());
                                sb.append("]");
                                sb.append(w.getText());
                                sb.append("\n");
                                sb.append("\n");
                            }
                            subtitleEdit.setText(sb.toString());
                        }
                        // Both outcomes restore the button, so the user can request again.
                        progressIndicator.setVisibility(View.GONE);
                        aiGenerateButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        progressIndicator.setVisibility(View.GONE);
                        aiGenerateButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            UiHelper.showToast(getResources().getString(R.string.only_vip));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system rebuilt the sheet through the no-argument
        // constructor, so it closes before the style is set.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        // setStyle must run before the dialog is created for the theme to take effect.
        setStyle(STYLE_NORMAL, R.style.BSDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_subtitle, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        subtitleEdit = view.findViewById(R.id.edit_conent);
        saveButton = view.findViewById(R.id.save_btn);
        aiGenerateButton = view.findViewById(R.id.ai_btn);
        progressIndicator = view.findViewById(R.id.progressBar);

        // GONE for any other mode, so the AI request can only start with mode 0.
        aiGenerateButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

        //编辑内容
        StringBuilder sb = new StringBuilder();
        // Same format as the AI result: start 0, end 1500 and text "Hi" become the line
        // [0][1500]Hi followed by an empty line.
        for (SubtitleBean s : subtitles) {
            sb.append("[");
            sb.append(s.getStartTime());
            sb.append("]");
            sb.append("[");
            sb.append(s.getEndTime());
            sb.append("]");
            sb.append(s.getSubtitle());
            sb.append("\n");
            sb.append("\n");
        }
        subtitleEdit.setText(sb.toString());

        saveButton.setOnClickListener(v -> {
            saveSubtitles(v);
        });

        //ai生成字幕
        aiGenerateButton.setOnClickListener(v -> {
            requestAiSubtitles(v);
        });

    }

}
