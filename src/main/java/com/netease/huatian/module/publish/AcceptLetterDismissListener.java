package com.netease.huatian.module.publish;

import android.content.DialogInterface;

class PeachMainFragment$15$1
  implements DialogInterface.OnDismissListener
{
  final PeachMainFragment$15 listener;

  PeachMainFragment$15$1(PeachMainFragment$15 listener)
  {
    this.listener = listener;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    this.listener.fragment.acceptLetter(this.listener.bottleId);
    this.listener.dialog.dismiss();
    this.listener.fragment.mIsGettingLetter = false;
    this.listener.fragment.showShakeLay();
  }
}
