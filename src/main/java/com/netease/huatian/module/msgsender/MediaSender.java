/*
 * Builds a message composer bar from views found under a root view supplied by the caller. It
 * combines a length-limited text field, an emoticon grid that inserts image spans, and a
 * horizontal strip of picked photos. Instances come from the static factories, which bind views
 * and listeners and then reset to the hidden mode. One mode field, changed through switchMode,
 * decides which panel, guide layout and keyboard show, and delayed runnables check it again before
 * showing the guide. Photos are picked on a separate screen started for result, and the host
 * passes the chosen list back through setSelectedImages. Sending checks the text and that each
 * photo file exists, then runs the SenderInterface callbacks on an AsyncTask.
 */
package com.netease.huatian.module.msgsender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.FriendlyEditText;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.publish.PublishPhotosAdapter;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.pickphotos.PickPhotosFragment;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息发送器 相册选取的图片，表情，文本。
 */
public class MediaSender implements View.OnClickListener, PublishPhotosAdapter.OnDeleteClickListener {
    /**
     * Must be a BaseFragmentActivity whenever the picker is opened, since openPicker casts it to
     * start the picker for result.
     */
    private Context context;
    // 消息图片
    private ArrayList<ImageBean> selectedImages = new ArrayList<ImageBean>();
    public Uri mediaUri;
    public int mediaIndex;

    // 消息文本
    private FriendlyEditText editText;
    private View editLine;
    private String hintText;

    // 消息图片按钮
    private ImageView picButton;
    // 消息表情按钮
    private ImageView expressionButton;
    // 消息文本发送按钮
    private Button sendButton;

    private TextView picNumText;
    private TextView picText;
    private TextView charCountText;

    /**
     * Posts the delayed guide runnables from switchMode; it is created on the thread that builds
     * the sender, normally the UI thread, so they run there.
     */
    private Handler handler = new Handler();

    // 0:隐藏keyboard expression addpic addtext 统一处理 1:显示expression 其它隐藏 2:显示addpic 其它隐藏 3:显示addtext 其它隐藏
    // 4：隐藏提示和键盘
    private int mode = 0;
    private static final int SENDER_MODE_HIDE = 0;// 隐藏keyboard expression addpic addtext 统一处理
    private static final int SENDER_MODE_EXPRESSION = 1;// 显示expression 其它隐藏
    private static final int SENDER_MODE_ADDPIC = 2;// 显示addpic 其它隐藏
    private static final int SENDER_MODE_EDITTEXT = 3;// 显示addtext 其它隐藏
    private static final int SENDER_MODE_SENDTEXT = 4;// 隐藏提示和键盘
    /**
     * Upper bound on text length, enforced both by truncation in the text watcher and by the check
     * before an emoticon is inserted.
     */
    private int maxLength = 1000;
    /**
     * When above zero, a send click rejects text whose trimmed length is shorter, unless a
     * textChecker is set, which replaces this check.
     */
    private int minLength = 0;
    /**
     * Limit passed to the photo adapter and to the picker; the picture label shows the selected
     * count and how many remain up to this value.
     */
    private int maxImageNum = 6;

    // 提示
    private View guiderLayout;

    // 图片列表
    private HorizontalListView picListView;
    /**
     * Displays selectedImages in picListView and reports deletions back through onDeleteClick.
     */
    private PublishPhotosAdapter photosAdapter;
    // 表情列表
    private GridView expressionGrid;
    /**
     * Holds one map per emoticon plus a trailing delete entry, built in setupExpressions.
     */
    private SimpleAdapter expressionAdapter;

    // 包裹sender的下级view
    private View rootView;

    // 表情回调
    private ExpressionInterface expressionCallback;
    // 发送器回调
    private SenderInterface senderCallback;
    // 文本检查
    private TextCheckerInterface textChecker;

