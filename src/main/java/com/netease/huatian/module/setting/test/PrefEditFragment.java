/*
 * Lists every entry in the preferences PrefHelper.getSharedPrefs(null) returns, sorted by key, and
 * rewrites one value at a time. onFragmentViewCreated attaches the adapter and the click listener
 * before loadPrefs fills them. The keys list and the adapter rows are built in the same sorted
 * order, so a row position maps straight to its key. A tap rereads that key's current value,
 * showEditDialog picks a keyboard from its type, save parses the edited text back into that type,
 * and only a successful save reloads the list.
 */
package com.netease.huatian.module.setting.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Test screen listing the app's default preferences as "key = value"; tapping a row edits the
 * value, which is stored back with the type it had.
 */
public class PrefEditFragment extends BaseWidgetFragment {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Sorted keys kept parallel to the adapter rows: index i is the key of row i, so both must be
     * rebuilt together.
     */
    private final List<String> keys = new ArrayList<>();

    /**
     * Hosts this fragment in a BaseFragmentActivity through an intent that SingleFragmentHelper
     * builds from the class name.
     */
    public static void launch(Context context) {
        Intent intent = SingleFragmentHelper.createIntentByName(context, PrefEditFragment.class.getName(),
                "PrefEditFragment", null, null, BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getTitle() {
        return "编辑本地配置";
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is built in code rather than from a layout; the adapter is only attached later,
        // in onFragmentViewCreated.
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes keys directly because loadPrefs adds rows in the same order as
                // keys.
                showEditDialog(keys.get(position));
            }
        });
        loadPrefs();
    }

    private void loadPrefs() {
        Map<String, ?> all = PrefHelper.getSharedPrefs(null).getAll();
        keys.clear();
        keys.addAll(all.keySet());
        // The map from getAll has no fixed order, so sorting keeps rows in a stable place between
        // reloads.
        Collections.sort(keys);
        List<String> rows = new ArrayList<>();
        for (String key : keys) {
            // Each row is the key and String.valueOf of its value; for example, key "count"
            // holding Integer 3 shows "count = 3".
            rows.add(key + " = " + all.get(key));
        }
        // Replaces the rows instead of appending, so a reload after a save leaves no duplicates.
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
    }

    private void showEditDialog(final String key) {
        // The value is reread at tap time, not taken from the row text, so save sees the type the
        // key holds now.
        final Object oldValue = PrefHelper.getSharedPrefs(null).getAll().get(key);
        final EditText editText = new EditText(getActivity());
        // A null value means the key is gone; the field starts empty and save then stores it as a
        // string.
        editText.setText(oldValue == null ? "" : String.valueOf(oldValue));
        // Integer and Long get a signed number keyboard, and Float also allows a decimal point;
        // Boolean and String keep plain text input.
        if (oldValue instanceof Integer || oldValue instanceof Long) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (oldValue instanceof Float) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(key)
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // oldValue was captured when the dialog opened, so the type is fixed by
                        // what was stored then.
                        if (save(key, oldValue, editText.getText().toString())) {
                            loadPrefs();
                        } else {
                            CustomToast.showShortText("格式不对，未保存");
                        }
                    }
                })
                .show();
    }

    /**
     * Stores text under key with the type oldValue had; false when the text doesn't fit that type.
     */
    private boolean save(String key, Object oldValue, String text) {
        SharedPreferences.Editor editor = PrefHelper.getSharedPrefs(null).edit();
        try {
            // Numbers are trimmed before parsing: " 42 " is stored as 42, while "4.2" throws and
            // returns false with nothing written.
            if (oldValue instanceof Integer) {
                editor.putInt(key, Integer.parseInt(text.trim()));
            } else if (oldValue instanceof Long) {
                editor.putLong(key, Long.parseLong(text.trim()));
            } else if (oldValue instanceof Float) {
                editor.putFloat(key, Float.parseFloat(text.trim()));
            } else if (oldValue instanceof Boolean) {
                String value = text.trim();
                // Boolean.parseBoolean turns any text other than "true" into false, so "yes" is
                // rejected here rather than stored as false.
                if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                    return false;
                }
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                // Strings are stored untrimmed, so leading and trailing spaces are kept.
                editor.putString(key, text);
            }
        } catch (NumberFormatException e) {
            // The editor is dropped without apply, so nothing from this attempt is written.
            return false;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // loadPrefs call that follows already sees the new value.
        editor.apply();
        return true;
    }
}
