/*
 * Registers the screens reachable under the "main" host. initMap fills the inherited routeMapper
 * with route strings mapped to screen classes, and fills paramsMapper with a per-class map from
 * parameter name to an integer type code. Only some classes get a parameter map; the rest are
 * registered by route alone. The codes are written as literal Type ordinals, so reordering the
 * Type enum changes what every literal here means. The class keeps no state of its own beyond
 * these inherited maps.
 */
package com.netease.gen.router;

import com.netease.componentlib.router.ui.BaseCompRouter;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.charm.view.CharmTaskFragment;
import com.netease.huatian.happyevent.view.ActivityPhotosPreview;
import com.netease.huatian.happyevent.view.FragmentHappyEventInputFirst;
import com.netease.huatian.happyevent.view.FragmentHappyEventShowIntroduce;
import com.netease.huatian.happyevent.view.HappyEventShowFragment;
import com.netease.huatian.love.LoveIdeaWallMainFragment;
import com.netease.huatian.module.ask.view.AskFragment;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.divination.view.DivinationFragment;
import com.netease.huatian.module.loveclass.CourseSpecialWebFragment;
import com.netease.huatian.module.loveclass.LoveClassFragment;
import com.netease.huatian.module.loveclass.LoveLabFragment;
import com.netease.huatian.module.luckydraw.view.LuckyDrawFragment;
import com.netease.huatian.module.message.VisitorActivity;
import com.netease.huatian.module.praise.PraiseViewPageFragment;
import com.netease.huatian.module.profile.AllPlayFragment;
import com.netease.huatian.module.profile.lovetest.result.LoveTestResultFragment;
import com.netease.huatian.module.profile.ConcernedDynamicFragment;
import com.netease.huatian.module.profile.HeartbeatIntroduce;
import com.netease.huatian.module.profile.ImpressionFragment;
import com.netease.huatian.module.profile.PersonalQAFragment;
import com.netease.huatian.module.profile.ProfileDetailFragment;
import com.netease.huatian.module.profile.ProfileDynamicFragment;
import com.netease.huatian.module.profile.ProfileTopicFragment;
import com.netease.huatian.module.profile.UpdateMonoLogFragment;
import com.netease.huatian.module.profile.credit.CreditFragment;
import com.netease.huatian.module.profile.credit.MyZmFragment;
import com.netease.huatian.module.profile.credit.ZmVerifyFragment;
import com.netease.huatian.module.profile.idauth.IdAuthDispatchFragment;
import com.netease.huatian.module.profile.interest.PersonInterestFragment;
import com.netease.huatian.module.profile.realphoto.IDVerifyConfirmFragment;
import com.netease.huatian.module.profile.realphoto.RealPhotoConfirmFragment;
import com.netease.huatian.module.profile.realphoto.RealPhotoNewFragment;
import com.netease.huatian.module.profile.realphoto.RealPhotoOldFragment;
import com.netease.huatian.module.profile.riches.NewRichesFragment;
import com.netease.huatian.module.profile.welfare.view.MyWelfareFragment;
import com.netease.huatian.module.prop.view.MallFragment;
import com.netease.huatian.module.prop.view.PropFragment;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.publish.PublishTextFragment;
import com.netease.huatian.module.publish.QAFragment;
import com.netease.huatian.module.publish.SearchNoticesListFragment;
import com.netease.huatian.module.setting.NotifySettingFragment;
import com.netease.huatian.module.setting.SettingFragment;
import com.netease.huatian.module.square.SpecialTopicListFragment;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.voice.introduction.view.VoiceIntroductionListenFragment;
import com.netease.huatian.module.voice.introduction.view.VoiceIntroductionRecordFragment;
import com.netease.huatian.module.welcome.NGPushWelcomeActivity;
import com.netease.huatian.module.welcome.WelcomeActivity;
import com.netease.huatian.phone.GiftSendFragment;
import com.netease.huatian.phone.PhoneAccelerateIntroduce;
import com.netease.huatian.phone.PhoneFindPersonIntroduce;
import com.netease.huatian.phone.PhoneMatchingActivity;
import com.netease.huatian.phone.PhoneTimeUnlimited;
import com.netease.huatian.video.trim.VideoTrimmerFragment;

