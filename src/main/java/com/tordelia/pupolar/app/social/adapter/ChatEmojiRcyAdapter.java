/*
 * Shows a list of emoji strings and reports the tapped one to the EmojiClickListener passed to the
 * constructor.
 */
package com.tordelia.pupolar.app.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiRcyAdapter extends RecyclerView.Adapter<ChatEmojiRcyAdapter.MyEmojiViewHolder> {

    private Context context;

    private List<String> emojis;

    private LayoutInflater inflater;

    private EmojiClickListener listener;

    /**
     * The listener is required, because onBindViewHolder calls it without a null check.
     */
    public ChatEmojiRcyAdapter(Context context, EmojiClickListener listener) {
        this.context = context;
        emojis = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference and redraws everything.
     */
    public void setEmojis(List<String> emojis) {
        this.emojis = emojis;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyEmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyEmojiViewHolder(inflater.inflate(R.layout.chat_emoji_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatEmojiRcyAdapter.MyEmojiViewHolder holder, int position) {
        holder.emojiView.setText(emojis.get(position));
        holder.emojiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the emoji up again at click time, using the position captured at bind
                // time, so it reads the list as it is when tapped.
                listener.onEmojiClick(emojis.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    public class MyEmojiViewHolder extends RecyclerView.ViewHolder {

        private TextView emojiView;

        public MyEmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            emojiView = itemView.findViewById(R.id.txt_emoji);
        }
    }

    public interface EmojiClickListener {
        void onEmojiClick(String emoji);
    }
}
