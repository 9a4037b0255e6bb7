/*
 * Shows the user's collected resources in a RecyclerView, one row per Resources item in listData.
 * The constructor reads the "nexus" option list once from the local database, and each bind uses
 * it to turn a row's nexus code into relation text. onCreateViewHolder inflates item_my_collect
 * and caches its views in ViewHolder. onBindViewHolder fills those views and attaches two click
 * actions: cancelling the collection by rid, or opening UserDetailsActivity with the whole
 * Resources object unless the resource's status marks it deleted.
 */
package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.UserDetailsActivity;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyCollectAdapter extends RecyclerView.Adapter<MyCollectAdapter.ViewHolder> {

    /**
     * Backing list for every position. getData hands out this same list, so a caller that changes
     * it must notify the adapter itself.
     */
    List<Resources> listData = new ArrayList<>();
    Context mContext;

    /**
     * Options of the "nexus" group, read once in the constructor and reused for every row's
     * relation text.
     */
    private ArrayList<Option> nextops = new ArrayList<>();

    public MyCollectAdapter(Context mContext) {
        this.mContext = mContext;
        nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(mContext), "nexus");
    }

    public List<Resources> getData() {
        return listData;
    }

    /**
     * Looks up each view once per inflated row, so rebinding a recycled row only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_head;
        public ImageView iv_gender_tip;
        public TextView tv_gender;
        public TextView tv_nexus;
        public TextView tv_city;
        public TextView tv_money;

        public Button bt_cancel_collection;

        public ViewHolder(View view) {
            super(view);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            iv_gender_tip = (ImageView) view.findViewById(R.id.iv_gender_tip);
            tv_gender = (TextView) view.findViewById(R.id.tv_gender);
            tv_nexus = (TextView) view.findViewById(R.id.tv_nexus);
            tv_city = (TextView) view.findViewById(R.id.tv_city);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            bt_cancel_collection = (Button) view.findViewById(R.id.bt_cancel_collection);
        }
    }

    @Override
    public MyCollectAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_collect, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Final because the click listeners below capture it. The listeners are replaced on every
        // bind, so a recycled row never acts on the previous item.
        final Resources data = listData.get(position);

        // Only an img_visible of "0" loads the remote picture, built by appending default_img to
        // the fixed base URL. Null or any other value shows the local man or woman placeholder,
        // chosen by whether sex equals "男".
        if ((data.getImg_visible() != null) && (data.getImg_visible().equals("0"))) {
            ImageLoader.getInstance().displayImage("http://api.example" + data.getDefault_img(), viewHolder.iv_head, MyApplication.getInstance().options);
        } else {
            if (data.getSex().equals("男")) {
                viewHolder.iv_head.setImageResource(R.mipmap.info_head_hint_man);
            } else {
                viewHolder.iv_head.setImageResource(R.mipmap.info_head_hint_woman);
            }
        }
        // The age is followed by the 岁 suffix, so an age of 25 reads 25岁.
        viewHolder.tv_gender.setText(data.getAge() + "岁");

        if (data.getSex().equals("男")) {
            viewHolder.iv_gender_tip.setImageResource(R.mipmap.man);
        } else {
            viewHolder.iv_gender_tip.setImageResource(R.mipmap.girl);
        }
        viewHolder.tv_nexus.setText(HelperUtil.MapValue(nextops, data.getNexus()));
        viewHolder.tv_city.setText(data.getCity());
        // money_type "2" and "3" prefix the amount with different string resources. Any other
        // value shows the no-money text, which also replaces a recycled row's old amount.
        switch (data.getMoney_type()) {
            case "2":
                viewHolder.tv_money.setText(mContext.getString(R.string.resource_money_hua) + data.getMoney());
                break;
            case "3":
                viewHolder.tv_money.setText(mContext.getString(R.string.resource_money_zhuan) + data.getMoney());
                break;
            default:
                viewHolder.tv_money.setText(R.string.reource_no_money);
                break;
        }

        viewHolder.bt_cancel_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the cancellation for this rid. The listener neither removes the row
                // from listData nor calls a notify method.
                HttpMethodUtil.collection_delete(mContext, data.getRid());
            }
        });

        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status of "-1" blocks the details screen and shows a toast saying the resource
                // was deleted and can be uncollected. A null status counts as not deleted.
                if (data.getStatus() != null && data.getStatus().equals("-1")) {
                    Toast.makeText(mContext, "该资源已被删除，您可以取消收藏", Toast.LENGTH_SHORT).show();

                } else {
                    Intent intent = new Intent(mContext, UserDetailsActivity.class);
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
}
