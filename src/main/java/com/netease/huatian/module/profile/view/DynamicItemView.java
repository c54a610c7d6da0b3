/*
 * Renders one feed entry (a trend) as a FrameLayout: init() inflates a single layout and wires
 * fixed click handlers, and bind() fills it for one trend. bind() first hides the optional
 * sections and resets shared state, then uses trendType to choose which content, card, media and
 * operation row to fill. Media sections such as video and hobby live in ViewStubs and are inflated
 * lazily. Almost every tap first calls viewModel.resendMessages() and the panel listener, then
 * hands off to a caller-supplied listener. indexBase, inDynamicPage and videoTrendStyle are read
 * during bind(), so their setters must be called before it. The view is registered with
 * WebMusicManager only while it is attached to a window.
 */
package com.netease.huatian.module.profile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.jsonbean.JSONLoveTestBean;
import com.netease.huatian.jsonbean.JSONSealTestBean;
import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.jsonbean.JSONTrendList;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.PhotoInfo;
import com.netease.huatian.jsonbean.VideoInfo;
import com.netease.huatian.module.conversation.NoLineClickSpan;
import com.netease.huatian.module.msgsender.BaiduMapActivity;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.module.video.view.MediaPlayerItemView;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionPlayManager;
import com.netease.huatian.module.voice.introduction.view.VoiceItemView;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.huatian.phone.PhoneFragmentModule;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.LocationUtils;
import com.netease.huatian.utils.TagTrendUtil;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.EllipsizingTextView;
import com.netease.huatian.view.RatioImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicItemView extends FrameLayout
        implements View.OnClickListener, WebMusicManager.WebMusicListener {
    /**
     * Filled by bindRichContent and bindContent, then read by applyContentPadding and the
     * fold-label listener. The fold label's left and bottom padding therefore follow whichever
     * bind path ran last.
     */
    private int[] textPadding = new int[4];// left,top,right,bottom

    /**
     * Inflated once in init(), so changing it after construction has no effect.
     */
    private int layoutId = R.layout.view_dynamic_item;
    /**
     * Chooses the branch in bind(), the colour and padding in bindRichContent, and the target in
     * onCardClick.
     */
    private int trendType;
    private JSONBaseTrend trend;
    private boolean isSelf;
    private boolean showCreateTime = true;
    private int position;
    /**
     * Assigned only for trend types 2, 10, 13 and 16. Other types keep the value from an earlier
     * bind, and that value still reaches TagTrendUtil.buildTagSpans.
     */
    private String fromTag;
    /**
     * Placeholder for the multi-image grid and the fallback for the video artwork. It is read at
     * bind time, so setDefaultImageId affects only later binds.
     */
    private int defaultImageId = R.drawable.media_sender_pic_default;
    /**
     * Read only by bind() case 0 and by bindRichContent. When it is a JSONIndexBean, its
     * richContent supplies the text.
     */
    private JSONTrendIndexBase indexBase;
    /**
     * Applies only to the owner's own trends. When true the delete button is shown; when false the
     * message button is hidden.
     */
    private boolean inDynamicPage = true;
    /**
     * At the first video bind it decides how video taps behave. On every video bind it also turns
     * on the aspect-ratio sizing.
     */
    private boolean videoTrendStyle;

    public MultiImageView multiImageView;

    private OnQAViewClickedListener qaViewClickListener;
    private OnSendMessageViewClickedListener sendMessageClickListener;
    private OnDeleteMessageViewClickedListener deleteClickListener;
    private OnSealTestClickedListener sealTestClickListener;
    private MultiImageView.OnMultiImageViewClickedListener multiImageClickListener;
    private OnPraiseViewClickedListener praiseClickListener;
    private OnTrendNullClickListener trendNullClickListener;
    /**
     * Set by bindRichContent and true only in its default branch. The content-text touch handler
     * reaches trendNullClickListener only when this is true.
     */
    private boolean textClickable;
    private OnVideoClickedListener videoClickListener;
    private OnPanelClickedListener panelClickListener;

    /**
     * Its resendMessages() runs first in nearly every click handler of this view.
     */
    private DynamicItemViewModel viewModel;

    public LinearLayout praiseLayout;
    public RelativeLayout saySomeLayout;
    public TextView msgView;
    private TextView createTimeText;
    private EllipsizingTextView contentText;
    private TextView foldText;
    public ImageView cardImage;
    private TextView cardText;
    private RelativeLayout cardLayout;
    private ConstraintLayout voiceLayout;
    private RelativeLayout musicLayout;
    private View locationLayout;
    private TextView locationName, locationDistance;
    /**
     * Null until bindVideo first needs a video, then inflated from the stub and kept for the life
     * of the view.
     */
    public VideoHolder videoHolder;
    /**
     * Null until the first hobby trend (type 17) is bound, then kept and only shown or hidden.
     */
    public HobbyHolder hobbyHolder;
    private View spaceView;

    public DynamicItemView(Context context) {
        super(context);
        // All child lookups and fixed listeners are set up here, so every field view is non-null
        // after construction.
        init();
    }

    public DynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Clears the sections shared by all types, then fills the layout for one trend. Images and
     * video are bound for every type before the switch, and card or music helpers may hide them
     * again. trend may be null only where it is null-checked. Branches 3 to 9 and the helpers they
     * call read this.trend fields directly.
     */
    public void bind(final JSONBaseTrend trend, int trendType, int position, boolean isSelf,
                     boolean showCreateTime, @Nullable final String fromTag) {
        // Stops voice playback that was started from this view, so a reused view does not keep the
        // previous trend's voice running.
        VoiceIntroductionPlayManager.getInstance().stopByView(this);
        this.trendType = trendType;
        this.trend = trend;
        this.isSelf = isSelf;
        this.showCreateTime = showCreateTime;
        this.position = position;
        bindImages(trend);
        bindVideo(this.trend);
        // Only case 17 shows the hobby section, so it is hidden here for every other type.
        if (this.hobbyHolder != null){
            this.hobbyHolder.hobbyView.setVisibility(GONE);
        }
        // Restores this view as the card's click target, because bindCardClick may have replaced
        // it during an earlier bind.
        this.cardLayout.setVisibility(GONE);
        this.cardLayout.setOnClickListener(this);
        this.createTimeText.setText(trend != null ? DateUtils.formatTimeAgo(trend.createdTime) : "");
        this.voiceLayout.setVisibility(GONE);
        this.musicLayout.setVisibility(GONE);
        this.saySomeLayout.setVisibility(VISIBLE);
        this.spaceView.setVisibility(GONE);
        switch (trendType) {
            case 1:
                bindRichContent();
                bindOperation(true, position);
                break;
            // When indexBase carries a user, the entry shows that user's avatar as a single image
            // and hides the text. Otherwise it shows rich content.
            case 0:
                if (this.indexBase != null) {
                    final JSONUser user = this.indexBase.user;
                    if (user != null) {
                        showSingleImage(user.avatar);
                        contentText.setVisibility(GONE);
                        spaceView.setVisibility(VISIBLE);
                    } else {
                        bindRichContent();
                    }
                } else {
                    bindRichContent();
                }
                bindOperation(true, position);
                break;
            // These types are routed through bindContentByType by the trend's own contentType
            // rather than by trendType.
            case 2:
            case 10:
            case 13:
            case 16:
                this.fromTag = fromTag;
                bindContentByType(this.trend);
                bindOperation(true, position);
                break;
            // Passing false means a psych-test card is shown only when psychTestInfo is present.
            // Otherwise a love-test or love-wall card is shown, whichever field is set.
            case 14:
                bindOperation(true, position);
                bindLoveTest(this.trend, false);
                break;
            // A null topic still produces a topic card, with an empty title and the placeholder
            // image.
            case 3:
            case 4:
                bindOperation(true, position);
                JSONIndexBean.Acitivty topic = this.trend.topic;
                if (topic == null) {
                    bindCard(R.drawable.card_topic, R.drawable.card_topic_bg, null,
                            "");
                } else {
                    String url = topic.mobilePhoto;
                    bindCard(R.drawable.card_topic, R.drawable.card_topic_bg, url,
                            topic.title);
                }
                break;
            case 5:
            case 6:
            case 7:
                bindOperation(true, position);
                topic = this.trend.topic;
                if (topic == null) {
                    bindCard(R.drawable.card_vote, R.drawable.card_vote_bg, null, "");
                } else {
                    String url = topic.mobilePhoto;
                    bindCard(R.drawable.card_vote, R.drawable.card_vote_bg, url,
                            topic.title);
                }
                break;
            // QA cards never have a cover URL, so the placeholder and background are always shown.
            case 8:
                bindOperation(true, position);
                JSONIndexBean.QA qa = this.trend.qa;
                if (qa == null) {
                    bindCard(R.drawable.card_qa, R.drawable.card_qa_bg, null, "");
                } else {
                    bindCard(R.drawable.card_qa, R.drawable.card_qa_bg, null,
                            qa.title);
                }
                break;
            case 9:
                bindOperation(true, position);
                JSONIndexBean.Acitivty party = this.trend.party;
                if (party == null) {
                    bindCard(R.drawable.card_party, R.drawable.card_party_bg, null,
                            "");
                } else {
                    String url = party.mobilePhoto;
                    bindCard(R.drawable.card_party, R.drawable.card_party_bg, url,
                            party.title);
                }
                break;
            // Passing true forces the psych-test branch whenever loveTestInfo is absent. With a
            // null psychTestInfo this gives a card with an empty title.
            case 11:
            case 12:
                bindOperation(true, position);
                bindLoveTest(this.trend, true);
                break;
            case 17:
                bindHobby(this.trend);
                bindOperation(true, position);
                break;
            default:
                bindRichContent();
                bindOperation(true, position);
                break;
        }
        // Runs after the switch because updateCardMargin reads the final visibility of both the
        // card and the location row.
        bindLocation();
        updateCardMargin(true);
    }

    /**
     * Inflates the hobby holder on first use. It shows the music sub-layout when hobbyType is 1
     * and the image sub-layout otherwise. The hobby is stored as the R.id.data tag so
     * HobbyHolder's click listeners can read it. trend.content is overwritten with the hobby text
     * before bindContent, which mutates the caller's trend object. A null hobby leaves both
     * sub-layouts as the previous bind left them.
     */
    public void bindHobby(final JSONBaseTrend trend) {
       if (hobbyHolder == null){
           hobbyHolder = new HobbyHolder(this);
       }
       JSONIndexBean.JSONHobby hobby = trend.hobby;
       if (hobby != null){
           if (hobby.hobbyType == 1){
               hobbyHolder.hobbyMusicLayout.setTag(R.id.data,hobby);
               hobbyHolder.hobbyMusicLayout.setVisibility(VISIBLE);
               hobbyHolder.hobbyImageLayout.setVisibility(GONE);
               // The album art is fetched at an 83dp square size, the same size bindMusic uses.
               NetworkImageFetcher.displayImageWithFlag(trend.hobby.imageUrl,hobbyHolder.musicPic,R.drawable.add_music, Utils.dipToPx(AppUtil.getApplication(),83),Utils.dipToPx(AppUtil.getApplication(),83),true);
           }else{
               hobbyHolder.hobbyImage.setTag(R.id.data,hobby);
               Builder builder = ImageLoaderApi.Default.fromContext(getContext());
               builder.setFallbackResId(R.drawable.profile_dynamic_default_image1);
               builder.setUrl(trend.hobby.imageUrl);
               builder.into(hobbyHolder.hobbyImage);
               hobbyHolder.hobbyMusicLayout.setVisibility(GONE);
               hobbyHolder.hobbyImageLayout.setVisibility(VISIBLE);
           }
           trend.content = trend.hobby.content;
       }
       bindContent(trend);
       hobbyHolder.hobbyView.setVisibility(VISIBLE);
       spaceView.setVisibility(VISIBLE);
    }

    /**
     * Shows the location row only when the location text is non-empty. Names longer than 15
     * characters are cut: a 20-character name shows its first 15 characters followed by "...". A
     * zero or negative latitude or longitude is treated as having no coordinates, so the row shows
     * neither a map link nor a distance.
     */
    private void bindLocation() {
        if (trend != null && trend.locationInfo != null
                && !TextUtils.isEmpty(trend.locationInfo.location)) {
            final JSONIndexBean.JSONLocationInfo info = trend.locationInfo;
            locationLayout.setVisibility(VISIBLE);
            if (info.location.length() <= 15) {
                locationName.setText(info.location);
            } else {
                locationName.setText(info.location.substring(0, 15).concat("..."));
            }

            if (info.latitude > 0.0 && info.longitude > 0.0) {
                locationLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BaiduMapActivity.class);
                        intent.putExtra("address", info.location);
                        intent.putExtra("lat", info.latitude);
                        intent.putExtra("lon", info.longitude);
                        getContext().startActivity(intent);
                        AnchorUtil.report(getContext(), "click_address",
                                "click_address");
                    }
                });
                // The distance is shown only when the device's last known location is valid.
                // Otherwise the label is hidden rather than left with the previous trend's value.
                BDLocation lastLocation = LocationUtils.getLastLocation();
                if (LocationUtils.isValidLocation(lastLocation)) {
                    locationDistance.setVisibility(VISIBLE);
                    LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    LatLng latLng1 = new LatLng(info.latitude, info.longitude);
                    // DistanceUtil returns metres, so dividing by 1000 and formatting to two
                    // decimals turns 2345.6 m into "2.35km". Locale.CHINA keeps a dot as the
                    // decimal separator.
                    double distance = DistanceUtil.getDistance(latLng, latLng1) / 1000.0;
                    locationDistance.setText(String.format(Locale.CHINA, "%.2fkm", distance));
                } else {
                    locationDistance.setVisibility(GONE);
                }
            } else {
                // Removes the map listener, so a reused row cannot open the previous trend's
                // coordinates.
                locationLayout.setOnClickListener(null);
                locationDistance.setVisibility(GONE);
            }
        } else {
            locationLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows the music row and hides the images and card. If musicInfo is null it returns with the
     * row visible and still holding the old labels. The play icon reflects
     * WebMusicManager.isPlaying for this URL and trend id. A tap closes playback when it is
     * playing. Otherwise it starts playback and shows the stop icon only when play() returned a
     * non-empty path.
     */
    private void bindMusic(final JSONBaseTrend trend) {
        musicLayout.setVisibility(VISIBLE);
        multiImageView.setVisibility(GONE);
        cardLayout.setVisibility(GONE);

        JSONIndexBean.MusicInfo music = trend.musicInfo;
        if (music == null) {
            return;
        }
        NetworkImageFetcher.displayImageWithFlag(music.albumPic, (ImageView) musicLayout.findViewById(R.id.music_pic),
                R.drawable.add_music, Utils.dipToPx(AppUtil.getApplication(), 83),
                Utils.dipToPx(AppUtil.getApplication(), 83), true);
        ((TextView) musicLayout.findViewById(R.id.musicNameTextView)).setText(trend.musicInfo.name);
        ((TextView) musicLayout.findViewById(R.id.singerTextView))
                .setText(trend.musicInfo.artist + "-" + trend.musicInfo.name);

        // The trend id is passed along with the URL, so the same song in another trend is not
        // shown as playing here.
        if (WebMusicManager.getInstance().isPlaying(trend.musicInfo.playUrl, trend.id)) {
            ((ImageView) musicLayout.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_stop);
        } else {
            ((ImageView) musicLayout.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_play);
        }
        musicLayout.findViewById(R.id.play_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebMusicManager manager = WebMusicManager.getInstance();
                if (manager.isPlaying(trend.musicInfo.playUrl, trend.id)) {
                    manager.close();
                    ((ImageView) musicLayout.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_play);
                } else {
                    String path = manager.play(trend.musicInfo.playUrl, getContext(),
                            trend.musicInfo.name, trend.musicInfo.artist, trend.id);
                    if (TextUtils.isEmpty(path)) {
                        ((ImageView) musicLayout.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_play);
                    } else {
                        ((ImageView) musicLayout.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_stop);
                    }
                }
            }
        });

    }

    /**
     * 富文本内容
     */
    private void bindRichContent() {
        // The text comes from indexBase's richContent when indexBase is a JSONIndexBean, and is
        // empty otherwise. Type 0 uses grey text with 17/23/0/17 dp padding. Type 1 and all other
        // types use dark text with 19/19/9/9 dp. Only the default branch makes the text clickable.
        Context context = contentText.getContext();
        multiImageView.setVisibility(GONE);
        cardLayout.setVisibility(GONE);
        contentText.setVisibility(VISIBLE);
        // Besides setting the background, this disables force-dark on newer platforms while the
        // background is shown.
        setContentBackground(true);
        foldText.setVisibility(GONE);

        String richContent = "";
        // instanceof is false for null, so the null check adds no extra case.
        if ((indexBase != null) && (indexBase instanceof JSONIndexBean)) {
            JSONIndexBean indexBean = (JSONIndexBean) indexBase;
            richContent = indexBean.richContent;
        }
        saySomeLayout.setVisibility(VISIBLE);
        textClickable = false;
        switch (trendType) {
            case 0:
                contentText.setTextColor(0xFF999999);
                this.textPadding[0] = Utils.dipToPx(context, 17);
                this.textPadding[1] = Utils.dipToPx(context, 23);
                this.textPadding[2] = 0;
                this.textPadding[3] = Utils.dipToPx(context, 17);
                break;
            case 1:
                contentText.setTextColor(0xFF272A2F);
                this.textPadding[0] = Utils.dipToPx(context, 19);
                this.textPadding[1] = Utils.dipToPx(context, 19);
                this.textPadding[2] = Utils.dipToPx(context, 9);
                this.textPadding[3] = Utils.dipToPx(context, 9);
                break;
            default:
                textClickable = true;
                contentText.setTextColor(0xFF272A2F);
                this.textPadding[0] = Utils.dipToPx(context, 19);
                this.textPadding[1] = Utils.dipToPx(context, 19);
                this.textPadding[2] = Utils.dipToPx(context, 9);
                this.textPadding[3] = Utils.dipToPx(context, 9);
                break;
        }
        // Must follow the switch, because it copies the textPadding values written just above.
        applyContentPadding(false);
        contentText.setText(TextSpanEngine.getInstance(getContext()).emojiToText(richContent));
    }

    /**
     * On API 29 and later, force-dark is allowed only when the text has no background drawable of
     * its own.
     */
    private void setContentBackground(boolean enable) {
        if (enable) {
            contentText.setBackgroundResource(R.drawable.monlog_rec_bg);
        } else {
            contentText.setBackground(null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentText.setForceDarkAllowed(!enable);
        }
    }

    /**
     * Copies textPadding onto contentText as it is, so callers must fill the array first.
     */
    private void applyContentPadding(boolean ellipse) {
        contentText.setPadding(textPadding[0], textPadding[1], textPadding[2], textPadding[3]);
    }

    /**
     * Zeroes the padding of both the text and its parent, then hides the text and fold label when
     * content is empty. Operator trends get clickable URLs through bindLinkContent. Other trends
     * go through TextSpanEngine and then tag spans. LinkMovementMethod lets clickable spans
     * receive taps. trend must be non-null, because the time label is read without a check.
     */
    private void bindContent(final JSONBaseTrend trend) {
        ((View) contentText.getParent()).setPadding(0, 0, 0, 0);
        contentText.setPadding(0, 0, 0, 0);
        if (TextUtils.isEmpty(trend.content)) {
            contentText.setText("");
            contentText.setVisibility(GONE);
            foldText.setVisibility(GONE);
        } else {
            contentText.getContext();
            // Zero padding here also gives the fold label zero left and bottom padding when it
            // appears.
            this.textPadding[0] = 0;
            this.textPadding[1] = 0;
            this.textPadding[2] = 0;
            this.textPadding[3] = 0;
            contentText.setVisibility(VISIBLE);
            if (trend.isOperatorTrend) {
                bindLinkContent(trend.content, contentText);
            } else {
                SpannableStringBuilder builder = TextSpanEngine.getInstance(saySomeLayout.getContext())
                        .toSpannableForView(trend.content,contentText);

                // toSpannableForView may return null, in which case the tag spans are built from
                // an empty string.
                String curContent = builder != null ? builder.toString() : "";
                builder = TagTrendUtil.buildTagSpans(curContent, builder, fromTag, trend.content);
                contentText.setText(builder);
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            contentText.setTextColor(0xFF272A2F);
            setContentBackground(false);
            applyContentPadding(false);

        }

        // Sets the time label again from the same trend, with the same formatting that bind()
        // used.
        this.createTimeText.setText(DateUtils.formatTimeAgo(trend.createdTime));
    }

    /**
     * 只显示视频区域
     */
    private void bindVideoOnly(final JSONBaseTrend trend){
        // Shows the video only if bindVideo already created the holder, which happens in bind()
        // before the switch when the trend has VideoInfo.
        musicLayout.setVisibility(GONE);
        multiImageView.setVisibility(GONE);
        cardLayout.setVisibility(GONE);
        if (this.videoHolder != null){
            this.videoHolder.videoHolderView.setVisibility(VISIBLE);
        }
    }

    /**
     * Routes on contentType: 4 gives a QA card, 5 music, 19 voice, 24 video only, and anything
     * else a test or love-wall card. handleRichContent is true when bindCard has already run
     * bindContent, so the text is not bound twice. Music, voice, video, or a missing card source
     * bind the plain text at the end instead.
     */
    private void bindContentByType(final JSONBaseTrend trend) {
        int type = trend.contentType;
        cardLayout.setVisibility(GONE);
        boolean handleRichContent;
        if (type == 4) {
            JSONIndexBean.QA qa = trend.qa;
            if (qa != null) {
                bindCard(R.drawable.card_qa, R.drawable.card_qa_bg, null, qa.title);
                bindCardClick(trend);
                handleRichContent = true;
            } else {
                handleRichContent = false;
            }
        } else if (type == 5) {
            bindMusic(trend);
            handleRichContent = false;
        } else if (type == 19) {
            bindVoice(trend);
            handleRichContent = false;
        }else if (type == 24){
            bindVideoOnly(trend);
            handleRichContent = false;
        }else {
            bindLoveTest(trend,false);
            // bindLoveTest draws a card only when one of these three fields is set. So this flag
            // also records whether bindContent has already run through bindCard.
            handleRichContent = trend.loveTestInfo != null || trend.psychTestInfo != null || trend.view != null;
            if (handleRichContent) {
                bindCardClick(trend);
            }
        }
        List<String> photoUrls = getPhotoUrls(trend);
        // A photo-only post, for example three photos with blank text, hides the text block
        // entirely.
        if (photoUrls.size() > 0 && Utils.isBlank(trend.content)) {
            saySomeLayout.setVisibility(GONE);
        } else {
            saySomeLayout.setVisibility(VISIBLE);
        }
        if (!handleRichContent) {
            bindContent(trend);
        }
    }

    /**
     * Shows the voice row and hides the images. A non-empty voiceIntroText replaces trend.content,
     * so the bindContent that runs later in bindContentByType shows the voice text. Returns early
     * when voiceIntroInfo is null, leaving the row visible with its old listeners.
     */
    private void bindVoice(final JSONBaseTrend trend) {
        voiceLayout.setVisibility(VISIBLE);
        this.multiImageView.setVisibility(GONE);
        JSONIndexBean.JSONVoiceIntroduction voiceIntroduction = trend.voiceIntroInfo;
        if (voiceIntroduction == null) {
            return;
        }

        if (!TextUtils.isEmpty(voiceIntroduction.voiceIntroText)) {
            trend.content = trend.voiceIntroInfo.voiceIntroText;
        }

        final VoiceItemView voiceItemView = (VoiceItemView) voiceLayout.findViewById(R.id.voice_introduction_item_voice);
        voiceItemView.setOnClick(new VoiceItemView.OnClick() {
            @Override
            public void onItemClick(VoiceItemView itemView, boolean isPlaying) {
                // When nothing is playing and the phone module is not ready, any voice is stopped
                // instead of starting a new one.
                if (!isPlaying && !PhoneFragmentModule.getInstance().isReady()) {
                    VoiceIntroductionPlayManager.getInstance().stop();
                    return;
                }
                // Passing this view lets bind() later stop exactly this playback through
                // stopByView.
                VoiceIntroductionPlayManager.getInstance().playWithItemAndView(trend.voiceIntroInfo.voiceIntroUrl, itemView, DynamicItemView.this);
            }
        });

        final ImageView imageView = (ImageView) voiceLayout.findViewById(R.id.voice_introduction_item_pic);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the avatar behaves exactly like a tap on the voice item.
                voiceItemView.onClick(voiceItemView);
            }
        });
        Builder builder = ImageLoaderApi.Default.fromUrl(trend.voiceIntroInfo.avatarUrl);
        builder.setFallbackResId(R.drawable.default_rec_img);
        builder.into(imageView);
    }

    /**
     * The listener captures this trend, but it reads the position field when clicked, so it
     * reports the item's current position.
     */
    private void bindCardClick(final JSONBaseTrend trend) {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (trend.contentType == 4 && (qaViewClickListener != null)) {
                    qaViewClickListener.onQAClick(v, trend, position);
                } else if (sealTestClickListener != null && (trend.loveTestInfo != null
                        || trend.psychTestInfo != null || trend.view != null)) {
                    sealTestClickListener.onSealTestClick(v,trend,position);
                }

            }
        };
        // This replaces the listener that bind() put on cardLayout, until the next bind. Card taps
        // for these trends therefore never reach onCardClick, resendMessages or the panel
        // listener. The QA listener is checked first and wins over the seal-test listener.
        cardLayout.setOnClickListener(listener);
    }

    /**
     * 情感测试
     */
    private void bindLoveTest(final JSONBaseTrend trend,boolean constriant) {
        // Checks in priority order: love test, then psych test (when present or forced by
        // constriant), then love wall. If none applies it binds nothing and the card stays hidden.
        // For a love test, trend.content is swapped to the title for the duration of bindCard, so
        // the text area shows the title. The original content is then put back.
        if (trend.loveTestInfo != null) {
            JSONLoveTestBean item = trend.loveTestInfo;
            boolean isItemAvailable = item != null;
            String subtitle = "";
            if (isItemAvailable && !TextUtils.isEmpty(item.getSubTitle())) {
                subtitle = trend.loveTestInfo.getSubTitle();
            }
            String sourceContent = trend.content;
            String title = sourceContent;
            if (isItemAvailable && !TextUtils.isEmpty(item.getTitle())) {
                title = trend.loveTestInfo.getTitle();
            }
            trend.content = title;
            bindCard(R.drawable.card_seal, R.drawable.card_qa_bg, null, subtitle);
            trend.content = sourceContent;
        } else if (constriant || trend.psychTestInfo != null) {
            JSONSealTestBean item = trend.psychTestInfo;
            boolean isItemAvailable = item != null;
            String testName = "";
            if (isItemAvailable && !TextUtils.isEmpty(item.getName())) {
                testName = trend.psychTestInfo.getName();
            }
            // A name ending in an ASCII colon gets only a line break; any other name gets a
            // full-width colon and a line break. For example, name "A", type "B" and level "C"
            // give "A：\nB(C)". An empty level adds no brackets.
            testName = testName + (testName.endsWith(":") ? "\n" : ("：" + "\n"));
            String psyTestLevel = "";
            if (isItemAvailable && !TextUtils.isEmpty(trend.psychTestInfo.getLevel())) {
                psyTestLevel = trend.psychTestInfo.getLevel();
            }
            psyTestLevel =  TextUtils.isEmpty(psyTestLevel)?"":("(" + psyTestLevel + ")");
            String content = "";
            if (isItemAvailable) {
                content = (testName + trend.psychTestInfo.getType()
                        + psyTestLevel);
            }
            bindCard(R.drawable.card_seal, R.drawable.card_qa_bg, null,
                    content);
        } else if (trend.view != null) {
            JSONIndexBean.JSONLoveWall loveWall = trend.view;
            bindCard(R.drawable.card_love_wall, R.drawable.card_love_bg, null, loveWall.title);
        }
    }

    /**
     * A visible card with a hidden location row gets no bottom margin; every other case gets 16
     * dp. Layout params are written only when the current margin disagrees with that, which avoids
     * a relayout on every bind. Non-margin layout params are left untouched.
     */
    private void updateCardMargin(boolean showPadding) {
        if (!(cardLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardLayout.getLayoutParams();
        // 卡片可见且没有位置信息时不需要底部边距
        boolean noBottomMargin = showPadding && cardLayout.getVisibility() == VISIBLE
                && locationLayout.getVisibility() != VISIBLE;
        if (noBottomMargin != (lp.bottomMargin == 0)) {
            lp.bottomMargin = noBottomMargin ? 0 : Utils.dipToPx(getContext(), 16);
            cardLayout.setLayoutParams(lp);
        }
    }

    /**
     * Shows the card and hides the images and music. It also calls bindContent on the current
     * trend field, so this.trend must already be set. With a cover URL the placeholder shows first
     * and the cover loads at a 55dp square size. Without one, only the placeholder and background
     * are shown.
     */
    public void bindCard(int placeHolderResId, int bgResId, String coverUrl, String title) {
        multiImageView.setVisibility(GONE);
        musicLayout.setVisibility(GONE);
        cardLayout.setVisibility(VISIBLE);

        cardText.setText(title);
        bindContent(trend);
        if (!TextUtils.isEmpty(coverUrl)) {
            cardImage.setImageResource(placeHolderResId);
            cardImage.setBackgroundResource(bgResId);

            int px = Utils.dipToPx(cardImage.getContext(), 55);
            NetworkImageFetcher.displayImageWithFlag(coverUrl, cardImage, placeHolderResId, px, px, true);
        } else {
            ImageLoaderApi.Default.display(cardImage);
            cardImage.setImageResource(placeHolderResId);
            cardImage.setBackgroundResource(bgResId);
        }
    }

    /**
     * Converts emoji, then wraps each pattern match in a NoLineClickSpan. On click the span also
     * calls resendMessages, the panel listener and the official-account report. Returns true if at
     * least one span was added. Any exception is logged, and it then returns the flag as it stood.
     */
    private boolean bindLinkContent(String sourceContent, TextView textView) {
        final Context context = textView.getContext();
        boolean result = false;
        try {
            SpannableStringBuilder builder;
            builder = new SpannableStringBuilder(TextSpanEngine.getInstance(saySomeLayout.getContext())
                    .emojiToText(sourceContent));
            Pattern p = Pattern.compile("[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.]]*", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(builder.toString());
            int matchOffset = 0;
            // Each search resumes at the previous match's end, so matches never overlap.
            while (m.find(matchOffset)) {
                matchOffset = m.end();
                final String url = m.group();
                NoLineClickSpan clickSpan = new NoLineClickSpan(context, url, false) {

                    @Override
                    public void onClick(@NonNull View widget) {
                        super.onClick(widget);
                        if (viewModel != null) {
                            viewModel.resendMessages();
                        }
                        if (panelClickListener != null) {
                            panelClickListener.onPanelClick();
                        }

                        AnchorUtil.reportOfficialAccount(context, 1);
                    }
                };
                // end minus the match length is the match's start: a match ending at 30 with 20
                // characters starts at 10.
                builder.setSpan(clickSpan, matchOffset - url.length(), matchOffset,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = true;
            }
            textView.setText(TagTrendUtil.buildTagSpans(builder.toString(), builder, fromTag, sourceContent));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            L.error(e);
        }
        L.info(context, "handUrl " + result);
        return result;
    }

    /**
     * Opens topic details for types 3 to 7 when a topic exists. It forwards type 8 to the QA
     * listener and types 11, 12 and 14 to the seal-test listener, with an extra event for type 14.
     * Every other type does nothing. An activity starts only when the topic branch built an
     * intent.
     */
    private void onCardClick(View v) {
        Context context = getContext();
        Intent intent = null;
        Bundle bundle = new Bundle();
        switch (trendType) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (trend.topic != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("topicId", trend.topic.id);
                    AnchorUtil.trackEvent("app_index_clicktopicformmoments", map);
                    bundle.putString("topic_id", trend.topic.id);
                    bundle.putString("key_from", "shouye");
                    intent = SingleFragmentHelper.createIntentByName(context,
                            TopicDetailFragment.class.getName(), "TopicDetailFragment", bundle,
                            null, BaseFragmentActivity.class);
                }
                break;
            case 8:
                if (qaViewClickListener != null) {
                    qaViewClickListener.onQAClick(v, this.trend, position);
                }
                break;
            case 11:
            case 12:
            case 14:
                if (trendType == 14) {
                    AnchorUtil.onEvent("app_index_clickviewpost");
                }
                if (sealTestClickListener != null) {
                    sealTestClickListener.onSealTestClick(v, trend, position);
                }
                break;
            default:
                break;
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Used for the avatar in case 0. It puts the one URL into a fresh list, and a null URL is
     * still added.
     */
    private void showSingleImage(String imageUrl) {
        multiImageView.setVisibility(VISIBLE);
        List<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        multiImageView.setImageUrls(imageUrls, defaultImageId);
    }

    /**
     * Hides the grid for a null trend or when there are no URLs. Otherwise it copies the URLs into
     * a new list before handing them to the grid. It returns true on every path.
     */
    private boolean bindImages(JSONBaseTrend trend) {
        List<String> urls = getPhotoUrls(trend);

        if ((trend == null) || (urls == null) || (urls.isEmpty())) {
            this.multiImageView.setVisibility(GONE);
            return true;
        }
        this.multiImageView.setVisibility(VISIBLE);
        List el = new ArrayList();
        for (int i = 0; i < urls.size(); i++) {
            el.add(urls.get(i));
        }
        this.multiImageView.setImageUrls(el, defaultImageId);
        return true;
    }

    /**
     * Hides an existing holder when there is no VideoInfo. On first use it inflates the holder,
     * and videoTrendStyle at that moment fixes the tap behaviour. In trend style a tap toggles
     * pause and play in place; otherwise it goes to videoClickListener. Later binds reuse those
     * listeners even if videoTrendStyle changes.
     */
    private void bindVideo(final JSONBaseTrend trend) {
        VideoInfo videoInfo = getVideoInfo(trend);
        if (videoInfo == null) {
            if (this.videoHolder != null) {
                this.videoHolder.videoHolderView.setVisibility(GONE);
            }
            return;
        }
        if (this.videoHolder == null) {
            this.videoHolder = new VideoHolder(this);
            boolean needClick = true;
            if (videoTrendStyle) {
                needClick = false;
                // Trend style removes the side margins, so the video spans the full width.
                FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams) this.videoHolder.videoHolderView.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;
                this.videoHolder.videoView.setTrendMode(true);
                this.videoHolder.videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoHolder.videoView.getPlayer() != null) {
                            videoHolder.videoView.pausePlayback();
                        } else {
                            videoHolder.videoView.play();
                        }
                    }
                });
            }
            if (needClick) {
                this.videoHolder.videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is read at click time, so the callback gets the VideoInfo from
                        // the most recent bind.
                        VideoInfo videoInfo = (VideoInfo) v.getTag(R.id.data);
                        if ((videoInfo != null) && (videoClickListener != null)) {
                            videoClickListener.onVideoClick(DynamicItemView.this, DynamicItemView.this.trend, videoInfo);
                        }
                    }
                });
            }
        } else {
            this.videoHolder.videoHolderView.setVisibility(VISIBLE);
        }
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(videoInfo.coverPic);
        builder.setFallbackResId(this.defaultImageId);
        builder.into(this.videoHolder.videoView.getArtworkView());
        this.videoHolder.videoView.setVideoSource(videoInfo.coverPic, videoInfo.playUrl);
        this.videoHolder.videoView.setTag(R.id.data, videoInfo);
        if (videoTrendStyle) {
            this.videoHolder.videoView.setVideoTrendStyle(videoTrendStyle);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.videoHolder.videoLayout.getLayoutParams();
            // Ratios strictly between 3:4 and 16:9 keep the real size: 1080x1080 gives
            // "1080:1080". Anything narrower that is portrait is clamped: 600x1200 gives "3:4".
            // The rest, such as 1920x800, becomes "16:9". A zero height makes the ratio infinite
            // or NaN, which also ends in "16:9".
            float ratio = (float) videoInfo.width / videoInfo.height;
            if ((ratio > 3.0f / 4) && ratio < 16.0f / 9) {
                layoutParams.matchConstraintPercentWidth = 1.0f;
                layoutParams.dimensionRatio = String.valueOf(videoInfo.width) + ":" + String.valueOf(videoInfo.height);
            } else if (videoInfo.width < videoInfo.height) {
                layoutParams.matchConstraintPercentWidth = 1.0f;
                layoutParams.dimensionRatio = "3:4";
            } else {
                layoutParams.matchConstraintPercentWidth = 1.0f;
                layoutParams.dimensionRatio = "16:9";
            }
            this.videoHolder.videoLayout.requestLayout();
        }
    }

    /**
     * For your own trend, the praise button only shows a toast, and the delete button appears only
     * on the dynamic page. For someone else's trend it binds real praise and a talk button. The
     * time label follows showCreateTime.
     */
    private void bindOperation(boolean visibility, int position) {
        if (visibility) {
            findViewById(R.id.operationLayout).setVisibility(VISIBLE);
            if (isSelf) {
                bindSelfPraise(praiseLayout, trend);
            } else {
                bindPraise(praiseLayout, trend, position);
            }

            if (isSelf) {
                if (inDynamicPage){
                    bindDeleteButton(msgView, trend, position);
                }else{
                    msgView.setVisibility(GONE);
                }
            } else {
                bindTalkButton(msgView, trend, position);
            }
            if (showCreateTime) {
                createTimeText.setVisibility(VISIBLE);
            } else {
                createTimeText.setVisibility(GONE);
            }
        } else {
            findViewById(R.id.operationLayout).setVisibility(GONE);
        }
    }

    /**
     * Counts above zero are appended after two spaces, and anything over 999 shows as "999+". For
     * example 5 gives the label plus "  5", and 1500 gives the label plus "  999+". The icon is
     * always the unpraised one, and a tap only shows a can't-praise-yourself toast after the usual
     * resend and panel calls.
     */
    private void bindSelfPraise(View layout, JSONBaseTrend item) {
        TextView textView = (TextView) layout.findViewById(R.id.praise_tv_rec);
        int count = 0;
        if (item != null) {
            count = item.praiseCount;
        }
        String countText = "";
        if (count > 0) {
            if (count > 999) {
                countText = "999+";
            } else {
                countText = String.valueOf(count);
            }
            countText = "  " + countText;
        }
        textView.setText(getContext().getString(R.string.txt_good) + countText);
        ImageView imgView = (ImageView) layout.findViewById(R.id.praise_iv_rec);
        imgView.setImageResource(R.drawable.home_praise_normal);
        layout = findViewById(R.id.praise_layout);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.resendMessages();
                }
                if (panelClickListener != null) {
                    panelClickListener.onPanelClick();
                }
                CustomToast.showToastImmediately(getContext(), R.string.text_can_not_praise_self);
            }
        });
    }

    /**
     * Uses the same count formatting as bindSelfPraise. An unpraised item forwards taps to
     * praiseClickListener after resend and the panel listener. An already praised item shows only
     * a toast and skips resend and the panel listener.
     */
    private void bindPraise(final View layout, final JSONBaseTrend item, final int position) {
        TextView textView = (TextView) layout.findViewById(R.id.praise_tv_rec);
        ImageView imgView = (ImageView) layout.findViewById(R.id.praise_iv_rec);
        final View praiseView = layout.findViewById(R.id.praise_layout);
        int count = 0;
        boolean currentPraised = false;
        if (item != null) {
            count = item.praiseCount;
            currentPraised = item.isPraise;
        }
        String countText = "";
        if (count > 0) {
            if (count > 999) {
                countText = "999+";
            } else {
                countText = String.valueOf(count);
            }
            countText = "  " + countText;
        }
        textView.setText(getContext().getString(R.string.txt_good) + countText);
        if (!currentPraised) {
            imgView.setImageResource(R.drawable.home_praise_normal);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewModel != null) {
                        viewModel.resendMessages();
                    }
                    if (panelClickListener != null) {
                        panelClickListener.onPanelClick();
                    }
                    if (praiseClickListener != null) {
                        praiseClickListener.onPraiseClick(praiseView, item, position);
                    }
                }
            });
        } else {
            imgView.setImageResource(R.drawable.home_praised);

            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomToast.showShortText(AppUtil.getApplication().getString(R.string.txt_can_not_double_praise));
                }
            });
        }
    }

    private void bindTalkButton(TextView msgView, final JSONBaseTrend item, final int position) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first.
        Drawable drawable = getResources().getDrawable(R.drawable.msg_rec_normal);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        msgView.setVisibility(VISIBLE);
        msgView.setCompoundDrawables(drawable, null, null, null);
        msgView.setText(R.string.txt_talk);
        msgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.resendMessages();
                }
                if (panelClickListener != null) {
                    panelClickListener.onPanelClick();
                }
                if (sendMessageClickListener != null) {
                    // A null trend is replaced by a blank trend with id "0", so the listener
                    // always receives a non-null trend.
                    if (item == null) {
                        JSONBaseTrend emptyTrend = new JSONBaseTrend();
                        emptyTrend.id = "0";
                        sendMessageClickListener.onSendMessageClick(emptyTrend, position);
                    } else {
                        sendMessageClickListener.onSendMessageClick(item, position);
                    }
                }
            }
        });
    }

    private void bindDeleteButton(TextView msgView, final JSONBaseTrend item, final int position) {
        Drawable drawable = getResources().getDrawable(R.drawable.profile_delete_dynamic_item);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        msgView.setVisibility(VISIBLE);
        msgView.setCompoundDrawables(drawable, null, null, null);
        msgView.setText(R.string.delete);
        msgView.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.resendMessages();
                }
                if (panelClickListener != null) {
                    panelClickListener.onPanelClick();
                }
                if (deleteClickListener != null) {
                    // With a null trend, resend and the panel listener still run but no delete
                    // callback is made.
                    if (item == null) {
                        return;
                    }
                    deleteClickListener.onDeleteClick(item, position);
                }
            }
        });
    }

    /**
     * Returns an empty list for a null trend. For JSONTrendInfo it prefers photoInfoList and
     * extracts each url; otherwise it returns the trend's own photoList. Every other JSONBaseTrend
     * subtype is cast to JSONDynamicTrendInfo, so any other subtype throws ClassCastException.
     */
    private List<String> getPhotoUrls(JSONBaseTrend trendItem) {
        List photoUrls = new ArrayList();
        if (trendItem == null) {
            return photoUrls;
        }
        if ((trendItem instanceof JSONIndexBean.JSONTrendInfo)){
            JSONIndexBean.JSONTrendInfo info = (JSONIndexBean.JSONTrendInfo)trendItem;
            if(info.getPhotoInfoList() != null){
                List<PhotoInfo> source = info.getPhotoInfoList();
                if (source == null) {
                    return photoUrls;
                }
                for (int i = 0; i < source.size(); i++) {
                    photoUrls.add(source.get(i).url);
                }
            }else{
                List<String> urls = info.photoList;
                if (urls != null) {
                    // This returns the trend's own list rather than a copy. bindImages copies it
                    // before use.
                    return urls;
                }
            }
        } else {
            List<PhotoInfo> source = ((JSONTrendList.JSONDynamicTrendInfo) trendItem).photoList;
            if (source == null) {
                return photoUrls;
            }
            for (int i = 0; i < source.size(); i++) {
                photoUrls.add(source.get(i).url);
            }
        }
        return photoUrls;
    }

    /**
     * Returns null for a null trend or any other trend type, which bindVideo treats as having no
     * video.
     */
    private VideoInfo getVideoInfo(JSONBaseTrend trend) {
        if (trend instanceof JSONTrendList.JSONDynamicTrendInfo) {
            return ((JSONTrendList.JSONDynamicTrendInfo) trend).videoInfo;
        }
        if (trend instanceof JSONIndexBean.JSONTrendInfo){
            return ((JSONIndexBean.JSONTrendInfo)trend).videoInfo;
        }
        return null;
    }

    /**
     * Reached from cardLayout unless bindCardClick replaced its listener for the current trend.
     */
    @Override
    public void onClick(View view) {
        // Runs for the card layout and any other view that has this as its listener. Only the card
        // id goes on to onCardClick.
        if (viewModel != null) {
            viewModel.resendMessages();
        }
        if (panelClickListener != null) {
            panelClickListener.onPanelClick();
        }
        if (view.getId() == R.id.card_layout) {
            onCardClick(view);
        }
    }

    /**
     * Inflates the layout into this view and caches the children. The multi-image callback reads
     * multiImageClickListener at click time, so that listener can be set after construction. The
     * card layout's default click target is this view.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        multiImageView = (MultiImageView) findViewById(R.id.mMultiImageView);
        multiImageView.setOnMultiImageViewClickedListener(new MultiImageView.OnMultiImageViewClickedListener() {
            @Override
            public void onImageClicked(int pos, ImageView view, String url) {
                if (multiImageClickListener != null) {
                    multiImageClickListener.onImageClicked(pos, view, url);
                }
            }
        });

        praiseLayout = (LinearLayout) findViewById(R.id.praise_layout);
        saySomeLayout = (RelativeLayout) findViewById(R.id.say_some);
        msgView = (TextView) findViewById(R.id.msg_rec);
        createTimeText = (TextView) findViewById(R.id.create_time_text);
        contentText = (EllipsizingTextView) findViewById(R.id.tv_rec);
        foldText = (TextView) findViewById(R.id.fold_rec);
        cardImage = (ImageView) findViewById(R.id.card_iv_rec);
        cardText = (TextView) findViewById(R.id.card_tv_rec);
        cardLayout = (RelativeLayout) findViewById(R.id.card_layout);
        cardLayout.setOnClickListener(this);
        voiceLayout = (ConstraintLayout) findViewById(R.id.voice_introduction_item_layout);
        musicLayout = (RelativeLayout) findViewById(R.id.music_layout);
        //超过3行时折叠
        contentText.setMaxLines(3);

        // Shows the fold label when the text is cut off (labelled unfold) or when it has been
        // expanded past three lines (labelled fold). Otherwise the label is hidden.
        contentText.setEllipseListener(new EllipsizingTextView.EllipseListener() {
            @Override
            public void onEllipsizeChanged(boolean ellipsized) {
                if (ellipsized || contentText.getLineCount() > 3) {
                    applyContentPadding(false);
                    foldText.setVisibility(VISIBLE);
                    foldText.setPadding(textPadding[0], 0, 0, textPadding[3]);
                    foldText.setText(ellipsized ? R.string.text_unfold : R.string.text_fold);
                } else {
                    foldText.setVisibility(GONE);
                }
            }
        });
        // Consumes every touch and acts only on ACTION_UP. Because it returns true, the TextView's
        // own touch handling never runs, and spans are dispatched by hand here. The touch point is
        // moved into layout coordinates by removing padding and adding scroll, then mapped to a
        // line and character offset. Only the first span at that offset fires.
        contentText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                TextView textView = (TextView) v;
                CharSequence text = textView.getText();
                if (TextUtils.isEmpty(text) || action != MotionEvent.ACTION_UP) {
                    return true;
                }

                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();

                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                if (text instanceof SpannableString) {
                    SpannableString value = (SpannableString) text;
                    ClickableSpan[] spans = value.getSpans(off, off, ClickableSpan.class);
                    if (spans.length != 0) {
                        ClickableSpan span = spans[0];
                        span.onClick(textView);
                    }
                }
                if (viewModel != null) {
                    viewModel.resendMessages();
                }
                // When a panel listener is set, the tap ends here and never reaches
                // trendNullClickListener.
                if (panelClickListener != null) {
                    panelClickListener.onPanelClick();
                    return true;
                }
                if (!textClickable) {
                    return true;
                }
                if (trendNullClickListener != null) {
                    trendNullClickListener.onTrendNullClick(DynamicItemView.this);
                }
                return true;
            }
        });
        // Toggles between the three-line fold and a 100-line limit. The ellipsize listener then
        // updates the label.
        foldText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.resendMessages();
                }
                if (panelClickListener != null) {
                    panelClickListener.onPanelClick();
                }
                if (contentText.isEllipsized()) {
                    contentText.setMaxLines(100);
                } else {
                    contentText.setMaxLines(3);
                }
                contentText.invalidate();
            }
        });

        // A tap on the item background does only the common resend and panel steps.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.resendMessages();
                }
                if (panelClickListener != null) {
                    panelClickListener.onPanelClick();
                }
            }
        });

        locationLayout = findViewById(R.id.location_layout);
        // Hidden until bindLocation finds a non-empty location.
        locationLayout.setVisibility(GONE);
        locationName = (TextView) findViewById(R.id.location_name);
        locationDistance = (TextView) findViewById(R.id.location_distance);
        this.spaceView = findViewById(R.id.space);
    }

    /**
     * Package-private. It changes only the placeholder used by later binds.
     */
    void setDefaultImageId(int defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    public void setDynamicItemViewModel(DynamicItemViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setInDynamicPage(boolean inDynamicPage) {
        this.inDynamicPage = inDynamicPage;
    }

    /**
     * Must be called before bind() to affect case 0 and the rich-content text.
     */
    public void setJSONTrendIndexBase(JSONTrendIndexBase indexBase) {
        this.indexBase = indexBase;
    }

    public void setMultiImageViewSizeMode(int sizeMode) {
        this.multiImageView.setSizeMode(sizeMode);
    }

    public void setOnDeleteMessageViewClickedListener(OnDeleteMessageViewClickedListener listener) {
        this.deleteClickListener = listener;
    }

    public void setOnMultiImageViewClickedListener(MultiImageView.OnMultiImageViewClickedListener listener) {
        this.multiImageClickListener = listener;
    }

    public void setOnPanelClickListener(OnPanelClickedListener listener) {
        this.panelClickListener = listener;
    }

    public void setOnPraiseViewClickedListener(OnPraiseViewClickedListener listener) {
        this.praiseClickListener = listener;
    }

    public void setOnQAViewClickedListener(OnQAViewClickedListener listener) {
        this.qaViewClickListener = listener;
    }

    public void setOnSealTestClickedListener(OnSealTestClickedListener listener) {
        this.sealTestClickListener = listener;
    }

    public void setOnSendMessageViewClickedListener(OnSendMessageViewClickedListener listener) {
        this.sendMessageClickListener = listener;
    }

    public void setOnTrendNullClickListener(OnTrendNullClickListener listener) {
        this.trendNullClickListener = listener;
    }

    public void setOnVideoClickListener(OnVideoClickedListener listener) {
        this.videoClickListener = listener;
    }

    /**
     * Must be set before the first video bind to change the tap behaviour, because the listeners
     * are attached only when the holder is created.
     */
    public void setVideoTrendStyle(boolean videoTrendStyle) {
        this.videoTrendStyle = videoTrendStyle;
    }

    /**
     * An empty URL is ignored. When the reported URL equals this trend's music URL, the icon goes
     * back to the play state.
     */
    @Override
    public void onMusicChanged(String playUrl) {
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        if (trend != null && trend.musicInfo != null && playUrl.equals(trend.musicInfo.playUrl)) {
            ((ImageView) musicLayout.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_play);
        }
    }


    public JSONBaseTrend getData() {
        return trend;
    }

    @Override
    protected void onAttachedToWindow() {
        // Skipped in the layout editor, where the music manager is not available. It is paired
        // with removal on detach, so a detached view receives no callbacks.
        if (!isInEditMode()) {
            WebMusicManager.getInstance().addListener(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()){
            WebMusicManager.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Inflating a ViewStub replaces the stub, so it can be done only once. That is why the holder
     * is created once and cached. The image is given a 1.5 ratio. Music taps toggle
     * WebMusicManager playback by detailUrl and sourceId. Image taps route detailUrl through
     * Router, marked as from_recommend. Both read the hobby from the R.id.data tag set by
     * bindHobby.
     */
    public static class HobbyHolder{
        View hobbyView;
        ViewGroup hobbyMusicLayout;
        RatioImageView hobbyImage;
        ViewGroup hobbyImageLayout;
        ImageView musicPic;

        public HobbyHolder(View parent){
            ViewStub viewStub = (ViewStub) parent.findViewById(R.id.dynamic_hobby);
            hobbyView = viewStub.inflate();
            hobbyImage = hobbyView.findViewById(R.id.iv_hobby);
            hobbyImage.setRatio(1.5f);
            hobbyMusicLayout = hobbyView.findViewById(R.id.hobby_music_layout);
            musicPic = hobbyView.findViewById(R.id.music_pic);
            hobbyImageLayout = hobbyView.findViewById(R.id.hobby_image_layout);
            hobbyMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONIndexBean.JSONHobby tag = (JSONIndexBean.JSONHobby) v.getTag(R.id.data);
                    if (tag != null && tag.detailUrl != null) {
                        WebMusicManager manager = WebMusicManager.getInstance();
                        if (manager.isPlaying(tag.detailUrl, tag.sourceId)) {
                            manager.close();
                            ((ImageView) v.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_play);
                        } else {
                            String path = manager.play(tag.detailUrl, v.getContext(),
                                    "", "", tag.sourceId);
                            if (TextUtils.isEmpty(path)) {
                                ((ImageView) v.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_play);
                            } else {
                                ((ImageView) v.findViewById(R.id.play_icon)).setImageResource(R.drawable.btn_music_stop);
                            }
                        }
                    }
                }
            });

            hobbyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONIndexBean.JSONHobby tag = (JSONIndexBean.JSONHobby) v.getTag(R.id.data);
                    if (tag != null && tag.detailUrl != null) {
                        Postcard postcard = Router.build(tag.detailUrl);
                        postcard.setFrom("from_recommend");
                        postcard.navigate(v.getContext());
                    }
                }
            });
        }
    }

    /**
     * Inflates the video stub once and configures the player for autoplay with a 1:1 aspect ratio.
     * The play button is made non-clickable so it does not take taps meant for the video view's
     * listener. The artwork is centre-cropped.
     */
    public static class VideoHolder {
        MediaPlayerItemView videoView;
        View videoHolderView;
        FrameLayout videoLayout;

        public VideoHolder(View parent) {
            ViewStub viewStub = (ViewStub) parent.findViewById(R.id.dynamic_video);
            videoHolderView = viewStub.inflate();
            videoView = (MediaPlayerItemView) videoHolderView.findViewById(R.id.video_cover);
            videoView.setAutoPlayMedia(true);
            videoView.setAspectRatio(1);
            videoView.getPlayBtn().setClickable(false);
            videoView.getArtworkView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoLayout = videoHolderView.findViewById(R.id.video_layout);
        }
    }

    public interface OnDeleteMessageViewClickedListener {
        void onDeleteClick(JSONBaseTrend trend, int position);
    }

    public interface OnPraiseViewClickedListener {
        void onPraiseClick(View view, JSONBaseTrend trend, int position);
    }

    public interface OnQAViewClickedListener {
        void onQAClick(View view, JSONBaseTrend trend, int position);
    }

    public interface OnSealTestClickedListener {
        void onSealTestClick(View view, JSONBaseTrend trend, int position);
    }

    public interface OnSendMessageViewClickedListener {
        void onSendMessageClick(JSONBaseTrend trend, int position);
    }

    /**
     * Called from a content-text tap only when textClickable is true and no panel listener is set.
     */
    public interface OnTrendNullClickListener {
        void onTrendNullClick(View view);
    }

    public interface OnVideoClickedListener {
        void onVideoClick(View view, JSONBaseTrend trend, VideoInfo videoInfo);
    }

    /**
     * Called before most other tap actions in this view. When set, it also stops content-text taps
     * from going further.
     */
    public interface OnPanelClickedListener {
        void onPanelClick();
    }

}
