/*
 * Shows a chat partner's questions in a dropdown popup and collects the user's answer to one of
 * them. onChatUpsLoaded fills questions, and refreshChatUpCount copies their texts into the
 * adapter in the same order, so a popup position indexes questions. Picking a row closes the popup
 * and opens an answer dialog. Send trims the answer, shows the loading dialog and calls the
 * listener; the loading dialog stays up until hideLoading or onAnswerSendFailed.
 */
package com.netease.huatian.module.ask.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONChatUp;
import com.netease.huatian.module.ask.contract.QuestionContract;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat partner's questions, listed under the tapped chat-up message; picking one asks for the
 * answer and hands it to the listener.
 */
public class QuestionLayer implements QuestionContract.View {

    public interface OnQuestionAnsweredListener {
        void onQuestionAnswered(String questionId, String answer);
    }

    private final Context context;
    private final String friendId;
    private final String friendName;
    /**
     * The source data; the adapter holds only their question texts, kept in the same order.
     */
    private final List<JSONChatUp> questions = new ArrayList<>();
    /**
     * Adapter over its own string list, rebuilt from questions by refreshChatUpCount.
     */
    private final ArrayAdapter<String> adapter;
    private OnQuestionAnsweredListener onQuestionAnsweredListener;
    /**
     * A new popup is made on each showQuestionList; the field is kept so the showing state can be
     * tested and the popup dismissed.
     */
    private PopupWindow questionList;
    /**
     * Created on first use and reused afterwards.
     */
    private CustomProgressDialog loadingDialog;

    public QuestionLayer(Context context, String friendId, String friendName) {
        this.context = context;
        this.friendId = friendId;
        this.friendName = friendName;
        this.adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
    }

    public void setOnQuestionAnsweredListener(OnQuestionAnsweredListener listener) {
        this.onQuestionAnsweredListener = listener;
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(context);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Dismisses only a dialog that exists and is showing, so calling this twice is harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showFailToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAnswerSendFailed() {
        // A failed send only removes the loading dialog; any message has to come through
        // showFailToast.
        hideLoading();
    }

    @Override
    public String getToUserId() {
        return friendId;
    }

    @Override
    public boolean isQuestionListShowing() {
        return questionList != null && questionList.isShowing();
    }

    @Override
    public void hideQuestionList() {
        if (isQuestionListShowing()) {
            questionList.dismiss();
        }
    }

    @Override
    public void showQuestionList(View anchor) {
        // Returns early so a second tap does not stack another popup over the first one.
        if (isQuestionListShowing()) {
            return;
        }
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the answer dialog opens, so the two are never shown
                // together.
                hideQuestionList();
                askAnswer(questions.get(position));
            }
        });
        // Focusable, so the popup takes touches and back presses; the background together with
        // outside-touchable lets a touch outside close it.
        questionList = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        questionList.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        questionList.setOutsideTouchable(true);
        questionList.showAsDropDown(anchor);
    }

    @Override
    public void onChatUpsLoaded(String userId, List<JSONChatUp> list) {
        // A null list counts as empty and still clears the previous questions.
        questions.clear();
        if (list != null) {
            questions.addAll(list);
        }
        refreshChatUpCount();
    }

    @Override
    public void refreshChatUpCount() {
        // Rebuilt in the order of questions so that popup positions keep matching indexes in
        // questions.
        adapter.clear();
        for (JSONChatUp question : questions) {
            adapter.add(question.question);
        }
        adapter.notifyDataSetChanged();
    }

    private void askAnswer(final JSONChatUp question) {
        final EditText input = new EditText(context);
        // Prefilled with any answer already stored for the question.
        input.setText(question.answer);
        // The title carries the friend's name when there is one: for friend "A" and question "Q"
        // it reads "A: Q", and with no name just "Q".
        new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(friendName) ? question.question : friendName + ": " + question.question)
                .setView(input)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A trimmed empty answer, or no listener, lets the dialog close without
                        // sending and without showing loading.
                        String answer = input.getText().toString().trim();
                        if (answer.isEmpty() || onQuestionAnsweredListener == null) {
                            return;
                        }
                        // Loading is shown before the callback, so a callback that fails at once
                        // can hide it again through onAnswerSendFailed.
                        showLoading();
                        onQuestionAnsweredListener.onQuestionAnswered(question.questionId, answer);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
