/*
 * Wraps single profile and question requests in loaders. Most classes extend BaseAsyncTaskLoader
 * and implement loadData by making one ProfileDataApi or PublishDataApi call with fields held on
 * the instance, then returning the resulting map. Two of them also copy request fields into that
 * map, so the ids and position come back with the result. Loaders with protected no-argument
 * constructors bind to the application context, and the others take a context and their arguments
 * publicly. OpenInfoLoader extends the platform AsyncTaskLoader instead and forces a load whenever
 * it starts.
 */
package com.netease.huatian.module.profile;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.module.fate.FateDataApi;
import com.netease.huatian.module.publish.PublishDataApi;
import com.netease.huatian.utils.BaseAsyncTaskLoader;

import java.util.HashMap;

public class ProfileLoaders{

    public static final class CancelLikeLoader extends BaseAsyncTaskLoader {

        private String targetId;

        /**
         * The class is final and the constructor protected, so only code in this package can
         * create it. It always uses the application context.
         */
        protected CancelLikeLoader() {
            super(AppUtil.getApplication());
        }

        @Override
        public Object loadData() {
            // Overrides BaseAsyncTaskLoader's loadData and returns the map from loadCancelLike
            // typed as Object.
            return loadCancelLike();
        }

        public HashMap<String, Object> loadCancelLike() {
            return ProfileDataApi.cancelLike(getLoaderContext(), targetId);
        }
    }

    public static class PraiseLoader extends BaseAsyncTaskLoader {

        private String trendId;
        /**
         * position and praiseCount are never sent to the API. They are only written back into the
         * result map.
         */
        private int position;
        private int praiseCount;

        protected PraiseLoader() {
            super(AppUtil.getApplication());
        }

        @Override
        public Object loadData() {
            return loadPraise();
        }

        public HashMap<String, Object> loadPraise() {
            // getTrendPraise must return a non-null map, because the puts below write into it
            // directly. The keys position, praise_count and trend_id are matched by exact string.
            HashMap<String, Object> praiseMap = ProfileDataApi.getTrendPraise(getLoaderContext(), trendId);
            praiseMap.put("position", position);
            praiseMap.put("praise_count", praiseCount);
            praiseMap.put("trend_id", trendId);
            return praiseMap;
        }
    }

    public static class OpenInfoLoader extends AsyncTaskLoader {

        public OpenInfoLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            forceLoad();
        }

        @Override
        public Object loadInBackground() {
            // Runs on AsyncTaskLoader's worker thread, so fetchOpenInfo must not touch views.
            return fetchOpenInfo();
        }