    /**
     * Shows the soft keyboard for the edit field with a forced show request.
     */
    private void showKeyboard() {
        InputMethodManager s = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (s != null) {
            s.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Example: 2 selected with a maximum of 6 shows the badge "2" and formats the label with 2 and
     * 4; with 0 selected the badge is hidden but the label is still updated.
     */
    private void updatePicCount() {
        int picNum = getSelectedCount();
        // update pic new count
        if (picNum != 0) {
            picNumText.setVisibility(View.VISIBLE);
            picNumText.setText(String.valueOf(picNum));
        } else {
            picNumText.setVisibility(View.GONE);
        }
        // update pic text count
        picText.setText(context.getResources().getString(R.string.pic_text,
                picNum, maxImageNum - picNum));
    }

    /**
     * Hands the current selection and the maximum to the picker; the result goes to the activity's
     * onActivityResult under request code 1002, not back to this object, so the host must call
     * setSelectedImages with it.
     */
    private void openPicker() {
        Bundle data = new Bundle();
        data.putSerializable("choose_data_list",
                selectedImages);
        data.putInt("max_image_num", maxImageNum);

        String packageName = PickPhotosFragment.class.getName();
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                packageName, "PickPhotosFragment", data, null,
                BaseFragmentActivity.class);
        ((BaseFragmentActivity) context).startActivityForResult(intent,
                1002);
    }

    /**
     * Same as createWithHint with an empty hint, which also makes bindViews attach the text
     * watcher.
     */
    public static MediaSender create(Fragment fragment, Context context, ExpressionInterface expressionCallback,
            SenderInterface senderCallback, View rootView) {
        return createWithHint(fragment, context, expressionCallback,
                senderCallback, rootView, "");
    }

    /**
     * Fields are assigned before bindViews because it reads rootView, hintText and the callbacks;
     * switchMode(SENDER_MODE_HIDE) runs last because it touches the bound views, leaving empty
     * text and no selection.
     */
    public static MediaSender createWithHint(Fragment fragment, Context context,
            ExpressionInterface expressionCallback,
            SenderInterface senderCallback,
            View rootView, String textHint) {
        MediaSender mediaSender = new MediaSender();
        mediaSender.context = context;
        mediaSender.expressionCallback = expressionCallback;
        mediaSender.senderCallback = senderCallback;
        mediaSender.rootView = rootView;
        mediaSender.hintText = textHint;
        mediaSender.bindViews();
        int imageSize = (int) context.getResources().getDimension(
                R.dimen.media_sender_pic);
        new NetworkImageFetcher(context, imageSize, imageSize);
        mediaSender.switchMode(SENDER_MODE_HIDE);
        return mediaSender;
    }

    private int getSelectedCount() {
        return selectedImages.size();
    }

    /**
     * 初始化表情列表，最后一项为删除按钮。
     */
    private void setupExpressions() {
        // Both resource arrays are read in parallel, so index i of each must describe the same
        // emoticon.
        TypedArray expressionIds = context.getResources()
                .obtainTypedArray(R.array.array_expressions_new_drawable);
        TypedArray expressionKeys = context.getResources()
                .obtainTypedArray(R.array.array_expressions_new_key);

        final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

        int expressions_length = expressionIds.length();

        for (int i = 0; i < expressions_length; i++) {
            Map<String, Object> entry = new HashMap<String, Object>();
            entry.put("expressiong_image_key", expressionIds.getResourceId(i, 0));
            entry.put("array_expressions_string", expressionKeys.getString(i));
            dataList.add(entry);
        }

        // The trailing entry has an image but no key string; click handling treats position size -
        // 1 as the delete key.
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("expressiong_image_key", R.drawable.ic_expression_delete_normal);
        dataList.add(entry);

        // getItem is overridden to return the drawable resource id, and getView sets that id on
        // the image itself instead of relying on SimpleAdapter's binding.
        expressionAdapter = new SimpleAdapter(
                context,
                dataList,
                R.layout.base_edit_text_expression_item,
                ExpressionPagerAdapter.ExpressionViewBinder.imageKeys,
                ExpressionPagerAdapter.ExpressionViewBinder.imageIds) {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public Object getItem(int position) {
                return dataList.get(position).get("expressiong_image_key");
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled item view is reused and only inflated when none is given; its image
                // and background are set again either way.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.base_edit_text_expression_item, null);
                }
                ((ImageView) convertView.findViewById(R.id.expression_image))
                        .setImageResource((Integer) getItem(position));
                convertView
                        .setBackgroundResource(R.drawable.expression_item_bg);
                return convertView;
            }
        };

        expressionGrid.setPadding(Utils.dipToPx(context, 10),
                Utils.dipToPx(context, 10), Utils.dipToPx(context, 10),
                Utils.dipToPx(context, 10));
        expressionGrid.setAdapter(expressionAdapter);
        expressionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Delete key: when the cursor sits right after an emoticon span the whole span
                // text is removed, otherwise one character. Example: a span over 2..6 with the
                // cursor at 6 deletes 2..6, while a cursor at 7 after plain text deletes 6..7.
                if (position == dataList.size() - 1) {
                    Editable edable = editText.getText();
                    int selection_index = editText.getSelectionStart();
                    // With the cursor at 0 or no selection (-1) nothing is deleted, yet the delete
                    // callback still fires.
                    if (selection_index > 0) {
                        ImageSpan[] imageSpans = edable.getSpans(0, selection_index, ImageSpan.class);
                        boolean isSpan = false;
                        int len = imageSpans.length;
                        int i = 0;
                        for (; i < len; i++) {
                            if (edable.getSpanEnd(imageSpans[i]) == selection_index) {
                                isSpan = true;
                                break;
                            }
                        }

                        if (isSpan) {
                            int imageStart = edable.getSpanStart(imageSpans[i]);
                            edable.delete(imageStart, selection_index);
                        } else {
                            edable.delete(selection_index - 1, selection_index);
                        }
                    }
                    if (expressionCallback != null)
                        expressionCallback.delete();
                    return;
                }
                if (position >= dataList.size()) {
                    return;
                }
                // The arrays are obtained again on every click because the ones used to build the
                // list are recycled once setup ends; these are recycled at the end of the click.
                TypedArray array = context.getResources()
                        .obtainTypedArray(R.array.array_expressions_new_drawable);
                TypedArray expressionArray = context.getResources()
                        .obtainTypedArray(R.array.array_expressions_new_key);
                int index = array.getResourceId(position, 0);
                Drawable drawable = context.getResources().getDrawable(index);
                // A 23 dp square keeps the emoticon close to the text height.
                drawable.setBounds(0, 0,
                        Utils.dipToPx(context, 23),
                        Utils.dipToPx(context, 23));
                ImageSpan imageSpan = new ImageSpan(drawable,
                        ImageSpan.ALIGN_BOTTOM);
                String emotion_string = expressionArray.getString(position);

                SpannableString string = new SpannableString(emotion_string);
                // The span covers the whole key string, so the editable holds the key text while
                // showing the picture, and getText later returns the keys.
                string.setSpan(imageSpan, 0, emotion_string.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (expressionCallback != null)
                    expressionCallback.setExpression(position);
                // Text is only inserted while the field is visible; after hideInput only the
                // expression callback learns the chosen index.
                if (editText.getVisibility() == View.VISIBLE) {
                    int selection_index = editText.getSelectionStart();
                    Editable editable = editText.getText();
                    // Example: with maxLength 1000, 998 characters present and a 4-character key,
                    // 1002 exceeds the limit, so a toast shows and nothing is inserted.
                    if (editable.length() + string.length() <= maxLength) {
                        // A cursor inside the text inserts there; a cursor at the end or -1
                        // appends, and the index is moved to the old end so the cursor lands after
                        // the emoticon.
                        if (selection_index >= 0
                                && selection_index < editable.length()) {
                            editable.insert(selection_index, string);
                        } else {
                            selection_index = editable.length();
                            editable.append(string);
                        }
                        // Puts the cursor right after the inserted key; for example an append at
                        // length 5 of a 4-character key leaves it at 9.
                        editText.setText(editable);
                        editText.setSelection(selection_index + string.length());
                    } else {
                        CustomToast.showThrottledShortText(
                                context,
                                context.getString(R.string.conversation_too_long_message_toast));
                    }
                }
                array.recycle();
                expressionArray.recycle();
            }
        });
        expressionIds.recycle();
        expressionKeys.recycle();
    }

    @SuppressLint("NewApi")
    private void setupPhotos() {
        // Sender mode is switched on and this object is registered to be told when a photo is
        // removed.
        photosAdapter = new PublishPhotosAdapter(context, selectedImages, 320,
                maxImageNum);
        photosAdapter.setSenderMode(true);
        photosAdapter.setOnDeleteClickListener(this);
        picListView.setAdapter(photosAdapter);
    }

    /**
     * Every id looked up here must exist under rootView, because later code calls these views
     * without null checks.
     */
    private void bindViews() {
        editText = (FriendlyEditText) rootView.findViewById(R.id.edit);
        editLine = rootView.findViewById(R.id.edit_line);
        picButton = (ImageView) rootView.findViewById(R.id.picButton);
        expressionButton = (ImageView) rootView
                .findViewById(R.id.expressionButton);
        picNumText = (TextView) rootView.findViewById(R.id.pic_num);
        picText = (TextView) rootView.findViewById(R.id.pictext);
        charCountText = (TextView) rootView.findViewById(R.id.char_count);
        sendButton = (Button) rootView.findViewById(R.id.sendButton);
        guiderLayout = rootView.findViewById(R.id.guider_layout);
        picListView = (HorizontalListView) rootView.findViewById(R.id.picView);
        expressionGrid = (GridView) rootView.findViewById(R.id.expressionView);

        picButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        // Focus reaching the text field switches to text mode, which hides the panels and shows
        // the keyboard.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    switchMode(SENDER_MODE_EDITTEXT);
                }
            }
        });

        // The watcher is attached only when no hint text was given; with a hint, send button
        // enabling, truncation and the counter are not handled here.
        if (TextUtils.isEmpty(hintText))
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The send button is disabled only for empty text while minLength is positive;
                    // any other content re-enables it.
                    if (TextUtils.isEmpty(s) && minLength > 0) {
                        sendButton.setEnabled(false);
                    } else {
                        sendButton.setEnabled(true);
                    }
                    // Remaining count is taken before truncation and clamped at zero; for example
                    // 1005 characters with a limit of 1000 gives 0, not -5.
                    int remain = maxLength - s.length();
                    if (remain < 0) {
                        remain = 0;
                    }
                    // Deleting inside afterTextChanged calls this watcher again with the shortened
                    // text, which then passes the length check.
                    if (s.length() > maxLength) {
                        s.delete(maxLength, s.length());
                        CustomToast.showThrottledShortText(context,
                                context.getString(R.string.conversation_too_long_message_toast));
                    }
                    // The counter appears only when the text wraps past three lines in a field
                    // allowing more than one line.
                    if (editText.getLineCount() > 3
                            && editText.getMaxLines() > 1) {
                        charCountText.setVisibility(View.VISIBLE);
                        charCountText.setText(String.valueOf(remain));
                    } else {
                        charCountText.setVisibility(View.GONE);
                    }
                }
            });
        // The badge starts hidden until updatePicCount finds a selection.
        picNumText.setVisibility(View.GONE);
        setupExpressions();
        setupPhotos();
    }

    /**
     * 将要发送的消息内容和图片全部发送.
     */
    public void send() {
        // The task gets a copy, so later changes to selectedImages, such as a reset to hidden
        // mode, do not alter the list being sent.
        ArrayList<ImageBean> images = new ArrayList<ImageBean>();
        images.addAll(selectedImages);
        new SendTask(context, images).execute("");
    }

    /**
     * Takes effect on the next text change or emoticon insert; text already longer is trimmed at
     * its next change.
     */
    public void setMaxLength(int len) {
        maxLength = len;
    }

    /**
     * A positive value does not disable the button right away; the text watcher applies it on the
     * next change.
     */
    public void setMinLength(int len) {
        minLength = len;
        if (len <= 0) {
            if (sendButton != null) {
                sendButton.setEnabled(true);
            }
        }
    }

    public void setHint(String hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    /**
     * Shows the picture count again, for a sender whose view was hidden while it changed.
     */
    public void refresh() {
        updatePicCount();
    }

    /**
     * 设置最大照片显示数.
     */
    public void setMaxImageNum(int maxImageNum) {
        // The adapter is updated too when it exists; the picture label uses the new value at its
        // next update.
        this.maxImageNum = maxImageNum;
        if (photosAdapter != null) {
            photosAdapter.setMaxCount(maxImageNum);
        }
    }

    /**
     * 设置已选中的多个照片，并切换到图片模式。
     * 
     * @param images
     */
    public void setSelectedImages(ArrayList<ImageBean> images) {

        // Keeps the caller's list itself, so later clears by switchMode(SENDER_MODE_HIDE) act on
        // that list.
        selectedImages = images;
        photosAdapter.setImages(selectedImages);

        // update now
        updatePicCount();
        switchMode(SENDER_MODE_ADDPIC);
        photosAdapter.notifyDataSetChanged();
        // One-shot listener: new items only have a size after the next layout, so it scrolls to
        // the end then and removes itself.
        picListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                picListView.scrollToEnd();
                picListView.removeOnLayoutChangeListener(this);
            }
        });
    }

    public void setSenderCallback(SenderInterface senderCallback) {
        this.senderCallback = senderCallback;
    }

    public void setTextChecker(TextCheckerInterface senderTextChecker) {
        textChecker = senderTextChecker;
    }

    public void showExpressionButton() {
        expressionButton.setVisibility(View.VISIBLE);
    }

    public int getMinLength() {
        return this.minLength;
    }

    /**
     * Returns null rather than an empty string when the field or its text is missing.
     */
    public String getText() {
        if (editText != null && editText.getText() != null) {
            return editText.getText().toString();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.picButton:
           // With no photos the picker opens at once and the keyboard and guide are hidden;
           // otherwise the existing strip is shown.
           if (selectedImages.size() == 0) {
                openPicker();
                hideKeyboard();
                guiderLayout.setVisibility(View.GONE);
           } else {
               switchMode(SENDER_MODE_ADDPIC);
           }
            break;
        case R.id.expressionButton:
            // Toggles between the emoticon panel and the keyboard.
            if (mode == SENDER_MODE_EXPRESSION) {
                switchMode(SENDER_MODE_EDITTEXT);
            } else {
                switchMode(SENDER_MODE_EXPRESSION);
            }
            break;
        case R.id.sendButton:
            // A text checker replaces the minLength rule; when it returns false the click ends
            // without a toast from here.
            if (textChecker != null) {
                String message = getText();
                if (!textChecker.check(message)) {
                    return;
                }
            } else {
                if (minLength > 0) {
                    String message = getText();
                    // Whitespace does not count: with minLength 2, " a " trims to "a" of length 1,
                    // so a toast shows and nothing is sent.
                    if (message == null || message.trim().length() < minLength) {
                        CustomToast.showThrottledShortText(context,
                                context.getString(
                                R.string.conversation_too_short_message_toast,
                                minLength));
                        return;
                    }
                }
            }
            hideKeyboard();
            // Each photo path is checked; the first missing file ends the click with a toast and
            // nothing is sent.
            for (int i = 0; i < selectedImages.size(); i++) {
                ImageBean data = selectedImages.get(i);
                String path = data.getPath();
                File file = new File(path);
                if (!file.exists()) {
                    CustomToast.showThrottledShortToast(context, R.string.photo_donot_exist);
                    return;
                }
            }
            this.send();
            break;
        case R.id.edit:
            switchMode(SENDER_MODE_EDITTEXT);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDeleteClick() {
        updatePicCount();
        picListView.scrollToEnd();
    }

    /**
     * Returns null, not an empty array, when the list is empty.
     */
    public String[] toPaths(ArrayList<ImageBean> images) {
        int picCount = images.size();
        String[] paths = null;
        if (picCount > 0) {
            paths = new String[picCount];
            for (int i = 0; i < picCount; i++) {
                ImageBean data = images.get(i);
                String path = data.getPath();
                paths[i] = path;
            }
        }
        return paths;
    }

    /**
     * The mode is stored before any view changes so that pending guide runnables compare against
     * the latest mode.
     */
    public void switchMode(int newMode) {
        mode = newMode;
        switch (mode) {
        case SENDER_MODE_EXPRESSION:
            // The guide appears 200 ms later only if the mode is still expression, so switching
            // away quickly keeps it hidden.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mode == SENDER_MODE_EXPRESSION) {
                        guiderLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
            expressionGrid.setVisibility(View.VISIBLE);
            picListView.setVisibility(View.GONE);
            picText.setVisibility(View.GONE);
            expressionButton
                    .setImageResource(R.drawable.media_sender_keyboard_selector);
            hideKeyboard();
            break;
        case SENDER_MODE_ADDPIC:
            // Same delayed guide check as the expression mode, here for the photo strip.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mode == SENDER_MODE_ADDPIC) {
                        guiderLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
            picListView.setVisibility(View.VISIBLE);
            picText.setVisibility(View.VISIBLE);
            expressionGrid.setVisibility(View.GONE);
            expressionButton
                    .setImageResource(R.drawable.media_sender_expression_selector);
            hideKeyboard();
            break;
        case SENDER_MODE_EDITTEXT:
            // Focus is only requested when missing, which avoids calling this again through the
            // focus listener.
            if (!editText.hasFocus()) {
                editText.requestFocus();
            }
            guiderLayout.setVisibility(View.GONE);
            picListView.setVisibility(View.GONE);
            expressionGrid.setVisibility(View.GONE);
            expressionButton
                    .setImageResource(R.drawable.media_sender_expression_selector);
            showKeyboard();
            break;
        // Only hides the guide and keyboard; panels and content stay as they are.
        case SENDER_MODE_SENDTEXT:
            guiderLayout.setVisibility(View.GONE);
            hideKeyboard();
            break;
        // Reset: the selection is cleared in place and the text emptied, while the panels keep
        // their visibility.
        case SENDER_MODE_HIDE:
            guiderLayout.setVisibility(View.GONE);
            selectedImages.clear();
            editText.setText("");
            picNumText.setVisibility(View.GONE);
            expressionButton
                    .setImageResource(R.drawable.media_sender_expression_selector);
            hideKeyboard();
            break;
        }

    }

    /**
     * Closes the keyboard using the text field's window token, so the field must be attached to a
     * window for this to take effect.
     */
    public void hideKeyboard() {
        ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Leaves the picture and emoticon buttons usable; emoticon clicks then only reach the
     * expression callback.
     */
    public void hideInput() {
        editText.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }

    public void hideExpressionButton() {
        expressionButton.setVisibility(View.GONE);
    }

    /**
     * The parent is kept at a 1 pixel width in place of removing it, and clearing the listener
     * stops clicks reaching onClick.
     */
    public void disablePicButton() {
        ((View) picButton.getParent()).setVisibility(View.INVISIBLE);
        ((View) picButton.getParent()).getLayoutParams().width = 1;
        picButton.setOnClickListener(null);
    }

    /**
     * Called in order by SendTask: beforeSender and afterSender on the UI thread, sender on a
     * background thread.
     */
    public interface SenderInterface {
        public void beforeSender();

        /**
         * Receives a copy of the selection and returns a result that is passed unchanged to
         * afterSender.
         */
        public Object sender(ArrayList<ImageBean> imageList);

        public Object afterSender(Object result);
    }

    /**
     * Told of each emoticon pick by index, and of each delete key press even when nothing was
     * deleted.
     */
    public interface ExpressionInterface {
        public void setExpression(int index);

        public void delete();
    }

    public interface TextCheckerInterface {
        /**
         * @param messgae
         * @return 是否需要发送
         */
        public boolean check(String messgae);
    }

    /**
     * Reads senderCallback from the outer sender when it runs, so it must be set before send is
     * called.
     */
    class SendTask extends AsyncTask<String, Void, Object> {
        private ArrayList<ImageBean> images;

        public SendTask(Context context, ArrayList<ImageBean> images) {
            this.images = images;
        }

        @Override
        protected Object doInBackground(String... params) {
            return senderCallback.sender(images);
        }

        @Override
        protected void onPostExecute(Object result) {
            senderCallback.afterSender(result);
        }

        @Override
        protected void onPreExecute() {
            senderCallback.beforeSender();
        }

    }

}
