/*
 * Builder for a BoomMenuImpl. attachTo records the anchor, the setters store the item views and a
 * centre view, and build wires them into the menu through an IBoomViewCreator. That creator reads
 * the builder's fields at call time, so setters called after build still change what the menu
 * receives.
 */
package com.netease.huatian.view.boom;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BoomMenu {
	private View anchorView;
	private List<? extends View> menuItems;
	private View centerView;
	private BoomMenu() {
	}
	public static final BoomMenu attachTo(View anchorView){
		BoomMenu menu = new BoomMenu();
		menu.anchorView = anchorView;
		
		return menu;
	}
	public BoomMenu setMenuItems(List<? extends View> menuItems){
		this.menuItems = menuItems;
		return this;
	}
	public BoomMenuImpl build(){
		if (anchorView != null) {
			BoomMenuImpl menu = new BoomMenuImpl(anchorView.getContext());
			menu.setAnchorView(anchorView);
			menu.setViewCreator(new BoomMenuImpl.IBoomViewCreator() {
                @Override
                public List<? extends View> getItems(View contentView) {
                    return menuItems;
                }

                @Override
                public View createCenterView(ViewGroup backgroundView) {
                    // Moves the centre view into the overlay, detaching it from any other
                    // ViewGroup parent first. A null centre view is returned as null.
                    if (centerView != null && centerView.getParent() != backgroundView) {
                        if (centerView.getParent() instanceof ViewGroup) {
                            ((ViewGroup)centerView.getParent()).removeView(centerView);
                        }
                        backgroundView.addView(centerView);
                    }
                    return centerView;
                }
            });
			return menu;
		}else{
			// With no anchor there is no context or position for the menu, so build fails at once.
			throw new RuntimeException("anchorView must not be none");
		}

    }
	public BoomMenu setCenterView(View centerView) {
		this.centerView = centerView;
		return this;
	}
}
