/*
 * Pages expression grids for a ViewPager and turns taps on them into edits of one EditText.
 * setPages supplies one list of cell maps per page. instantiateItem inflates or reuses a cached
 * grid view for that page, binds its cells through ExpressionViewBinder and attaches click and
 * long-click listeners that read the same pages list and target EditText. A tap on the last cell
 * of a page deletes backward from the cursor, and a tap on any other cell inserts an expression
 * name wrapped in an ImageSpan, within MessageSender.MAX_TEXT_LENGTH. A long press on the last
 * cell empties the text.
 */
package com.netease.huatian.module.msgsender;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class ExpressionPagerAdapter extends PagerAdapter {
    private Context context;
    private EditText editText;
    /**
     * One inner list per pager page and one map per grid cell. The listeners treat the final map
     * of each page as the delete cell. setPages replaces the list outright, which is why getCount
     * guards against null.
     */
    private List<List<Map<String, Object>>> pages = new ArrayList<List<Map<String, Object>>>();
    
    public ExpressionPagerAdapter(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return (null != pages) ? pages.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only removes the view from the container; the view stays in viewCache, and
        // instantiateItem reattaches it for the same position.
        container.removeView((View) object);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A null or empty page produces no view at all.
        List<Map<String, Object>> tempList = pages.get(position);
        if (tempList == null || tempList.size() < 1) {
            return null;
        }
        
        L.log(this, "instantiateItem() position: " + position);
        
        // Views are kept per position, so a page that is swiped back into range reuses its
        // inflated layout instead of inflating it again.
        View v = viewCache.get(position);
        if (null == v) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.module_msgsender_expression_layout, container, false);
            viewCache.put(position, v);

        } else {
            // A cached view may still be attached to a previous parent, and Android refuses to add
            // a view that already has one, so it is detached first.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        
        GridView expressions = (GridView) v.findViewById(R.id.expression_grid);
        // The adapter is rebuilt on every instantiation, and each cell map's expressiong_image_key
        // value is bound to the expression_image view through ExpressionViewBinder.
        SimpleAdapter adapter = new SimpleAdapter(context, tempList, R.layout.base_edit_text_expression_item,
                ExpressionViewBinder.imageKeys, ExpressionViewBinder.imageIds);
        ExpressionViewBinder binder = new ExpressionViewBinder(context);
        // Both listeners capture the page index, which later selects the page's cell list and
        // offsets the expression index.
        AdapterView.OnItemClickListener listener = new ExpressionItemClickListener(position, editText);
        AdapterView.OnItemLongClickListener longClickListener = new ClearContentListener(position, editText);
        adapter.setViewBinder(binder);
        expressions.setPadding(Utils.dipToPx(context, 18.0f), Utils.dipToPx(context, 20.0f),
                Utils.dipToPx(context, 18.0f), Utils.dipToPx(context, 22.0f));
        expressions.setAdapter(adapter);
        expressions.setOnItemClickListener(listener);
        expressions.setOnItemLongClickListener(longClickListener);

        container.addView(v);
        return v;
    }

    public void setPages(List<List<Map<String, Object>>> pages) {
        this.pages = pages;
    }

    /**
     * Renders one grid cell from its map value. For the image view, an Integer 0 is an invisible
     * filler, 1 shows the delete icon on a transparent background, and any other value is used as
     * a drawable resource id on the item background. For the name view, the strings "0" and "1"
     * hide the text. Returning true tells SimpleAdapter the cell is bound.
     */
    static class ExpressionViewBinder implements SimpleAdapter.ViewBinder {
        final static String[] imageKeys = new String[] { "expressiong_image_key" };
        final static int[] imageIds = new int[] { R.id.expression_image };
        private Context context;

        public ExpressionViewBinder(Context context) {
            this.context = context;
        }

        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            L.log(this, "setViewValue() position: " + data.toString());
            switch (view.getId()) {
            case R.id.expression_image: {
                GifImageView image = (GifImageView) view;
                int id = (Integer) data;
                image.setVisibility(View.VISIBLE);
                if (0 == id) {
                    image.setImageDrawable(context.getResources().getDrawable(R.drawable.expression_delete_icon));
                    image.setVisibility(View.INVISIBLE);
                    ((View) image.getParent()).setBackgroundDrawable(context.getResources().getDrawable(
                            android.R.color.transparent));
                } else if (1 == id) {
                    image.setImageDrawable(context.getResources().getDrawable(R.drawable.expression_delete_icon));
                    ((View) image.getParent()).setBackgroundDrawable(context.getResources().getDrawable(
                            android.R.color.transparent));
                } else {
                    image.setImageResource(id);
                    ((View) image.getParent()).setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.expression_item_bg));
                }
            }
                break;
            case R.id.expression_name: {
                String str = (String) data;
                view.setVisibility(View.VISIBLE);
                if ("0".equals(str)) {
                    view.setVisibility(View.INVISIBLE);
                } else if ("1".equals(str)) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    ((TextView) view).setText(str);
                }
            }
                break;
            }
            return true;
        }
    }

    /**
     * Handles taps on one page's grid and edits the shared EditText at its cursor.
     */
    class ExpressionItemClickListener implements AdapterView.OnItemClickListener {
        private EditText editText;
        private int position = 0;
        
        public ExpressionItemClickListener(int position, EditText editText) {
            AssertUtils.check(editText != null);
            this.position = position;
            this.editText = editText;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            L.log(this, "position: " + position + " page th: " + 23);
            // The last cell of the page acts as backspace; on a page of 24 cells, index 23
            // deletes.
            int row = pages.get(this.position).size() - 1;
            if (position == row) {
                Editable content = editText.getText();
                int start = editText.getSelectionStart();
                boolean isCamForeImg = false;
                int size = 0;
                
                // At the start of the text, or with no cursor (a selection of -1), there is
                // nothing to delete.
                if ( start > 0 ) {
                    // an image span ending at the cursor is deleted as a whole, otherwise one character
                    ImageSpan[] spans = content.getSpans(0, start, ImageSpan.class);
                    // After a break, size indexes the matching span, and it is read only when
                    // isCamForeImg is set. Example: with a span over 2..8 and the cursor at 8,
                    // characters 2 to 8 are removed; with the cursor at 9, only character 8 is
                    // removed.
                    for(size = 0 ; size < spans.length; size++) {
                        if(content.getSpanEnd(spans[size]) == start) {
                            isCamForeImg = true;
                            break;
                        }
                        
                    }
                    
                    if(isCamForeImg) {
                        content.delete(content.getSpanStart(spans[size]), start);
                    } else {
                        content.delete(start -1, start);
                    }
                }
            } else {
                L.log(this, ">>>>>>>>>>ExpressionPagerAdapter onItemClick");
                TypedArray iconsTypedArray = context.getResources().obtainTypedArray(
                        R.array.array_expressions_new_drawable);
                String[] expressionNames = context.getResources().getStringArray(R.array.array_expressions_new_key);
                // Maps the tapped cell to an index in the shared expression arrays by counting
                // every page as 23 entries, so cell 4 on page 1 gives 4 + 1 * 23 = 27.
                int expressionPos = position + this.position * 23;
                // Cells past the end of the arrays insert nothing, and the TypedArray is still
                // recycled before returning.
                if(expressionPos >= expressionNames.length){
                	iconsTypedArray.recycle();
                	return;
                }
                int expressionId = iconsTypedArray.getResourceId(expressionPos, 0);
                Drawable expressionDrawable = context.getResources().getDrawable(expressionId);
                // Bounds are fixed at 23 dp square so the image draws at a set size inside the
                // text.
                expressionDrawable.setBounds(0, 0, Utils.dipToPx(context, 23), Utils.dipToPx(context, 23));
                ImageSpan imageSpan = new ImageSpan(expressionDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                String expressionName = expressionNames[expressionPos];
                SpannableString spanStr = new SpannableString(expressionName);
                // The span covers the expression name, so the text still holds the name's
                // characters, and the name's length is what counts toward the limit.
                spanStr.setSpan(imageSpan, 0, expressionName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int selection = editText.getSelectionStart();
                Editable contentEdit = editText.getText();
                // Checked before editing. The whole name must fit; otherwise the text is left
                // unchanged and a throttled toast is shown.
                if (contentEdit.length() + spanStr.length() <= MessageSender.MAX_TEXT_LENGTH) {
                    // A missing cursor, or one at the end, appends the name; otherwise it goes in
                    // at the cursor. Example: a cursor at 3 and a 4-character name leave the
                    // cursor at 7.
                    if(selection < 0 || selection >= contentEdit.length()) {
                        selection = contentEdit.length();
                        contentEdit.append(spanStr);
                    }else{
                        contentEdit.insert(selection, spanStr);
                    }
                    editText.setText(contentEdit);
                    editText.setSelection(selection + spanStr.length());
                    
                } else {
                    CustomToast.showThrottledShortText(context, context.getString(R.string.conversation_too_long_message_toast));
                }
                iconsTypedArray.recycle();
            }
        }
    }
    
    /**
     * A long press on the delete cell clears all text, but only when the cursor is past position
     * 0. The press is consumed on that cell even when nothing is cleared, and it is not consumed
     * on any other cell.
     */
    class ClearContentListener implements AdapterView.OnItemLongClickListener{
        private int position = 0;
        private EditText editText;
        public ClearContentListener(int position,EditText editText) {
            AssertUtils.check(editText != null);
            this.position = position;
            this.editText = editText;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id) {
            int row = pages.get(this.position).size() - 1;
            if(position == row){
                Editable eText = editText.getText();
                if (editText.getSelectionStart() > 0) {
                    eText.clear();
                }
                return true;
            }
            return false;
        }
        
    }

    /**
     * Filled by instantiateItem and never pruned, so every page that has been viewed stays in
     * memory along with its listeners.
     */
    private final SparseArray<View> viewCache = new SparseArray<View>();
}
