package com.netease.huatian.module.message.conversation;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.fate.view.FateViewPagerFragment;
import com.netease.huatian.module.message.MessageListItemContent;
import com.netease.huatian.utils.TextSpanEngine;

import java.util.regex.Pattern;

/**
 * Cursor adapter for the conversation list. It also owns one header view with four unread badges,
 * which are filled from special rows of the same cursor as those rows are bound.
 */
class ConversationListAdapter extends SimpleCursorAdapter implements HeadDataObserver {

    public static final String TAG = ConversationListAdapter.class.getSimpleName();

    private OnContentClick         contentClickListener;
    private TextView          adminUnreadCount;
    private TextView          visitorUnreadCount;
    private TextView          praiseUnreadCount;
    private TextView          likeUnreadCount;
    private int                    headerCount;
    private boolean                heedVisible;
    private boolean                adminVisible;
    private boolean                visitorVisible;
    private boolean                diggVisible;
    private ConversationListFragment fragment;

    public ConversationListAdapter(Context context,
            ConversationListFragment fragment,
            int layout,
            Cursor c,
            String[] from,
            int[] to,
            int flag,
            ListView listView) {
        super(context, layout, c, from, to, flag);

        this.fragment = fragment;

        // The header is added before setAdapter below because older ListView versions throw if
        // addHeaderView comes after setAdapter.
        initHeaderView(context, listView);

        listView.setAdapter(this);
    }

    private void initHeaderView(Context context, ListView listView) {

        View header = View
                .inflate(context, R.layout.view_officail_conversation_head_item, null);

        adminUnreadCount = (TextView) header.findViewById(R.id.tv_admin_unread_count);
        visitorUnreadCount = (TextView) header.findViewById(R.id.tv_visitor_unread_count);
        likeUnreadCount = (TextView) header.findViewById(R.id.tv_like_unread_count);
        praiseUnreadCount = (TextView) header.findViewById(R.id.tv_praise_unread_count);

        bindHeaderClick(header.findViewById(R.id.iv_admin));
        bindHeaderClick(header.findViewById(R.id.tv_admin));
        bindHeaderClick(header.findViewById(R.id.iv_visitor));
        bindHeaderClick(header.findViewById(R.id.tv_visitor));
        bindHeaderClick(header.findViewById(R.id.iv_like));
        bindHeaderClick(header.findViewById(R.id.tv_like));
        bindHeaderClick(header.findViewById(R.id.iv_praise));
        bindHeaderClick(header.findViewById(R.id.tv_praise));
        bindHeaderClick(header.findViewById(R.id.iv_dynamic));
        bindHeaderClick(header.findViewById(R.id.tv_dynamic));

        listView.addHeaderView(header);
    }

    /**
     * Returns message unchanged if it has any [p_...] tag. Otherwise, if any listed tag occurs,
     * the whole message becomes R.string.paper_replace, or stays as is when context is null.
     * Example: "[df_abc]" is replaced, but "[p_x][df_abc]" is kept because the p_ check runs
     * first. message must not be null.
     */
    public static String replaceSpecialTags(Context context, String message) {
        if (Pattern.compile("\\[p_\\w+\\]").matcher(message).find()) {
            return message;
        }
        // Prefixes are case sensitive, so XXYD only matches upper case. Both character classes may
        // match nothing, so "[nn_]" also counts as a tag.
        String[] labels = new String[]{
                "\\[xxy_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
                "\\[df_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
                "\\[chk_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
                "\\[hmjz_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
                "\\[yxxrks_([A-Za-z]*[\u4e00-\u9fa5]*？*！*)\\]",
                "\\[ajdq_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
                "\\[xxykx_([A-Za-z]*[\u4e00-\u9fa5]*([A-Za-z]*|[0-9]*))\\]",
                "\\[XXYD_([A-Za-z]*[\u4e00-\u9fa5]*([A-Za-z]*|[0-9]*))\\]",
                "\\[nn_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
                "\\[ajmd_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
                "\\[lt_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
                "\\[zdz_([A-Za-z]*[\u4e00-\u9fa5]*)\\]",
        };

        // The first match returns; the order of labels only affects the debug log.
        for (String label : labels) {
            if (Pattern.compile(label).matcher(message).find()) {
                L.debug("test", "find:" + label);
                return context != null ? context.getString(R.string.paper_replace) : message;
            }
        }
        return message;
    }

    private void bindHeaderClick(View v) {
        v.setOnClickListener(headerClickListener);
    }

