package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltevan.meipobang.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * The agency's publicity pictures (server paths), one image per row.
 */
public class MatrimonialAgencyPromotePicAdapter extends RecyclerView.Adapter<MatrimonialAgencyPromotePicAdapter.ViewHolder> {
    /**
     * Callers fill listData directly and then notify the adapter.
     */
    List<String> listData = new ArrayList<String>();
    Context mContext;

    public MatrimonialAgencyPromotePicAdapter(Context context) {
        this.mContext = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_pic;

        public ViewHolder(View v) {
            super(v);
            // The image view is looked up once per holder, not on every bind.
            iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_agency_promote_pic, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The path is joined onto the host as it is, and no loading or failure placeholder is set
        // here.
        x.image().bind(holder.iv_pic, "http://app-server.example" + listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }
}
