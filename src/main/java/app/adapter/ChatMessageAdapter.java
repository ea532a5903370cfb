/*
 * Renders a one-to-one chat conversation in a list. Each message is drawn as either the right-hand
 * bubble (when issender is "true") or the left-hand bubble, with an optional time header above it.
 * Messages live in the in-memory list: prependMessages inserts an older page at the front and
 * redraws, while addMessage appends without redrawing. getView reuses rows through a
 * MessageViewHolder stored in the view tag, and it sets every listener again on each bind so each
 * one points at the current message. A long press opens showMessageMenu, whose copy, delete and
 * resend actions use the clipboard, this list together with ChatDetailDao, and the hosting
 * ChatDetailActivity.
 */
package app.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.ChatDetailActivity;
import com.zensatra.superplan.db.model.ChatDetailInfo;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;

import app.db.ChatDetailDao;
import app.util.AppPrefs2;
import app.util.Navigator;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Ordered oldest first: index 0 is the top row, and getView compares each message with the one
     * just before it to decide on the time header.
     */
    private List<ChatDetailInfo> messages = new ArrayList<>();
    private Context context;
    /**
     * Avatar URL for right-hand rows; it stays null until setMyAvatar is called.
     */
    private String myAvatar;
    /**
     * Local store used only by the delete action, which removes a message by its chat id.
     */
    private ChatDetailDao chatStore;

    public ChatMessageAdapter(Context context) {
        this.context = context;
        chatStore = new ChatDetailDao(context);
    }

    /**
     * Redraws all rows so that right-hand avatars already on screen load the new URL.
     */
    public void setMyAvatar(String avatarUrl) {
        this.myAvatar = avatarUrl;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after adding;
     * several appends can then share one redraw.
     */
    public void addMessage(ChatDetailInfo message) {
        messages.add(message);
    }

    /**
     * The older messages go in front of index 0 in their given order; a null list is ignored and
     * nothing is redrawn.
     */
    public void prependMessages(List<ChatDetailInfo> olderMessages) {
        if (olderMessages != null) {
            messages.addAll(0, olderMessages);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_private_message_list, null);
            holder = new MessageViewHolder();
            holder.rootLayout = convertView.findViewById(R.id.whole_layout);
            holder.selfLayout = convertView.findViewById(R.id.right_layout);
            holder.otherLayout = convertView.findViewById(R.id.left_layout);
            holder.selfBubble = convertView.findViewById(R.id.right_background_layout);
            holder.otherBubble = convertView.findViewById(R.id.left_background_layout);
            holder.selfContent = convertView.findViewById(R.id.right_content);
            holder.otherContent = convertView.findViewById(R.id.left_content);
            holder.selfAvatar = convertView.findViewById(R.id.avatar_right);
            holder.otherAvatar = convertView.findViewById(R.id.avatar_left);
            holder.statusIcon = convertView.findViewById(R.id.iv_data_wrong);
            holder.timeText = convertView.findViewById(R.id.chat_time);

            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        ChatDetailInfo message = messages.get(position);

        // Times are numeric strings parsed with Long.parseLong, so a non-numeric value would throw
        // here. Example: a gap of 4 minutes hides the header unless isShowTime is set, while a gap
        // of 5 or more shows it.
        if (position > 0) {
            ChatDetailInfo previousMessage = messages.get(position - 1);
            if (!TextUtils.isEmpty(previousMessage.getTime()) && !TextUtils.isEmpty(message.getTime())) {
                long previousTime = Long.parseLong(previousMessage.getTime());
                long currentTime = Long.parseLong(message.getTime());
                long minutesDiff = DateTimeUtils.minutesBetween(previousTime, currentTime);

                // 与上一条消息的时间差大于等于5分钟，或该消息已标记显示时间时才显示
                if (minutesDiff >= 5 || message.isShowTime()) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(DateTimeUtils.formatRelativeDateTime(message.getTime()));
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            }
        } else {
            // 对于第一条消息，直接显示时间
            if (TextUtils.isEmpty(message.getTime())) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                // Marks the first message so that, after prependMessages pushes it below older
                // ones, the isShowTime check still keeps its time header visible.
                message.setShowTime(true);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(DateTimeUtils.formatRelativeDateTime(message.getTime()));
            }
        }

        TextView msgContent;
        // Compares with the literal string "true", so a null or any other value is drawn as the
        // left-hand bubble.
        if ("true".equals(message.getIssender())) {
            holder.selfLayout.setVisibility(View.VISIBLE);
            holder.otherLayout.setVisibility(View.GONE);
            CommonUtils.loadCircleImage(context, myAvatar, holder.selfAvatar);
            msgContent = holder.selfContent;
        } else {
            // Driven by sendstate "false", the same value that makes the resend action appear in
            // showMessageMenu.
            if ("false".equals(message.getSendstate())) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }
            holder.selfLayout.setVisibility(View.GONE);
            holder.otherLayout.setVisibility(View.VISIBLE);
            CommonUtils.loadCircleImage(context, AppPrefs2.getSmallIconPath(), holder.otherAvatar);
            msgContent = holder.otherContent;
        }

        // msgContent points at the TextView of the side chosen above, so the content lands only in
        // the visible bubble.
        msgContent.setText(message.getChatcontent());

        final MessageViewHolder finalHolder = holder;
        // Both bubbles get listeners because either side may be visible after recycling; each
        // passes its own TextView so that copy takes the text shown on that side.
        holder.selfBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenu(context, finalHolder.selfContent, message);
                return false;
            }
        });
        holder.otherBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenu(context, finalHolder.otherContent, message);
                return false;
            }
        });

        holder.selfAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openUserInfoDetail(context, message.getOtherUserid());
            }
        });
        holder.otherAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openUserInfoDetail(context, AppPrefs2.getUserId());
            }
        });
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rootLayout.getLayoutParams();
        // Only the last row gets the extra bottom margin. Other rows reset it to 0, because a
        // recycled last row would otherwise carry the margin into the middle of the list.
        if (position == messages.size() - 1) {
            // 获取底部补偿的高度
            int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.chat_detail_list_bottom_padding);
            lp.bottomMargin = bottomMargin;
        } else {
            lp.bottomMargin = 0;
        }
        holder.rootLayout.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Builds a new dialog on each long press; every action dismisses it after running.
     */
    private void showMessageMenu(final Context context, final TextView textView, final ChatDetailInfo info) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        View contentView = View.inflate(context, R.layout.dialog_message_operation, null);
        TextView copy = contentView.findViewById(R.id.copy);
        TextView delete = contentView.findViewById(R.id.delete);
        TextView resend = contentView.findViewById(R.id.resend);
        // Resend is offered only for messages whose sendstate is "false".
        if("false".equals(info.getSendstate())) {
            //未发送成功
            resend.setVisibility(View.VISIBLE);
        }
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed text of the bubble's TextView, so leading and trailing
                // whitespace is dropped.
                cmb.setText(textView.getText().toString().trim());
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // List.remove(Object) drops the first entry equal to info. The matching database
                // row is then deleted by chat id, and only after that is the list redrawn.
                messages.remove(info);
                chatStore.deleteByChatId(info.getChatid());
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend goes through the ChatDetailActivity that hosts the list and sends the
                // content as a new message; from any other context the dialog just closes.
                if(ChatMessageAdapter.this.context instanceof ChatDetailActivity) {
                    ((ChatDetailActivity) ChatMessageAdapter.this.context).sendMessage(info.getChatcontent());
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }


    /**
     * Caches a row's views so findViewById runs once per inflated row rather than on every bind.
     */
    public class MessageViewHolder {
        public RelativeLayout rootLayout;
        public RelativeLayout selfLayout;
        public RelativeLayout otherLayout;
        public RelativeLayout selfBubble;
        public RelativeLayout otherBubble;
        public TextView selfContent;
        public TextView otherContent;
        public ImageView selfAvatar;
        public ImageView otherAvatar;
        public ImageView statusIcon;
        public TextView timeText;
    }
}
