/*
 * Loads wedding recommendations page by page through the loader with id 4 and gathers them for a
 * view. loadData reuses or creates that loader, gives it the offset from the previous result and
 * forces a load. onLoadFinished passes the result to handleLoadResult, which stores the next
 * offset, appends new items to the shared list, asks the view to refresh, and then signals
 * completion.
 */
package com.netease.huatian.happyevent.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.netease.huatian.happyevent.contract.HappyEventShowContract;
import com.netease.huatian.happyevent.loader.HappyEventLoaderFactory;
import com.netease.huatian.jsonbean.HappyEventShowBean;
import com.netease.huatian.jsonbean.JSONBase;

import java.util.ArrayList;
import java.util.List;

public class HappyEventShowPresentImpl extends BaseLoaderPresent<JSONBase> implements HappyEventShowContract.Presenter {

	/**
	 * May be null; every callback to it is guarded, so the presenter still works without a view.
	 */
	private HappyEventShowContract.View2 view;
	
	/**查询出来幸福故事的结果*/
	private List<HappyEventShowBean.WeddingRecommend> recommends = new ArrayList<HappyEventShowBean.WeddingRecommend>();

	/**加载幸福故事的时候页标*/
	private int nextOffset = 0;
	
	public HappyEventShowPresentImpl(Context context, LoaderManager fm, HappyEventShowContract.View2 view) {
		super(context, fm);
		this.view = view;
	}

	@Override
	protected void onTaskStarted(int id) {
		if (view != null) {
			view.onTaskStart(4);
		}
	}

	@Override
	public void loadData() {
		
		Loader<JSONBase> loader = loaderManager.getLoader(4);
		if (loader == null) {
			loader = loaderManager.initLoader(4, null, this);
		}
		// Only the recommend loader takes an offset. It is set before each forceLoad so the
		// request continues where the last result ended, starting at 0.
		if (loader instanceof HappyEventLoaderFactory.HappyEventRecommendLoader)
			((HappyEventLoaderFactory.HappyEventRecommendLoader) loader).setOffset(nextOffset);
		if (loader != null)
			loader.forceLoad();
	}

	@Override
	public List<HappyEventShowBean.WeddingRecommend> getRecommends() {
		return recommends;
	}

	@Override
	public Loader<JSONBase> onCreateLoader(int id, Bundle agrs) {
		return HappyEventLoaderFactory.createLoader(context, id, agrs);
	}

	public void handleLoadResult(Loader<JSONBase> loader, JSONBase result) {
		if(result instanceof HappyEventShowBean){
			HappyEventShowBean happyEventRecommendBean = (HappyEventShowBean) result;
			// The offset is taken even when the page is empty. Items are only appended here, so
			// repeated loads grow the list.
			nextOffset = happyEventRecommendBean.getNextOffset();
			if (happyEventRecommendBean.getList() != null) {
				if (!happyEventRecommendBean.getList().isEmpty()) {
					recommends.addAll(happyEventRecommendBean.getList());
					if (view != null) {
						view.updateShowBeans();
					}
				}
			}
		}
		
		// Runs for every result, including null or non-matching ones, so the view can always leave
		// its loading state.
		if(view != null){
			view.onFinish();
		}
	}

	@Override
	public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
		handleLoadResult(loader, data);
	}
	

}
