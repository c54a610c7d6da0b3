/*
 * Draws the fortune card: it inflates its layout, starts hidden with default colors and
 * placeholder words, and setFortune fills every field, recolors, loads the content background and
 * makes the card visible. Two color fields hold the current scheme, and applyColors pushes them to
 * text colors and shape-drawable borders, so colors must be set first and loadDimensions must have
 * run before its first call. setWords builds one inflated item per word using the current primary
 * color.
 */
package com.netease.huatian.module.divination.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.divination.bean.JSONFortune;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FortuneView extends RelativeLayout {
    private TextView dateView;
    private TextView yiTitleView;
    private LinearLayout wordsLayout;
    private LinearLayout attrLayout;
    private TextView foodTitleView;
    private TextView foodView;
    private TextView positionTitleView;
    private TextView positionView;
    private TextView colorTitleView;
    private ImageView colorImage;
    private TextView cpTitleView;
    private TextView cpView;
    private PentagonView pentagonView;
    private TextView huatianView;
    private TextView fortuneTextView;
    private VerticalTextView userNameView;
    private VerticalTextView userFortuneView;
    private ImageView backgroundView;
    /**
     * Secondary colors titles and borders, primary colors content text; both start from
     * defaultColors until setFortune replaces them.
     */
    private int secondaryColor;
    private int primaryColor;
    private float dottedLineDashWidth;
    private float dottedLineDashGap;
    private int solidLineStrokeWidth;
    private int dottedLineStrokeWidth;
    /**
     * Index 0 is the secondary default and index 1 the primary default.
     */
    private static final String[] defaultColors = new String[]{"#e8403e", "#0c2b99"};

    public FortuneView(Context context) {
        this(context, null);
    }

    public FortuneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FortuneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.fortune_view, this);
        // Stays hidden until setFortune supplies data.
        setVisibility(GONE);
        secondaryColor = Color.parseColor(defaultColors[0]);
        primaryColor = Color.parseColor(defaultColors[1]);
        // Must run before applyColors, which uses these stroke widths and dash sizes.
        loadDimensions();
        dateView = findViewById(R.id.tv_date);
        yiTitleView = findViewById(R.id.tv_title_yi);
        wordsLayout = findViewById(R.id.layout_words);
        attrLayout = findViewById(R.id.layout_attr);
        foodTitleView = findViewById(R.id.tv_title_food);
        foodView = findViewById(R.id.tv_content_food);
        positionTitleView = findViewById(R.id.tv_title_position);
        positionView = findViewById(R.id.tv_content_position);
        colorTitleView = findViewById(R.id.tv_title_color);
        colorImage = findViewById(R.id.iv_content_color);
        cpTitleView = findViewById(R.id.tv_title_cp);
        cpView = findViewById(R.id.tv_content_cp);
        pentagonView = findViewById(R.id.pentagon);
        huatianView = findViewById(R.id.tv_huatian);
        fortuneTextView = findViewById(R.id.tv_fortune);
        userNameView = findViewById(R.id.tv_user_name);
        userFortuneView = findViewById(R.id.tv_user_fortune);
        backgroundView = findViewById(R.id.content_background);
        // Placeholder words and the default colors fill the card before any data arrives.
        setWords(Arrays.asList("放空","怀疑","被壁咚"));
        applyColors();
        userFortuneView.setText(userFortuneView.getText());
        userNameView.setText(userNameView.getText());
    }

    private void setWords(List<String> words) {
        // Rebuilds the row from scratch with one item per entry, colored with the current primary
        // color; an empty list leaves the row empty.
        wordsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < words.size(); i++) {
            TextView textView = (TextView) inflater.inflate(R.layout.fortune_word_item, wordsLayout, false);
            textView.setText(words.get(i));
            textView.setTextColor(primaryColor);
            wordsLayout.addView(textView);
        }
    }

    private static boolean isChineseChar(String str) {
        // Matches exactly one character in the range U+4E00 to U+9FA5; the pattern is compiled on
        // every call.
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
        return pattern.matcher(str).matches();
    }

    private String truncateName(String name) {
        if (name == null) {
            return "";
        }

        // Names of up to four characters are returned whole, whatever their width.
        if (name.length() <= 4) {
            return name;
        }
        StringBuilder builder = new StringBuilder();
        // Budget of 8 width units: a Chinese character costs 2, any other character 1.
        int total = 0;
        int limit = 8;
        for (int i = 0; i < name.length(); i++) {
            String item = String.valueOf(name.charAt(i));
            if (isChineseChar(item)) {
                total += 2;
            } else {
                total += 1;
            }
            if (total <= limit) {
                builder.append(item);
            }
            // Appends the ellipsis when the budget is exceeded, dropping the overflowing
            // character, or exactly used with characters left. E.g. "abcdefghij" gives
            // "abcdefgh...", five Chinese characters keep four plus "...", and "abcdefgh" fits
            // exactly and stays whole.
            if (total > limit || (total == limit && i < name.length() - 1)) {
                builder.append("...");
                break;
            }
        }
        return builder.toString();
    }

    public void setFortune(JSONFortune fortune) {
        // Colors arrive as hex digits without '#'; Color.parseColor throws
        // IllegalArgumentException on malformed values. They are applied before setWords so the
        // new word items take the new primary color.
        secondaryColor = Color.parseColor("#" + fortune.fontColor2);
        primaryColor = Color.parseColor("#" + fortune.fontColor1);
        applyColors();
        dateView.setText("[" + fortune.date + "]");
        userNameView.setText("[" + truncateName(fortune.name) + "]");
        foodView.setText(fortune.food);
        positionView.setText(fortune.position);
        cpView.setText(fortune.CP);
        colorImage.setBackgroundColor(Color.parseColor("#" + fortune.color));
        JSONFortune.JSONFit fit = fortune.fit;
        // isWords selects a list of words; otherwise the single sentence becomes one item.
        if (fit.isWords) {
            setWords(fit.words);
        } else {
            setWords(Arrays.asList(fit.sentence));
        }
        pentagonView.setData(fortune.fortune, secondaryColor, primaryColor);
        // Resets to the default image before loading the URL, which keeps the same image as its
        // placeholder.
        backgroundView.setImageResource(R.drawable.divination_default_content_bg);
        Builder builder = ImageLoaderApi.Default.fromUrl(fortune.contentBackUrl);
        builder.setPlaceholderId(R.drawable.divination_default_content_bg);
        builder.into(backgroundView);
        setVisibility(VISIBLE);
    }

    private void loadDimensions() {
        // Solid and dotted widths are cut to whole pixels because setStroke takes an int width;
        // the dash sizes stay float.
        solidLineStrokeWidth = (int) getResources().getDimension(R.dimen.fortune_solid_line_stroke_width);
        dottedLineStrokeWidth = (int) getResources().getDimension(R.dimen.fortune_dotted_line_stroke_width);
        dottedLineDashGap = getResources().getDimension(R.dimen.fortune_dotted_line_dash_gap);
        dottedLineDashWidth = getResources().getDimension(R.dimen.fortune_dotted_line_dash_width);
    }

    private void applyColors() {
        // Each cast assumes the layout gives that view a GradientDrawable background. The
        // attribute box gets a dashed secondary border, the first title a solid secondary border,
        // the other titles solid primary borders.
        dateView.setTextColor(primaryColor);
        yiTitleView.setTextColor(secondaryColor);
        ((GradientDrawable) yiTitleView.getBackground()).setStroke(solidLineStrokeWidth, secondaryColor);
        ((GradientDrawable) attrLayout.getBackground()).setStroke(dottedLineStrokeWidth, secondaryColor, dottedLineDashWidth, dottedLineDashGap);
        foodTitleView.setTextColor(secondaryColor);
        ((GradientDrawable) foodTitleView.getBackground()).setStroke(solidLineStrokeWidth, primaryColor);
        foodView.setTextColor(primaryColor);
        positionTitleView.setTextColor(secondaryColor);
        ((GradientDrawable) positionTitleView.getBackground()).setStroke(solidLineStrokeWidth, primaryColor);
        positionView.setTextColor(primaryColor);
        colorTitleView.setTextColor(secondaryColor);
        ((GradientDrawable) colorTitleView.getBackground()).setStroke(solidLineStrokeWidth, primaryColor);
        cpTitleView.setTextColor(secondaryColor);
        ((GradientDrawable) cpTitleView.getBackground()).setStroke(solidLineStrokeWidth, primaryColor);
        cpView.setTextColor(primaryColor);
        huatianView.setTextColor(primaryColor);
        fortuneTextView.setTextColor(secondaryColor);
        userNameView.setTextColor(primaryColor);
        userFortuneView.setTextColor(secondaryColor);
    }
}
