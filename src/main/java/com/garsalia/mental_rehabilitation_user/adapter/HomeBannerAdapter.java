/*
 * Binds banner pictures to a RecyclerView that appears endless. It reports Integer.MAX_VALUE items
 * whenever data exists and maps each position back onto the real list with a modulo. Callers start
 * at getInitPosition so the user can scroll in either direction.
 */
package com.garsalia.mental_rehabilitation_user.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.bean.SystemPic;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图适配器：条目数足够大，使图片可以无限循环滚动
 */
public class HomeBannerAdapter extends RecyclerView.Adapter<HomeBannerAdapter.BannerHolder> {

    private List<SystemPic> mData = new ArrayList<>();

    public void setData(List<SystemPic> data) {
        // No change notification is sent here, so the RecyclerView refresh has to come from the
        // caller.
        mData = data == null ? new ArrayList<>() : data;
    }

    @Override
    public int getItemCount() {
        return mData.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * 初始位置：远离两端，并且正好是第一张图片
     */
    public int getInitPosition() {
        if (mData.size() == 0) {
            return 0;
        }
        int half = Integer.MAX_VALUE / 2;
        // Rounds the midpoint down to a multiple of the list size so that position % size is 0.
        // With 4 pictures, 1073741823 becomes 1073741820, which shows picture 0.
        return half - half % mData.size();
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_banner, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
        // The modulo wraps the huge position onto the real list. mData is non-empty whenever this
        // runs, because getItemCount returns 0 otherwise.
        SystemPic systemPic = mData.get(position % mData.size());
        String picPath = FunctionUtil.getFilePath(systemPic.getPic());
        ImageUtils.load(holder.itemView.getContext(), picPath, holder.banner_item_iv, R.mipmap.home_banner);
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        ImageView banner_item_iv;

        BannerHolder(View itemView) {
            super(itemView);
            banner_item_iv = itemView.findViewById(R.id.banner_item_iv);
        }
    }
}
