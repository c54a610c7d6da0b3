package com.netease.huatian.love;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.http.core.UrlBuilder;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallComment;
import com.netease.huatian.love.bean.BarrageComment;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads barrage comments page by page for one viewId at a time and appends them into the caller's
 * BarrageComment.comments list.
 */
public class BarrageCommentModel {

    private long viewId;
    private Disposable disposable;

    private Single<JSONLoveIdeaWallComment> requestComments(long viewId, long createdTime, int pageSize) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putLong("viewId", viewId);
        urlBuilder.putLong("createdTime", createdTime);
        urlBuilder.putInt("pageSize", pageSize);
        return HTRetrofitApi.getService().getLoveIdeaWallComments(urlBuilder.getParams());
    }

    /**
     * When refresh is false, barrageComment.comments must be non-empty, because its last entry
     * supplies the paging cursor.
     */
    public Single<JSONLoveIdeaWallComment> loadComments(final boolean refresh, long viewId, final int pageSize, final BarrageComment barrageComment) {
        final List<JSONLoveIdeaWallComment.CommentVo> comments = barrageComment.comments;
        // Switching to another viewId disposes any request still held for the previous one.
        if (viewId != this.viewId) {
            reset();
        }
        this.viewId = viewId;
        // Paging cursor: -1 asks from the start; otherwise it is the createdTime of the list's
        // last entry, the oldest comment loaded so far.
        final long lastCreatedTime = refresh ? -1 : comments.get(comments.size() - 1).createdTime;
        barrageComment.loading = true;
        return requestComments(this.viewId, lastCreatedTime, pageSize)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Keeps at most one request alive: a newer subscription disposes the
                        // previous one.
                        if (BarrageCommentModel.this.disposable != null) {
                            BarrageCommentModel.this.disposable.dispose();
                        }
                        BarrageCommentModel.this.disposable = disposable;
                    }
                })
                .doOnSuccess(new Consumer<JSONLoveIdeaWallComment>() {
                    @Override
                    public void accept(JSONLoveIdeaWallComment response) throws Exception {
                        List<JSONLoveIdeaWallComment.CommentVo> items = new ArrayList<>();
                        // A full page means more may follow, e.g. pageSize 20 with 20 new comments
                        // gives hasMore true, and 19 gives false.
                        barrageComment.hasMore = response.data != null && response.data.newComment != null &&
                                response.data.newComment.size() >= pageSize;
                        // Hot comments come only with a refresh and are placed ahead of the new
                        // ones.
                        if (refresh && response.data != null && response.data.hotComment != null) {
                            items.addAll(response.data.hotComment);
                        }
                        if (response.data != null && response.data.newComment != null) {
                            items.addAll(response.data.newComment);
                        }
                        //若品论内容足够跑马灯显示，则累加，若不够，直接替换广告位
                        if (refresh && items.size() < 3) {
                            comments.clear();
                        } else {
                            comments.addAll(items);
                        }
                    }
                });
    }

    public void reset() {
        if (disposable != null) {
            disposable.dispose();
        }
        viewId = 0;
    }
}
