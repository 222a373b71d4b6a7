/*
 * Shows the user's messages in a RecyclerView and lets them act on each one. onCreateView builds
 * the helper and the messages list, starts a load, sets up the adapter and registers for bus
 * events. updateMessages replaces the shared list in place, and the adapter and the row click
 * listeners both read it by position. Each message maps to a view type from its message type and
 * data state, which picks the row layout and decides which agree, refuse, detail or status views
 * show. Menu items mark everything read or reload, and a websocket notification event also
 * reloads.
 */
package com.evernote.sharing.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bus.RxBus;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDbHelper;
import com.obnevio.websocket.service.WebSocketService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import app.log.AppLogger;

public class ProfileMyMessageListFragment extends EvernoteFragment {
    private static final AppLogger LOGGER = AppLogger.forClass(ProfileMyMessageListFragment.class);

    static AppLogger logger() {
        return LOGGER;
    }

    private View rootView;

    private RecyclerView recyclerView;

    private ProfileMyMessagesAdapter adapter;

    private MyMessageHelper messagePresenter;

    /**
     * List shared by the adapter and by the row listeners, which reach it through adapter.outer.
     * It is null until onCreateView runs, and getItemCount and getItemViewType treat that case as
     * empty.
     */
    ArrayList<WebSocketReceiveBean> messages;

