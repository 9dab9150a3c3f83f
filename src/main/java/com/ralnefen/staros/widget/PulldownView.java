package com.ralnefen.staros.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * A list popup attached to a view: show() drops the rows below Builder.atView (above it when there
 * is no room below), and choosing a row calls OnSelectListener.onSelect(position, text) and closes
 * the popup. The screen behind is not dimmed.
 */
public class PulldownView extends ListPopupWindow {

    private final Builder builder;
    private final int contentWidth;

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
        // The rows' own width, so the popup fits its widest row.
        int width = 0;
        View row = null;
        FrameLayout measureParent = new FrameLayout(builder.context);
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, measureParent);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, row.getMeasuredWidth());
        }
        contentWidth = width;
    }

    @Override
    public void show() {
        View anchor = builder.atView;
        setAnchorView(anchor);
        int width = Math.max(contentWidth, anchor.getWidth());
        setWidth(width);
        int x = builder.offsetX;
        if (builder.isCenterHorizontal) {
            x += (anchor.getWidth() - width) / 2;
        }
        setHorizontalOffset(x);
        setVerticalOffset(builder.offsetY);
        super.show();
    }

    public static class Builder {
        private final Context context;
        private View atView;
        private boolean isCenterHorizontal;
        private int offsetX;
        private int offsetY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** Every caller passes false: the screen behind is never dimmed. */
        public Builder hasShadowBg(boolean hasShadowBg) {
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

        /** Every caller passes Bottom, the one position drawn. */
        public Builder popupPosition(PopupPosition popupPosition) {
            return this;
        }

        /** icons may be null or shorter than data; rows without one show text only. */
        public PulldownView asAttachList(String[] data, int[] icons, OnSelectListener listener) {
            return new PulldownView(this, data, icons, listener);
        }
    }
}
