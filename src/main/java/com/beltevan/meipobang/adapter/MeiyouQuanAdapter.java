/*
 * Renders feed posts (MeiyouquanBean) where each card pairs the matchmaker who posted, taken from
 * the nested userinfo, with the recommended person described by the bean's own fields. The
 * constructor caches nexus options and the signed-in uid. Binding uses the uid to decide whether
 * to load the real photo and how to word the money line. The two tappable areas convert the bean
 * with a Gson round trip: the matchmaker part becomes a MeiPoBean for MeipoDetailsActivity, and
 * the whole post becomes a Resources for UserDetailsActivity.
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

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.MeipoDetailsActivity;
import com.beltevan.meipobang.activity.UserDetailsActivity;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.MeiyouquanBean;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.TimeUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MeiyouQuanAdapter extends RecyclerView.Adapter<MeiyouQuanAdapter.ViewHolder> {
    List<MeiyouquanBean> listData = new ArrayList<MeiyouquanBean>();
    private ImageOptions options;
    Context mContext;

    /**
     * Nexus option rows read once in the constructor; binding maps each post's nexus code to its
     * display text through them.
     */
    private ArrayList<Option> nextops = new ArrayList<Option>();
    private String myUid;

    public MeiyouQuanAdapter(Context context) {
        this.mContext = context;
        options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.imgloading)
                .setFailureDrawableId(R.mipmap.imgloading)
                .build();

        nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(mContext),  "nexus");
        // Requires a signed-in user in CommParam; this uid decides whether each post is the user's
        // own during binding.
        myUid = CommParam.getInstance().getUser().getUid();
    }

    /**
     * Holds two groups of views: the matchmaker header (ll_item, iv_mhead, company badge,
     * nickname, publish time) and the person block under ll_user.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_item;
        public ImageView iv_mhead;
        public ImageView img_iscompany;
        public TextView tv_mnack_name;
        public TextView tv_publish_time;

        public LinearLayout ll_user;
        public TextView tv_recommendation;
        public ImageView iv_u_head;
        public ImageView iv_gender_tip;
        public TextView tv_gender;
        public TextView tv_nexus;
        public TextView tv_city;
        public TextView tv_money;


        public ViewHolder(View v) {
            super(v);

            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            iv_mhead = (ImageView) v.findViewById(R.id.iv_mhead);
            img_iscompany = (ImageView) v.findViewById(R.id.img_iscompany);
            tv_mnack_name = (TextView) v.findViewById(R.id.tv_mnack_name);
            tv_publish_time = (TextView) v.findViewById(R.id.tv_publish_time);

            ll_user = (LinearLayout) v.findViewById(R.id.ll_user);
            tv_recommendation = (TextView) v.findViewById(R.id.tv_recommendation);
            iv_u_head = (ImageView) v.findViewById(R.id.iv_u_head);
            iv_gender_tip = (ImageView) v.findViewById(R.id.iv_gender_tip);
            tv_gender = (TextView) v.findViewById(R.id.tv_gender);
            tv_nexus = (TextView) v.findViewById(R.id.tv_nexus);
            tv_city = (TextView) v.findViewById(R.id.tv_city);
            tv_money = (TextView) v.findViewById(R.id.tv_money);

        }
    }

    public List<MeiyouquanBean> getData() {
        return listData;
    }

    @Override
    public MeiyouQuanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meiyoumen, parent, false);
        MeiyouQuanAdapter.ViewHolder vh = new MeiyouQuanAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MeiyouQuanAdapter.ViewHolder holder, final int position) {
        final MeiyouquanBean data = listData.get(position);
        // With no userinfo, the matchmaker views are reset to the layout's look.
        if (data.getUserinfo() != null) {
            MeiyouquanBean.InUserinfo userinfoin = data.getUserinfo();

            // xUtils binds the head image with the imgloading placeholder for both loading and
            // failure.
            x.image().bind(holder.iv_mhead, "http://app-server.example" + userinfoin.getHead_img(), options);

            // The company badge appears for any company value except null, empty or "0".
            if (userinfoin.getCompany()==null ||userinfoin.getCompany().equals("")||userinfoin.getCompany().equals("0")){
                holder.img_iscompany.setVisibility(View.GONE);
            } else {
                holder.img_iscompany.setVisibility(View.VISIBLE);
            }

            holder.tv_mnack_name.setText("昵称： " + userinfoin.getNack_name());

        } else {
            holder.iv_mhead.setImageResource(R.mipmap.imgloading);
            holder.img_iscompany.setVisibility(View.GONE);
            holder.tv_mnack_name.setText("");
        }

        boolean ismy = false;
        if (data.getUid().equals(myUid)){
            ismy=true;
        }

        // publish_time must be a numeric string, since Long.valueOf throws NumberFormatException
        // otherwise, before TimeUtils formats it.
        holder.tv_publish_time.setText(TimeUtils.convertTime(Long.valueOf(data.getPublish_time()))); //发布时间

        // The real default_img loads for the user's own post or when img_visible is "0"; otherwise
        // a placeholder chosen by sex is shown.
        if (ismy || data.getImg_visible()!=null&&data.getImg_visible().equals("0")){
            ImageLoader.getInstance().displayImage("http://app-server.example"+data.getDefault_img(),holder.iv_u_head,MyApplication.getInstance().options);
        } else {
            if (data.getSex().equals("男")) {
                holder.iv_u_head.setImageResource(R.mipmap.info_head_hint_man);
            } else {
                holder.iv_u_head.setImageResource(R.mipmap.info_head_hint_woman);
            }
        }

        holder.tv_recommendation.setText(data.getRecommendation());
        holder.tv_gender.setText(data.getAge() + "岁");

        if (data.getSex().equals("男")) {
            holder.iv_gender_tip.setImageResource(R.mipmap.man);
        } else {
            holder.iv_gender_tip.setImageResource(R.mipmap.girl);
        }

        holder.tv_nexus.setText(HelperUtil.MapValue(nextops, data.getNexus()));

        holder.tv_city.setText(data.getCity());


        // Same wording rule as the home feed: for type "2" the owner sees resource_money_zhuan and
        // others see resource_money_hua, type "3" reverses it, and other types clear the text for
        // recycled rows.
        switch (data.getMoney_type()) {
            case "2":
                if (ismy){
                    holder.tv_money.setText(mContext.getString(R.string.resource_money_zhuan)+data.getMoney());
                } else {
                    holder.tv_money.setText(mContext.getString(R.string.resource_money_hua)+data.getMoney());
                }
                break;
            case "3":
                if (ismy){
                    holder.tv_money.setText(mContext.getString(R.string.resource_money_hua)+data.getMoney());
                } else {
                    holder.tv_money.setText(mContext.getString(R.string.resource_money_zhuan)+data.getMoney());
                }
                break;
            default:
                holder.tv_money.setText("");
                break;
        }

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the header do nothing for posts with no userinfo.
                if (data.getUserinfo() != null) {
                    Intent intent = new Intent(mContext, MeipoDetailsActivity.class);
                    // Serializing userinfo to JSON and parsing it as MeiPoBean copies each field
                    // whose JSON name matches; fields MeiPoBean lacks are dropped and its other
                    // fields keep their defaults.
                    MeiPoBean meiPoBean = new Gson().fromJson(new Gson().toJson(data.getUserinfo()),MeiPoBean.class);
                    intent.putExtra("data", meiPoBean);
                    mContext.startActivity(intent);
                }

            }
        });

        holder.ll_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserDetailsActivity.class);
                // The same round trip turns the whole post into a Resources, so
                // UserDetailsActivity gets the fields whose JSON names the two classes share.
                Resources resources = new Gson().fromJson(new Gson().toJson(data), Resources.class);
                intent.putExtra("data", resources);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per post in listData; the list returned by getData is this instance, so changes
        // need an adapter notify to appear.
        return listData.size();
    }
}
