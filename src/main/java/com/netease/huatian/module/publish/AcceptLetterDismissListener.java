/*
 * Finishes a deferred acceptance once the avatar status dialog closes. It accepts the letter with
 * the click listener's bottle id and id, then closes the letter dialog, clears the getting-letter
 * flag and shows the shake layout.
 */
package com.netease.huatian.module.publish;

import android.content.DialogInterface;

class AcceptLetterDismissListener
  implements DialogInterface.OnDismissListener
{
  final AcceptLetterClickListener listener;

  AcceptLetterDismissListener(AcceptLetterClickListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    this.listener.fragment.acceptLetter(this.listener.bottleId, this.listener.id);
    this.listener.dialog.dismiss();
    this.listener.fragment.mIsGettingLetter = false;
    this.listener.fragment.showShakeLay();
  }
}
