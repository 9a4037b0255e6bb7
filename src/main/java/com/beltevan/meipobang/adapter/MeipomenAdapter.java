/*
 * Shows matchmaker entries (MeiPoBean) as RecyclerView cards. A row counts as an agency when its
 * city or integral is set and as a single matchmaker otherwise, and each kind fills the name,
 * rating and area fields differently. The isselect flag fixed at construction decides what a tap
 * does: post the bean on EventBus under "tag_share", or open a details page chosen by the same
 * agency test. A mutable type field turns the success-count line on or off for every row.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.MatrimonialAgencyActivity;
import com.beltevan.meipobang.activity.MeipoDetailsActivity;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MeipomenAdapter extends RecyclerView.Adapter<MeipomenAdapter.ViewHolder> {
    List<MeiPoBean> listData = new ArrayList<MeiPoBean>();
    private ImageOptions options;
    Context mContext;
    /**
     * When true, tapping a row hands the bean to EventBus subscribers instead of opening a page.
     */
    private boolean isselect;

    /**
     * Type 1, the default, hides the success-count block; any other value shows it.
     */
    private int type = 1;

    public MeipomenAdapter(Context context, boolean isselect) {
        this.mContext = context;
        this.isselect = isselect;
        // The imgloading drawable stands in while a head image loads and stays if loading fails.
        options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.imgloading)
                .setFailureDrawableId(R.mipmap.imgloading)
                .build();

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_head;
        public TextView tv_name;
        public TextView tv_integral;
        public TextView tv_address;
        public TextView tv_success_num;
        public RelativeLayout tv_success_num_p;
        public LinearLayout ll_location_tip;
        public TextView tv_distance;
        public ImageView img_iscompany;


        public ViewHolder(View v) {
            super(v);
            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            iv_head = (ImageView) v.findViewById(R.id.iv_head);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_integral = (TextView) v.findViewById(R.id.tv_integral);
            tv_address = (TextView) v.findViewById(R.id.tv_address);
            tv_success_num = (TextView) v.findViewById(R.id.tv_success_num);
            tv_success_num_p = (RelativeLayout) v.findViewById(R.id.tv_success_num_p);
            ll_location_tip = (LinearLayout) v.findViewById(R.id.ll_location_tip);
            tv_distance = (TextView) v.findViewById(R.id.tv_distance);
            img_iscompany = (ImageView) v.findViewById(R.id.img_iscompany);
        }
    }

    public List<MeiPoBean> getData() {
        return listData;
    }

    @Override
    public MeipomenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meipomen, parent, false);
        MeipomenAdapter.ViewHolder vh = new MeipomenAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MeipomenAdapter.ViewHolder holder, final int position) {
        final MeiPoBean data = listData.get(position);
        x.image().bind(holder.iv_head, "http://app-server.example" + data.getHead_img(), options);


        // A non-null city or integral marks an agency. If only the city is set, the integral is
        // null and shows as no rating yet.
        if (data.getCity() != null || data.getIntegral() != null) {//商户

            holder.tv_name.setText("商户名称： " + data.getReal_name());

            String intergal = data.getIntegral();
            // Keeps one digit after the decimal point by cutting, not rounding: "4.567" has its
            // point at index 1, so substring(0, 3) yields "4.5".
            if (intergal != null && intergal.contains(".")) {
                intergal = intergal.substring(0, intergal.indexOf(".") + 2);
            }

            holder.tv_integral.setText(intergal == null ? "评分： 尚无评分" : "评分： " + intergal + "分");
            holder.img_iscompany.setVisibility(View.GONE);

            holder.tv_address.setText("地区： " + TextUtils.setStringArgument(data.getCity()));

        } else {//普通媒婆

            // A non-empty mark takes precedence over the nickname.
            if (data.getMark() != null && !data.getMark().equals("")) {
                holder.tv_name.setText("昵称： " + data.getMark());
            } else {
                holder.tv_name.setText("昵称： " + data.getNack_name());
            }


            String intergal_mei = data.getUser_integral();
            // Null, empty, "0" and "0.0" all count as no rating, so a zero score reads as unrated.
            if (intergal_mei == null||intergal_mei.equals("")||intergal_mei.equals("0")||intergal_mei.equals("0.0")){
                intergal_mei = "评分： 尚无评分";
            } else {
                intergal_mei = "评分： " + intergal_mei + "分";
            }
            holder.tv_integral.setText(intergal_mei);

            // The company badge shows for any company value other than null, empty or "0".
            if (data.getCompany()==null ||data.getCompany().equals("")||data.getCompany().equals("0")){
                holder.img_iscompany.setVisibility(View.GONE);
            } else {
                holder.img_iscompany.setVisibility(View.VISIBLE);
            }

            holder.tv_address.setText("地区： " + TextUtils.setStringArgument(data.getAddress()));
        }
        if (type == 1){
            holder.tv_success_num_p.setVisibility(View.GONE);
        } else {
            holder.tv_success_num_p.setVisibility(View.VISIBLE);
            //成功说媒次数
            holder.tv_success_num.setText("成功说媒次数： " + data.getSuccess_num() + "次");

        }

        // INVISIBLE rather than GONE keeps the distance slot's space in the layout.
        if (data.getDistance() == null) {
            holder.tv_distance.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_distance.setVisibility(View.VISIBLE);
        }

        // Distance arrives in meters and is shown in km, e.g. "1500" becomes 1.5. A null or
        // unparsable value throws inside the try and leaves 0, and for null the view was hidden
        // just above.
        double mdistance=0;
        try{
            mdistance =  Double.parseDouble(data.getDistance())/1000;
        }catch (Exception e){}
        holder.tv_distance.setText(HelperUtil.getOneDecimal(mdistance)+"Km");

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isselect) {
                    // Subscribers registered for the "tag_share" tag receive the bean; no page is
                    // opened in this mode.
                    EventBus.getDefault().post(data,"tag_share");
                } else {
                    Intent intent = new Intent(mContext, MeipoDetailsActivity.class);
                    // A row classed as an agency above opens the agency page.
                    if (data.getCity() != null || data.getIntegral() != null) {
                        intent = new Intent(mContext, MatrimonialAgencyActivity.class);

                        // The agency page also receives the uid under "id", alongside the bean
                        // under "data".
                        intent.putExtra("id",data.getUid());
                    }
                    intent.putExtra("data", data);
                    mContext.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public int getType() {
        return type;
    }

    /**
     * Changing the type affects rows only as they are bound again, so callers must notify the
     * adapter for visible rows to update.
     */
    public void setType(int type) {
        this.type = type;
    }
}
