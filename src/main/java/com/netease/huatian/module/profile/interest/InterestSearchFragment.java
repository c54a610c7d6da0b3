/*
 * Lets the user search for a song, movie or book and add the tapped result to their interests,
 * with the kind fixed by the integer type argument (1 music, 3 movie, any other value book). Edits
 * in the search box, the search button and scroll paging all put the query in the shared bundle
 * and start one of three search loaders, which onCreateLoader builds with the current mPageNo.
 * Each result handler stores or appends the page in musicInfo, movieInfo or bookInfo, which
 * SearchAdapter reads directly, then updates hasMore, mPageNo and the footer. Tapping a row starts
 * an add loader for that item, and a successful reply sets ADD_INTEREST_RESULT on the activity and
 * finishes it.
 */
package com.netease.huatian.module.profile.interest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.URLEncodedUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBook;
import com.netease.huatian.jsonbean.JSONMovie;
import com.netease.huatian.jsonbean.JSONMusic;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class InterestSearchFragment extends BaseJsonLoaderFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnScrollHelper.LoadMoreListener {
	/**
	 * Items asked for per page. A reply with exactly this many items is taken to mean another page
	 * may exist. The loaders send the same count as a literal 10.
	 */
	private static final int PAGE_SIZE = 10;
	protected OnScrollHelper mOnScrollHelper;
	private SearchAdapter adapter;
	protected View			   mMoreView;
	/**
	 * True while an add request is running. onItemClick sets it and the add cases in
	 * onLoadFinished clear it, so a second tap during a request shows a toast instead of starting
	 * another add.
	 */
	private boolean mRequestAddContent = false;
	TextView searchCancelText;
	ImageView searchCancelIcon;
	ListView listView;
	EditText searchText;
	ImageView searchButton;
	TextView providerView;
    /**
     * One bundle is shared by every loader start. The query and the selected item sit under
     * separate keys, so an add request still carries the last query.
     */
    Bundle bundle = new Bundle();
    private JSONMusic musicInfo;
    private JSONMovie movieInfo;
    private JSONBook bookInfo;
    
    /**
     * Content kind read from the arguments in onCreate: 1 is music, 3 is movie, and any other
     * value is book. The adapter, the loaders and the handlers all branch on it.
     */
    private int type;	
    /**
     * Result code set on the hosting activity after an add succeeds.
     */
    public static final int ADD_INTEREST_RESULT = 27;
    
    public static final String TYPE_STRING = "add_type";
    public static final String SEARCH_TEXT = "search_text";
    public static final String ADD_MUSIC ="add_music";
    public static final String ADD_MOVIE ="add_movie";
    public static final String ADD_BOOK ="add_book";
    /**
     * Loader ids. onCreateLoader and onLoadFinished both switch on them, so each id must stay
     * distinct.
     */
    private static final int SEARCH_MUSIC_LOADER = 10;
    private static final int SEARCH_MOVIE_LOADER = 11;
    private static final int SEARCH_BOOK_LOADER = 12;
    private static final int ADD_MUSIC_LOADER = 13;
    private static final int ADD_MOVIE_LOADER = 14;
    private static final int ADD_BOOK_LOADER = 15;
	
    /**
     * When true, setLoadStatus(true) shows the no-more text in the footer. updateFooter recomputes
     * it from hasMore.
     */
    protected boolean mHasLoadFinish = true;
    TextView emptyTextView;
    /**
     * Zero-based page for the next search request. It is reset to 0 for each new query and goes up
     * only after a full page.
     */
    int mPageNo =0;
    /**
     * Three states: null before any result and while a load-more page is pending, true after a
     * full page, false after a short one. loadMoreData acts only on true and then sets null, so
     * scroll events during the request do not start another page.
     */
    Boolean hasMore = null;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.search_layout, container, false);
    	initViews(view);
    	return view;
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing TYPE_STRING argument reads as 0, which every branch treats as book.
		type = getArguments().getInt(TYPE_STRING);	
	}

	@Override
	public View onCreateActionBarView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void initViews(View view) {
        mMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout,
                null);
        // Adds 40dp of bottom padding to the footer view.
        mMoreView.setPadding(mMoreView.getPaddingLeft(),
                mMoreView.getPaddingTop(), mMoreView.getPaddingRight(),
                Utils.dipToPx(getActivity(), 40.0F));
		searchCancelText = (TextView)view.findViewById(R.id.search_cancel);
		emptyTextView = (TextView) view.findViewById(R.id.empty);
		listView = (ListView) view.findViewById(R.id.search_list_view);
        // The footer is added as not selectable, so taps on it never reach onItemClick. Older
        // ListView versions require it to be added before setAdapter.
        listView.addFooterView(mMoreView, null, false);
        mOnScrollHelper = new OnScrollHelper(getActivity(), this);
		listView.setOnScrollListener(mOnScrollHelper);

		searchCancelIcon = (ImageView)view.findViewById(R.id.search_cancel_icon);
		searchButton = (ImageView)view.findViewById(R.id.search_button);
		searchText = (EditText)view.findViewById(R.id.search_text);
		providerView = (TextView)view.findViewById(R.id.provider);
		// Only music (type 1) gets the first provider label and icon; movies and books share the
		// other pair.
		providerView.setText(type == 1?R.string.cloud_provide:R.string.douban_provide);
		providerView.setCompoundDrawablesWithIntrinsicBounds(type == 1?R.drawable.cloud_icon:R.drawable.douban_icon, 0, 0, 0);
		
		searchCancelText.setOnClickListener(this);
		searchCancelIcon.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		String addType = type == 1?getString(R.string.interst_music):type == 3?getString(R.string.interst_movie):getString(R.string.interst_read);
        searchText.setHint(getString(R.string.search_hint, addType));
		

		adapter = new SearchAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// This must run after adapter and searchText are assigned, because setLoadStatus reads
		// both to decide whether the provider label shows.
		setLoadStatus(true);

		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit restarts from page 0. When text remains, a search starts for the whole
				// text, so typing "abc" starts searches for "a", "ab" and "abc" in turn.
				mMoreView.setVisibility(View.GONE);
				mPageNo = 0;
				// Clearing the box drops only the cached result for the current type and brings
				// back the provider label.
				if(s.length()==0){
					if(type == 1){
						musicInfo = null;
					}else if(type == 3){
						movieInfo = null;
					}else{
						bookInfo = null;
					}
					searchCancelIcon.setVisibility(View.GONE);
					emptyTextView.setVisibility(View.GONE);
					providerView.setVisibility(View.VISIBLE);
				}else{
					searchCancelIcon.setVisibility(View.VISIBLE);
					bundle.putString(SEARCH_TEXT, s.toString());
					if(type == 1){
						startLoader(SEARCH_MUSIC_LOADER, bundle);
					}else if(type == 3){
						startLoader(SEARCH_MOVIE_LOADER, bundle);
					}else{
						startLoader(SEARCH_BOOK_LOADER, bundle);
					}
				}
			}
		});
		KeyBoardUtil.showKeyBoard(searchText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// The button re-runs the current text from page 0, even when that text is empty.
			mPageNo = 0;
			bundle.putString(SEARCH_TEXT, searchText.getText().toString());
			if(type == 1){
				startLoader(SEARCH_MUSIC_LOADER, bundle);
			}else if(type == 3){
				startLoader(SEARCH_MOVIE_LOADER, bundle);
			}else{
				startLoader(SEARCH_BOOK_LOADER, bundle);
			}
			break;
		case R.id.search_cancel_icon:
			// Setting empty text fires afterTextChanged, which does the reset.
			searchText.setText("");
			break;
		case R.id.search_cancel:
			getActivity().finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onLoadFinished(Loader<JSONBase> loader, JSONBase json) {
		if(loader==null){return;}
		switch (loader.getId()) {
		case SEARCH_MUSIC_LOADER:
			// Each cast assumes the loader for that id returns the matching concrete JSON type.
			onSearchMusicFinished((JSONMusic) json);
			break;
		case SEARCH_MOVIE_LOADER:
			onSearchMovieFinished((JSONMovie) json);
			break;
		case SEARCH_BOOK_LOADER:
			onSearchBookFinished((JSONBook) json);
			break;
		case ADD_MUSIC_LOADER:
			// This is cleared before the null and error checks, so a failed add still lets the
			// user tap again.
			mRequestAddContent = false;
			// A null result comes from an empty reply and ends quietly, without a toast.
			if (json == null) return;
			if(!json.isSuccess()){
	    		CustomToast.showThrottledShortText(getActivity(), json.apiErrorMessage);
	    		return;
			}
	    	AnchorUtil.report(getActivity(), "hobbyadd", "music");
	    	// On success the caller gets ADD_INTEREST_RESULT and the screen closes.
	    	getActivity().setResult(ADD_INTEREST_RESULT);
	    	getActivity().finish();
			break;
		case ADD_MOVIE_LOADER:
			mRequestAddContent = false;
			if (json == null) return;
			if(!json.isSuccess()){
	    		CustomToast.showThrottledShortText(getActivity(), json.apiErrorMessage);
	    		return;
			}
	    	AnchorUtil.report(getActivity(), "hobbyadd", "movie");
	    	getActivity().setResult(ADD_INTEREST_RESULT);
	    	getActivity().finish();
			break;
		case ADD_BOOK_LOADER:
			mRequestAddContent = false;
			if (json == null) return;
			if(!json.isSuccess()){
	    		CustomToast.showThrottledShortText(getActivity(), json.apiErrorMessage);
	    		return;
			}
	    	AnchorUtil.report(getActivity(), "hobbyadd", "book");
	    	getActivity().setResult(ADD_INTEREST_RESULT);
	    	getActivity().finish();
			break;
		default:
			break;
		}
	}
    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle bundle) {
    	switch (id) {
    		
		case SEARCH_MUSIC_LOADER:
			// mPageNo is read here, when the loader is built, so it fixes the page that request
			// asks for.
			return new SearchMusicLoader(getActivity(), bundle.getString(SEARCH_TEXT), mPageNo);
		case SEARCH_MOVIE_LOADER:
			return new SearchMovieLoader(getActivity(), bundle.getString(SEARCH_TEXT), mPageNo);
		case SEARCH_BOOK_LOADER:
			return new SearchBookLoader(getActivity(), bundle.getString(SEARCH_TEXT), mPageNo);
		case ADD_MUSIC_LOADER:
			// The add loaders read the item that onItemClick stored under the matching key.
			return new AddMusicLoader(getActivity(), (JSONMusic.Songs)bundle.getSerializable(ADD_MUSIC));
		case ADD_MOVIE_LOADER:
			return new AddMovieLoader(getActivity(), (JSONMovie.DBMovie)bundle.getSerializable(ADD_MOVIE));
		case ADD_BOOK_LOADER:
			return new AddBookLoader(getActivity(), (JSONBook.DBBook)bundle.getSerializable(ADD_BOOK));

		default:
			break;
		}
		return null;
    }    

	@Override
	public void loadMoreData() {
		L.log("test", "load more data");
		// This runs only after a full page. Setting hasMore to null blocks repeat calls until the
		// result handler sets it again.
		if(hasMore!= null && hasMore){
			hasMore = null;
			bundle.putString(SEARCH_TEXT, searchText.getText().toString());
			if(type == 1){
				startLoader(SEARCH_MUSIC_LOADER, bundle);
			}else if(type == 3){
				startLoader(SEARCH_MOVIE_LOADER, bundle);
			}else{
				startLoader(SEARCH_BOOK_LOADER, bundle);
			}
			// Puts the footer in its loading state; updateFooter switches it back when the page
			// arrives.
			setLoadStatus(false);
		}
	}
    
    private void onSearchMusicFinished(JSONMusic searchResult) {
		// Page 0 replaces the list, even with a null result. Later pages are appended only when
		// both the stored list and the new list exist.
		if(mPageNo == 0){
			musicInfo = searchResult;
		}else{
			if(musicInfo != null && musicInfo.result != null && musicInfo.result.songs != null && searchResult != null && searchResult.result != null && searchResult.result.songs != null)
				musicInfo.result.songs.addAll(searchResult.result.songs);
		}
		// Example: a page of 10 songs sets hasMore to true and moves mPageNo from 0 to 1, so the
		// next request uses offset 10. A page of 7 sets it to false, and the footer shows the
		// no-more text.
		hasMore = searchResult != null && searchResult.result != null && searchResult.result.songs != null && searchResult.result.songs.size() == PAGE_SIZE;
		if(mOnScrollHelper!=null)mOnScrollHelper.setCanLoadMore(hasMore);
		if(musicInfo == null || musicInfo.result == null || musicInfo.result.songs == null || musicInfo.result.songs.size() == 0){
			emptyTextView.setVisibility(View.VISIBLE);
		}else{
			emptyTextView.setVisibility(View.GONE);
			// The scroll to top is posted, so it runs after updateFooter below has notified the
			// adapter.
			if(mPageNo == 0)new Handler().post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(0);
				}
			});

		}
		if(hasMore)
			mPageNo++;
		updateFooter();
    }
    
    private void onSearchMovieFinished(JSONMovie searchResult) {
		// an empty result shows the empty hint; on page 0 it also drops the previous query's list
		if(searchResult == null || searchResult.dbMovies == null || searchResult.dbMovies.isEmpty()){
			if(mPageNo == 0)
				movieInfo = null;
			String msg = ResUtil.getString(R.string.search_nothing);
			// A "403" code set by the loader means the request was refused. Its message then
			// replaces the default empty text.
			if(TextUtils.equals("403", searchResult.code) && !TextUtils.isEmpty(searchResult.apiErrorMessage)){
				msg = searchResult.apiErrorMessage;
			}
			emptyTextView.setText(msg);
			emptyTextView.setVisibility(View.VISIBLE);
			updateFooter();
			return;
		}
		emptyTextView.setVisibility(View.GONE);
		if(mPageNo == 0)new Handler().post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		});

		if(mPageNo == 0){
			movieInfo = searchResult;
		}else{
			// Later pages are appended only when a list is already held.
			if(movieInfo != null && movieInfo.dbMovies != null)
				movieInfo.dbMovies.addAll(searchResult.dbMovies);
		}
		// Same full-page rule as music. On an empty page the early return above leaves hasMore and
		// mPageNo unchanged.
		hasMore = searchResult.dbMovies.size() == PAGE_SIZE;
		if(mOnScrollHelper != null)mOnScrollHelper.setCanLoadMore(hasMore);
		if(hasMore)
			mPageNo++;

        // Codes accepted by Utils.isSpecialCodeString also show the count-limit toast, even when
        // results were found.
        if (searchResult.code != null
                && Utils.isSpecialCodeString(searchResult.code)) {
            CustomToast.showThrottledShortText(
                    getActivity(),
                    getActivity().getResources().getString(
                            R.string.douban_count_limit_code));
        }
		updateFooter();
    
    }
    
    
    public void onSearchBookFinished(JSONBook searchResult) {
		// As with music, page 0 stores the result as it is, and later pages are appended only when
		// both lists exist.
		if(mPageNo == 0){
			bookInfo = searchResult;
		}else{
			if(bookInfo != null && bookInfo.dbBooks != null && searchResult != null && searchResult.dbBooks != null)
				bookInfo.dbBooks.addAll(searchResult.dbBooks);
		 }
		hasMore = searchResult != null && searchResult.dbBooks != null && searchResult.dbBooks.size() == PAGE_SIZE;
		if(mOnScrollHelper!=null)mOnScrollHelper.setCanLoadMore(hasMore);
		if(bookInfo == null || bookInfo.dbBooks == null || bookInfo.dbBooks.size() == 0){
			emptyTextView.setVisibility(View.VISIBLE);
			String msg = ResUtil.getString(R.string.search_nothing);
			// The 403 message is taken from the stored bookInfo, which on page 0 is the same
			// object as searchResult.
			if(TextUtils.equals("403", bookInfo.code) && !TextUtils.isEmpty(bookInfo.apiErrorMessage)){
				msg = bookInfo.apiErrorMessage;
			}
			emptyTextView.setText(msg);
		}else{
			emptyTextView.setVisibility(View.GONE);
			if(mPageNo == 0){
				// The scroll to top is posted through ThreadHelp instead of a new Handler, but it
				// is likewise queued behind updateFooter.
				ThreadHelp.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(0);
					}
				});
			}

		}
		if(hasMore)
			mPageNo++;
        // Any non-blank msg in the reply is shown as a toast. Special codes replace it with the
        // count-limit text.
        if (searchResult != null
                && (!Utils.isBlank(searchResult.msg))) {
            if (Utils.isSpecialCodeString(searchResult.code)) {
                CustomToast.showThrottledShortText(
                        getActivity(),
                        getActivity().getResources().getString(
                                R.string.douban_count_limit_code));
            } else {
                CustomToast.showThrottledShortText(
                        getActivity(),
                        searchResult.msg);
            }
        }
		updateFooter();
    
    }
	/**
	 * The adapter holds no list of its own. Each call reads whichever result field matches type,
	 * so the handlers only swap or extend those fields and then notify through updateFooter.
	 */
	private class SearchAdapter extends BaseAdapter{
		private Context context;
		
		public SearchAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			if(type == 1){
				if(musicInfo != null && musicInfo.result != null && musicInfo.result.songs != null)
					return musicInfo.result.songs.size();
				else
					return 0;
			}else if(type == 3){
				if(movieInfo != null && movieInfo.dbMovies != null)
					return movieInfo.dbMovies.size();
				else
					return 0 ;
			}else{
				if(bookInfo != null && bookInfo.dbBooks != null)
					return bookInfo.dbBooks.size();
				else
					return 0 ;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the item. onItemClick looks the item up in the result
			// lists itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.interest_item_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView)convertView.findViewById(R.id.name);
				viewHolder.subtitle = (TextView)convertView.findViewById(R.id.describe);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(type == 1){
				// Subtitle example: album "A" with artists "X" and "Y" gives "A-X,Y". With no
				// album it is just "X,Y".
				JSONMusic.Songs songInfo = musicInfo.result.songs.get(position);
				viewHolder.title.setText(songInfo.name);
				String content = "";
				if(songInfo.album != null)
					content += songInfo.album.name + "-";
				if(songInfo.artists != null)
				for(int i = 0; i<songInfo.artists.size(); i++){
					content += songInfo.artists.get(i).name;
					if(i!=songInfo.artists.size()-1){
						content += ",";
					}
				}
				viewHolder.subtitle.setText(content);
			}else if(type == 3){
				JSONMovie.DBMovie movie = movieInfo.dbMovies.get(position);
				viewHolder.title.setText(movie.title);
				String content = "";
				// The subtitle is built as "subTitle-year"; the year part is left off when year is
				// null.
				content += movie.subTitle;
				if(null != movie.year)
					content +=  "-" + movie.year;
				viewHolder.subtitle.setText(content);
			
			}else{
				JSONBook.DBBook book = bookInfo.dbBooks.get(position);
				viewHolder.title.setText(book.title);
				String content = "";
				// Built the same way as the movie subtitle, as "authorName-year".
				content += book.authorName;
				if(book.year != null)
					content += "-" + book.year;
				viewHolder.subtitle.setText(content);
			
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches the two text views in the row's tag, so reused rows skip findViewById.
	 */
	private static class ViewHolder{
		public TextView title;
		public TextView subtitle;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// isFastDoubleClick comes from the base fragment and drops rapid repeat taps before the
		// in-flight check.
		if(isFastDoubleClick()) return;
		if (mRequestAddContent) {
			CustomToast.showShortToast(R.string.requseting);
			return;
        }
		mRequestAddContent = true;
		if(type == 1){
			// position indexes straight into the current result list for the type.
			bundle.putSerializable(ADD_MUSIC, musicInfo.result.songs.get(position));
			startLoader(ADD_MUSIC_LOADER, bundle);
		}else if(type == 3){
			bundle.putSerializable(ADD_MOVIE, movieInfo.dbMovies.get(position));
			startLoader(ADD_MOVIE_LOADER, bundle);
		}else{
			bundle.putSerializable(ADD_BOOK, bookInfo.dbBooks.get(position));
			startLoader(ADD_BOOK_LOADER, bundle);
		}
	}

	
	/**
	 * Posts a form to the music search endpoint with type 1, the query, limit 10 and an offset of
	 * pageNo*10; for example, pageNo 2 gives offset 20. An empty reply returns null, otherwise the
	 * parsed JSONMusic.
	 */
	public static class SearchMusicLoader extends BaseAsyncTaskLoader<JSONBase> {
		String query;
		int pageNo; 
		public SearchMusicLoader(Context context, String query, int pageNo) {
			super(context);
			this.query = query;
			this.pageNo = pageNo;
		}

		@Override
		public JSONBase loadInBackground() {
			Context context = getContext();
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("type", "1"));
        	params.add(new BasicNameValuePair("src", "huatian"));
        	params.add(new BasicNameValuePair("s", query));
        	params.add(new BasicNameValuePair("limit", "10"));
        	params.add(new BasicNameValuePair("offset", pageNo*10+""));
        	params.add(new BasicNameValuePair("version","1"));
        	String json = HttpUtils.postFormLegacy(context,
                    ApiUrls.searchUrl("http://s.music.163.com/search/get"), params);
            if (!TextUtils.isEmpty(json)) {
                return GsonUtil.fromJson(json, JSONMusic.class);
            }
            return null;
		}
	}
    
	/**
	 * Fetches book suggestions with a GET built from q, count 10 and start pageNo*10, and always
	 * returns a non-null JSONBook so the handler can read its code.
	 */
	public static class SearchBookLoader extends BaseAsyncTaskLoader<JSONBase> {
		String query;
		int pageNo; 
		public SearchBookLoader(Context context, String query, int pageNo) {
			super(context);
			this.query = query;
			this.pageNo = pageNo;
		}

		@Override
		public JSONBase loadInBackground() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("q",query));
			params.add(new BasicNameValuePair("count","10"));
			params.add(new BasicNameValuePair("start",pageNo*10+""));
			Response response = sendHttpReq(ApiUrls.searchUrl("https://book.douban.com/j/subject_suggest") + "?" + URLEncodedUtils.format(params, "utf-8"));	
	        
	        JSONBook bookInfo = new JSONBook();
	        // The defaults stand when there is no response or no body: code "0" with a general
	        // network error message.
	        bookInfo.code = "0";
	        bookInfo.apiErrorMessage = "网络错误，请退出页面后重试";
	        
	        if (response != null) {
	        	// Status 403 and redirect 302 are both reported as code "403" with a separate
	        	// message, which the fragment shows as its empty text.
	        	if(response.code() == 403
	        	||response.code() == 302){
	        		bookInfo.code = "403";
	        		bookInfo.apiErrorMessage = "当前IP异常，请更换其他网络后再尝试搜索";
	        	}else{
                    String json = "";
                    if(response.body() != null){
                        try {
                            json = response.body().string();
                            if (!TextUtils.isEmpty(json)) {
                                bookInfo.code = "1";
                                bookInfo.apiErrorMessage = "";
                                // The body is parsed as a bare JSON array of books. A non-empty
                                // body switches the code to "1" and clears the message.
                                bookInfo.dbBooks = GsonUtil.fromJsonList(json, JSONBook.DBBook.class);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
	        	}
	        }
			
	        return bookInfo;
		}
	}
    
	/**
	 * Same request shape as the book loader, against the movie suggestion endpoint. It always
	 * returns a non-null JSONMovie.
	 */
	public static class SearchMovieLoader extends BaseAsyncTaskLoader<JSONBase> {
		String query;
		int pageNo; 
		public SearchMovieLoader(Context context, String query, int pageNo) {
			super(context);
			this.query = query;
			this.pageNo = pageNo;
		}

		@Override
		public JSONBase loadInBackground() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("q",query));
			params.add(new BasicNameValuePair("count","10"));
			params.add(new BasicNameValuePair("start",pageNo*10+""));
			Response response = sendHttpReq(ApiUrls.searchUrl("https://movie.douban.com/j/subject_suggest") + "?" + URLEncodedUtils.format(params, "utf-8"));

        	JSONMovie movieInfo = new JSONMovie();
	        movieInfo.code = "0";
	        // Unlike the book loader, a successful parse keeps code "0" and this message. The
	        // fragment tells success apart by whether dbMovies is non-empty.
	        movieInfo.apiErrorMessage = "网络错误，请退出页面后重试";
        	
	        if (response != null) {
	        	if (response.code() == 403
	        	|| response.code() == 302) {
	        		movieInfo.code = "403";
	        		movieInfo.apiErrorMessage = "当前IP异常，请更换其他网络后再尝试搜索";
				}else{
	                ResponseBody responseBody = response.body();
                    String json = "";
                    if(responseBody != null){
                        try {
                            json = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!TextUtils.isEmpty(json)) {
                            // The body is parsed as a bare JSON array of movies.
                            movieInfo.dbMovies = GsonUtil.fromJsonList(json, JSONMovie.DBMovie.class);
                    }
				}
	        }
			
        	return movieInfo;
		}
	}
	
	/**
	 * Posts the chosen song's id, name and album picture as an add request. The image value is
	 * null when the song has no album.
	 */
	public static class AddMusicLoader extends BaseAsyncTaskLoader<JSONBase> {
		
		JSONMusic.Songs song;
		public AddMusicLoader(Context context, JSONMusic.Songs song) {
			super(context);
			this.song = song;
		}

		@Override
		public JSONBase loadInBackground() {
			Context context = getContext();
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("id", song.id));
        	params.add(new BasicNameValuePair("title", song.name));
        	params.add(new BasicNameValuePair("image", song.album != null ? song.album.picUrl : null));
        	// The access_token field carries the value of Utils.getUserId.
        	params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            String result = HttpUtils.postFormLegacy(context,
            		ApiUrls.INTEREST_ADD_MUSIC, params);
            if (!TextUtils.isEmpty(result)) {
                // An empty reply gives null, which onLoadFinished treats as a silent end.
                // Otherwise the reply is parsed as a plain JSONBase, whose success flag
                // onLoadFinished checks.
                return GsonUtil.fromJson(result, JSONBase.class);
            }
			return null;
		}
	}

	/**
	 * Same add request as the music loader, using the book's id, title and pic.
	 */
	public static class AddBookLoader extends BaseAsyncTaskLoader<JSONBase> {
		
		JSONBook.DBBook book;
		public AddBookLoader(Context context, JSONBook.DBBook book) {
			super(context);
			this.book = book;
		}

		@Override
		public JSONBase loadInBackground() {
			Context context = getContext();
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("id", book.id));
        	params.add(new BasicNameValuePair("title", book.title));
        	params.add(new BasicNameValuePair("image", book.pic));
        	params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            String result = HttpUtils.postFormLegacy(context,
            		ApiUrls.INTEREST_ADD_BOOK, params);
            if (!TextUtils.isEmpty(result)) {
                return GsonUtil.fromJson(result, JSONBase.class);
            }
			return null;
		}
	}
	
	/**
	 * Same add request as the music loader, using the movie's id, title and img.
	 */
	public static class AddMovieLoader extends BaseAsyncTaskLoader<JSONBase> {
		
		JSONMovie.DBMovie movie;
		public AddMovieLoader(Context context, JSONMovie.DBMovie movie) {
			super(context);
			this.movie = movie;
		}

		@Override
		public JSONBase loadInBackground() {
			Context context = getContext();
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	params.add(new BasicNameValuePair("id", movie.id));
        	params.add(new BasicNameValuePair("title", movie.title));
        	params.add(new BasicNameValuePair("image", movie.img));
        	params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
            String result = HttpUtils.postFormLegacy(context,
            		ApiUrls.INTEREST_ADD_MOVIE, params);
            if (!TextUtils.isEmpty(result)) {
                return GsonUtil.fromJson(result, JSONBase.class);
            }
			return null;
		}
	}

    /**
     * Called at the end of each search handler. It marks paging finished only when hasMore is
     * false, not null, resets the footer to idle, and shows the footer only while rows exist.
     */
    protected void updateFooter() {
        mHasLoadFinish = hasMore != null && !hasMore;
        setLoadStatus(true);
        if (adapter != null) {
            if (mMoreView != null) {
                mMoreView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE
                        : View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }
	
    /**
     * true means idle: the footer shows the no-more text if mHasLoadFinish, otherwise nothing.
     * false shows the progress view with the loading text.
     */
    public void setLoadStatus(boolean status) {
        TextView mMoreTextView = (TextView) mMoreView
                .findViewById(R.id.more_text);
        final View mProgressView = mMoreView.findViewById(R.id.more_loading);
        // The provider label shows only when the list is empty and either the box is empty or the
        // empty hint is visible; otherwise it is hidden.
        if(adapter.getCount() == 0 && (searchText.getText().toString().length() == 0 || emptyTextView.getVisibility() == View.VISIBLE))
        	providerView.setVisibility(View.VISIBLE);
        else providerView.setVisibility(View.GONE);
        if (status) {
            if (mHasLoadFinish) {
                mMoreTextView.setVisibility(View.VISIBLE);
                mMoreTextView.setText(R.string.topic_no_more);
            } else {
                // 不显示
                mMoreTextView.setVisibility(View.GONE);
            }
            mProgressView.setVisibility(View.GONE);
        } else {
            // 显示正在加载更多
            mMoreTextView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
            mMoreTextView.setText(R.string.base_loading_more);
        }
    }

    @Override
    public void onPause() {
    	// The keyboard is hidden before super.onPause, while the activity is still available to
    	// getActivity().
    	KeyBoardUtil.hideKeyBoardImmediately(getActivity());
    	super.onPause();
    }

	/**
	 * Runs a blocking GET on the shared API client, wrapped by the OkHttp3 instrumentation. An
	 * unparsable URL or any exception returns null, and a response of any status is returned for
	 * the caller to check.
	 */
	private static Response sendHttpReq(String url){
		Response response = null;
         try {
        	 HttpUrl okUrl = HttpUrl.parse(url);
        	 if(okUrl == null)return null;
        	 Request.Builder requestBuilder = new Request.Builder();
        	 requestBuilder.url(okUrl);
        	 requestBuilder.get();
        	 OkHttpClient client = HTHttpManager.getApiClient();
        	 Request request=requestBuilder.build();
        	 Call newCall;
        	 if (client instanceof OkHttpClient) {
        		 newCall = OkHttp3Instrumentation.newCall(client, request);
        	 } else {
        		 newCall = client.newCall(request);
        	 }
        	 response = newCall.execute();
        	 return response;
             
         }catch(Exception e) {
        	 return response; }
	}
	
}
