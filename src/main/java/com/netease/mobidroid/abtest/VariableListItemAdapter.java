/*
 * Binds a JSONArray of variable objects to rows that show name, variable and value. The row whose
 * name matches DAConfig's current variable, ignoring case, is highlighted. Each holder keeps the
 * object it last bound and forwards taps on its row to the OnItemClicked listener.
 */
package com.netease.mobidroid.abtest;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.R;
import com.netease.mobidroid.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(21)
class VariableListItemAdapter extends RecyclerView.Adapter<VariableListItemAdapter.VariableItemViewHolder> {

    interface OnItemClicked {
        public void onVariableItemClicked(JSONObject variable);
    }

    /**
     * Row data; getItemCount reads its length each time, so the count follows changes made to this
     * same array.
     */
    final JSONArray items;
    final Context context;
    final OnItemClicked listener;

    static class VariableItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView variableView;
        TextView valueView;
        private OnItemClicked listener;
        private JSONObject item;

        /**
         * The click handler is set once per holder, and bind only swaps the item and listener it
         * reports.
         */
        VariableItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.var_name);
            variableView = (TextView)itemView.findViewById(R.id.var_variable);
            valueView = (TextView)itemView.findViewById(R.id.var_value);
            itemView.setOnClickListener(this);
        }

        void bind(JSONObject data, boolean selected, OnItemClicked listener) {
            this.listener = listener;
            this.item = data;
            // optString turns missing keys into blank text instead of throwing.
            nameView.setText(data.optString("name"));
            variableView.setText(String.format("变量：%s", data.optString("variable")));
            valueView.setText(String.format("变量值：%s", data.optString("varValue")));
            setHighlighted(selected);
        }

        /**
         * Recycled holders keep their old background, so every bind sets one of the two states,
         * and clearing it removes a highlight left from an earlier row.
         */
        private void setHighlighted(boolean enabled) {
            if (enabled) {
                itemView.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
            } else {
                itemView.setBackground(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive before the first bind are ignored, because listener is still null.
            if (this.listener != null) {
                this.listener.onVariableItemClicked(item);
            }
        }
    }

    VariableListItemAdapter(Context context, JSONArray items, OnItemClicked listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onBindViewHolder(@NonNull VariableItemViewHolder holder, int position) {
        try {
            DAConfig config = DAConfig.getInstance();
            JSONObject variable = config.getCurrentVariable();
            JSONObject data = items.getJSONObject(position);
            // For example, a row named Color is selected when the current variable's name is
            // color.
            boolean selected = data.optString("name").equalsIgnoreCase(variable.optString("name"));
            holder.bind(data, selected, this.listener);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable("Da.ExperimentList", "onBindViewHolder", e);
        }
    }

    @NonNull
    @Override
    public VariableItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching lets RecyclerView attach the row itself while
        // still applying the parent's layout params.
        return new VariableItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_variable, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.items.length();
    }
}
