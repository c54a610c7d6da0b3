/*
 * Runs a keyword search screen. Typing schedules a debounced search. The search key, the query
 * button and the retry view submit at once. Both paths send a GET to the server's search endpoint
 * with this activity as the ResponseCallback. onSearchSuccess parses the reply into Anchor objects
 * for the result list, and onSearchFailure shows a toast and a retry prompt. When the box is
 * empty, a history list combines recent keywords with watch records from WatchHistoryDao. Keywords
 * are restored from preferences in onCreate by splitting on commas and are saved back in
 * onDestroy, so they persist between visits.
 */
package com.netease.vshow.android.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.db.WatchHistoryDao;
import com.netease.vshow.android.sdk.adapter.SearchResultAdapter;
import com.netease.vshow.android.sdk.adapter.SearchHistoryAdapter;
import com.netease.vshow.android.sdk.http.ApiClient;
import com.netease.vshow.android.sdk.http.ResponseCallback;
import com.netease.vshow.android.sdk.entity.Anchor;
import com.netease.vshow.android.sdk.entity.WatchHistory;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.utils.AppUtils;
import com.netease.vshow.android.sdk.utils.PrefsManager;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.view.LoadView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener ,ResponseCallback {
	private EditText searchEditView;
	private ProgressBar loadingProgressBar;
	//关键词列表
	private List <String> keywords = new ArrayList<String>(3);
	private ListView resultListView ;
	private ListView historyListView ;
	private SearchHistoryAdapter historyAdapter;
	private SearchResultAdapter resultAdapter;
	private InputMethodManager imm;
	/**
	 * Set true at the end of onCreate; showEmptyPromptIfNeeded does nothing until then.
	 */
	private boolean historyLoaded;
	private List<WatchHistory> watchHistory;
	private WatchHistoryDao historyManager;
	private LoadView loadView;
	/**
	 * One reused instance, so removeCallbacks in scheduleSearch and onDestroy can cancel whichever
	 * search is still pending.
	 */
	private SearchRunnable searchRunnable = new SearchRunnable();
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes before the layout
		// is inflated.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		loadingProgressBar = (ProgressBar)findViewById(R.id.search_loading_progress_bar );
		loadView = (LoadView)findViewById(R.id.load_view);
		historyManager = new WatchHistoryDao(SearchActivity.this);
		//获取保存的关键词
		String str = PrefsManager.getInstance(this).getPreferences().getString("key_words_search", "");
		//设置历史搜索
		if(!StringUtils.isEmpty(str)){
			// A stored value of "a,b" yields the two keywords "a" and "b", oldest first.
			String [] arrays= str.split(",");
			for(String s:arrays){
				keywords.add(s);
			}
		}
		//设置历史观看，并判断大小
		watchHistory = historyManager.getAll();
		
		historyListView = (ListView)findViewById(R.id.search_history_listview );
		
		//输入关键词为空显示历史搜索和观看记录
		historyAdapter = new SearchHistoryAdapter(this,keywords,watchHistory);
		historyListView.setAdapter(historyAdapter);
		// With no keywords and no watch records, the empty prompt replaces the history list.
		if(keywords.size()== 0&& watchHistory.size()==0){
			historyListView.setVisibility(View.INVISIBLE);
			loadView.setPromptViewVisibility(View.VISIBLE);
			getResources().getString(R.string.search_no_search_history);
			loadView.showEmpty();
		}else{
			historyListView.setVisibility(View.VISIBLE);
		}
		historyListView.setOnItemClickListener(this);
		//设置输入搜索词框
		searchEditView = (EditText)findViewById(R.id.search_edit_view);
		// Keeps the typed text when the activity is recreated.
		searchEditView.setFreezesText(true);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		searchEditView.setHintTextColor(0xaaffffff);
		searchEditView.setOnEditorActionListener(this);
		// Every edit, including setText from a history click, schedules a delayed search without
		// the user pressing submit.
		searchEditView.addTextChangedListener(textWatcher);
		searchEditView.setHint(getResources().getString(R.string.search_hint));
		
		//显示搜索结果
		resultListView = (ListView)findViewById(R.id.search_query_list_view );
		resultAdapter = new SearchResultAdapter(this );
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(this);
		
		
		historyLoaded = true;
		
		// Retry resubmits whatever is currently in the box, so an emptied box gives the "please
		// input" toast instead of a request.
		loadView.setRetryListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyword = searchEditView.getText().toString();
				submitQuery(keyword);
				AppUtils.hideSoftInput(SearchActivity.this, searchEditView);
			}
		});

	}
	/**
	 * 跳转到直播间
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// Both lists share this listener, and the parent's view id tells which list was tapped.
		int id = parent.getId();
		if(id ==R.id.search_query_list_view){
			Anchor anchor = (Anchor) resultAdapter.getItem(position);
			Intent intent = new Intent();
			// Only rooms whose type is not 1 open LiveActivity, with the room type and id as
			// extras.
			if(anchor.getRoomType()!=1){
				intent.setClass(SearchActivity.this, LiveActivity.class);
				intent.putExtra("roomType", anchor.getRoomType());
				intent.putExtra("roomId", anchor.getRoomId());
				SearchActivity.this.startActivity(intent);
			}

		}else  if(id ==R.id.search_history_listview ){
			// The casts require view type 0 rows to hold keyword strings and type 2 rows to hold
			// WatchHistory records; any other type does nothing.
			switch(historyAdapter.getItemViewType(position)){
				case 0:
					String keyword = (String)historyAdapter.getItem(position);
					// This does not search directly: the text watcher fires and the search runs
					// 500 ms later through SearchRunnable.
					searchEditView.setText(keyword);
					break;
				case 2:
					Intent intent = new Intent();
					WatchHistory history = (WatchHistory)historyAdapter.getItem(position);
					// Same room-type rule as the result list: a history entry opens LiveActivity
					// only when its type is not 1.
					if(history.getRoomType()==1){
						intent.putExtra("roomId", history.getRoomId());
						intent.putExtra("roomType", history.getRoomType());
					}else{
						intent.setClass(SearchActivity.this, LiveActivity.class);
						intent.putExtra("roomId", history.getRoomId());
						intent.putExtra("roomType", history.getRoomType());
						SearchActivity.this.startActivity(intent);
					}
					break;
			}
			
		}
		
	}
	
	/**
	 * Debounces input: each call cancels the pending run and reposts it 500 ms later. Typing "a"
	 * then "ab" within 500 ms cancels the "a" search, so only "ab" is sent.
	 */
	public void scheduleSearch(String keyword){
		handler.removeCallbacks(searchRunnable);
		searchRunnable.setKeyword(keyword);
		handler.postDelayed(searchRunnable, 500);
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			scheduleSearch(s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Empty input gives a toast and sends no request.
	 */
	public void submitQuery(String keywords){
		if(!StringUtils.isEmpty(keywords)){
			performSearch(keywords);
		}else{
			String prompt = getResources().getString(R.string.chat_search_toast_please_input);
			Toast.makeText(this,  prompt, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Back closes the screen; the query button submits the box's text through the same empty check
	 * as the keyboard search action.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.search_back_btn){
			this.finish();
		}else  if(id == R.id.search_query_btn){
			submitQuery(searchEditView.getText().toString());
		}
	}
	/**
	 * 搜索查询
	 */
	private void performSearch(String keyword){
		// Hides the soft keyboard before results appear.
		imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0); //隐藏软键盘
		//添加搜索关键词
		if(!keywords.contains(keyword)){
			if(keywords.size()>=3){
				keywords.remove(0);
				keywords.add(keyword);
			}else{
				keywords.add(keyword);
			}
			historyAdapter.setKeywords(keywords);
		}
		historyListView.setVisibility(View.INVISIBLE);
		loadingProgressBar.setVisibility(View.VISIBLE);
		loadView.showLoading();
		try {
			// Encoding makes spaces and non-ASCII text URL-safe; if it throws, the raw keyword is
			// kept.
			keyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The reply arrives in onSearchSuccess or onSearchFailure, because this activity is passed
		// as the callback.
		ApiClient.get(AppConfig.SERVER_URL+"/spe-data/api/search.htm"+"?keyword="+keyword,null, this);
	}
	

	
	/**
	 * 解析查询信息
	 */
	private List <Anchor> parseAnchors(JSONArray jsonArray) throws JSONException{
		// userId, roomName and familyAvatar are skipped when null, and roomType only when the key
		// is absent. Every other field is required, and a missing one throws JSONException, which
		// ends the whole parse; onSearchSuccess then shows retry.
		List <Anchor> anchorList = new ArrayList <Anchor>();
		for(int i=0;i<jsonArray.length();i++){
			Anchor a = new Anchor();
			JSONObject json = jsonArray.getJSONObject(i);
			if(!json.isNull("userId"))
				a.setUserId(json.getLong("userId"));
			a.setOwnerId(json.getLong("ownerId"));
			a.setRoomId(json.getInt("roomId"));
			// The nick passes through StringUtils.toDisplayText before it is stored as plain text.
			a.setNick(StringUtils.toDisplayText(json.getString("nick")).toString());
			a.setLocation(json.getString("location"));
			a.setLive(json.getBoolean("live"));
			a.setDuration(json.getString("duration"));
			a.setCrowd(json.getInt("crowd"));
			a.setCover(json.getString("cover"));
			a.setAnchorType(json.getInt("anchorType"));
			a.setBadge(json.getString("badge"));
			a.setLevel(json.getInt("level"));
			a.setAvatar(json.getString("avatar"));
			a.setUserNum(json.getLong("userNum"));
			if(json.has("roomType")){
				a.setRoomType(json.getInt("roomType"));
			}
			if(!json.isNull("roomName"))
				a.setRoomName(json.getString("roomName"));
			if(!json.isNull("familyAvatar"))
				a.setFamilyAvatar(json.getString("familyAvatar"));
			anchorList.add(a);
		}
		
		return anchorList;
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the closing uses the fade animations.
		overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Only the IME search action is consumed; other actions return false, so default handling
		// continues.
		if(actionId==EditorInfo.IME_ACTION_SEARCH){
			submitQuery(searchEditView.getText().toString());
			result = true;
		}
		return result;
	}
	
	public void showEmptyPromptIfNeeded() {
		// Shows the empty prompt in place of the result list once onCreate has finished and the
		// adapter holds no rows.
		if(historyLoaded && resultAdapter.getCount() == 0){
			loadView.setPromptViewVisibility(View.VISIBLE);
			getResources().getString(R.string.search_no_search_history);
			loadView.showEmpty();
			resultListView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		// Cancels a pending search so it cannot start a request or touch views after the activity
		// is gone.
		handler.removeCallbacks(searchRunnable);
		super.onDestroy();
		PrefsManager prefsManager = PrefsManager.getInstance(this);
		// An empty list is saved as an empty string, which onCreate treats as no search history.
		if(keywords.size()>0){
			prefsManager.getPreferences().putString("key_words_search", StringUtils.join(keywords));
		}else{
			prefsManager.getPreferences().putString("key_words_search", "");
		}
	}
	
	@Override
	public void onSearchSuccess(String url, int statusCode, Header[] headers,
			JSONArray response) {
		try {
			List <Anchor> anchorList = parseAnchors(response);
			loadingProgressBar.setVisibility(View.INVISIBLE);
			// A non-empty list replaces the adapter data and hides the load view; an empty one
			// clears the adapter and shows the no-result prompt.
			if(anchorList.size()>0){
				resultAdapter.setData(anchorList);
				resultListView.setVisibility(View.VISIBLE);
				loadView.hideAll();
			}else{
				resultAdapter.setData(null);
				resultListView.setVisibility(View.VISIBLE);
				loadView.setPromptViewVisibility(View.VISIBLE);
				getResources().getString(R.string.search_no_search_result);
				loadView.showEmpty();
			}
		} catch (JSONException e) {
			// A malformed reply is handled like a network failure: the spinner stops and retry is
			// offered.
			e.printStackTrace();
			loadingProgressBar.setVisibility(View.INVISIBLE);
			loadView.setPromptViewVisibility(View.VISIBLE);
			loadView.showRetry();
		}
	}
	@Override
	public void onSearchFailure(String url, int statusCode, Header[] headers,
			Throwable throwable, String responseString) {
		// Shows a toast and the retry view; the retry listener resubmits the box's text.
		String prompt = getResources().getString(R.string.data_get_fail_net_bad_toast);
		Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
		loadingProgressBar.setVisibility(View.INVISIBLE);
		loadView.setPromptViewVisibility(View.VISIBLE);
		loadView.showRetry();
	}
	
	/**
	 * Runs on the main thread through the handler. An empty keyword clears the results and goes
	 * back to the history or empty view. Otherwise it sends the same request as performSearch, but
	 * does not record the keyword or hide the keyboard.
	 */
	class SearchRunnable implements Runnable{
		private String keyword;
		public void setKeyword(String keyword){
			this.keyword = keyword;
		}
		@Override
		public void run() {
			if(StringUtils.isEmpty(keyword)){
				resultAdapter.setData(null);
				//闲置后关键词为空时如果有历史搜索或者历史观看，显示历史搜索和历史观看
				if(keywords.size()==0&& watchHistory.size()==0){
					historyListView.setVisibility(View.INVISIBLE);
					loadView.setPromptViewVisibility(View.VISIBLE);
					getResources().getString(R.string.search_no_search_history);
					loadView.showEmpty();
				}else{
					historyListView.setVisibility(View.VISIBLE);
					loadView.hideAll();
					resultListView.setVisibility(View.INVISIBLE);
				}
			}else{
				historyListView.setVisibility(View.INVISIBLE);
				loadingProgressBar.setVisibility(View.VISIBLE);
				loadView.showLoading();
				try {
					// Overwrites the field with the encoded form; the next setKeyword replaces it
					// before any later run.
					keyword = URLEncoder.encode(keyword, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				ApiClient.get(AppConfig.SERVER_URL+"/spe-data/api/search.htm"+"?keyword="+keyword,null, SearchActivity.this);
			}
		}
		
	}

	

}
