// Stand-in for XPopup (com.lxj.xpopup), not on Maven Central: a popup laid over the activity's
// content with a dimmed background; a bottom popup slides its layout in at the bottom.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public final class XPopup {
    private XPopup() {
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Hands the popup to the builder; the popup is then shown with its own show(). */
        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }
    }
}
