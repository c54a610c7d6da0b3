/*
 * Runs a music search screen: the user types a name or taps a saved query, and the results come
 * back page by page, where each song can be previewed or picked and returned to the calling
 * activity. A search starts from the keyboard action, the action-bar button or a history tap, and
 * all three go through search(). That hands the text to a loader, and onLoadFinished either
 * replaces or extends the result list. mPageNumber and mIsLoadMore are shared state and must be
 * set before search() runs, because the loader reads the page when it is built and the result
 * handler reads the flag. The history is read from preferences in initViews and written back in
 * onDestroyView, and the music-change listener registered in initViews is removed there too.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONNewMusic;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the load-more callback so the scroll helper attached to the result list can ask for
 * the next page.
 */
public class PublishMusicSearchFragment extends BaseJsonLoaderFragment implements OnScrollHelper.LoadMoreListener {

    /**
     * Extra key under which the chosen song is put into the result intent.
     */
    public static final String MUSIC_INFO = "music_info";
    /**
     * Passed as the result code to setResult when a song is picked.
     */
    public static final int SEARCH_MUSIC = 100;
    /**
     * Bundle key that carries the query from search() to onCreateLoader.
     */
    public static final String SEARCH_TEXT = "search_text";
    /**
     * Preference key under which the history is stored as one JSON array string.
     */
    private static final String HISTORY_KEY = "publish_music_search_history";
    /**
     * Maximum number of kept queries; new ones go to index 0 and anything from index 10 onward is
     * dropped.
     */
    private static final int HISTORY_SIZE = 10;
    /**
     * First page number sent to the server; every fresh query resets to it.
     */
    private static final int PAGE_START = 1;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * True while the pending request is a further page: the results are then appended rather than
     * replacing the list, and an empty page does not show the no-music view.
     */
    private boolean mIsLoadMore;
    /**
     * Page requested by the next loader; onCreateLoader reads it when the loader is created, not
     * from the bundle.
     */
    private int mPageNumber;
    /**
     * Last query sent, reused by loadMoreData to fetch further pages.
     */
    private String mNowSearchText;
    private EditText mSearchEditText;
    private LinearLayout mSearchHistoryLayout;
    private TextView mSearchHistoryTextView;
    private View mSearchHistoryDivider;
    private ListView mSearchHistoryListView;
    private ListView mSearchMusicListView;
    private View mLoadMoreView;
    private View mNoMusicView;
    private View mMoreLoadingView;
    private TextView mMoreTextView;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private ArrayList<String> mSearchHistoryList;
    private SearchMusicAdapter mSearchMusicAdapter;
    private ArrayList<JSONNewMusic.Song> mSearchMusicList;
    private WebMusicManager.WebMusicListener mWebMusicListener;
    private OnScrollHelper mOnScrollHelper;