        public HashMap<String, Object> fetchOpenInfo() {
            return FateDataApi.fetchProfileOpenStatus(getContext());
        }
    }

    public static class DatingLoader extends BaseAsyncTaskLoader {
        private String datingId;
        private int position;

        protected DatingLoader() {
            super(AppUtil.getApplication());
        }

        @Override
        public Object loadData() {
            return loadDating();
        }

        public HashMap<String, Object> loadDating() {
            // requestDating must return a non-null map for the puts to work. These keys are
            // camelCase, position and datingId, unlike the keys PraiseLoader uses.
            HashMap<String, Object> datingMap = ProfileDataApi.requestDating(getLoaderContext(), datingId);
            datingMap.put("position", position);
            datingMap.put("datingId", datingId);
            return datingMap;
        }
    }

    public static class DeleteDynamicLoader extends BaseAsyncTaskLoader {

        private String dynamicId;
        private int dynamicType;

        protected DeleteDynamicLoader() {
            super(AppUtil.getApplication());
        }

        @Override
        public Object loadData() {
            return loadDeleteDynamic();
        }

        public HashMap<String, Object> loadDeleteDynamic() {
            return ProfileDataApi.deleteDynamic(getLoaderContext(), dynamicId, dynamicType);
        }
    }

    public static class UpdateAvatarLoader extends BaseAsyncTaskLoader {

        private String avatarPath;

        /**
         * Unlike the protected loaders, this one takes the caller's context and the file path when
         * it is constructed.
         */
        public UpdateAvatarLoader(Context context, String avatarPath){
            super(context);
            this.avatarPath = avatarPath;
        }

        @Override
        public Object loadData() {
            return loadUpdateAvatar();
        }

        public HashMap<String, Object> loadUpdateAvatar() {
            return ProfileDataApi.uploadAvatar(getLoaderContext(), avatarPath);
        }
    }

    public static class AddPhotoLoader extends BaseAsyncTaskLoader {

        private String[] photoPaths;

        protected AddPhotoLoader() {
            super(AppUtil.getApplication());
        }

        @Override
        public Object loadData() {
            return loadAddPhoto();
        }

        public HashMap<String, Object> loadAddPhoto() {
            return ProfileDataApi.uploadPhotos(getLoaderContext(), photoPaths);
        }
    }

    public static class GetGiftLoader extends BaseAsyncTaskLoader {

        private String giftId;
        private String receiverId;
        private String giftMessage;

        protected GetGiftLoader() {
            super(AppUtil.getApplication());
        }

        @Override
        public Object loadData() {
            return loadGift();
        }

        public HashMap<String, Object> loadGift() {
            return ProfileDataApi.getGift(getLoaderContext(), giftId, receiverId, giftMessage);
        }
    }

    public static class PraisePicLoader extends BaseAsyncTaskLoader {

        private String picId;
        private int praiseType;
        private int position;
        private boolean isPraised;
        private boolean isCancel;

        /**
         * position and praiseType are adjacent ints, so swapping them compiles silently. They
         * reach praisePhoto in the same order as this parameter list.
         */
        public PraisePicLoader(Context context, String picId, int position, int praiseType, boolean isPraised, boolean isCancel) {
            super(context);
            this.picId = picId;
            this.position = position;
            this.praiseType = praiseType;
            this.isPraised = isPraised;
            this.isCancel = isCancel;
        }

        @Override
        public Object loadData() {
            return loadPraisePic();
        }

        public HashMap<String, Object> loadPraisePic() {
            return ProfileDataApi.praisePhoto(getLoaderContext(), picId, position, praiseType, isPraised, isCancel);
        }
    }

    public static class ReAnswerQALoader extends BaseAsyncTaskLoader{

        private String answerText;
        private String questionId;
        private int answerIndex;

        /**
         * answerText comes before questionId both here and in submitAnswer. AnswerQALoader instead
         * passes questionId first to its API.
         */
        public ReAnswerQALoader(Context context, String answerText, String questionId, int answerIndex) {
            super(context);
            this.answerText = answerText;
            this.answerIndex = answerIndex;
            this.questionId = questionId;
        }

        @Override
        public Object loadData() {
            return loadReAnswerQA();
        }

        public HashMap<String, Object> loadReAnswerQA() {
            return ProfileDataApi.submitAnswer(getLoaderContext(), answerText, questionId, answerIndex);
        }
    }

    public static class AnswerQALoader extends BaseAsyncTaskLoader{

        private String answerText;
        private String questionId;
        private int answerIndex;

        public AnswerQALoader(Context context, String answerText, String questionId, int answerIndex) {
            super(context);
            this.answerText = answerText;
            this.answerIndex = answerIndex;
            this.questionId = questionId;
        }

        @Override
        public Object loadData() {
            return loadAnswerQA();
        }

        public HashMap<String, Object> loadAnswerQA() {
            // answerIndex goes out as its decimal string, so 2 is sent as "2". The last argument
            // is always the literal "1".
            return PublishDataApi.submitQuestionAnswers(getLoaderContext(), questionId,"" + answerIndex, answerText, "1");
        }
    }

    public static class SkipQALoader extends BaseAsyncTaskLoader{

        private String questionId;
        private String sessionId;

        public SkipQALoader(Context context, String questionId, String sessionId) {
            super(context);
            this.questionId = questionId;
            this.sessionId = sessionId;
        }

        @Override
        public Object loadData() {
            return loadSkipQA();
        }

        public HashMap<String, Object> loadSkipQA() {
            // skipQuestion takes sessionId first, then the literal "1", then questionId, which is
            // the reverse of the constructor's order.
            return PublishDataApi.skipQuestion(getLoaderContext(), sessionId, "1", questionId);
        }
    }
}
