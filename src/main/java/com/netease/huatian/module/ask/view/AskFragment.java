/*
 * Lets the user keep a short list of chat-up questions with answers, shown in a list above an add
 * button that is built in code. The adapter draws straight from mChatUps, and user actions only
 * call the presenter. The presenter answers through the AskContract.View callbacks, which change
 * mChatUps and redraw. The button must exist before initViews runs, the presenter is attached in
 * initViews, enter runs on each resume, and detach runs on destroy.
 */
package com.netease.huatian.module.ask.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONChatUp;
import com.netease.huatian.module.ask.contract.AskContract;
import com.netease.huatian.module.ask.presenter.AskPresenter;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's own chat-up questions ("问他"), at most three, each with the user's answer. Others
 * see them when they start a chat. A question is added with the button below the list; tapping
 * one lets the user change its text or answer, or delete it.
 */
public class AskFragment extends BaseFragment implements AskContract.View {

    /**
     * Built with this view at field initialization, but used only after attach in initViews and
     * until detach in onDestroy.
     */
    private final AskContract.Presenter mPresenter = new AskPresenter(this);
    /**
     * Backing list that the adapter reads directly, so every change here must be followed by
     * notifyDataSetChanged, as each view callback below does.
     */
    private final List<JSONChatUp> mChatUps = new ArrayList<>();
    private ArrayAdapter<JSONChatUp> mAdapter;
    private Button mAddButton;
    /**
     * Starts at 0, so taps on the add button are ignored until the presenter calls
     * setCanAddAskCount with a positive count.
     */
    private int mCanAddCount;

    /**
     * A null activity is ignored; otherwise the fragment is opened by class name inside a
     * BaseFragmentActivity.
     */
    public static void startAskFragment(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(SingleFragmentHelper.createIntentByName(activity, AskFragment.class.getName(),
                "AskFragment", null, null, BaseFragmentActivity.class));
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A height of 0 with weight 1 makes the list fill all the space above the button.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(getActivity());
        // The standard list id lets initViews find the list again with findViewById.
        listView.setId(android.R.id.list);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Must be created before initViews, which sets its click listener, and before any
        // presenter callback that sets its text.
        mAddButton = new Button(getActivity());
        root.addView(mAddButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initViews(root);
        return root;
    }

    @Override
    public void initViews(View contentView) {
        if (getActionBarHelper() != null) {
            getActionBarHelper().setTitle("问他");
        }
        ListView listView = (ListView) contentView.findViewById(android.R.id.list);
        // super.getView fills text1 from the item's toString; the override below then replaces it
        // with the question text.
        mAdapter = new ArrayAdapter<JSONChatUp>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, mChatUps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // text2 shows a prompt instead of an empty line when no answer is set yet.
                JSONChatUp chatUp = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(chatUp.question);
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        TextUtils.isEmpty(chatUp.answer) ? "点击填写你的答案" : chatUp.answer);
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mChatUps directly because the adapter is backed by that
                // same list.
                showItemActions(mChatUps.get(position));
            }
        });
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled by default before any count arrives, so this check is what
                // blocks adding while the count is 0.
                if (mCanAddCount > 0) {
                    showInput("添加问题", "", new InputListener() {
                        @Override
                        public void onInput(String text) {
                            // A null question id marks a new question; editing passes the existing
                            // questionId instead.
                            mPresenter.saveQuestion(null, text);
                        }
                    });
                }
            }
        });
        // Attached only after mAdapter and the listeners exist, so a callback that comes during
        // attach finds mAdapter set.
        mPresenter.attach();
        if (mPresenter.shouldShowGuide()) {
            CustomDialog guide = new CustomDialog(getActivity());
            guide.setMessage("设置你想被问的问题和答案，别人来找你聊天时就可以直接问你");
            guide.setRightButton(R.string.positive_button, null);
            guide.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first one.
        mPresenter.enter();
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the fragment's own teardown.
        mPresenter.detach();
        super.onDestroy();
    }

    private void showItemActions(final JSONChatUp chatUp) {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setItems(new String[]{"修改问题", "填写答案", "删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 edits the question and item 1 fills in the answer; any other index
                // deletes, and the only other item is delete.
                if (which == 0) {
                    showInput("修改问题", chatUp.question, new InputListener() {
                        @Override
                        public void onInput(String text) {
                            mPresenter.saveQuestion(chatUp.questionId, text);
                        }
                    });
                } else if (which == 1) {
                    showInput("填写答案", chatUp.answer, new InputListener() {
                        @Override
                        public void onInput(String text) {
                            mPresenter.editAnswer(chatUp.questionId, text);
                        }
                    });
                } else {
                    mPresenter.removeQuestion(chatUp.questionId);
                }
            }
        });
        dialog.show();
    }

    /**
     * Receives the text exactly as typed, untrimmed.
     */
    private interface InputListener {
        void onInput(String text);
    }

    /**
     * The field is prefilled with text. OK is ignored when the input is blank or only whitespace,
     * so "  " sends nothing; otherwise the untrimmed input, such as " hi ", is passed on as is.
     */
    private void showInput(String title, String text, final InputListener listener) {
        final EditText editText = new EditText(getActivity());
        editText.setText(text);
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setDialogTitle(title);
        dialog.setCustomView(editText);
        dialog.setLeftButton(R.string.cancel, null);
        dialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = editText.getText().toString();
                if (!TextUtils.isEmpty(input.trim())) {
                    listener.onInput(input);
                }
            }
        });
        dialog.show();
    }

    /**
     * Becomes null once the fragment is detached, which is why showFailToast checks it.
     */
    private Context context() {
        return getActivity();
    }

    @Override
    public void showFailToast(String error) {
        // Does nothing without a context or with an empty message.
        if (context() != null && !TextUtils.isEmpty(error)) {
            CustomToast.showTextImmediately(context(), error);
        }
    }

    @Override
    public void setCanAddAskCount(int addCount) {
        // Re-enabled because limitAskCount may have disabled the button; for example, addCount 2
        // puts 2 into the label.
        mCanAddCount = addCount;
        mAddButton.setEnabled(true);
        mAddButton.setText("添加问题（还可添加" + addCount + "个）");
    }

    @Override
    public void limitAskCount() {
        // The count is zeroed as well, so the click handler stays closed even if something enables
        // the button again.
        mCanAddCount = 0;
        mAddButton.setEnabled(false);
        mAddButton.setText("最多添加3个问题");
    }

    @Override
    public void haveNotChangeContent() {
        showFailToast("内容没有变化");
    }

    @Override
    public void taskComplete(Map<String, String> map) {
        // A null map means there is no award dialog to show.
        if (map != null) {
            DialogUtil.showAwardDialogFromMap(map);
        }
    }

    @Override
    public void addAskItem(JSONChatUp bean) {
        mChatUps.add(bean);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteAskItem(JSONChatUp bean) {
        // List.remove(Object) drops the first element that JSONChatUp's equals matches.
        mChatUps.remove(bean);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAskItem(JSONChatUp bean) {
        // The bean is not stored, so mChatUps must already hold the changed object; this only
        // redraws.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateChatUpList(List<JSONChatUp> list) {
        // Replaces the whole content; a null list would make addAll throw.
        mChatUps.clear();
        mChatUps.addAll(list);
        mAdapter.notifyDataSetChanged();
    }
}
