/*
 * Adds a peach-letter toggle to the message-setting filter. A click on the row reports an event,
 * disables the row and starts loader 1, which asks the server to flip the peach-message blocked
 * state. When the load finishes the row is re-enabled, and on success the stored flag and the
 * checkbox are flipped. Loader creation falls back here only when the superclass returns no loader
 * for the id.
 */
package com.netease.huatian.base.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.CheckBox;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.setting.SettingDataApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;

public class MessageFilterWithPeach extends MessageSettingFilter {

	private View peachContainer;
	private CheckBox peachCheckBox;
	
	public MessageFilterWithPeach(Activity host, BaseFragment fragment) {
		super(host, fragment);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		peachContainer = view.findViewById(R.id.peach_msg_container);
		peachCheckBox = (CheckBox) view.findViewById(R.id.peach_msg_cb);
		if (getActivity() != null) {
			boolean v = getNotifier().isPeachMessageBlocked();
			// The checkbox means "allowed", so it shows the inverse of the blocked flag.
			peachCheckBox.setChecked(!v);
		}
		
		peachContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnchorUtil.report(v.getContext(), "block_message", "peach_letter");
				startLoader(1, null);
				// Keeping the row unclickable until onLoadFinished stops a second request while
				// one is pending.
				peachContainer.setClickable(false);
			}
		});
	}
	
	@Override
	public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
		Loader<JSONBase> ret = super.onCreateLoader(id, args);
		if (ret == null) {
			// The state is read once here, so the request always sends the opposite of the value
			// at creation time.
			final boolean v = getNotifier().isPeachMessageBlocked();
			ret = new BaseAsyncTaskLoader<JSONBase>(getActivity()) {
				
				@Override
				public JSONBase loadInBackground() {
					// request the opposite of the current blocking state
					return SettingDataApi.updateStatus(getContext(), !v);
				}
			};
		}
		return ret;
	}
	
	@Override
	public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
		super.onLoadFinished(loader, data);
		boolean succ = data != null && data.isSuccess();
		peachContainer.setClickable(true);
		if (succ) {
			if (loader.getId() == 1) {
				boolean v = getNotifier().isPeachMessageBlocked();
				getNotifier().setPeachMessageBlocked(!v);
				// v is the old blocked value, which equals the new checked state (checked = not
				// blocked).
				toggleUI(peachCheckBox, v);
			}
		} else if (loader.getId() == 1 && data != null && "520".equals(data.code)) {
			getNotifier().setPeachMessageBlocked(true);
			toggleUI(peachCheckBox, false);
		}
	}

}
