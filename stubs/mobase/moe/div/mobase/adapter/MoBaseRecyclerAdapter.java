// Stand-in for the moe.div.mobase library's recycler adapter (not the original library): a small
// working replacement with only the members this app calls.
package moe.div.mobase.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of T: each row is inflated from getLayoutId(viewType) and filled by bindData; a tap on a
 * row goes to the OnItemClickListener.
 */
public abstract class MoBaseRecyclerAdapter<T> extends RecyclerView.Adapter<MoBaseRecyclerAdapter.MoViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position, long id);
    }

    protected List<T> mData = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    protected abstract int getLayoutId(int viewType);

    protected abstract void bindData(MoViewHolder holder, T item, int position);

    /** Replaces the rows. */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Appends rows. */
    public void addData(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public MoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        MoViewHolder holder = new MoViewHolder(itemView);
        itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(parent, view, position, getItemId(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MoViewHolder holder, int position) {
        bindData(holder, mData.get(position), position);
    }

    public static class MoViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public MoViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return (V) view;
        }
    }
}
