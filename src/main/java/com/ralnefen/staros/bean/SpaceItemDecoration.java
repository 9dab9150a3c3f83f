/*
 * Gives every RecyclerView item the same margin on all four sides. Neighbouring items end up two
 * spaces apart, and edge items sit one space from the edge.
 */
package com.ralnefen.staros.bean;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

  int mSpace;

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    //setting space
    outRect.left = mSpace;
    outRect.right = mSpace;
    outRect.bottom = mSpace;
    outRect.top = mSpace;
  }

  public SpaceItemDecoration(int space) {
    mSpace = space;
  }
}
