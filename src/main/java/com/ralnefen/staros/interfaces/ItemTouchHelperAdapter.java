/*
 * Callback contract for moving and dismissing list items by position.
 */
package com.ralnefen.staros.interfaces;

public interface ItemTouchHelperAdapter {
    //数据交换
    void onItemMove(int fromPosition, int toPosition);
    //数据删除
    void onItemDissmiss(int position);

}
