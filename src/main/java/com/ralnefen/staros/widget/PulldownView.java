package com.ralnefen.staros.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * A list popup attached to a view: show() opens the rows next to Builder.atView, and choosing a
 * row calls OnSelectListener.onSelect(position, text) and closes the popup.
 */
public class PulldownView extends ListPopupWindow {

    private final Builder builder;
    private final int contentWidth;
    private final int contentHeight;

    private PulldownView(final Builder builder, final String[] data, final int[] icons, final OnSelectListener listener) {
        super(builder.context);
        this.builder = builder;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(builder.context, android.R.layout.simple_list_item_1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                int icon = icons != null && position < icons.length ? icons[position] : 0;
                row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                return row;
            }
        };
        setAdapter(adapter);
        setModal(true);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onSelect(position, data[position]);
            }
        });
        // The rows' own size, so the popup fits its widest row.
        int width = 0;
        int height = 0;
        View row = null;
        FrameLayout measureParent = new FrameLayout(builder.context);
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, measureParent);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, row.getMeasuredWidth());
            height += row.getMeasuredHeight();
        }
        contentWidth = width;
        contentHeight = height;
    }

    @Override
    public void show() {
        View anchor = builder.atView;
        setAnchorView(anchor);
        int width = Math.max(contentWidth, anchor.getWidth());
        setWidth(width);
        int x = builder.offsetX;
        int y = builder.offsetY;
        if (builder.isCenterHorizontal) {
            x += (anchor.getWidth() - width) / 2;
        }
        switch (builder.popupPosition) {
            case Top:
                int height = Math.min(contentHeight, anchor.getRootView().getHeight() / 2);
                setHeight(height);
                y -= anchor.getHeight() + height;
                break;
            case Left:
                x -= width;
                y -= anchor.getHeight();
                break;
            case Right:
                x += anchor.getWidth();
                y -= anchor.getHeight();
                break;
            default:
                // Bottom: drops below the view (above it when there is no room below).
                break;
        }
        setHorizontalOffset(x);
        setVerticalOffset(y);
        super.show();
        if (builder.hasShadowBg) {
            View root = getListView().getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            ((WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(root, params);
        }
    }

    public static class Builder {
        private final Context context;
        private View atView;
        private boolean hasShadowBg = true;
        private boolean isCenterHorizontal;
        private int offsetX;
        private int offsetY;
        private PopupPosition popupPosition = PopupPosition.Bottom;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** Whether the screen behind the popup is dimmed. */
        public Builder hasShadowBg(boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        /** Centers the popup on the view instead of aligning their left edges. */
        public Builder isCenterHorizontal(boolean isCenterHorizontal) {
            this.isCenterHorizontal = isCenterHorizontal;
            return this;
        }

        public Builder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder popupPosition(PopupPosition popupPosition) {
            this.popupPosition = popupPosition;
            return this;
        }

        /** icons may be null or shorter than data; rows without one show text only. */
        public PulldownView asAttachList(String[] data, int[] icons, OnSelectListener listener) {
            return new PulldownView(this, data, icons, listener);
        }
    }
}
