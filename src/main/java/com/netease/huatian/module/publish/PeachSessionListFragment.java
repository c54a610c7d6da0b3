/*
 * Shows a refreshable, pageable list of sessions backed by a presenter, and opens, deletes or
 * clears sessions through row taps, long presses and a toolbar button. onFragmentViewCreated
 * builds the presenter and adapter and then calls loadData(false). The first refresh always reads
 * local sessions; later loads go to the network when it is available and fall back to local
 * storage otherwise. Results come back through onSessionsFetched and onSessionsLoaded, which feed
 * loadData2 and onTaskResult. Paging uses the update time of the last shown item as the cursor.
 * Unread counts reduced on a background thread set readStateChanged, and onResume turns that flag
 * into a single adapter redraw.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.conversation.ConversationHelper;
import com.netease.huatian.module.conversation.ConversationLoadWatcher;
import com.netease.huatian.module.conversation.ConversationModel;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.module.conversation.RequestMessageManager;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.publish.peach.PeachSessionContract;
import com.netease.huatian.module.publish.peach.PeachSessionPresenter;
import com.netease.huatian.room.enties.PeachSessionEntity;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.base.DefaultDataHandler;
import com.netease.huatian.widget.fragment.RecyclerRefreshFragment;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import com.netease.huatian.custom.CustomToast;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PeachSessionListFragment extends RecyclerRefreshFragment<PeachSessionEntity> implements
        PeachSessionContract.View, ConversationLoadWatcher.ConversationLoadObserver {
    /**
     * Created in onFragmentViewCreated and null before it, which is why onResume checks it before
     * notifying.
     */
    private PeachSessionAdapter adapter12;

    private PeachSessionContract.Presenter presenter;

    /**
     * Stays true until the first non-load-more call to loadData, so only that first refresh reads
     * local storage whatever the connectivity.
     */
    private boolean firstLoad = true;

    /**
     * Volatile because the background runnable in openSession writes it while onResume reads it on
     * the main thread.
     */
    private volatile boolean readStateChanged = false;

    @Override
    public int getLayoutResId() {
        return R.layout.peach_seesion_list_layout;
    }

    /**
     * Paging is turned off for task types 5 and 2 and left on for every other type; the list
     * contents are not consulted.
     */
    @Override
    public boolean shouldEnableLoad(List<PeachSessionEntity> list, int type) {
        if (type == 5 ||
                type == 2) {
            return false;
        }
        return true;
    }

    /**
     * Returns the paging cursor passed to the presenter. A refresh always gets 0 so loading starts
     * from the top; a load-more gets the last row's update time, e.g. 1500 when the bottom row was
     * updated at 1500, or 0 when the adapter has no rows.
     */
    private long getLastItemTime(boolean isLoadMore) {
        long time = 0;
        ListAdapter<PeachSessionEntity> dataAdapter = isLoadMore ? adapter12 : null;
        if (dataAdapter != null && dataAdapter.getDataCount() > 0) {
            time = dataAdapter.getLastItem().getUpdateTime();
        }
        return time;
    }

    /**
     * Picks the data source. The first refresh goes to local storage with cursor 0; after that the
     * network is used when available, otherwise local storage from the same cursor that a network
     * request would use.
     */
    private void loadData(boolean isLoadMore) {
        if (firstLoad && !isLoadMore) {
            firstLoad = false;
            presenter.loadLocalSessions(0, isLoadMore);
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                loadFromNetwork(isLoadMore);
            } else {
                long maxId = getLastItemTime(isLoadMore);
                presenter.loadLocalSessions(maxId, isLoadMore);
            }
        }
    }

    /**
     * Cancel has no listener and just closes the dialog; only the confirm button asks the
     * presenter to clear every session.
     */
    private void showClearDialog() {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setDialogTitleRes(R.string.clear_confirm);
        dialog.setMessageRes(R.string.clear_confirm_message);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                presenter.clearAllSessions();
            }
        });
        dialog.show();
    }

    /**
     * Replaces the inflated menu item with a custom button view so the clear action shows as a
     * text button; it needs the toolbar to exist, so it runs from onFragmentViewCreated.
     */
    private void initActionBar() {
        getToolbar().inflateMenu(R.menu.menu_item_1);
        MenuItem item = getToolbar().getMenu().findItem(R.id.item_1);
        Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout
                .action_button, null);
        button.setText(R.string.peach_clear);
        item.setActionView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.peach_session_list);
    }

    @Override
    public void onLoadMore() {
        loadData(true);
    }

    @Override
    public void onStateViewFound(View infoView, int state) {
        // -3 is the empty state
        if (state == -3) {
            ((TextView) infoView.findViewById(R.id.widget_text_content))
                    .setText("暂无桃花信");
        } else {
            super.onStateViewFound(infoView, state);
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void notifyHasMore(int type) {
    }


    /**
     * Also called from onSessionsFetched. The loading view is shown only while the list is empty,
     * so rows already on screen stay visible during a refresh.
     */
    void loadFromNetwork(boolean isLoadMore) {
        long maxId = getLastItemTime(isLoadMore);
        presenter.requestSessionList(maxId, isLoadMore);

        if (isListEmpty()) {
            showLoading();
        }
    }

    /**
     * Does nothing when the adapter has no data list; otherwise it installs a fresh empty list
     * instead of clearing the old one, redraws and switches to the empty state.
     */
    @Override
    public void clearList() {
        if (adapter12.getData() != null) {
            adapter12.setDataList(new ArrayList<PeachSessionEntity>());
            adapter12.notifyDataSetChanged();
            showEmpty();
        }

    }

    /**
     * The presenter's more flag is inverted into isRefresh, so a first page replaces the rows and
     * a later page is appended; result code 1 is passed to onTaskResult.
     */
    @Override
    public void onSessionsLoaded(boolean more, List<PeachSessionEntity> result) {
        boolean isRefresh = !more;
        loadData2(isRefresh, result);
        onTaskResult(isRefresh, 1);
    }

    /**
     * The position is the one captured when the row was bound and then handed to deleteSession
     * from the long-press dialog.
     */
    @Override
    public void onItemRemoved(int position) {
        adapter12.removeItemAt(position);
    }

    @Override
    public void onOperationFailed() {
        CustomToast.showThrottledShortToast(getActivity(), R.string.common_error);
    }

    /**
     * Non-empty results are shown at once. With the network up, a refresh from cursor 0 always
     * follows, whatever the more flag. Offline, an empty or null result is still passed on with
     * code 3. For example, offline with no rows gives loadData2 plus onTaskResult(isRefresh, 3);
     * online with no rows shows nothing yet and starts the network request with the loading view.
     */
    @Override
    public void onSessionsFetched(List<PeachSessionEntity> fetched, boolean more) {
        boolean isRefresh = !more;
        if (fetched != null && !fetched.isEmpty()) {
            loadData2(isRefresh, fetched);
            onTaskResult(isRefresh, 1);
        }
        if (NetworkUtils.isNetworkAvailable()) {
            loadFromNetwork(false);
        } else {
            if (fetched == null || fetched.isEmpty()) {
                loadData2(isRefresh, fetched);
                onTaskResult(isRefresh, 3);
            }
        }

    }

    /**
     * Only sets the flag; the redraw waits for onResume.
     */
    @Override
    public void notifyReadStateChanged() {
        readStateChanged = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * Binds each PeachSessionEntity to a message_list_item row through VHolder.
     */
    class PeachSessionAdapter extends ListAdapter<PeachSessionEntity> {
        public PeachSessionAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
            return new VHolder(view);
        }

        /**
         * Caches the row's child views once so that binding does no lookups, and stores itself as
         * the row's tag.
         */
        class VHolder extends ItemViewHolder<PeachSessionEntity> {
            HeadView avatar;
            TextView nameView;
            TextView messageView;
            TextView unreadView;
            TextView timeView;
            View avatarCover;

            VHolder(View itemView) {
                super(itemView);

                avatar = (HeadView) itemView.findViewById(R.id.avatar);
                nameView = (TextView) itemView.findViewById(R.id.name);
                messageView = (TextView) itemView.findViewById(R.id.message);
                unreadView = (TextView) itemView.findViewById(R.id.unread_text);
                timeView = (TextView) itemView.findViewById(R.id.time);
                avatarCover = itemView.findViewById(R.id.avatar_conver);

                itemView.setTag(this);
            }

            /**
             * Two routes chosen by priority. Priority 2 runs a one-time setup per session, guarded
             * by a preference flag: it restarts the message task when the mark is loaded and
             * refreshes conversations when none exists. It then opens MessageFragment with the
             * sessionId. Any other priority opens PeachMessageListFragment inside MessageActivity
             * with friend_id and sessionId. Either way, a positive unread count is reduced in the
             * background.
             */
            private void openSession(final PeachSessionEntity session) {
                if (session.getPriority() == 2) {
                    // The key joins the fixed prefix with the session id, e.g.
                    // "peach_open_conversation42" for id "42", so each session runs the setup only
                    // once; it is stored as true afterwards.
                    String key = "peach_open_conversation" + session.getSessionId();
                    if (!PrefHelper.getBoolean2(key, false)) {
                        if (ConversationHelper.isMarkMessageLoaded(session.getTitle())) {
                            ConversationHelper.setMarkMessageLoaded(session.getTitle(), false);
                            RequestMessageManager.startMessageTask(getActivity(),
                                    session.getTitle(), "0");
                        }
                        if (!ConversationHelper.isConversationExist(session.getTitle(), getActivity())) {
                            ConversationModel.getInstance().refreshConversations(getActivity());
                        }
                        PrefHelper.putBoolean3(key, true);
                    }

                    Postcard postcard = MessageFragment
                            .getPostCard(session.getTitle(), session.getLastMessage());
                    postcard.withString("sessionId", session.getSessionId());
                    postcard.navigate(getActivity());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("friend_id", session.getTitle());
                    bundle.putString("sessionId", session.getSessionId());
                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), PeachMessageListFragment.class.getName(), "PeachMessageListFragment",
                            bundle, null, MessageActivity.class);
                    startActivity(intent);
                }
                if (session.getUnreadCount()>0){
                    // The database work runs off the main thread; the flag is set only after the
                    // reduction, so the row's badge changes on the next onResume, not right away.
                    ThreadHelp.execute(new Runnable() {
                        @Override
                        public void run() {
                            PeachDataApi.reduceSessionUnread(session,-1);
                            readStateChanged = true;
                        }
                    });

                }

            }

            /**
             * A single-item dialog, so which == 0 is the delete entry. Returning true consumes the
             * long press so the click listener does not also fire.
             */
            private boolean showDeleteDialog(final int position, final PeachSessionEntity session) {
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setItems(new String[]{getString(R.string.conversation_delete_message)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    presenter.deleteSession(position, session);
                                }
                            }
                        });
                dialog.show();
                return true;
            }

            /**
             * headType is 1 when the gender value is 2, and 2 otherwise; it picks the avatar style
             * and also the pronoun used later. Priority 2 opens the profile using title as user_id
             * and the passed lastMessage as user_name. Other priorities check ownership off the
             * main thread and show one of two tips on the result.
             */
            private void bindAvatar(HeadView avatar, final String title, final String lastMessage, String icon, final int priority, final String sessionId) {
                final int headType = GenderUtils.getGender() == 2 ? 1 : 2;
                HeadViewWrapper.showSmallByUrl(icon, "", headType, avatar);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (priority == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", title);
                            bundle.putString("user_name", lastMessage);
                            bundle.putString("from_index", "loveletter");
                            Intent intent = SingleFragmentHelper.createIntentByName(
                                    getActivity(),
                                    NewProfileFragment.class.getName(),
                                    "NewProfileFragment",
                                    bundle, null, BaseFragmentActivity.class);
                            startActivity(intent);
                        } else {
                            ThreadHelp.async(new ThreadHelp.Fun<Boolean>() {
                                @Override
                                public Boolean call() {
                                    return PeachDataApi.isSessionOwner(sessionId);
                                }
                            }).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean objects) throws Exception {
                                    // headType 1 selects his_string and any other value selects
                                    // her_string; the result fills the placeholder in
                                    // peach_tip3_text.
                                    String his = headType == 1 ? (String) getText(R.string
                                            .his_string) : getString(R.string.her_string);

                                    if (objects) {
                                        CustomToast.showThrottledShortText(getActivity(), getString(R.string.peach_tip2_text));
                                    } else {
                                        CustomToast.showThrottledShortText(getActivity(), getString(R.string.peach_tip3_text, his));
                                    }
                                }
                            });

                        }
                    }
                });
            }

            /**
             * Priority 2 shows the given text and every other priority shows a fixed string. Both
             * branches set visibility, because a recycled row may arrive hidden.
             */
            private void bindName(TextView nameView, int priority, String title) {
                if (priority == 2) {
                    nameView.setText(title);
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setText(R.string.peach_mysterty_person);
                    nameView.setVisibility(View.VISIBLE);
                }
            }

            private void bindTime(TextView timeView, long time) {
                timeView.setText(MessageUtils.formatListTime(time));
                timeView.setVisibility(View.VISIBLE);
            }

            /**
             * Listeners are set again on each bind so that they capture this row's current session
             * and position. The helpers get lastMessage as the name and user_name, draft as the
             * avatar URL, and title as the user or friend id.
             */
            @Override
            public void bindView(Context context, final PeachSessionEntity session, final int position) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSession(session);
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return showDeleteDialog(position, session);
                    }
                });


                bindAvatar(avatar, session.getTitle(), session.getLastMessage(), session.getDraft(),
                        session.getPriority(), session.getSessionId());
                bindName(nameView, session.getPriority(), session.getLastMessage());
                bindTime(timeView, session.getUpdateTime());

                if (session.getUnreadCount() > 0) {
                    unreadView.setText(String.valueOf(session.getUnreadCount()));
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so the row layout does
                    // not shift between read and unread.
                    unreadView.setVisibility(View.INVISIBLE);
                }
                // The cover over the avatar is shown for every priority except 2.
                avatarCover.setVisibility(session.getPriority() == 2 ? View.INVISIBLE : View
                        .VISIBLE);
                String message = session.getSubtitle();
                // Flags equal to 1 show a fixed audio label; any other value shows the subtitle
                // with emoji codes turned into text.
                if (session.getFlags() != 1) {
                    messageView.setText(TextSpanEngine.getInstance(messageView.getContext()).emojiToText(message));
                } else {
                    messageView.setText(R.string.peach_audio);
                }
            }
        }
    }

    /**
     * The redraw is posted to the RecyclerView so it runs on the main thread after the current
     * layout pass; the flag is cleared right away so each change causes one redraw.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (readStateChanged) {
            getRecyclerView().post(new Runnable() {
                @Override
                public void run() {
                    if (adapter12 != null) {
                        adapter12.notifyDataSetChanged();
                    }
                }
            });
            readStateChanged = false;
        }
    }

    /**
     * The order matters: the presenter is attached and the adapter and data handler installed
     * before loadData(false), which uses both. The unread count comes from the "num" argument and
     * defaults to 0; 20 is passed to DefaultDataHandler.
     */
    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        initActionBar();
        presenter = new PeachSessionPresenter();
        presenter.attachView(this);
        presenter.setUnreadCount(BundleUtils.getIntOrDefault(getArguments(), "num", 0));
        adapter12 = new PeachSessionAdapter(getActivity());
        setAdapter(adapter12);
        setDataHandler(new DefaultDataHandler<PeachSessionEntity>(adapter12, 20));
        loadData(false);
    }


}
