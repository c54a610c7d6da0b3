// Stand-in for an unserved library (see the README's list of stand-ins).
package com.opensource.svgaplayer;

public class SVGADrawable extends android.graphics.drawable.Drawable {
}
