/*
 * Screen for writing and sending a greet message. onViewCreated puts the first example from the
 * arguments into the editor and lists the remaining examples below it. The loader for
 * GREET_ADD_CONTENT_LOADER is a GreetSubmitLoader, which posts the text and greet type as a form
 * and parses the reply into a JSONGreetBean. onLoadFinished closes the progress dialog, then
 * either returns the reply to the calling activity and finishes it, or shows a toast. Back
 * navigation compares the editor text with the starting text to decide whether to ask before
 * leaving.
 */
package com.netease.huatian.module.greet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.view.AlertDialogBuilder;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GreetFragment extends BaseJsonLoaderFragment {
    /**
     * Greet type values. The type in use arrives under GREET_TYPE in the arguments.
     */
    public final static int FRESH_MAN_GREET = 1;
    public final static int DAILY_GREET = 2;

    /**
     * Result code passed to setResult when the server accepts the greet. The result intent carries
     * the reply under GREET_RESULT.
     */
    public final static int GREET_SUCCESS = 0;

    public final static int GREET_FRAGMENT_REQUEST_CODE = 28;
    /**
     * Argument key for an ArrayList<String> of examples. Its first entry becomes the starting
     * text.
     */
    public final static String GREET_EXAMPLE = "greet_example";
    public final static String GREET_TYPE = "greet_type";
    public final static String GREET_RESULT = "greet_result";

    private final static int GREET_ADD_CONTENT_LOADER = 0;
    /**
     * Server codes compared as strings with JSONBase.code in onLoadFinished. They choose a toast
     * only when no error message came back.
     */
    private final static String GREET_ARGUMENT_ERROR_CODE = "540";
    private final static String GREET_ALREADY_GET_REWARD_ERROR_CODE = "1401";

    private static final int SHOW_TEXT_NUMBER_BOUND = 450;
    private static final int GREET_EDIT_TEXT_MAX = 500;

    EditText mGreetEditText;
    TextView mTextNumber;

    ListView mGreetExampleListView;
    private GreetExampleAdapter mGreetExampleAdapter;
    List<String> mGreetExampleList;
    private LinearLayout mGreetExampleLayout;
    /**
     * Text the editor held after setup, or empty when no examples were passed. onBackClick leaves
     * without asking only while the editor still equals it.
     */
    String mOldGreetStr= "";
    ImageView mGreetExampleLayoutArrow;
    boolean mIsExampleLayoutOpen;

    TextView mGreetIntroduction;
    ImageView mGreetIntroductionArrow;
    boolean mIsIntroductionLayoutOpen;
    private LinearLayout mGreetIntroductionLayout;

    Button mGreetSendBtn;

    /**
     * Read from the arguments in onViewCreated. It is 0 if the GREET_TYPE key is absent, since
     * Bundle.getInt defaults to 0.
     */
    int mGreetType;

    /**
     * Created in initViews with neither back nor an outside tap able to cancel it. onLoadFinished
     * dismisses it.
     */
    CustomProgressDialog mProgressDialog;

    @Override
    public void onBackClick() {
        String currentStr = mGreetEditText.getText().toString();
        // Unchanged text, including an empty editor when no examples were given, exits at once.
        // Any edit requires confirming the dialog first.
        if(currentStr.equals(mOldGreetStr)){
            super.onBackClick();
        }else{
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(getActivity());
            alertDialog.setMessage(R.string.greet_exit_hint);
            alertDialog.setPositiveButton(R.string.positive_button, new GreetExitListener(this));
            alertDialog.setNegativeButton(R.string.negative_button, null);
            alertDialog.show();
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.greet_fragment_layout,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because it creates mGreetExampleList and the adapter that the
        // code below fills.
        initViews(view);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        ArrayList<String> greetExampleList = getArguments().getStringArrayList(GREET_EXAMPLE);
        mGreetEditText.setText("");
        if(null  != greetExampleList && !greetExampleList.isEmpty()){
            // Example: examples [a, b, c] put a in the editor with the cursor at its end and make
            // a the baseline, while the list shows b and c.
            mOldGreetStr = greetExampleList.get(0);
            mGreetEditText.setText(mOldGreetStr);
            mGreetEditText.setSelection(mOldGreetStr.length());
            mGreetExampleList.addAll(greetExampleList);
            mGreetExampleList.remove(0);
            mGreetExampleAdapter.notifyDataSetChanged();
        }
        mGreetType = getArguments().getInt(GREET_TYPE);
    }

    @Override
    public void initViews(View view) {
        // ADJUST_PAN keeps the window size and pans the content so the focused editor stays
        // visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mGreetEditText = (EditText)view.findViewById(R.id.greet_edit_text);
        mGreetEditText.addTextChangedListener(new GreetTextWatcher(this));
        mTextNumber = (TextView)view.findViewById(R.id.text_number);

        mIsExampleLayoutOpen = false;
        mGreetExampleLayout = (LinearLayout)view.findViewById(R.id.greet_example_layout);
        mGreetExampleLayout.setOnClickListener(new GreetExampleLayoutClickListener(this));
        mGreetExampleLayoutArrow = (ImageView)view.findViewById(R.id.greet_example_layout_arrow);
        mGreetExampleList = new ArrayList<>();
        // The adapter works on mGreetExampleList itself, so items added to that list appear after
        // notifyDataSetChanged.
        mGreetExampleAdapter = new GreetExampleAdapter(getActivity(), R.layout.greet_example_item, mGreetExampleList);
        mGreetExampleListView = (ListView)view.findViewById(R.id.greet_example_list_view);
        mGreetExampleListView.setAdapter(mGreetExampleAdapter);
        mGreetExampleListView.setOnItemClickListener(new GreetExampleItemClickListener(this));

        mIsIntroductionLayoutOpen = false;
        mGreetIntroductionLayout = (LinearLayout)view.findViewById(R.id.greet_introduction_layout);
        mGreetIntroductionLayout.setOnClickListener(new GreetIntroductionClickListener(this));
        mGreetIntroductionArrow = (ImageView)view.findViewById(R.id.greet_introduction_arrow);

        mGreetIntroduction = (TextView)view.findViewById(R.id.greet_introduction);
        // gender value 1 selects the female pronoun
        boolean female = ProfileTableUtils.getGenderByUser(getActivity(), Utils.getUserId(getActivity())) == 1;
        mGreetIntroduction.setText(String.format(Locale.CHINA, getString(R.string.greet_introduction), female?"她":"他"));

        mGreetSendBtn = (Button)view.findViewById(R.id.greet_send_button);
        mGreetSendBtn.setOnClickListener(new GreetSendClickListener(this));

        mProgressDialog = new CustomProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        // A loader is returned only for GREET_ADD_CONTENT_LOADER with a non-null bundle; any other
        // id, or missing args, returns null. The bundle carries the greet type under "type" and
        // the text under "content".
        Loader<JSONBase> loader = null;
        switch (id) {
            case GREET_ADD_CONTENT_LOADER:
                if (args != null) {
                    loader = new GreetSubmitLoader(getActivity(), args.getInt("type"), args.getString("content"));
                }
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        // The dialog is dismissed before the null check, so it also closes when the request failed
        // and data is null.
        if(null != mProgressDialog){
            mProgressDialog.dismiss();
        }
        if (data == null) {
            return;
        }
        // Precedence: success first, then any non-empty server message, then the two known codes.
        // Any other failure closes the dialog without a toast.
        if (data.isSuccess()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(GREET_RESULT, data);
            ToastUtils.showToast(getActivity(), R.string.greet_success);
            // Finishing hands resultIntent back to the starting activity with result code
            // GREET_SUCCESS.
            getActivity().setResult(GREET_SUCCESS, resultIntent);
            getActivity().finish();
        } else if(null != data.getErrorMessage() && !data.getErrorMessage().isEmpty()){
            ToastUtils.showToast(getActivity(), data.getErrorMessage());
        }else if(GREET_ARGUMENT_ERROR_CODE.equals(data.code)){
            L.debug(TAG, getString(R.string.greet_argument_length_error));
            ToastUtils.showToast(getActivity(), R.string.greet_fail);
        }else if(GREET_ALREADY_GET_REWARD_ERROR_CODE.equals(data.code)){
            L.debug(TAG, getString(R.string.greet_already_get_reward));
            ToastUtils.showToast(getActivity(), R.string.greet_already_get_reward);
        }
    }

    /**
     * Static nested loader that keeps no reference to the fragment, only the type and text given
     * at construction.
     */
    private static class GreetSubmitLoader extends BaseAsyncTaskLoader {
        private int greetType;
        private String content;

        @Override
        public Object loadInBackground() {
            return loadGreetBean();
        }

        public GreetSubmitLoader(Context context, int greetType, String content) {
            super(context);
            this.greetType = greetType;
            this.content = content;
        }

        public JSONBase loadGreetBean() {
            Context mContext = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Utils
                    .getUserId(mContext)));
            params.add(new BasicNameValuePair("type", "" + greetType));
            params.add(new BasicNameValuePair("content", content));
            // The three values are sent as a form POST to GREET_ADD_CONTENT_URL. An empty body, or
            // malformed JSON (which is logged), yields null, and onLoadFinished then only closes
            // the dialog.
            String json = HttpUtils.postFormLegacy(mContext, ApiUrls.GREET_ADD_CONTENT_URL, params);
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson gson = new Gson();
                    return gson.fromJson(json, JSONGreetBean.class);
                } catch (JsonSyntaxException e) {
                    L.logException(e);
                }
            }
            return null;
        }
    }

    /**
     * Shows each example string in its own row built from layoutResId, reusing rows through
     * ExampleViewHolder.
     */
    private class GreetExampleAdapter extends ArrayAdapter<String> {
        private int layoutResId;

        public GreetExampleAdapter(Context context, int resource,
                               List<String> objects) {
            super(context, resource, objects);
            this.layoutResId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ExampleViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered. Its holder is stored as
            // the tag, so recycled rows skip findViewById.
            if (null == convertView) {
                view = LayoutInflater.from(getContext()).inflate(
                        layoutResId, parent, false);
                holder = new ExampleViewHolder();
                holder.exampleText= (TextView) view.findViewById(R.id.greet_example);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ExampleViewHolder) view.getTag();
            }
            String exampleText = getItem(position);
            holder.exampleText.setText(exampleText);
            return view;
        }
    }

    /**
     * Caches the example TextView of one row.
     */
    private class ExampleViewHolder{
        TextView exampleText;
    }
}
