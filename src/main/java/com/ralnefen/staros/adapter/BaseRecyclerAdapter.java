package com.ralnefen.staros.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over one item layout. The list given to the constructor, setData or
 * setNewData is kept by reference, so a caller may change its own list and then call notify.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    protected Context context;
    protected List<T> data;
    private int itemLayoutId;
    private int selectedPosition = -1;
    private OnItemClickListener<T> listener;

    public BaseRecyclerAdapter(Context context, List<T> data, int itemLayoutId) {
        this.context = context;
        this.data = data;
        this.itemLayoutId = itemLayoutId;
    }

    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling, int selectedPosition);

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        final BaseRecyclerHolder holder = new BaseRecyclerHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder, data.get(position), position);
                }
            }
        });
        return holder;
    }

    // isScrolling is always false: no row's convert reads it.
    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        convert(holder, data.get(position), position, false, selectedPosition);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    /** The position handed to convert as selectedPosition; the caller notifies. */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /** Shows the given list (kept by reference). */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Replaces the shown list with the given one (kept by reference). */
    public void setNewData(List<T> data) {
        setData(data);
    }

    /**
     * Empties the adapter. The list it showed is let go, not emptied, because it is the
     * caller's own list and the caller may hand it back with setNewData.
     */
    public void clear() {
        this.data = null;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseRecyclerHolder holder, T data, int position);
    }
}
