/*
 * Lets the user type a company name, shows matching names fetched from the server, and returns the
 * final text to the calling activity. Each edit goes through onTextChanged, which toggles the
 * clean button and save item, and then afterTextChanged, which posts a delayed message to the
 * handler that calls loadSuggestions. The request runs on the IO scheduler and its result is
 * handled on the main scheduler. Responses whose keyword no longer equals query are dropped.
 * requestDisposable and queued handler messages are cleared together by cancelRequest on empty
 * input, on each new subscription and when the view is destroyed.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONCompanySuggest;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class CompanyInputFragment extends BaseWidgetFragment implements TextWatcher{
    EditText nameInput;
    RecyclerView recyclerView;
    View tipLayout;
    View cleanButton;
    /**
     * Kept so the width filter can be put back after a suggestion is inserted without it.
     */
    InputFilter[] inputFilters;
    MenuItem saveItem;
    /**
     * Name passed in through the arguments; the next onTextChanged sets it back to null, so it
     * only affects the lookup made for the unedited initial text.
     */
    String originalName;
    /**
     * Latest full text of the input, used by onSuccess to ignore responses for older keywords.
     */
    String query;
    SuggestAdapter suggestAdapter;
    Disposable requestDisposable;
    /**
     * True once a non-empty name came in through the arguments; it keeps save enabled when the
     * field is cleared, so an existing name can be saved as empty.
     */
    boolean hasOriginalName;

    // Receives the delayed query messages sent from afterTextChanged
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The text captured when the message was posted, not the current query.
            final String text = (String) msg.obj;
            loadSuggestions(text);
        }
    };

    /**
     * Puts the initial name under key "name", which onFragmentViewCreated reads back; the result
     * intent uses the same key.
     */
    public static Bundle getStartBundle(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);

        return bundle;
    }

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.company_input_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_company_input;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the pending message and the in-flight call so no callback touches views after they
        // are destroyed.
        cancelRequest();
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);

        if (null != getToolbar()) {
            getToolbar().inflateMenu(R.menu.menu_item_1);
            saveItem = getToolbar().getMenu().findItem(R.id.item_1);
            saveItem.setTitle(R.string.save_button);

            getToolbar().setTitleTextColor(Color.BLACK);
            getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Hides the keyboard and returns the raw text, even if empty, as RESULT_OK,
                    // then closes the activity.
                    if (menuItem.getItemId() == R.id.item_1) {
                        KeyBoardUtil.hideKeyBoardForView(nameInput);

                        final String name = nameInput.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("name", name);

                        setResultWithIntent(Activity.RESULT_OK, intent);
                        finishActivity();
                    }

                    // Returns true for every menu item, so any toolbar click is consumed.
                    return true;
                }
            });
            getToolbar().setMenuTextColorRes(R.color.actionbar_button);
        }

        nameInput = (EditText) findView(R.id.et_name);
        cleanButton = findView(R.id.iv_clean);
        cleanButton.setVisibility(View.GONE);

        tipLayout = findView(R.id.layout_company_tip);
        tipLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        suggestAdapter = new SuggestAdapter(getContext());
        recyclerView.setAdapter(suggestAdapter);
        suggestAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String name = suggestAdapter.getItem(position);
                if (null != name) {
                    // The watcher and filters are removed before setText, so the chosen name is
                    // not cut by the width filter and does not start another lookup; both are
                    // restored right after.
                    nameInput.removeTextChangedListener(CompanyInputFragment.this);
                    nameInput.setFilters(new InputFilter[0]);
                    nameInput.setText(name);

                    // Moving the cursor to the end is posted to run after the new text is applied;
                    // any exception is logged instead of thrown.
                    nameInput.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                nameInput.setSelection(nameInput.getText().length());
                            } catch (Exception e) {
                                L.logException(e);
                            }
                        }
                    });

                    nameInput.addTextChangedListener(CompanyInputFragment.this);
                    nameInput.setFilters(inputFilters);

                    // The watcher was detached during setText, so the tip list and save item are
                    // updated here by hand.
                    tipLayout.setVisibility(View.GONE);
                    saveItem.setEnabled(true);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Starting a drag on the list hides the keyboard.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    KeyBoardUtil.hideKeyBoardForView(nameInput);
                }
            }
        });

        // Added before the arguments are applied, so the initial name also triggers the watcher
        // and a first lookup.
        nameInput.addTextChangedListener(this);

        // Cuts the input so that the whole text stays within the limit of 20
        inputFilters = new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // The new text is built by appending source to the current text less the
                        // replaced part, whatever the insert position. When getCutIndexByWidth
                        // returns -1, source passes unchanged.
                        final String text = new StringBuilder(dest).delete(dstart, dend).toString();
                        String str = text + source;
                        // Example: text "abc", source "defg"; if the cut index is 5, str becomes
                        // "abcde" and only "de" is inserted. If the cut index equals 3, nothing is
                        // inserted.
                        int posn = HTUtils.getCutIndexByWidth(str, 20);
                        if (posn != -1) {
                            str = str.substring(0, posn);
                            if (text.length() < str.length()) {
                                source = str.substring(text.length());
                            } else if (text.length() == str.length()) {
                                source = "";
                            }
                        }
                        return source;
                    }
                }
        };
        // Set before the initial name is applied, so that name is cut to the limit as well.
        nameInput.setFilters(inputFilters);

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing runs afterTextChanged with empty text, which cancels lookups and hides
                // the tips.
                nameInput.setText("");
            }
        });

        if (null != getArguments()) {
            final String name = getArguments().getString("name");
            if (!TextUtils.isEmpty(name)) {
                // setText fires onTextChanged, which nulls originalName, so originalName is
                // assigned only after this call.
                nameInput.setText(name);
                originalName = name;
                hasOriginalName = true;
            }
        }

        // The watcher enabled save while the initial name was applied; it is turned off again so
        // save starts disabled until the user edits.
        saveItem.setEnabled(false);
        KeyBoardUtil.showKeyBoard(nameInput);
    }

    @Override
    protected boolean needsActivityHelper() {
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text keeps save enabled only when the screen started with a name, allowing that
        // name to be cleared.
        if (TextUtils.isEmpty(s) || s.length() == 0) {
            cleanButton.setVisibility(View.GONE);
            if (!hasOriginalName) {
                saveItem.setEnabled(false);
            } else {
                saveItem.setEnabled(true);
            }
        } else {
            cleanButton.setVisibility(View.VISIBLE);
            saveItem.setEnabled(true);
        }

        // Any edit means the text no longer reflects the unedited initial name.
        originalName = null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        query = s.toString();
        if (TextUtils.isEmpty(query)) {
            // Empty input cancels the pending message and in-flight request, so no old suggestions
            // appear.
            cancelRequest();

            tipLayout.setVisibility(View.GONE);
        } else {
            // Only one query message is queued at a time. Example: typing "a" then "b" within 200
            // ms removes the message for "a", and only "ab" is fetched, 200 ms after the last key.
            handler.removeMessages(1);

            // Wait briefly before querying so fast typing sends only one request
            final Message message = Message.obtain();
            message.what = 1;
            message.obj = query;

            handler.sendMessageDelayed(message, 200);
        }
    }

    private void loadSuggestions(final String keyword) {
        HTRetrofitApi
                .getService()
                .suggestCompany(keyword)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONCompanySuggest>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs for each new request, disposing the previous one and clearing
                        // queued messages, so at most one lookup is active.
                        cancelRequest();
                        requestDisposable = d;
                    }

                    @Override
                    public void onSuccess(JSONCompanySuggest o) {
                        // A response is shown only if its keyword still matches the current text;
                        // later edits make it stale.
                        if (query != null && query.equals(keyword)) {
                            if (o.corps == null || o.corps.isEmpty()) {
                                tipLayout.setVisibility(View.GONE);
                            } else {
                                // A single result equal to the unedited initial name adds nothing,
                                // so the list stays hidden.
                                if (originalName != null && o.corps.size() == 1 && originalName.equals(o.corps.get(0))) {
                                    tipLayout.setVisibility(View.GONE);
                                } else {
                                    // Replaces the list contents with this response's names before
                                    // showing it.
                                    suggestAdapter.setData(o.corps);
                                    tipLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures just hide the list; no retry is made.
                        tipLayout.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        KeyBoardUtil.hideKeyBoardForView(nameInput);
        // An enabled save item is treated as unsaved edits. The right button closes the activity
        // without a result, and returning true consumes the back press.
        if (saveItem.isEnabled()) {
            CustomDialog dialog = new CustomDialog(getContext());
            dialog.setMessageRes(R.string.company_input_edit_back_tip);
            dialog.setLeftButton(R.string.company_input_edit_continue, null);
            dialog.setRightButton(R.string.company_input_edit_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivity();
                }
            });

            dialog.show();
            return true;
        }

        // With save disabled, back handling falls to the base fragment.
        return super.onBackPressed();
    }

    private void cancelRequest() {
        if (null != requestDisposable) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        // Passing null removes every queued message and callback on this handler, not only the
        // query messages.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Adapter for the suggested names; the item click listener set on it feeds the chosen name
     * back into the input.
     */
    public static class SuggestAdapter extends ListAdapter<String> {

        public SuggestAdapter(Context context) {
            super(context);
        }

        @Override
        public ItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            final View itemView = inflateItemView(R.layout.item_company_input, parent);

            return new SuggestHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            SuggestHolder suggestHolder = (SuggestHolder) holder;
            // The row whose position equals getLastPosition() hides its divider; every other row
            // shows one.
            if (getLastPosition() == position) {
                suggestHolder.divider.setVisibility(View.GONE);
            } else {
                suggestHolder.divider.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Holds the name text and the divider for one suggestion row.
         */
        public static class SuggestHolder extends ItemViewHolder<String> {
            TextView nameView;
            View divider;

            public SuggestHolder(View itemView) {
                super(itemView);

                nameView = (TextView) findView(R.id.tv_name);
                divider = findView(R.id.divider);
            }

            @Override
            public void bindView(Context context, String data, int position) {
                super.bindView(context, data, position);
                // Shows the suggested name as given, with no formatting.
                nameView.setText(data);
            }
        }
    }
}