import java.util.HashMap;

public class MainUiRouter extends BaseCompRouter {

	@Override
	public void initMap() {
		// The base initMap runs before any entry is added, so whatever it does to the maps happens
		// first and cannot undo the entries below.
		super.initMap();
		// Parameter type values are ordinals of com.netease.router.enums.Type.
		routeMapper.put("video/edit", VideoTrimmerFragment.class);
		// Each double-brace map is an anonymous HashMap subclass built once per initMap call, and
		// it holds a reference to this router. Parameter names not listed in it have no declared
		// type for this class.
		paramsMapper.put(VideoTrimmerFragment.class, new HashMap<String, Integer>() {
			{
				put("videoPath", 8);
				put("key_channel_from", 8);
			}
		});
		// Some route keys start with '/' and others do not. They are stored exactly as written, so
		// the spelling here, including any slash, is what a lookup must use.
		routeMapper.put("/loveview", LoveIdeaWallMainFragment.class);
		paramsMapper.put(LoveIdeaWallMainFragment.class, new HashMap<String, Integer>() {
			{
				put("topicId", 8);
				put("viewId", 8);
			}
		});
		// Routes from here down to the next paramsMapper call register a class only, with no
		// parameter types.
		routeMapper.put("mydecorations", PropFragment.class);
		routeMapper.put("store_buy/decoration", MallFragment.class);
		routeMapper.put("chatup/mine", AskFragment.class);
		routeMapper.put("mine/praise", PraiseViewPageFragment.class);
		routeMapper.put("pay/buyVip", VipMemberProductFragment.class);
		routeMapper.put("party/special", SpecialTopicListFragment.class);
		routeMapper.put("loveUniversity", LoveLabFragment.class);
		routeMapper.put("loveCourse", LoveClassFragment.class);
		routeMapper.put("loveCourse/courseDetail", CourseSpecialWebFragment.class);
		// paramsMapper is keyed by class rather than by route, so a class registered under two
		// routes would share one parameter map. In this method, each class is registered under
		// exactly one route.
		paramsMapper.put(CourseSpecialWebFragment.class, new HashMap<String, Integer>() {
			{
				put("courseId", 8);
			}
		});
		routeMapper.put("luckyBag", LuckyDrawFragment.class);
		// The route table mixes classes of different kinds side by side, since routeMapper only
		// stores the Class object.
		routeMapper.put("mine/visitors", VisitorActivity.class);

		routeMapper.put("welcome", WelcomeActivity.class);
		routeMapper.put("ngpush", NGPushWelcomeActivity.class);
		routeMapper.put("trend/add", PublishContentFragment.class);
		// "chatup" and "chatup/mine" are separate keys pointing to different classes; nothing here
		// makes one a prefix of the other.
		routeMapper.put("chatup", SearchNoticesListFragment.class);
		routeMapper.put("publishtext", PublishTextFragment.class);
		routeMapper.put("QA", QAFragment.class);
		routeMapper.put("login", LoginFragment.class);
		routeMapper.put("verify/myzm", MyZmFragment.class);
		routeMapper.put("creditDetail", CreditFragment.class);
		routeMapper.put("verify/zmauth", ZmVerifyFragment.class);

		// ZmVerifyFragment declares a single parameter, isFrom.
		paramsMapper.put(ZmVerifyFragment.class, new HashMap<String, Integer>() {
			{
				put("isFrom", 8);
			}
		});
		routeMapper.put("mywelfare", MyWelfareFragment.class);

		routeMapper.put("mine/myintrest", PersonInterestFragment.class);
		routeMapper.put("mine/myTopic", ProfileTopicFragment.class);
		routeMapper.put("mine/QAList", PersonalQAFragment.class);
		routeMapper.put("friendImpression", ImpressionFragment.class);
		// ImpressionFragment and LoveTestResultFragment both declare userId, each in its own map,
		// so changing one code does not affect the other.
		paramsMapper.put(ImpressionFragment.class, new HashMap<String, Integer>() {
			{
				put("userId", 8);
			}
		});
		routeMapper.put("profile/monoLog", UpdateMonoLogFragment.class);
		paramsMapper.put(UpdateMonoLogFragment.class, new HashMap<String, Integer>() {
			{
				put("type", 8);
				put("content", 8);
			}
		});
		// "verify/realphoto" and "verify/realphoto_old" are distinct keys that lead to different
		// classes.
		routeMapper.put("verify/realphoto", RealPhotoNewFragment.class);
		routeMapper.put("verify/realphoto_old", RealPhotoOldFragment.class);
		routeMapper.put("profileDetail", ProfileDetailFragment.class);
		routeMapper.put("verify/identity", IdAuthDispatchFragment.class);
		routeMapper.put("trend/concerned", ConcernedDynamicFragment.class);
		routeMapper.put("profile/dynamic", ProfileDynamicFragment.class);
		routeMapper.put("mine/riches", NewRichesFragment.class);
		// "page" uses code 3 here and for DivinationFragment, unlike the code 8 used by most other
		// parameters in this method.
		paramsMapper.put(NewRichesFragment.class, new HashMap<String, Integer>() {
			{
				put("page", 3);
			}
		});
		routeMapper.put("loveTest/result", LoveTestResultFragment.class);
		paramsMapper.put(LoveTestResultFragment.class, new HashMap<String, Integer>() {
			{
				put("userId", 8);
			}
		});
		routeMapper.put("party/playing", AllPlayFragment.class);
		routeMapper.put("superlike/super_like_introduce", HeartbeatIntroduce.class);
		routeMapper.put("voiceIntroduction/listen", VoiceIntroductionListenFragment.class);
		routeMapper.put("voiceIntroduction/record", VoiceIntroductionRecordFragment.class);
		routeMapper.put("setting", SettingFragment.class);
		routeMapper.put("messages/setNotify", NotifySettingFragment.class);
		routeMapper.put("daySign", DivinationFragment.class);
		paramsMapper.put(DivinationFragment.class, new HashMap<String, Integer>() {
			{
				put("page", 3);
			}
		});
		routeMapper.put("messages", MessageFragment.class);
		routeMapper.put("lovestory/display", HappyEventShowFragment.class);
		routeMapper.put("lovestory", ActivityPhotosPreview.class);
		// The route key is matched as written, including its spelling.
		routeMapper.put("lovestory/showIntroduece", FragmentHappyEventShowIntroduce.class);
		// This map declares two different codes, 3 and 4, for its two parameters.
		paramsMapper.put(FragmentHappyEventShowIntroduce.class, new HashMap<String, Integer>() {
			{
				put("userRegisterDays", 3);
				put("userRegisterTime", 4);
			}
		});
		routeMapper.put("lovestory/edit", FragmentHappyEventInputFirst.class);
		routeMapper.put("voicechat/time_unlimited", PhoneTimeUnlimited.class);
		routeMapper.put("voicechat/match", PhoneMatchingActivity.class);
		routeMapper.put("voicechat/find_person_introduce", PhoneFindPersonIntroduce.class);
		routeMapper.put("voicechat/accelerate_introduce", PhoneAccelerateIntroduce.class);
		routeMapper.put("voicechat/send_gift_introduce", GiftSendFragment.class);
		routeMapper.put("glamour/upgrade", CharmTaskFragment.class);
		routeMapper.put("/settings/face", UploadAvatarActivity.class);
		// "verify/realphoto/confirm" is its own key, separate from "verify/realphoto".
		routeMapper.put("verify/realphoto/confirm", RealPhotoConfirmFragment.class);
		paramsMapper.put(RealPhotoConfirmFragment.class, new HashMap<String, Integer>() {
			{
				put("avatarStatus",3);
				put("bigSamplePath",8);
				put("realPhotoPath",8);

			}
		});
		routeMapper.put("verify/id/confirm", IDVerifyConfirmFragment.class);
		// bigSamplePath and realPhotoPath also appear in RealPhotoConfirmFragment's map, but each
		// class keeps its own copy with its own codes.
		paramsMapper.put(IDVerifyConfirmFragment.class, new HashMap<String, Integer>() {
			{
				put("frontPath",8);
				put("num",8);
				put("name",8);
				put("bigSamplePath",8);
				put("realPhotoPath",8);

			}
		});
	}

	@Override
	public String getHost() {
		return "main";
	}

}
