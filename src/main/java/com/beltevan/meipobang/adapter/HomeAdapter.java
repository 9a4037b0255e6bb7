/*
 * Binds a list of Resources records into home-feed cards in a RecyclerView. The constructor caches
 * the nexus options from the local database and the signed-in user's uid. onBindViewHolder uses
 * both to pick the avatar, the relation label and the wording of the money line, and reads the
 * static HomeFragment.order to choose what the tip icon and time text show. Callers fill the list
 * returned by getData and notify the adapter. Each card opens UserDetailsActivity with its record,
 * and the get-number icon opens a dialog.
 */
package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.UserDetailsActivity;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.fragment.HomeFragment;
import com.beltevan.meipobang.util.DateFormatUtils;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
    /**
     * Backing list for both getItemCount and binding; getData hands out this same instance, so
     * outside changes show up only after the adapter is notified.
     */
    private List<Resources> listInfo = new ArrayList<Resources>();
    /**
     * Option rows for the nexus category, used to turn a record's nexus code into its display
     * text; reloaded during binding while empty.
     */
    private ArrayList<Option> nextops = new ArrayList<Option>();
    Context mContext;//上下文
    SimpleDateFormat sdf1;

    private String myUid;

    /**
     * Needs CommParam to already hold a user, since its uid is read here and compared with each
     * record's uid during binding.
     */
    public HomeAdapter(Context context) {
        this.mContext = context;
        sdf1 = new SimpleDateFormat(context.getString(R.string.dateformat1));


        nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(mContext),  "nexus");

        myUid = CommParam.getInstance().getUser().getUid();
    }

    /**
     * Looks up each view of item_home once so binding reuses the references; field names need not
     * match the ids, e.g. tv_city holds R.id.tv_location and tv_guanxi holds R.id.tv_relation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout ll_item;
        public ImageView iv_head;
        public ImageView iv_tip;
        public ImageView iv_gender_tip;
        public TextView tv_city;
        public TextView tv_guanxi;
        public TextView tv_gender;
        public TextView tv_time;
        public TextView tv_no_money;

        public ImageView iv_get_number;

        public ViewHolder(View v) {
            super(v);
            ll_item = (RelativeLayout) v.findViewById(R.id.ll_item);
            iv_head = (ImageView) v.findViewById(R.id.iv_head);
            iv_tip = (ImageView) v.findViewById(R.id.iv_tip);
            iv_gender_tip = (ImageView) v.findViewById(R.id.iv_gender_tip);
            tv_city = (TextView) v.findViewById(R.id.tv_location);
            tv_guanxi = (TextView) v.findViewById(R.id.tv_relation);
            tv_gender = (TextView) v.findViewById(R.id.tv_gender);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
            tv_no_money = (TextView) v.findViewById(R.id.tv_no_money);

            iv_get_number = (ImageView) v.findViewById(R.id.iv_get_number);

        }
    }

    public List<Resources> getData() {
        return listInfo;
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final HomeAdapter.ViewHolder holder,final int position) {

        // Guards against a position past the list end; when the check fails, the row keeps
        // whatever a recycled holder last showed, but the click listeners below are still
        // attached.
        if (getData().size() > 0 && position < getData().size()) {
            final Resources temp = getData().get(position);//获取该Bean类，动态赋值
            // A record from another user whose img_visible is null or anything but "0" gets a
            // placeholder chosen by sex; the real default_img is loaded only for the user's own
            // record or when img_visible is "0".
            if (!temp.getUid().equals(myUid) && (temp.getImg_visible() == null || !temp.getImg_visible().equals("0"))){
                if (temp.getSex().equals("男")) {
                    holder.iv_head.setImageResource(R.mipmap.info_head_hint_man);
                } else {
                    holder.iv_head.setImageResource(R.mipmap.info_head_hint_woman);
                }
            } else {
                ImageLoader.getInstance().displayImage("http://app-server.example" + temp.getDefault_img(), holder.iv_head, MyApplication.getInstance().options);
            }

            holder.tv_city.setText(TextUtils.setStringArgument(temp.getCity()));
            //性别年龄
            holder.tv_gender.setText(TextUtils.setStringArgument(temp.getAge()) + "岁");
            if (temp.getSex().equals("男")) {
                holder.iv_gender_tip.setImageResource(R.mipmap.man);
            } else {
                holder.iv_gender_tip.setImageResource(R.mipmap.girl);
            }

            boolean ismy = false;
            if (temp.getUid().equals(CommParam.getInstance().getUser().getUid())) {
                ismy = true;
            }
            // Money types "2" and "3" swap wording by ownership: for type "2" the owner sees the
            // resource_money_zhuan prefix and others see resource_money_hua, and type "3" is the
            // reverse. Any other type clears the text so a recycled row shows no stale amount.
            switch (temp.getMoney_type()) {
                case "2":
                    if (ismy) {
                        holder.tv_no_money.setText(mContext.getString(R.string.resource_money_zhuan) + temp.getMoney());
                    } else {
                        holder.tv_no_money.setText(mContext.getString(R.string.resource_money_hua) + temp.getMoney());
                    }
                    break;
                case "3":
                    if (!ismy) {
                        holder.tv_no_money.setText(mContext.getString(R.string.resource_money_zhuan) + temp.getMoney());
                    } else {
                        holder.tv_no_money.setText(mContext.getString(R.string.resource_money_hua) + temp.getMoney());
                    }
                    break;
                default:
                    holder.tv_no_money.setText("");
                    break;
            }

            // If the constructor found no nexus options, the database is read again on each bind
            // until it returns some.
            if (nextops.size() <= 0)
                nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(mContext),  "nexus");

            holder.tv_guanxi.setText(HelperUtil.MapValue(nextops, temp.getNexus()));

            // The tip follows the feed order held in HomeFragment.order: publish time for "new",
            // praise count for "hot", distance for "distance". Any other value leaves iv_tip and
            // tv_time as the recycled holder had them.
            switch (HomeFragment.order) {
                case "new"://新资源
                    holder.iv_tip.setImageResource(R.mipmap.time_tip);
                    holder.tv_time.setText(DateFormatUtils.showtimeForSameDay(temp.getPublish_time()));
                    holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.text2));
                    break;
                case "hot"://猜你喜欢
                    holder.iv_tip.setImageResource(R.mipmap.like_tip);
                    holder.tv_time.setText(temp.getPraise());
                    holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.themeColor));
                    break;
                case "distance"://就在附近
                    holder.iv_tip.setImageResource(R.mipmap.location_tip_grey);
                    double mdistance = 0;
                    try {
                        // distance is in meters, so "2350" becomes 2.35 before one-decimal
                        // formatting; a null or non-numeric value throws, is caught, and leaves 0.
                        mdistance = Double.parseDouble(temp.getDistance()) / 1000;
                    } catch (Exception e) {
                    }
                    holder.tv_time.setText(HelperUtil.getOneDecimal(mdistance) + "Km");
                    holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.text2));
                    break;
            }
        }

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is fetched by position at click time, so it reflects the list as it
                // is then, not as it was at bind.
                Resources temp = getData().get(position);
                Intent intent = new Intent(mContext, UserDetailsActivity.class);
                intent.putExtra("data", temp);
                mContext.startActivity(intent);
            }
        });
        holder.iv_get_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a dialog through DialogUtil with id 2, a fixed title, cancel and confirm
                // labels from resources, no first message line and the find_getuser_info text as
                // the second.
                DialogUtil dialogUtil = new DialogUtil(mContext);
                int id = 2;
                String title = "恭喜你！";
                String left = mContext.getString(R.string.cancel);
                String right = mContext.getString(R.string.home_sure);
                String one = null;
                String two = mContext.getString(R.string.find_getuser_info);
                dialogUtil.commonDialog2(id, title, left, right, one, two, new DialogUtil.DialogCallBack() {
                    @Override
                    public void resulthandlerI(int result) {
                    }
                });
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts listInfo directly, so there is one row for each entry the caller has added.
        return listInfo.size();
    }
}
