package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class AnchorTypeItem implements Serializable {

	private static final long serialVersionUID = 1L;
}