    private void hideSoftKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mSearchEditText, InputMethodManager.HIDE_NOT_ALWAYS);
        inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    /**
     * Rebuilds the history list from the stored JSON array. If the constructor cannot parse the
     * stored value, the error is logged and an empty list is returned. If an element fails to
     * read, the entries added before it are kept.
     */
    private ArrayList<String> initLocalSearchHistory() {
        ArrayList<String> history = new ArrayList<String>();

        try {
            JSONArray array = new JSONArray(PrefHelper.getString2(HISTORY_KEY, ""));
            for (int i = 0; i < array.length(); i++) {
                String value = array.getString(i);
                history.add(value);
            }
        } catch (JSONException e) {
            L.error(e);
        }

        return history;
    }

    /**
     * Starts a request for mNowSearchText at the current mPageNumber. Without a network it only
     * shows a toast and returns, leaving the fields untouched.
     */
    private void search(String searchText, boolean showProgress) {
        if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
            CustomToast.showThrottledShortToast(this.getActivity(), R.string.toast_net_disconnect);
            return;
        }
        // Makes the footer visible so the loading or no-more indicator appears under the results.
        mLoadMoreView.setVisibility(View.VISIBLE);
        mSearchEditText.clearFocus();
        mSearchEditText.setCursorVisible(false);
        mNowSearchText = searchText;

        // The blocking dialog is shown only when asked; load-more calls pass false and rely on the
        // footer spinner instead.
        if (mCustomProgressDialog != null && showProgress) {
            mCustomProgressDialog.show();
        }

        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_TEXT, mNowSearchText);
        startLoader(0, bundle);
    }

    /**
     * Compares how many songs have been gathered so far with the server's totalCount. For example,
     * with totalCount 45, two pages of 20 give 40 < 45, so more can load. A third page of 5 gives
     * 45, which is not less, so the footer switches to the no-more text and the scroll helper
     * stops asking.
     */
    private void setLoadMoreState(JSONNewMusic jsonNewMusic) {
        boolean canLoadMore = (mSearchMusicList.size() < jsonNewMusic.totalCount);
        mOnScrollHelper.setCanLoadMore(canLoadMore);
        if (canLoadMore) {
            mMoreLoadingView.setVisibility(View.VISIBLE);
            mMoreTextView.setText(getString(R.string.base_loading_more));
        } else {
            mMoreLoadingView.setVisibility(View.GONE);
            mMoreTextView.setText(getString(R.string.topic_no_more));
        }
    }

    /**
     * Serialises the current history in its display order. The null check covers a view destroyed
     * before initViews built the list.
     */
    private void writeLocalSearchHistory() {
        if (mSearchHistoryList != null) {
            JSONArray array = new JSONArray();
            for (String item : mSearchHistoryList) {
                array.put(item);
            }

            PrefHelper.putString3(HISTORY_KEY, array.toString());
        }
    }

    @Override
    public void initViews(View view) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActionBarHelper actionBarHelper = getActionBarHelper();
        actionBarHelper.setBackTextRes(R.string.publish_music_search_title);
        // Action button with id 0; onActionClick handles its press.
        actionBarHelper.addActionButton(0, R.string.search);

        mSearchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        // Only the DONE and SEARCH IME actions start a search, and empty text is ignored.
        // Returning false lets the editor's default handling still run.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                                          final KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = mSearchEditText.getText().toString();
                    if (!searchText.isEmpty()) {
                        // A query already in the history keeps its place here, whereas tapping a
                        // history entry moves it to the front.
                        if (!mSearchHistoryList.contains(searchText)) {
                            mSearchHistoryList.add(0, searchText);
                            mSearchHistoryTextView.setVisibility(View.VISIBLE);
                            mSearchHistoryDivider.setVisibility(View.VISIBLE);
                            // Trims after inserting at the front, so the oldest entries go. For
                            // example, 11 entries lose index 10 and 10 remain.
                            while (mSearchHistoryList.size() > HISTORY_SIZE) {
                                mSearchHistoryList.remove(HISTORY_SIZE);
                            }
                            mSearchHistoryAdapter.notifyDataSetChanged();
                        }
                        // Resets paging before search() because the loader picks up mPageNumber
                        // when it is created.
                        mIsLoadMore = false;
                        mPageNumber = PAGE_START;
                        search(searchText, true);
                    }
                }

                return false;
            }
        });
        // Brings back the cursor that search() hides; returning false leaves the touch to the
        // field's own handling.
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mSearchEditText.setCursorVisible(true);
                return false;
            }
        });

        mSearchHistoryLayout = (LinearLayout) view.findViewById(R.id.search_history_layout);
        mSearchHistoryTextView = (TextView) view.findViewById(R.id.search_history_text_view);
        mSearchHistoryDivider = view.findViewById(R.id.search_history_divider);
        mSearchHistoryListView = (ListView) view.findViewById(R.id.search_history_list_view);
        // The same list object is given to the adapter, so every change to mSearchHistoryList must
        // be followed by notifyDataSetChanged.
        mSearchHistoryList = initLocalSearchHistory();
        mSearchHistoryAdapter = new SearchHistoryAdapter(this.getActivity(), mSearchHistoryList);
        mSearchHistoryListView.setAdapter(mSearchHistoryAdapter);
        mSearchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long viewId) {
                // Moves the tapped query to the front of the history, puts it in the field, hides
                // the keyboard and searches again with the progress dialog.
                String searchText = mSearchHistoryList.get(position);
                mSearchHistoryList.remove(position);
                mSearchHistoryList.add(0, searchText);
                mSearchHistoryAdapter.notifyDataSetChanged();
                mSearchEditText.setText(searchText);

                hideSoftKeyBoard();
                search(searchText, true);
            }
        });
        mSearchHistoryListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long press offers a single delete option; the header and divider are hidden once
                // the last entry is removed.
                CustomDialog dialog = new CustomDialog(PublishMusicSearchFragment.this.getActivity());
                dialog.setItems(new String[]{PublishMusicSearchFragment.this.getActivity().getString(R.string.delete)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSearchHistoryList.remove(position);
                                mSearchHistoryAdapter.notifyDataSetChanged();
                                if (mSearchHistoryList.isEmpty()) {
                                    mSearchHistoryTextView.setVisibility(View.GONE);
                                    mSearchHistoryDivider.setVisibility(View.GONE);
                                }
                            }
                        });

                dialog.show();

                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });

        // With no stored history, the header and divider start hidden; adding a query shows them
        // again.
        if (mSearchHistoryList.isEmpty()) {
            mSearchHistoryTextView.setVisibility(View.GONE);
            mSearchHistoryDivider.setVisibility(View.GONE);
        }

        mPageNumber = PAGE_START;
        mSearchMusicListView = (ListView) view.findViewById(R.id.search_music_list_view);
        // The footer is inflated on its own, with its bottom padding set to 40dp converted to
        // pixels.
        mLoadMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
        mLoadMoreView.setPadding(mLoadMoreView.getPaddingLeft(), mLoadMoreView.getPaddingTop(), mLoadMoreView.getPaddingRight(), Utils.dipToPx(getActivity(), 40.0F));
        mMoreLoadingView = mLoadMoreView.findViewById(R.id.more_loading);
        mMoreTextView = (TextView) mLoadMoreView.findViewById(R.id.more_text);
        // Added as a non-selectable footer after the items, so the click positions of real rows
        // still index mSearchMusicList directly.
        mSearchMusicListView.addFooterView(mLoadMoreView, null, false);
        // The scroll helper calls loadMoreData on this fragment; setLoadMoreState decides whether
        // it may.
        mOnScrollHelper = new OnScrollHelper(getActivity(), this);
        mSearchMusicListView.setOnScrollListener(mOnScrollHelper);
        mSearchMusicList = new ArrayList<JSONNewMusic.Song>();
        mSearchMusicAdapter = new SearchMusicAdapter(this.getActivity(), mSearchMusicList);
        mSearchMusicListView.setAdapter(mSearchMusicAdapter);
        // Results stay hidden until a successful response with songs arrives.
        mSearchMusicListView.setVisibility(View.GONE);
        mSearchMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the clicked song as a Serializable extra under the SEARCH_MUSIC result
                // code and closes the activity.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable(MUSIC_INFO, (Serializable) mSearchMusicList.get(position));
                intent.putExtras(bundle);
                getActivity().setResult(SEARCH_MUSIC, intent);
                getActivity().finish();
            }
        });

        // When the shared player reports a change of track, the row currently marked as playing
        // goes back to the play icon.
        mWebMusicListener = new WebMusicManager.WebMusicListener() {
            @Override
            public void onMusicChanged(String playUrl) {
                if (mSearchMusicAdapter != null) {
                    mSearchMusicAdapter.resetPlayIcon();
                }
            }
        };

        // Registered with the player singleton; onDestroyView removes the same instance.
        WebMusicManager.getInstance().addListener(mWebMusicListener);

        mNoMusicView = view.findViewById(R.id.no_music_view);
        mCustomProgressDialog = new CustomProgressDialog(this.getActivity());
        // The dialog cannot be dismissed by the user; only onLoadFinished closes it.
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void loadMoreData() {
        mPageNumber++;
        mIsLoadMore = true;
        if ((mNowSearchText != null) && !mNowSearchText.isEmpty()) {
            search(mNowSearchText, false);
        }
    }

    @Override
    public void onActionClick(int actionId, int position) {
        super.onActionClick(actionId, position);

        String searchText = mSearchEditText.getText().toString();

        if (!searchText.isEmpty()) {
            if (!mSearchHistoryList.contains(searchText)) {
                mSearchHistoryList.add(0, searchText);
                mSearchHistoryTextView.setVisibility(View.VISIBLE);
                mSearchHistoryDivider.setVisibility(View.VISIBLE);
                while (mSearchHistoryList.size() > HISTORY_SIZE) {
                    mSearchHistoryList.remove(HISTORY_SIZE);
                }
                mSearchHistoryAdapter.notifyDataSetChanged();
            }
            mIsLoadMore = false;
            mPageNumber = PAGE_START;
            search(searchText, true);
        }
    }

    @Override
    public Loader<JSONBase> onCreateLoader(final int id, final Bundle bundle) {
        String searchText = bundle.getString(SEARCH_TEXT);
        return new SearchMusicLoader(this.getActivity(), searchText, mPageNumber);
    }

    @Override
    public View onCreateViewNR(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_music_search_fragment_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        // The history is saved and the listener removed before the superclass tears down the view.
        writeLocalSearchHistory();
        WebMusicManager.getInstance().removeListener(mWebMusicListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets paging before initViews, which this fragment calls itself here.
        mPageNumber = PAGE_START;
        mIsLoadMore = false;
        initViews(view);
    }

    @Override
    public void onLoadFinished(final Loader<JSONBase> loader, final JSONBase jsonBase) {

        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
        }
        if (null == jsonBase) {
            CustomToast.showThrottledShortToast(this.getActivity(), R.string.base_loading_failed);
            return;
        }

        if (jsonBase instanceof JSONNewMusic) {
            JSONNewMusic jsonNewMusic = (JSONNewMusic) jsonBase;
            if (jsonNewMusic.isSuccess() && !jsonNewMusic.isForbiden() && !jsonNewMusic.isTargetForbiden()) {
                // Any successful response hides the history panel in favour of the results.
                mSearchHistoryLayout.setVisibility(View.GONE);
                // A fresh search with no songs shows the no-music view. An empty extra page
                // instead falls through, appends nothing and recomputes the footer.
                if (!mIsLoadMore && (jsonNewMusic.list == null || jsonNewMusic.list.isEmpty())) {
                    mSearchMusicListView.setVisibility(View.GONE);
                    mNoMusicView.setVisibility(View.VISIBLE);
                } else {
                    mSearchMusicListView.setVisibility(View.VISIBLE);
                    mNoMusicView.setVisibility(View.GONE);
                    // A fresh search drops the previous results before adding the new ones.
                    if (!mIsLoadMore) {
                        mSearchMusicList.clear();
                    }

                    if (jsonNewMusic.list != null) {
                        mSearchMusicList.addAll(jsonNewMusic.list);
                    }
                    setLoadMoreState(jsonNewMusic);
                    mSearchMusicAdapter.notifyDataSetChanged();
                    if (!mIsLoadMore) {
                        // Jumps back to the top so a new query is not shown at the old scroll
                        // position.
                        mSearchMusicListView.setSelection(0);
                    }
                }
            } else {
                CustomToast.showThrottledShortToast(this.getActivity(), R.string.base_loading_failed);
            }
        }
    }

    /**
     * Static loader holding only the query and page given at construction, so it keeps no
     * reference to the fragment.
     */
    private static class SearchMusicLoader extends BaseAsyncTaskLoader<JSONBase> {

        private String searchText;
        private int pageNumber;

        public SearchMusicLoader(final Context context, final String searchText, final int pageNumber) {
            super(context);
            this.searchText = searchText;
            this.pageNumber = pageNumber;
        }

        @Override
        public JSONBase loadInBackground() {
            final Context context = getContext();
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

            // The user id from Utils.getUserId is sent as the access_token field, and the page
            // number is sent as a decimal string.
            nameValuePairs.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            nameValuePairs.add(new BasicNameValuePair("page", pageNumber + ""));
            nameValuePairs.add(new BasicNameValuePair("name", searchText));
            String data = HttpUtils.postFormLegacy(context, ApiUrls.SEARCH_MUSIC, nameValuePairs);
            // An empty or null body yields null, which onLoadFinished reports as a loading
            // failure.
            if (!TextUtils.isEmpty(data)) {
                return GsonUtil.fromJson(data, JSONNewMusic.class);
            }

            return null;
        }
    }

    private static class ViewHolder {
        // Caches looked-up child views in the parent view's tag.
        public static <T extends View> T findCachedView(View parentView, int id) {
            // Each row's tag holds a SparseArray from view id to child view, so this relies on
            // nothing else using that row's tag. A lookup that found nothing stores null and is
            // retried on the next call.
            SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                parentView.setTag(viewHolder);
            }

            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = parentView.findViewById(id);
                viewHolder.put(id, childView);
            }

            return (T) childView;
        }
    }

    /**
     * Binds songs to rows and tracks playingImage, the one state icon showing the stop image, so
     * that it can be reset when another song starts or the player changes track.
     */
    private class SearchMusicAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<JSONNewMusic.Song> songs;
        private ImageView playingImage;

        SearchMusicAdapter(Context context, ArrayList<JSONNewMusic.Song> songs) {
            this.context = context;
            this.songs = songs;
            playingImage = null;
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public JSONNewMusic.Song getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        void resetPlayIcon() {
            if (playingImage != null) {
                playingImage.setImageResource(R.drawable.icon_video_play);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.publish_music_search_music_item, parent, false);
            }

            final JSONNewMusic.Song musicItem = songs.get(position);

            final ImageView picView = ViewHolder.findCachedView(view, R.id.music_pic);
            // The layout width is used as both dimensions in the image URL suffix; a width of 120
            // gives "?param=120y120". Locale.CHINA is fixed for the formatting.
            final int imageSize = picView.getLayoutParams().width;
            Builder builder = ImageLoaderApi.Default.fromUrl(musicItem.albumPic + String.format(Locale.CHINA, "?param=%dy%d", imageSize, imageSize));
            builder.setFallbackResId(R.drawable.add_music);
            builder.into(picView);

            final ImageView stateView = ViewHolder.findCachedView(view, R.id.music_state);
            final WebMusicManager musicManager = WebMusicManager.getInstance();
            // Rows are recycled, so the icon is decided from the player state on each bind. A
            // recycled row that was the playing one but now shows another song gives up that role.
            if (musicManager.isPlaying(musicItem.playUrl, String.valueOf(musicItem.id))) {
                playingImage = stateView;
                stateView.setImageResource(R.drawable.publish_music_search_music_item_stop);
            } else {
                if (playingImage == stateView) {
                    playingImage = null;
                }
                stateView.setImageResource(R.drawable.icon_video_play);
            }

            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the playing row stops playback and restores its play icon. Tapping
                    // another row resets the previous icon, starts that song and marks this row as
                    // playing.
                    if (stateView == playingImage || musicManager.isPlaying(musicItem.playUrl, String.valueOf(musicItem.id))) {
                        playingImage = null;

                        stateView.setImageResource(R.drawable.icon_video_play);

                        musicManager.close();
                    } else {
                        if (playingImage != null) {
                            playingImage.setImageResource(R.drawable.icon_video_play);
                        }

                        playingImage = stateView;

                        musicManager.play(musicItem.playUrl, getActivity(), musicItem.name, musicItem.artist, String.valueOf(musicItem.id));

                        stateView.setImageResource(R.drawable.publish_music_search_music_item_stop);
                    }
                }
            });

            TextView nameView = ViewHolder.findCachedView(view, R.id.music_name);
            nameView.setText(musicItem.name);
            TextView singerView = ViewHolder.findCachedView(view, R.id.music_singer_and_album);
            // Shown as artist and album joined by a hyphen.
            singerView.setText(musicItem.artist + "-" + musicItem.albumName);

            return view;
        }
    }

    /**
     * Shows the fragment's history list directly; it holds the same list object, not a copy.
     */
    private class SearchHistoryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> historyList;

        SearchHistoryAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.historyList = list;
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public String getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View view,
                            final ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a new one otherwise.
            View historyView = view;

            if (view == null) {
                historyView = LayoutInflater.from(
                        this.context).inflate(
                        R.layout.publish_music_search_history_item, parent, false);
            }

            String music = historyList.get(position);
            TextView musicView = ViewHolder.findCachedView(historyView, R.id.music_history);
            musicView.setText(music);

            return historyView;
        }
    }
}
