/*
 * Builds the table that pairs each subscriber class with the SFMessageClass object that delivers
 * messages to it. As an AspectJ aspect, the class creates its single object in the static
 * initializer and hands it out through getInstance. The around advice runs in place of calls
 * matched by the registerNewSFMessageClass pointcut, takes the Map passed as that call's first
 * argument and adds entries to it. Each value is a package-private dispatcher class, like those
 * later in this document: its initThreadIds gives the thread for every message id the subscriber
 * handles, and its dispatch turns an id plus an argument array into a method call on the
 * subscriber.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.happyevent.view.FragmentHappyEventInputFirst;
import com.netease.huatian.happyevent.view.FragmentHappyEventShowIntroduce;
import com.netease.huatian.happyevent.view.HappyEventShowFragment;
import com.netease.huatian.love.LoveIdeaWallMainFragment;
import com.netease.huatian.love.LoveIdeaWallMsgFragment;
import com.netease.huatian.love.viewpoint.LoveIdeaWallViewpointBaseFragment;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.fate.view.FateViewPagerFragment;
import com.netease.huatian.module.feature.MeetingFragment;
import com.netease.huatian.module.index.FindFragment;
import com.netease.huatian.module.index.HomeFragment;
import com.netease.huatian.module.index.RecommendFragment;
import com.netease.huatian.module.loveclass.CourseSpecialWebFragment;
import com.netease.huatian.module.loveclass.LoveClassFragment;
import com.netease.huatian.module.loveclass.LoveHomeFragment;
import com.netease.huatian.module.loveclass.LoveTabFragment;
import com.netease.huatian.module.loveclass.music.MusicController;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.message.VisitorActivity;
import com.netease.huatian.module.message.conversation.ConversationListFragment;
import com.netease.huatian.module.praise.PraiseViewPageFragment;
import com.netease.huatian.module.profile.BaseDynamicFragment;
import com.netease.huatian.module.profile.FragmentVerifyCenter;
import com.netease.huatian.module.profile.HeartbeatDialog;
import com.netease.huatian.module.profile.MyProfileFragment;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.NewProfileViewManager;
import com.netease.huatian.module.profile.ProfileGalleryFragment;
import com.netease.huatian.module.profile.ProfilePhotosFragment;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.module.profile.gift.view.SendGiftActivity;
import com.netease.huatian.module.profile.riches.CoinTabFragment;
import com.netease.huatian.module.profile.riches.MyRichesFragment;
import com.netease.huatian.module.profile.riches.NewRichesFragment;
import com.netease.huatian.module.profile.verify.ui.BaseVerifyShowFragment;
import com.netease.huatian.module.prop.view.MallAvatarFragment;
import com.netease.huatian.module.prop.view.MallFragment;
import com.netease.huatian.module.prop.view.PropFragment;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.publish.pickphotos.PickPhotosFragment;
import com.netease.huatian.module.publish.topic.core.FragmentTopicList;
import com.netease.huatian.module.publish.topic.core.FragmentTopicMain;
import com.netease.huatian.module.square.ReformedSquareFragment;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.module.sso.view.MailLoginFragment;
import com.netease.huatian.module.sso.view.PhoneCaptchaLoginFragment;
import com.netease.huatian.module.sso.view.PhoneLoginFragment;
import com.netease.huatian.module.sso.view.PhonePwdLoginFragment;
import com.netease.huatian.module.sso.view.PhoneVCFragment;
import com.netease.huatian.module.sso.view.PhoneVerifyFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.video.VideoPreviewFragment;
import com.netease.huatian.module.video.VideoTrendFragment;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.huatian.phone.PhoneActivity;
import com.netease.huatian.phone.PhoneEntranceFragment;
import com.netease.huatian.phone.PhoneMatchingActivity;
import com.netease.huatian.phone.PhoneSpecialLineFragment;
import com.netease.huatian.phone.gift.PhoneGiftFragment;
import com.netease.huatian.phone.gift.PhoneGiftHistoryFragment;

import java.util.Map;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public final class SFMessageInitAspect$$1 {
    /**
     * Holds the single aspect object, assigned by createInstance while the class initializes; it
     * is null only when that construction threw, and then getInstance throws instead of returning
     * it.
     */
    public static SFMessageInitAspect$$1 instance = null;
    /**
     * Stores whatever construction threw, so getInstance can hand it on as the cause; it stays
     * null when construction succeeded.
     */
    private static Throwable initFailure;

    static {
        // Any Throwable is caught here instead of escaping the static initializer, so loading the
        // class does not fail with ExceptionInInitializerError; the problem comes to light on the
        // first getInstance call instead.
        try {
            createInstance();
        } catch (Throwable th) {
            initFailure = th;
        }
    }

    /**
     * Returns the singleton if it exists; otherwise it throws NoAspectBoundException carrying this
     * aspect's name and the saved initFailure, so a caller learns why no aspect is bound rather
     * than getting a null.
     */
    public static SFMessageInitAspect$$1 getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new NoAspectBoundException("com.netease.gen.sfmsg.SFMessageInitAspect$$1", initFailure);
    }

    // Fills the map passed as first argument with the message class of every subscriber type
    @Around("registerNewSFMessageClass()")
    public void registerMessageClasses(ProceedingJoinPoint proceedingJoinPoint) {
        // The first call argument must be a Map, or the cast throws ClassCastException, and a call
        // with no arguments fails on args[0]. The raw Map takes Class keys and dispatcher values.
        // proceed is never called, so the advised method's own body does not run and these puts
        // are its whole effect.
        Map map = (Map) proceedingJoinPoint.getArgs()[0];
        // Each put builds a new dispatcher, so running the advice again replaces the earlier
        // objects with fresh ones. Map.put keeps only the last value given for a key, so when a
        // class is put twice, the later line's dispatcher is the one that stays.
        map.put(WebMusicManager.class, new com_netease_huatian_music_play_WebMusicManager_SFMessageClass());
        map.put(MusicController.class, new com_netease_huatian_module_loveclass_music_MusicController_SFMessageClass());
        map.put(VipMemberProductFragment.class, new com_netease_huatian_module_trade_VipMemberProductFragment_SFMessageClass());
        map.put(LoveClassFragment.class, new com_netease_huatian_module_loveclass_LoveClassFragment_SFMessageClass());
        map.put(PhoneGiftHistoryFragment.class, new com_netease_huatian_phone_gift_PhoneGiftHistoryFragment_SFMessageClass());
        map.put(ProfilePhotosFragment.class, new com_netease_huatian_module_profile_ProfilePhotosFragment_SFMessageClass());
        // The value's dispatch turns id 1005 into onHappyEventRefresh, while the two other
        // happy-event entries turn the same id into onActivityFinishEvent.
        map.put(HappyEventShowFragment.class, new com_netease_huatian_happyevent_view_HappyEventShowFragment_SFMessageClass());
        map.put(MainActivity.class, new com_netease_huatian_module_main_MainActivity_SFMessageClass());
        map.put(CourseSpecialWebFragment.class, new com_netease_huatian_module_loveclass_CourseSpecialWebFragment_SFMessageClass());
        map.put(VisitorActivity.class, new com_netease_huatian_module_message_VisitorActivity_SFMessageClass());
        map.put(SendGiftActivity.class, new com_netease_huatian_module_profile_gift_view_SendGiftActivity_SFMessageClass());
        // Its dispatcher handles 1071 and 1089, so a viewpoint deletion (1071) reaches this type
        // as well as LoveIdeaWallMainFragment.
        map.put(LoveIdeaWallViewpointBaseFragment.class, new com_netease_huatian_love_viewpoint_LoveIdeaWallViewpointBaseFragment_SFMessageClass());
        map.put(PhonePwdLoginFragment.class, new com_netease_huatian_module_sso_view_PhonePwdLoginFragment_SFMessageClass());
        map.put(ReformedSquareFragment.class, new com_netease_huatian_module_square_ReformedSquareFragment_SFMessageClass());
        map.put(PickPhotosFragment.class, new com_netease_huatian_module_publish_pickphotos_PickPhotosFragment_SFMessageClass());
        map.put(FragmentTopicList.class, new com_netease_huatian_module_publish_topic_core_FragmentTopicList_SFMessageClass());
        map.put(MyRichesFragment.class, new com_netease_huatian_module_profile_riches_MyRichesFragment_SFMessageClass());
        map.put(PhoneLoginFragment.class, new com_netease_huatian_module_sso_view_PhoneLoginFragment_SFMessageClass());
        map.put(NewProfileViewManager.class, new com_netease_huatian_module_profile_NewProfileViewManager_SFMessageClass());
        map.put(BaseDynamicFragment.class, new com_netease_huatian_module_profile_BaseDynamicFragment_SFMessageClass());
        map.put(ConversationListFragment.class, new com_netease_huatian_module_message_conversation_ConversationListFragment_SFMessageClass());
        map.put(PublishContentFragment.class, new com_netease_huatian_module_publish_PublishContentFragment_SFMessageClass());
        map.put(CoinTabFragment.class, new com_netease_huatian_module_profile_riches_CoinTabFragment_SFMessageClass());
        // Paired with a dispatcher that calls onActivityFinishEvent for id 1005 and ignores any
        // receiver that is not a FragmentHappyEventShowIntroduce.
        map.put(FragmentHappyEventShowIntroduce.class, new com_netease_huatian_happyevent_view_FragmentHappyEventShowIntroduce_SFMessageClass());
        map.put(FragmentTopicMain.class, new com_netease_huatian_module_publish_topic_core_FragmentTopicMain_SFMessageClass());
        map.put(PhoneVCFragment.class, new com_netease_huatian_module_sso_view_PhoneVCFragment_SFMessageClass());
        map.put(MallFragment.class, new com_netease_huatian_module_prop_view_MallFragment_SFMessageClass());
        map.put(PhoneCaptchaLoginFragment.class, new com_netease_huatian_module_sso_view_PhoneCaptchaLoginFragment_SFMessageClass());
        // The dispatcher for this key reacts only to 1072, the same mark-read id the
        // LoveIdeaWallMainFragment entry also handles.
        map.put(LoveIdeaWallMsgFragment.class, new com_netease_huatian_love_LoveIdeaWallMsgFragment_SFMessageClass());
        map.put(PhoneSpecialLineFragment.class, new com_netease_huatian_phone_PhoneSpecialLineFragment_SFMessageClass());
        // This key's dispatcher covers the widest set in the document: sixteen ids, from 1002 to
        // 1113, all on the main thread.
        map.put(MessageFragment.class, new com_netease_huatian_module_conversation_MessageFragment_SFMessageClass());
        map.put(PraiseViewPageFragment.class, new com_netease_huatian_module_praise_PraiseViewPageFragment_SFMessageClass());
        map.put(FateViewPagerFragment.class, new com_netease_huatian_module_fate_view_FateViewPagerFragment_SFMessageClass());
        map.put(NewRichesFragment.class, new com_netease_huatian_module_profile_riches_NewRichesFragment_SFMessageClass());
        // Its dispatcher maps five ids (1060, 1061, 1062, 1071, 1072) to idea, comment, deletion
        // and mark-read methods on the fragment.
        map.put(LoveIdeaWallMainFragment.class, new com_netease_huatian_love_LoveIdeaWallMainFragment_SFMessageClass());
        map.put(MailLoginFragment.class, new com_netease_huatian_module_sso_view_MailLoginFragment_SFMessageClass());
        map.put(NewProfileFragment.class, new com_netease_huatian_module_profile_NewProfileFragment_SFMessageClass());
        map.put(FragmentVerifyCenter.class, new com_netease_huatian_module_profile_FragmentVerifyCenter_SFMessageClass());
        map.put(RecommendFragment.class, new com_netease_huatian_module_index_RecommendFragment_SFMessageClass());
        map.put(PhoneEntranceFragment.class, new com_netease_huatian_phone_PhoneEntranceFragment_SFMessageClass());
        // The key matches the type the value's dispatch checks with instanceof: for a
        // FragmentHappyEventInputFirst receiver, id 1005 calls onActivityFinishEvent, and any
        // other receiver is left untouched.
        map.put(FragmentHappyEventInputFirst.class, new com_netease_huatian_happyevent_view_FragmentHappyEventInputFirst_SFMessageClass());
        map.put(MallAvatarFragment.class, new com_netease_huatian_module_prop_view_MallAvatarFragment_SFMessageClass());
        map.put(HeartbeatDialog.class, new com_netease_huatian_module_profile_HeartbeatDialog_SFMessageClass());
        map.put(PhoneMatchingActivity.class, new com_netease_huatian_phone_PhoneMatchingActivity_SFMessageClass());
        map.put(LoveClassFragment.class, new com_netease_huatian_module_loveclass_ClassMainFragment_SFMessageClass());
        map.put(ProfileGalleryFragment.class, new com_netease_huatian_module_profile_ProfileGalleryFragment_SFMessageClass());
        map.put(PhoneVerifyFragment.class, new com_netease_huatian_module_sso_view_PhoneVerifyFragment_SFMessageClass());
        map.put(MeetingFragment.class, new com_netease_huatian_module_feature_MeetingFragment_SFMessageClass());
        map.put(LoveHomeFragment.class, new com_netease_huatian_module_loveclass_LoveHomeFragment_SFMessageClass());
        map.put(PhoneActivity.class, new com_netease_huatian_phone_PhoneActivity_SFMessageClass());
        map.put(LoveTabFragment.class, new com_netease_huatian_module_loveclass_LoveTabFragment_SFMessageClass());
        map.put(FindFragment.class, new com_netease_huatian_module_index_FindFragment_SFMessageClass());
        map.put(HomeFragment.class, new com_netease_huatian_module_index_HomeFragment_SFMessageClass());
        map.put(BaseVerifyShowFragment.class, new com_netease_huatian_module_profile_verify_ui_BaseVerifyShowFragment_SFMessageClass());
        map.put(LoginFragment.class, new com_netease_huatian_module_sso_view_LoginFragment_SFMessageClass());
        map.put(TagTrendFragment.class, new com_netease_huatian_module_profile_TagTrendFragment_SFMessageClass());
        map.put(VideoTrendFragment.class, new com_netease_huatian_module_video_VideoTrendFragment_SFMessageClass());
        map.put(PhoneGiftFragment.class, new com_netease_huatian_phone_gift_PhoneGiftFragment_SFMessageClass());
        map.put(VideoPreviewFragment.class, new com_netease_huatian_module_video_VideoPreviewFragment_SFMessageClass());
        map.put(PropFragment.class, new com_netease_huatian_module_prop_view_PropFragment_SFMessageClass());
        map.put(MyProfileFragment.class, new com_netease_huatian_module_profile_MyProfileFragment_SFMessageClass());
    }

    /**
     * Private and called only from the static initializer, which runs once per loaded class, so at
     * most one aspect object is made.
     */
    private static void createInstance() {
        instance = new SFMessageInitAspect$$1();
    }
}
