/*
 * Sets left and right item offsets for a grid RecyclerView so each column gets spacing from its
 * position within the span; top and bottom offsets are not set.
 */
package com.netease.huatian.module.trade.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
{
  private boolean includeEdge;
  private int spacing;
  private int spanCount;

  public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge)
  {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
  {
    int position = parent.getChildAdapterPosition(view);
    int column = position % this.spanCount;
    if (this.includeEdge)
    {
      int spacing = this.spacing;
      int nextColumn = column + 1;
      // With spanCount 3 and spacing 30, columns get left/right 30/10, 20/20 and 10/30, so outer
      // edges are 30 and each inner gap is 10+20 = 30.
      outRect.left = (spacing - spacing * column / this.spanCount);
      outRect.right = (spacing * nextColumn / this.spanCount);
    }
    else
    {
      int spacing = this.spacing;
      int nextColumn = column + 1;
      // Without edges the same grid gets 0/20, 10/10 and 20/0: outer edges stay flush and each
      // inner gap is still 30.
      outRect.left = (spacing * column / this.spanCount);
      outRect.right = (spacing - spacing * nextColumn / this.spanCount);
    }
  }
}
