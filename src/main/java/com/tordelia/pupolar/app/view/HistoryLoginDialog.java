/*
 * Shows a centered, dimmed dialog listing previously used accounts, so the user can log in with
 * one or remove it. The builder collects ProfileInfo entries and callbacks. build() drops entries
 * whose account ID repeats, hands the rest to an adapter and sizes the window. Tapping a row
 * starts a login through LoginController, then resets and stops the TaskTimerManager reminders
 * before reporting the choice to the builder's callback. Removing the last row reports onDontUse,
 * and the bottom text view reports onDismiss.
 */
package com.tordelia.pupolar.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.login.LoginController;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileDao;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.welfare.TaskTimerManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryLoginDialog extends Dialog {

    public HistoryLoginDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Setters return the builder for chaining and must be called before build(), which reads the
     * callbacks and the collected infos once.
     */
    public static class HistoryLoginDialogBuilder {
        private Context context;
        private RecyclerView recyclerView;
        private TextView dontUseView;

        private HistoryLoginCallback callback;
        private LoginController.LoginCallback loginListener;

        /**
         * Accumulates across addInfos calls and may hold the same account more than once; build()
         * filters it.
         */
        private List<ProfileInfo> infos = new ArrayList<>();

        public HistoryLoginDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * A null listener is ignored, so an earlier non-null listener is kept.
         */
        public HistoryLoginDialogBuilder setLoginListener(LoginController.LoginCallback loginListener) {
            if(null != loginListener) {
                this.loginListener = loginListener;
            }
            return this;
        }

        public HistoryLoginDialogBuilder setCallback(HistoryLoginCallback callback) {
            if(null != callback) {
                this.callback = callback;
            }
            return this;
        }

        /**
         * Appends instead of replacing; a null list leaves the collected entries unchanged.
         */
        public HistoryLoginDialogBuilder addInfos(List<ProfileInfo> infos) {
            if(null != infos) {
                this.infos.addAll(infos);
            }
            return this;
        }

        public HistoryLoginDialog build() {
            final HistoryLoginDialog dialog = new HistoryLoginDialog(context);
            View contentView = LayoutInflater.from(context)
                    .inflate(R.layout.history_login_info_dialog, null);
            dontUseView = contentView.findViewById(R.id.txt_dont_use);
            recyclerView = contentView.findViewById(R.id.recycle_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            //去除重复数据
            List<ProfileInfo> items = new ArrayList<>();
            // Keeps the first entry for each account ID in its original order, checking each entry
            // against every entry already kept. For IDs 5, 7, 5 the kept list is 5, 7. The adapter
            // receives this new list, so removing a row never changes infos.
            for(int i = 0; i < infos.size(); i++) {
                boolean isHave = false;
                for(int j= 0; j < items.size(); j++) {
                    if(infos.get(i).getAccountId() == items.get(j).getAccountId()) {
                        isHave = true;
                    }
                }
                if(!isHave) {
                    items.add(infos.get(i));
                }
            }
            // The adapter keeps a reference to items and removes entries from it directly when a
            // row is closed.
            HistoryLoginAdapter adapter = new HistoryLoginAdapter(context, items, loginListener);
            adapter.setListener(new HistoryLoginAdapter.HistoryItemListener() {
                @Override
                public void onListEmpty() {
                    // Fires after the user removes the last remaining row.
                    callback.onDontUse();
                }

                @Override
                public void onItemSelected(ProfileInfo info) {
                    // Reminder timers are reset and stopped before the caller learns of the
                    // selection; the adapter has already started the login by this point.
                    TaskTimerManager.getInstance().resetTasks();
                    TaskTimerManager.getInstance().stopRemind();
                    callback.onItemSelected(info);
                }
            });
            recyclerView.setAdapter(adapter);
            // This view reports onDismiss to the callback and clears the reminder timers.
            dontUseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != callback) {
                        callback.onDismiss();
                    }
                    TaskTimerManager.getInstance().resetTasks();
                    TaskTimerManager.getInstance().stopRemind();
                }
            });
            // The no-title request has to come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.photo_select_dialog_bg);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is the display width minus ScreenUtil's pixel value for 16dp. If that value is
            // 48 px on a 1080 px display, the window is 1032 px wide.
            params.width = window.getWindowManager().getDefaultDisplay().getWidth()
                    - ScreenUtil.dpToPx(context, 16.0F);
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            // The assignment replaces every other window flag with FLAG_DIM_BEHIND, and dimAmount
            // 0.5 darkens what lies behind by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params); // 设置生效
            return dialog;
        }

        /**
         * onDismiss comes from the bottom text view, onItemSelected from a tapped row, and
         * onDontUse from removing the last row.
         */
        public interface HistoryLoginCallback {
            void onDismiss();
            void onItemSelected(ProfileInfo info);
            void onDontUse();
        }
    }

    /**
     * Shows one row per account with avatar, nickname and a close icon. Tapping a row logs in, and
     * tapping the close icon deletes that account's stored data.
     */
    private static class HistoryLoginAdapter extends RecyclerView.Adapter<HistoryLoginAdapter.HistoryLoginViewHolder> {

        private List<ProfileInfo> items;
        private Context context;
        private HistoryItemListener listener;
        private LoginController.LoginCallback loginListener;

        public HistoryLoginAdapter(Context context, List<ProfileInfo> items, LoginController.LoginCallback loginListener) {
            this.context = context;
            this.items = items;
            this.loginListener = loginListener;
        }

        public void setListener(HistoryItemListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public HistoryLoginViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final HistoryLoginViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public HistoryLoginViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so bindItem sets the row's layout parameters on every
            // bind.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_history_rcy, null, false);
            return new HistoryLoginViewHolder(itemView);
        }

        public void bindItem(final HistoryLoginViewHolder holder, int position) {
            final ProfileInfo info = items.get(position);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each bind gives the row full width, wrapped height and an 8dp gap above it.
            params.setMargins(0, ScreenUtil.dpToPx(AppContext.application, 8), 0, 0);
            holder.rootView.setLayoutParams(params);
            holder.nickNameView.setText(info.getNickName());
            ImageUtil.loadCircleImage(context, info.getHeaderImg(), holder.avatarView,
                    info.getSex() == 1 ? R.drawable.avatar_female : R.drawable.avatar_male);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login starts before the listener is told, so the builder's timer reset
                    // runs after loginWithUserInfo returns.
                    LoginController.loginWithUserInfo(info, loginListener);
                    if(null != listener) {
                        listener.onItemSelected(info);
                    }
                }
            });
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both stored records for the account are deleted on the disk I/O executor,
                    // off the main thread. The row disappears at once, without waiting for the
                    // deletes to finish.
                    AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            LoginInfoDao.deleteLoginInfo(AppContext.application, info.getAccountId());
                            ProfileDao.deleteProfile(AppContext.application, info.getAccountId());
                        }
                    });
                    // Removes the first element equal to info from the shared list, then redraws
                    // the whole list.
                    items.remove(info);
                    notifyDataSetChanged();
                    // Only an empty list triggers onListEmpty, which the builder forwards to
                    // onDontUse.
                    if(items.isEmpty()) {
                        if(null != listener) {
                            listener.onListEmpty();
                        }
                    }
                }
            });
        }

        /**
         * Looks up the row's views by ID once per inflated row, so bindItem can fill them.
         */
        private class HistoryLoginViewHolder extends RecyclerView.ViewHolder {

            private View rootView;
            public ImageView avatarView;
            public ImageView closeView;
            public TextView nickNameView;

            public HistoryLoginViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.rrl_root_view);
                avatarView = itemView.findViewById(R.id.img_head);
                closeView = itemView.findViewById(R.id.img_close);
                nickNameView = itemView.findViewById(R.id.txt_nick_name);
            }
        }

        public interface HistoryItemListener {
            void onListEmpty();
            void onItemSelected(ProfileInfo profileInfo);
        }
    }
}