    /**
     * The image and the text of each header entry share one case, so either one opens the same
     * screen.
     */
    final View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_admin:
                case R.id.tv_admin:
                    // This id is also tested in updateHeaderUnread; the two must stay the same for
                    // the admin badge to follow this chat.
                    Postcard postCard = MessageFragment.getPostCard("1398972104992685069",
                            ResUtil.getString(R.string.admin_name));
                    postCard.withInt("message_from", 1);
                    postCard.withString("source", "message");
                    postCard.navigate(v.getContext());
                    break;
                case R.id.iv_visitor:
                case R.id.tv_visitor: {
                    Router.build("mine/visitors").navigate(v.getContext());
                    break;
                }
                case R.id.iv_like:
                case R.id.tv_like: {
                    FateViewPagerFragment.startWithIndex(v.getContext(), 0);
                    break;
                }
                case R.id.iv_praise:
                case R.id.tv_praise: {
                    Router.build("mine/praise").navigate(v.getContext());
                    break;
                }
                case R.id.iv_dynamic:
                case R.id.tv_dynamic: {
                    Router.build("trend/concerned").navigate(v.getContext());
                    break;
                }
            }
        }
    };

    /**
     * Only rows of type admin (with the fixed id), visitor, digg or heed feed the header; all
     * others return at once. A null type becomes "" so the string switch below does not throw.
     */
    private void updateHeaderUnread(Cursor c) {
        String type = c.getString(c.getColumnIndex("type"));
        if (type == null) {
            type = "";
        }
        String fromId = c.getString(c.getColumnIndex("id"));

        boolean isSpecial = ("admin".equals(type) && "1398972104992685069".equals(fromId)) || "visitor"
                .equals(type) || "digg".equals(type) || "heed".equals(type);
        if (!isSpecial) {
            return;
        }

        // Uses headerCount from before this row is counted. Example: 3 cursor rows with
        // headerCount 3 give empty = true.
        boolean empty = getCursor() != null && getCursor().getCount() > headerCount ? false : true;

        fragment.setStateView(empty ? -3 : -1);

        int unread = c.getInt(c.getColumnIndex("unread"));
        // A zero or negative count hides the badge, but its text is still set.
        boolean showUnreadCount = unread > 0 ? true : false;
        switch (type) {
            case "admin": {
                adminVisible = true;
                adminUnreadCount.setVisibility(showUnreadCount ? View.VISIBLE : View.GONE);
                adminUnreadCount.setText(String.valueOf(unread));
                break;
            }
            case "visitor": {
                visitorVisible = true;
                visitorUnreadCount.setVisibility(showUnreadCount ? View.VISIBLE : View.GONE);
                visitorUnreadCount.setText(String.valueOf(unread));
                break;
            }
            case "heed": {
                heedVisible = true;
                likeUnreadCount.setVisibility(showUnreadCount ? View.VISIBLE : View.GONE);
                likeUnreadCount.setText(String.valueOf(unread));
                break;
            }
            case "digg": {
                diggVisible = true;
                praiseUnreadCount.setVisibility(showUnreadCount ? View.VISIBLE : View.GONE);
                praiseUnreadCount.setText(String.valueOf(unread));
                break;
            }
        }

        // Counts distinct types seen, not rows: a second row of the same type leaves headerCount
        // unchanged. Flags are only cleared by resetHeaderState.
        recalcHeaderCount();
    }

    private void recalcHeaderCount() {
        headerCount = 0;
        if (adminVisible) {
            headerCount++;
        }
        if (visitorVisible) {
            headerCount++;
        }
        if (diggVisible) {
            headerCount++;
        }
        if (heedVisible) {
            headerCount++;
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // A recycled row may still be scrolled sideways from its previous item, so it is reset to
        // the left edge.
        if (view.getScrollX() != 0) {
            view.scrollTo(0, 0);
        }

        // Must run before holder.bind so that headerCount already includes this row's type when
        // the divider is decided.
        updateHeaderUnread(cursor);

        // The ViewHolder constructor stores itself as the view's tag, so each row view gets a
        // holder only once.
        ViewHolder holder = view.getTag() instanceof ViewHolder ? (ViewHolder) view.getTag()
                : new ViewHolder(view, contentClickListener);

        holder.bind(cursor, headerCount);
    }

    @Override
    public void setViewText(TextView view, String text) {
        // Only the message view gets special handling. When the version column is missing or 0,
        // the text is shown as is, with tag replacement for message_type "13" only.
        if (view.getId() == R.id.message) {

            int index = getCursor().getColumnIndex("version");

            int version = index < 0 ? 0 : getCursor().getInt(index);
            TextSpanEngine engine = TextSpanEngine.getInstance(mContext);
            L.info(TAG, "setViewText version = " + version);
            if (version == 0) {

                index = getCursor().getColumnIndex("message_type");

                String type = index < 0 ? "" : getCursor().getString(index);
                if ("13".equals(type)) {
                    text = replaceSpecialTags(mContext, text);
                }
                view.setText(engine.toSpannable(text));
            } else {
                index = getCursor().getColumnIndex("conversation_flag");
                // Unlike version, the conversation_flag, message_type and lock_content columns are
                // read without a -1 check, so rows with a nonzero version must have them.
                int unlock = getCursor().getInt(index);
                L.info(TAG, "setViewText unlock = " + unlock);
                if (unlock == 1) {
                    index = getCursor().getColumnIndex("message_type");

                    String msgType = getCursor().getString(index);
                    index = getCursor().getColumnIndex("lock_content");
                    String decode = getCursor().getString(index);
                    text = RsaUtil.decryptString(decode);
                    // msgType must parse as an int. Types 7 to 9 map to default_messages entries 0
                    // to 2 (type 8 gives index 1), so that array needs at least three entries.
                    int type = Integer.parseInt(msgType);
                    if (type < 7 || type > 9) {
                        if ("13".equals(msgType)) {
                            text = replaceSpecialTags(mContext, text);
                        }
                    } else {
                        text = mContext.getResources().getStringArray(R.array.default_messages)[type
                                - 7];
                    }
                    view.setText(engine.toSpannable(text));
                } else {
                    view.setText(engine.toSpannable(text));
                }
            }

        } else {
            view.setText(text);
        }
    }

    /**
     * Left empty so the base class never sets mapped ImageViews from column values.
     */
    @Override
    public void setViewImage(ImageView view, String url) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This check only logs; the base getView still runs.
        if (getCursor() == null || getCursor().isClosed()) {
            L.warn(this, "cursor nullable or closed...");
        }
        return super.getView(position, convertView, parent);
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void hideHeaderUnread() {
        adminUnreadCount.setVisibility(View.GONE);
        visitorUnreadCount.setVisibility(View.GONE);
        praiseUnreadCount.setVisibility(View.GONE);
        likeUnreadCount.setVisibility(View.GONE);
    }

    /**
     * Clears the flags so the next bind pass rebuilds headerCount; the badge views are not
     * touched. If this is skipped before new data, types missing from that data keep counting.
     */
    public void resetHeaderState() {
        headerCount = 0;

        adminVisible = false;
        visitorVisible = false;
        diggVisible = false;
        heedVisible = false;
    }

    public void setOnContentClick(OnContentClick onContentClick) {
        this.contentClickListener = onContentClick;
    }

    /**
     * The arguments are ignored; all rows are rebound, unless the cursor is absent or closed.
     */
    @Override
    public void onChanged(HeadViewBean mHeadBean, String from) {
        if (getCursor() != null && !getCursor().isClosed()) {
            notifyDataSetChanged();
        }
    }

    static class ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        MessageListItemContent itemContent;
        View          messageLine;
        int                    position;
        OnContentClick         contentClickListener;

        public ViewHolder(View view, OnContentClick listener) {
            this.itemContent = (MessageListItemContent) view;
            this.messageLine = itemContent.findViewById(R.id.message_line);
            view.setTag(this);
            this.contentClickListener = listener;
            itemContent.setClickable(true);
            itemContent.setOnClickListener(this);
            itemContent.setOnLongClickListener(this);
        }

        /**
         * The divider is hidden only for the row whose cursor position equals headerCount. For
         * example, with headerCount 2 the row at position 2 has no line.
         */
        protected void bind(Cursor cursor,int headerCount) {
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            // Kept so click callbacks report the cursor position, which counts special rows too.
            position = cursor.getPosition();
            boolean notFirstChild = position != headerCount;
            messageLine.setVisibility(notFirstChild ? View.VISIBLE : View.GONE);
            itemContent.bind(cursor);
        }

        @Override
        public void onClick(View v) {
            if (contentClickListener != null) {
                contentClickListener.onContentClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (contentClickListener != null) {
                return contentClickListener.onContentLongClick(v, position);
            }
            return false;
        }
    }

    public interface OnContentClick {
        void onContentClick(View v, int position);

        boolean onContentLongClick(View v, int position);
    }
}
