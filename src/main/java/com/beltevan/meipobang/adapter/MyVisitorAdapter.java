/*
 * Shows the visitors list, one row per MyVisitorBean. The head image, nickname and company badge
 * come from the row's fromuser bean, and the visit time comes from edit_time. onCreateViewHolder
 * inflates item_my_visitor and caches its views in ViewHolder. onBindViewHolder fills those views
 * and makes the row open MeipoDetailsActivity for that visitor. Rows are read from the adapter's
 * own list, which getData returns.
 */
package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.MeipoDetailsActivity;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.MyVisitorBean;
import com.beltevan.meipobang.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 我的访客
 */
public class MyVisitorAdapter extends RecyclerView.Adapter<MyVisitorAdapter.ViewHolder>{

    List<MyVisitorBean> listInfo = new ArrayList<>();
    Context mContext;

    public MyVisitorAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public List<MyVisitorBean> getData() {
        return listInfo;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_head;
        public TextView tv_nack_name;
        public TextView tv_time;
        public ImageView img_iscompany;

        public ViewHolder(View view) {
            super(view);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_nack_name = (TextView) view.findViewById(R.id.tv_nack_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            img_iscompany = (ImageView) view.findViewById(R.id.img_iscompany);
        }
    }

    @Override
    public MyVisitorAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_visitor, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final MyVisitorBean data = listInfo.get(position);
        // When getFromuser() is null the head, name and company badge are cleared, so a recycled
        // holder keeps none of the previous row's values.
        if (data.getFromuser() != null){
            MeiPoBean userInfo = data.getFromuser();
            // The head is loaded with xUtils' image binder, using head_img appended to the fixed
            // base URL.
            x.image().bind(viewHolder.iv_head, "http://api.example"+userInfo.getHead_img());
            viewHolder.tv_nack_name.setText(userInfo.getNack_name());

            // The badge shows only when company is non-null, non-empty and not "0". For example,
            // "0" or "" hides it and "12" shows it. The else branch resets visibility so recycled
            // rows do not keep a stale badge.
            if (userInfo.getCompany() != null && !userInfo.getCompany().equals("") && !userInfo.getCompany().equals("0")) {
                viewHolder.img_iscompany.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_iscompany.setVisibility(View.GONE);
            }
        } else {
            viewHolder.iv_head.setImageDrawable(null);
            viewHolder.tv_nack_name.setText("");
            viewHolder.img_iscompany.setVisibility(View.GONE);
        }
        // edit_time must be a decimal number string because it goes through Long.parseLong before
        // TimeUtils formats it. It sits outside the fromuser check, so every row gets a time.
        viewHolder.tv_time.setText(TimeUtils.convertTime(Long.parseLong(data.getEdit_time())));

        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, MeipoDetailsActivity.class);
                // Passes the fromuser bean as it is, so a row without one sends a null extra.
                intent.putExtra("data", data.getFromuser());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listInfo.size();
    }
}
