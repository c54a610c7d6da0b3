/*
 * Handles a tap that accepts a letter in a PeachMainFragment. It first asks DialogUtil for an
 * avatar status dialog, then either defers the acceptance until that dialog closes or starts it at
 * once.
 */
package com.netease.huatian.module.publish;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.module.prop.utils.DialogUtil;

class AcceptLetterClickListener
  implements View.OnClickListener
{
  final PeachMainFragment fragment;
  final String bottleId;
  final Dialog dialog;
  final String id;
  final String result;

  AcceptLetterClickListener(PeachMainFragment fragment, String bottleId, Dialog dialog, String id, String result)
  {
    this.fragment = fragment;
    this.bottleId = bottleId;
    this.dialog = dialog;
    this.id = id;
    this.result = result;
  }

  @Override
  public void onClick(View v)
  {
    Dialog dialog = DialogUtil.showAvatarStatusDialog(this.fragment.getActivity(), this.fragment.getString(R.string.txt_need_upload_avatar), this.fragment.getString(R.string.txt_avator_checking), true, null, null);

    // A returned dialog means the avatar prompt is showing, so AcceptLetterDismissListener
    // finishes the work when it closes. Otherwise loader 7 starts now with the bottle id, id and
    // result.
    if (dialog != null) {
      dialog.setOnDismissListener(new AcceptLetterDismissListener(this));
    }
    else {
      Bundle params = new Bundle();
      params.putString("bottleId", this.bottleId);
      params.putString("id", this.id);
      params.putString("result", this.result);
      this.fragment.startMapLoader(7, params);
      this.dialog.dismiss();
      this.fragment.mIsGettingLetter = false;
      this.fragment.showShakeLay();
    }
  }
}
