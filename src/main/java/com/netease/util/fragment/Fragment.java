/*
 * Support-library fragment base with no added behavior; LoaderFragment extends it.
 */
package com.netease.util.fragment;

public class Fragment extends android.support.v4.app.Fragment {

}