    /**
     * Clears and refills the same list object, so the adapter and listeners keep their reference.
     * A null or empty argument leaves the list empty, which shows as the single empty row.
     * notifyDataSetChanged is called with no null check, so the adapter must already exist.
     */
    protected void updateMessages(final ArrayList<WebSocketReceiveBean> messages) {
        this.messages.clear();
        if (null != messages && messages.size() != 0) {
            this.messages.addAll(messages);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsTracker.trackEvent("SHARING_NOTE", "My_Message_page", "ShowPage", null);

        this.rootView = inflater.inflate(R.layout.profile_my_message_list_fragment, container, false);
        this.recyclerView = this.rootView.findViewById(R.id.profile_my_message_list);
        messagePresenter = new MyMessageHelper(this);
        // The list exists before loadMessages is called because updateMessages clears it without a
        // null check.
        this.messages = new ArrayList<>();
        messagePresenter.loadMessages();

        recyclerView.setLayoutManager(new LinearLayoutManager(this.getHostActivity()));
        // Divider drawn with simple_line, with two dp values, 19 and 17, converted to pixels for
        // this screen.
        recyclerView.addItemDecoration(new ProfileDividerItemDecoration(this.mActivity, DividerItemDecoration.VERTICAL
                , R.drawable.simple_line, DisplayUtil.dpToPx(this.mActivity, 19), DisplayUtil.dpToPx(this.mActivity, 17)));

        adapter = new ProfileMyMessagesAdapter();
        recyclerView.setAdapter(adapter);

        // Registering lets showWebSocketRedDot receive bus events, and onDestroy undoes it.
        RxBus.getDefault().register(this);

        // Opening the page clears the badge counts.
        WebSocketService.resetBadgeCounts();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mark-all-read is a database operation, and MarkAllReadCallback is handed the helper for
        // when the write completes.
        if (item.getItemId() == R.id.profile_clear_unread) {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "My_Message_page", "Click_Read_All", null);
            WebSocketDbHelper.INSTANCE.markAllRead(new MarkAllReadCallback(messagePresenter));
            return true;
        } else if (item.getItemId() == R.id.profile_message_sync) {
            messagePresenter.loadMessages();
            return true;
        } else if (item.getItemId() == R.id.profile_message_setting) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @RxBusSubscribe
    @Keep
    public void showWebSocketRedDot(WebSocketNotificationEmptyBean bean) {
        // Exceptions from the reload are printed and swallowed, so a failing load does not
        // propagate out of the event handler.
        try {
            this.messagePresenter.loadMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RecyclerView adapter over the fragment's messages list, with one view type per message state
     * plus the empty, footer and redeem types.
     */
    public class ProfileMyMessagesAdapter extends RecyclerView.Adapter {
        // Outer fragment, used by the item click listeners.
        final ProfileMyMessageListFragment outer = ProfileMyMessageListFragment.this;

        ProfileMyMessageListFragment getFragment() {
            return outer;
        }

        /**
         * Message times are epoch-millisecond strings. For example, "60000" is one minute after
         * the epoch, printed in the device's default time zone.
         */
        private SimpleDateFormat dateFormat;

        public ProfileMyMessagesAdapter() {
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }

        @Override
        public int getItemCount() {
            // A null or empty list still reports one item so the empty row (type 3) can show.
            // Otherwise there is exactly one row per message.
            return null == messages || messages.size() == 0 ? 1 : messages.size();
        }

        // 3: empty list, 2: footer, 123: redeem message; other messages by state:
        // 12 awaiting a reply, 121 agreed, 122 refused, 15 with details, 14 plain.
        @Override
        public int getItemViewType(int pos) {
            if (null == messages || messages.size() == 0) {
                return 3;
            } else if (pos > messages.size() - 1) {
                return 2;
            }
            WebSocketReceiveBean message = messages.get(pos);
            // The message type string "12" is unrelated to view type 12. It is checked first, so a
            // redeem message gets the redeem row whatever its data state.
            if ("12".equals(message.getType())) {
                return 123;
            }
            // State checks run in this order, so a message that both awaits a reply and has
            // details is shown as awaiting a reply.
            if (message.getData().showOperation()) {
                return 12;
            }
            if (message.getData().showAgreed()) {
                return 121;
            }
            if (message.getData().showRefused()) {
                return 122;
            }
            if (message.getData().showViewDetail()) {
                return 15;
            }
            return 14;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
            if (viewHolder instanceof MessageViewHolder) {
                MessageViewHolder holder = (MessageViewHolder) viewHolder;
                WebSocketReceiveBean message = messages.get(pos);
                String content = message.getData().getContent();
                // Falls back to the title when the content is empty or is the literal word
                // "content".
                if (TextUtils.isEmpty(content) || content.equals("content")) {
                    holder.contentView.setText(message.getData().getTitle());
                } else {
                    holder.contentView.setText(message.getData().getContent());
                }
                // Long.parseLong needs a plain number string: "60000" parses, while an empty
                // string throws NumberFormatException.
                holder.dateView.setText(dateFormat.format(new Date(Long.parseLong(message.getData().getTime()))));

                // Visibility is set on both branches because holders move between rows.
                if (message.getData().isRead()) {
                    holder.unreadIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.unreadIcon.setVisibility(View.VISIBLE);
                }

                // Every row except an awaiting-reply row gets the whole-row agree-and-read
                // listener. For type 15 the ContainerClickListener set further down replaces it.
                if (getItemViewType(pos) != 12) {
                    holder.container.setOnClickListener(new MessageAgreeClickListener(this, pos, message));
                }
                // Each branch sets all five optional views, hiding the ones it does not show, so a
                // recycled holder shows only the views of its current type.
                if (getItemViewType(pos) == 12) {
                    hideViews(ProfileMyMessageListFragment.this, holder.refusedView, holder.viewDetailButton,
                            holder.approvedView);
                    showViews(ProfileMyMessageListFragment.this, holder.agreeButton, holder.refuseButton);
                    // The agree and refuse listeners are given the holder, the message and the
                    // position so they can update this row.
                    holder.agreeButton.setOnClickListener(new MessageAgreeListener(this, holder, message, pos));
                    holder.refuseButton.setOnClickListener(new MessageDisagreeListener(this, holder, message, pos));
                } else if (getItemViewType(pos) == 121) {
                    hideViews(ProfileMyMessageListFragment.this, holder.refusedView, holder.viewDetailButton,
                            holder.agreeButton, holder.refuseButton);
                    showViews(ProfileMyMessageListFragment.this, holder.approvedView);
                } else if (getItemViewType(pos) == 122) {
                    hideViews(ProfileMyMessageListFragment.this, holder.viewDetailButton, holder.approvedView,
                            holder.agreeButton, holder.refuseButton);
                    showViews(ProfileMyMessageListFragment.this, holder.refusedView);
                } else if (getItemViewType(pos) == 14) {
                    hideViews(ProfileMyMessageListFragment.this, holder.refusedView, holder.viewDetailButton,
                            holder.approvedView, holder.agreeButton, holder.refuseButton);
                } else if (getItemViewType(pos) == 15) {
                    hideViews(ProfileMyMessageListFragment.this, holder.refusedView, holder.approvedView,
                            holder.agreeButton, holder.refuseButton);
                    showViews(ProfileMyMessageListFragment.this, holder.viewDetailButton);
                    holder.viewDetailButton.setOnClickListener(new ViewDetailClickListener(this, message, pos));
                    holder.container.setOnClickListener(new ContainerClickListener(this, message, pos));
                }
            } else if (viewHolder instanceof FooterViewHolder) {
                ((FooterViewHolder) viewHolder).footerView.setText("请稍等");
            } else if (viewHolder instanceof RedeemViewHolder) {
                RedeemViewHolder holder = (RedeemViewHolder) viewHolder;
                // A redeem row reads only the message data, with the same unread, content and date
                // handling as a message row.
                WebSocketReceiveBean.Data message = messages.get(pos).getData();
                if (message.isRead()) {
                    holder.unreadIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.unreadIcon.setVisibility(View.VISIBLE);
                }
                holder.contentView.setText(message.getContent());
                holder.dateView.setText(dateFormat.format(new Date(Long.parseLong(message.getTime()))));
                // The copy-and-redeem view logs the click and marks the message read through
                // MyMessageReplyClickListener.
                holder.copyRedeemView.setOnClickListener(new MyMessageReplyClickListener(this, pos));
            } else {
                // Any other holder is the empty row. The cast holds because onCreateViewHolder
                // creates only these four holder kinds.
                EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
                holder.iconView.setBackgroundResource(R.drawable.my_message_empty);
                holder.titleView.setText(R.string.profile_my_message_empty);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            // The five message-state types share one row layout, and bind time decides which of
            // its views are shown.
            if (viewType == 12 || viewType == 121 || viewType == 122 || viewType == 14 || viewType == 15) {
                viewHolder = new MessageViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_my_message_row, viewGroup, false));
            } else if (viewType == 2) {
                viewHolder = new FooterViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_recent_footer, viewGroup, false));
            } else if (viewType == 123) {
                viewHolder = new RedeemViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_my_message_redeem, viewGroup, false));
            } else {
                // Any other type, which getItemViewType can only return as 3, gets the empty
                // layout.
                viewHolder = new EmptyViewHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_empty_row, viewGroup, false));
            }

            return viewHolder;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }
    }

    /**
     * Uses GONE so the views take no space, and also turns off focus and clicks.
     */
    static void hideViews(ProfileMyMessageListFragment fragment, View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
            view.setFocusable(false);
            view.setClickable(false);
        }
    }

    /**
     * Reverse of hideViews: makes the views visible, focusable and clickable.
     */
    static void showViews(ProfileMyMessageListFragment fragment, View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
            view.setFocusable(true);
            view.setClickable(true);
        }
    }

    /**
     * Sends a reply through the helper for the fragment's account; sendReply makes the same call
     * with null content.
     */
    static void sendReplyWithText(final ProfileMyMessageListFragment fragment, String id, String type,
                                  String content) {
        fragment.messagePresenter.sendMessage(fragment.getAccount(), id, type, content);
    }

    static void sendReply(final ProfileMyMessageListFragment fragment, String id, String type) {
        fragment.messagePresenter.sendMessage(fragment.getAccount(), id, type, null);
    }

    /**
     * Holds every view that any message-state row may show; onBindViewHolder decides which ones
     * are visible.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        ImageView unreadIcon;

        TextView contentView;

        TextView dateView;

        TextView viewDetailButton;

        View container;

        TextView refuseButton;

        TextView agreeButton;

        TextView approvedView;

        TextView refusedView;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.my_message_container);
            this.contentView = itemView.findViewById(R.id.my_message_content);
            this.dateView = itemView.findViewById(R.id.my_message_date);
            this.refuseButton = itemView.findViewById(R.id.my_message_refuse);
            this.agreeButton = itemView.findViewById(R.id.my_message_agree);
            this.viewDetailButton = itemView.findViewById(R.id.my_message_view_detail);
            this.approvedView  = itemView.findViewById(R.id.my_message_approved);
            this.refusedView = itemView.findViewById(R.id.my_message_refused);
            this.unreadIcon = itemView.findViewById(R.id.my_message_unread);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerView;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);

            this.footerView = itemView.findViewById(R.id.profile_recent_footer);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;

        TextView titleView;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.iconView = itemView.findViewById(R.id.profile_empty_icon);
            this.titleView = itemView.findViewById(R.id.profile_empty_text);
        }
    }

    /**
     * Redeem row holder; its unread, content and date view ids match the message row's.
     */
    class RedeemViewHolder extends RecyclerView.ViewHolder {
        ImageView unreadIcon;

        TextView contentView;

        TextView dateView;

        TextView copyRedeemView;

        public RedeemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.unreadIcon = itemView.findViewById(R.id.my_message_unread);
            this.contentView = itemView.findViewById(R.id.my_message_content);
            this.dateView = itemView.findViewById(R.id.my_message_date);
            this.copyRedeemView = itemView.findViewById(R.id.my_message_copy_and_redeem);
        }
    }

    @Override
    public int getDialogId() {
        // A layout resource id is returned as the dialog id.
        return R.layout.profile_sharing_list_fragment;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileMyMessageListFragment";
    }
}
