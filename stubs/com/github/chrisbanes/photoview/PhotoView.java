// Stand-in for an unserved library (see the README's list of stand-ins).
package com.github.chrisbanes.photoview;

public class PhotoView extends android.support.v7.widget.AppCompatImageView {
}
