/*
 * RecyclerView adapter that keeps live messages in arrival order and shows each as one line of
 * styled text: the nickname, an optional emcee badge, a colon, then the message description.
 * addMessage appends and refreshes the list, and MsgVH builds the spans at bind time.
 */
package com.alibaba.cloudmeeting.live.common;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.common.message.model.BaseLiveInterMessage;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageListAdapter extends RecyclerView.Adapter<LiveMessageListAdapter.MsgVH> {

    /**
     * Messages are only appended here, never removed or reordered.
     */
    private List<BaseLiveInterMessage> messages = new ArrayList<>();

    public void addMessage(BaseLiveInterMessage msg) {
        messages.add(msg);
        // A full refresh rebinds every visible row, not only the new one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MsgVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MsgVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MsgVH holder, int position) {
        holder.bindData(messages.get(position));
    }

    @Override
    public int getItemCount() {
        if (messages != null) {
            return messages.size();
        } else {
            return 0;
        }
    }

    public static class MsgVH extends RecyclerView.ViewHolder {

        TextView msgTxt;

        public MsgVH(View itemView) {
            super(itemView);
            msgTxt = itemView.findViewById(R.id.message);
        }

        public void bindData(BaseLiveInterMessage bean) {

            // A message lacking a nickname or description renders as an empty row instead of a
            // partial line.
            if (bean == null || bean.nickName == null || bean.getMessageDescription() == null) {
                msgTxt.setText("");
                return;
            }

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            // For the emcee, the name gains a trailing space and the colon a leading one, so the
            // badge is spaced on both sides. For example, nickname Ann gives "Ann " + badge + " :"
            // + " hi".
            String name = bean.nickName + (bean.isEmcee ? " " : "");
            String emceeFlag = bean.isEmcee ? itemView.getContext().getResources().getString(R.string.live_emcee) : "";
            String col = bean.isEmcee ? " :" : ":";
            String desc = " " + bean.getMessageDescription();
            stringBuilder.append(name);
            stringBuilder.append(emceeFlag);
            stringBuilder.append(col);
            stringBuilder
                    .append(desc);

            // The colour span covers name, badge and colon, from 0 to their combined length. For
            // example, "Ann " (4) plus a 4-character badge plus " :" (2) colours 10 characters,
            // and the description keeps the default colour.
            stringBuilder.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.color_FF6F00)), 0, name.length() + emceeFlag.length() + col.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            if (bean.isEmcee) {
                // The badge range, from name.length() to name.length() + emceeFlag.length(), is
                // drawn as a rounded outline with text in the same colour, radius 10 and no
                // padding.
                stringBuilder.setSpan(new RoundBackgroundColorSpan(itemView.getContext().getResources().getColor(R.color.color_FF6F00),
                        itemView.getContext().getResources().getColor(R.color.color_FF6F00), 10, 0, 0, 0), name.length(), name.length() + emceeFlag.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            msgTxt.setText(stringBuilder);
        }
    }

}
