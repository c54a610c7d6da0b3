/*
 * Shows a dialog where the user moves tags between a selected grid of at most nine slots and an
 * available grid, then saves the result as one joined string. The constructor copies and merges
 * the four lists from JSONAllTag, fills both EditTagGridLayouts, registers itself as their
 * listener and shows the dialog. A click on an available tag reaches onTagMoved, which removes the
 * view and animates it for 400 ms toward the first empty slot of the selected grid. A click on a
 * selected tag sends it straight back to the available grid. refreshTagState updates the count
 * title and the tips after each change.
 */
package com.netease.huatian.module.profile.tag;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONAllTag;
import com.netease.huatian.module.publish.QAFragment;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class EditTagDialog extends CustomDialog implements View.OnClickListener,
		EditTagGridLayout.OnViewRemovedListener {
	private ImageView emptyIcon;
	private TextView selectedTitle;
	private ScrollView availableScroll;

	private EditTagGridLayout selectedLayout;
	private EditTagGridLayout availableLayout;

	/**
	 * This is the same list object the selected grid stores as its tags, because initTagLists
	 * keeps it at nine or fewer and setTags stores lists of that size as given; changes made here
	 * are seen by the grid and the reverse.
	 */
	private volatile List<String> selectedTags;

	private volatile List<String> optionalOldTags;
	private volatile List<String> optionalNewTags;
	private volatile List<String> fixedTags;

	private TextView lessNineTipsView;
	private EditTagListener listener;
	private TextView availableRightText;

	public interface EditTagListener {
		public void onTagsSaved(String tags);
	}

	/**
	 * The order matters: the lists must exist before the views are filled, and the hot tags must
	 * be given to the available grid before setTags, because populateViews reads them while
	 * building the views.
	 */
	public EditTagDialog(Context context, JSONAllTag allTag,
			EditTagListener listener) {
		super(context, R.layout.edit_personal_tags);
		if (getWindow() != null) {
			// Fixes the dialog window width at 317 dp, converted to pixels for this screen.
			getWindow().getAttributes().width = DpAndPxUtils.dpToPx(317.0F);
		}
		this.listener = listener;
		initTagLists(allTag);
		initViews();
		selectedLayout.setTags(selectedTags);
		if (optionalNewTags != null
				&& optionalNewTags.size() > 0
				&& PrefHelper.getBoolean2(
						"user_info_has_new_tag", false)) {
			availableLayout.setmHotTags(optionalNewTags);
		}
		// The flag is cleared whether or not it was used, so the new-tag highlight appears on the
		// first opening after the flag was set and not again.
		PrefHelper.putBoolean3("user_info_has_new_tag", false);
		availableLayout.setTags(optionalOldTags);
		refreshTagState();
		show();
	}

	/**
	 * Called when a tag returns to an available grid that was empty, switching from the empty icon
	 * back to the list.
	 */
	private void showAvailableList() {
		availableScroll.setVisibility(View.VISIBLE);
		emptyIcon.setVisibility(View.GONE);
		setTipsVisibility(View.VISIBLE);
		lessNineTipsView.setText(R.string.edit_tag_empty_tips_not_empty);
	}

	/**
	 * 初始化4个taglist
	 * 
	 * @param allTagInfo
	 */
	private synchronized void initTagLists(JSONAllTag allTagInfo) {
		// Copies into new ArrayLists so later removals and inserts leave the JSONAllTag lists
		// unchanged; a null list here would throw from the ArrayList constructor.
		fixedTags = new ArrayList<String>(allTagInfo.fixedTag);
		selectedTags = new ArrayList<String>(allTagInfo.selectedTag);
		optionalOldTags = new ArrayList<String>(allTagInfo.optionalOldTag);
		optionalNewTags = new ArrayList<String>(allTagInfo.optionalNewTag);

		// Overflow beyond nine is moved to the front of the optional list. With 12 selected tags,
		// tags 9 to 11 are prepended and selectedTags keeps the first nine.
		if (selectedTags.size() > 9) {
			optionalOldTags.addAll(0,
					selectedTags.subList(9, selectedTags.size()));
			selectedTags = selectedTags.subList(0, 9);
		}
		if (optionalNewTags.size() > 0) {
			// After the trim above, selectedTags.size() is at most nine, so this value is zero or
			// negative and the new tags are always inserted at index 0. That places them first,
			// where populateViews draws them as hot tags.
			int sizeOfOption = selectedTags.size() - 9;
			optionalOldTags.addAll(sizeOfOption < 0 ? 0 : sizeOfOption,
					optionalNewTags);
		}
		// Caps the available list at 20. For example, 3 overflowed + 4 new + 16 old = 23 entries,
		// so the last 3 are cut.
		if (optionalOldTags.size() > 20) {
			optionalOldTags = optionalOldTags.subList(0, 20);
		}
	}

	private void initViews() {
		selectedLayout = (EditTagGridLayout) findViewById(R.id.selected_tags);
		availableLayout = (EditTagGridLayout) findViewById(R.id.available_tags_container);
		availableScroll = (ScrollView) findViewById(R.id.available_scroll);
		emptyIcon = (ImageView) findViewById(R.id.empty_icon);
		selectedTitle = (TextView) findViewById(R.id.selected_tags_title);
		availableRightText = (TextView) findViewById(R.id.available_tags_right);
		lessNineTipsView = (TextView) findViewById(R.id.less_nine_tags_view);
		emptyIcon.setOnClickListener(this);
		lessNineTipsView.setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		selectedLayout.setOnViewRemovedListener(this);
		availableLayout.setOnViewRemovedListener(this);
	}

	private void animateTagMove(final String tag, int[] startPoints,
			final View hiddenView, int[] endPoints) {
		// The start and end points are window coordinates taken by getLocationInWindow, and the
		// animator drives a property named buttonLoc on this dialog through PathEvaluator.
		AnimatorPath path = new AnimatorPath();
		path.moveTo(startPoints[0], startPoints[1]);
		path.lineTo(endPoints[0], endPoints[1]);
		ObjectAnimator anim = ObjectAnimator.ofObject(this, "buttonLoc",
				new PathEvaluator(), path.getPoints().toArray());
		anim.setDuration(400);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The tapped view was removed before the animation started, so a child count of
				// zero here means the last available tag was just taken.
				if (availableLayout.getChildCount() <= 0) {
					showEmptyTips();
				}
				// The tag is added at the start rather than the end, so during the 400 ms the
				// limit check in getTagCount already counts it. Because the list is shared, the
				// grid's getFirstEmptyView also moves on to the next placeholder.
				selectedTags.add(tag);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				View moved = selectedLayout.createTagView(tag);
				selectedLayout.removeView(hiddenView);
				// Replaces the dashed placeholder with the real tag view at the tag's list
				// position. For example, with three tags already selected, the fourth sits at
				// index 3, where the placeholder was.
				int endIndex = selectedTags.size() - 1;
				selectedLayout.addView(moved, endIndex);

				refreshTagState();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		anim.start();
	}

	private void showEmptyTips() {
		// INVISIBLE rather than GONE keeps the scroll area's space, so the dialog does not change
		// size when it empties.
		availableScroll.setVisibility(View.INVISIBLE);
		emptyIcon.setVisibility(View.VISIBLE);
		setTipsVisibility(View.VISIBLE);
		lessNineTipsView.setText(R.string.edit_tag_empty_tips_empty);
	}

	private void setTipsVisibility(int visibility) {
		lessNineTipsView.setVisibility(visibility);
	}

	/**
	 * 刷新控件显示状态
	 */
	private void refreshTagState() {
		selectedTitle.setText(String.format(
				getContext().getString(R.string.selected_tags_title),
				selectedTags.size()));
		// The right-hand hint shows only while there is room in the selected grid (fewer than
		// nine) and something left to pick.
		if (selectedTags.size() < 9 && availableLayout.getChildCount() > 0) {
			availableRightText.setVisibility(View.VISIBLE);
		} else {
			availableRightText.setVisibility(View.GONE);
		}
		// With 1 to 9 available children the tip shows the not-empty text. With 0 children,
		// showEmptyTips then swaps in the empty text and the icon. With 10 or more, the tip and
		// icon hide.
		if (availableLayout.getChildCount() <= 9) {
			setTipsVisibility(View.VISIBLE);
			lessNineTipsView.setText(R.string.edit_tag_empty_tips_not_empty);
			if (availableLayout.getChildCount() == 0) {
				showEmptyTips();
			}
		} else {
			setTipsVisibility(View.GONE);
			emptyIcon.setVisibility(View.GONE);
			availableScroll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getTagCount(int type) {
		// The sizes reflect removals made inside the grids, since each grid holds the same list
		// object passed to its setTags.
		switch (type) {
		case EditTagGridLayout.SELECTED_TAGS: // 已选择
			return selectedTags.size();
		case EditTagGridLayout.AVAILABLE_TAGS: // 待选择
			return optionalOldTags.size();
		default:
			return 0;
		}
	}

	@Override
	public void onLimitReached() {
		// Shakes the selected-tags title when the user tries to add a tenth tag.
		Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.shake_x);
		selectedTitle.startAnimation(shakeAnimation);
	}

	@Override
	public synchronized void onTagMoved(boolean isFromSelected, String tag,
			View tagView) {
		if (tagView == null) {
			return;
		}
		if (isFromSelected) {
			selectedLayout.removeView(tagView);
			selectedTags.remove(tag);
			// The returning view is added only while the available grid has fewer than 29
			// children; past that it is not shown there. The view is appended without being added
			// to the grid's tag list.
			if (availableLayout.getChildCount() < 29) {
				if (availableLayout.getChildCount() == 0) {
					showAvailableList();
				}
				View moved = availableLayout.createTagView(tag);
				availableLayout.addView(moved);
			}
			refreshTagState();
		} else {
			int[] tagLoc = new int[2];
			// The location is read before removeView, while the tapped view is still laid out.
			tagView.getLocationInWindow(tagLoc);
			View firstEmptyView = selectedLayout.getFirstEmptyView();
			// If the selected grid has no empty placeholder, the click changes no views.
			if (firstEmptyView != null) {
				int[] fistEmptyLoc = new int[2];
				firstEmptyView.getLocationInWindow(fistEmptyLoc);
				// Removing first lets onAnimationStart see the updated child count of the
				// available grid.
				availableLayout.removeView(tagView);
				animateTagMove(tag, tagLoc, firstEmptyView, fistEmptyLoc);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_icon:
		case R.id.less_nine_tags_view:
			// The empty icon and the tip open the QA page only when no available tags remain;
			// otherwise the click does nothing.
			if (null != availableLayout
                    && availableLayout.getChildCount() <= 0) {
				Intent intent = SingleFragmentHelper.createIntentByName(getContext(),QAFragment.class.getName(),"QAFragment",null,null,BaseFragmentActivity.class);
				getContext().startActivity(intent);
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		case R.id.save:
			StringBuilder tagStrBuilder = new StringBuilder();

			// Builds the result from the selected grid's views in on-screen order, not from
			// selectedTags. Placeholders carry no tag and are skipped by the isEmpty check.
			for (int i = 0; i < selectedLayout.getChildCount(); i++) {
				View childView = selectedLayout.getChildAt(i);
				if (childView != null) {
					String tag = (String) childView.getTag();
					if (!TextUtils.isEmpty(tag)) {
						tagStrBuilder.append(tag).append("、");
					}
				}
			}

			// Fixed tags are always appended after the user's picks. For example, selected A and B
			// with fixed F gives "A、B、F".
			for (int i = 0; fixedTags != null && i < fixedTags.size(); i++) {
				tagStrBuilder.append(fixedTags.get(i)).append("、");
			}

			String result = tagStrBuilder.toString();
			// Drops the trailing separator; with nothing selected and no fixed tags, an empty
			// string is passed to the listener.
			if (result.endsWith("、")) {
				result = result.substring(0, result.length() - 1);
			}
			if (listener != null) {
				listener.onTagsSaved(result);
			}
			dismiss();
			break;
		}
	}
}
