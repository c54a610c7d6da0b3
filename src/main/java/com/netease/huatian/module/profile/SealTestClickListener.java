/*
 * Handles taps on a seal test entry. Types 1 to 4 open the test page straight away through the
 * view manager. Type 5 shows a result dialog built from the bean and the current user's page info,
 * and any other type does nothing.
 */
package com.netease.huatian.module.profile;

import android.text.TextUtils;
import android.view.View;

import com.netease.huatian.jsonbean.JSONSealTestBean;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.view.SealResultDialogFragment;

class SealTestClickListener implements View.OnClickListener {
	final NewProfileViewManager manager;
	final int type;
	final JSONSealTestBean bean;

	SealTestClickListener(NewProfileViewManager manager, int type, JSONSealTestBean bean) {
		this.manager = manager;
		this.type = type;
		this.bean = bean;
	}

	@Override
	public void onClick(View view) {
		if (this.type != 1 && this.type != 2 && this.type != 3 && this.type != 4) {
			if (this.type == 5) {
				JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
				// completed stays false unless the current user info and its psychTestData both
				// exist and report completion. sameSex is false when no user info is loaded.
				boolean completed = false;
				boolean sameSex;
				if (userPageInfo != null) {
					sameSex = TextUtils.equals(userPageInfo.sex, this.bean.sex);
					JSONSealTestBean psychTestData = userPageInfo.psychTestData;
					if (psychTestData != null) {
						completed = psychTestData.isCompleted();
					}
				} else {
					sameSex = false;
				}

				SealResultDialogFragment.Builder builder = SealResultDialogFragment.Builder.create();
				builder.setAvatarUrl(this.bean.getTargetAvator());
				// The title reads type(level); type "A" with level "B" gives "A(B)".
				StringBuilder title = new StringBuilder();
				title.append(this.bean.getType());
				title.append("(");
				title.append(this.bean.getLevel());
				title.append(")");
				builder.setTitle(title.toString());
				builder.setContent(this.bean.getTypeDesc());
				builder.setShowResult(completed);
				builder.setSelfMode(sameSex);
				builder.setOnDialogClickListener(new SealResultDialogFragment.OnDialogClickListener() {
					@Override
					public void onButtonClicked(boolean confirmed) {
						// Only a confirming button press opens the test page; a dismissal just
						// closes the dialog.
						if (confirmed) {
							SealTestClickListener.this.manager.openSealTestPage(SealTestClickListener.this.bean);
						}

					}
				});
				builder.show(this.manager.getHostActivity().getSupportFragmentManager());
			}
		} else {
			this.manager.openSealTestPage(this.bean);
		}

	}
}
