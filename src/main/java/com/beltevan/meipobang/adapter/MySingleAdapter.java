/*
 * Lists the user's own Resources in a RecyclerView, with a button whose action depends on the
 * isselect flag fixed at construction. In select mode the button posts the row's Resources through
 * EventBus under the "select_res" tag and then finishes the hosting Activity. Otherwise it opens
 * PublishMeiyouActivity for the row's rid. Tapping the row body always opens UserDetailsActivity
 * with the full Resources object. The "nexus" options are read once in the constructor and used to
 * label each row's relation.
 */
package com.beltevan.meipobang.adapter;

import android.app.Activity;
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

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.PublishMeiyouActivity;
import com.beltevan.meipobang.activity.UserDetailsActivity;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class MySingleAdapter extends RecyclerView.Adapter<MySingleAdapter.ViewHolder> {

    /**
     * Set once by the constructor. onBindViewHolder reads it for both the button label and the
     * click action, so the two always agree.
     */
    private boolean isselect = false;

    Context mContext;
    List<Resources> listData = new ArrayList<>();

    private ArrayList<Option> nextops = new ArrayList<>();


    public MySingleAdapter(Context mContext, boolean isselect) {
        this.mContext = mContext;
        this.isselect = isselect;
        nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(mContext), "nexus");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_head;
        public Button btn_publish;
        public TextView tv_single_num;
        public ImageView iv_gender_tip;
        public TextView tv_city;
        public TextView tv_money;
        public TextView tv_relation;
        public TextView tv_age;

        public ViewHolder(View view) {
            super(view);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            btn_publish = (Button) view.findViewById(R.id.btn_publish);
            tv_single_num = (TextView) view.findViewById(R.id.tv_single_num);
            iv_gender_tip = (ImageView) view.findViewById(R.id.iv_gender_tip);
            // The field names differ from the layout ids here: tv_city is bound to tv_location and
            // tv_money to tv_no_money.
            tv_city = (TextView) view.findViewById(R.id.tv_location);
            tv_money = (TextView) view.findViewById(R.id.tv_no_money);
            tv_relation = (TextView) view.findViewById(R.id.tv_relation);
            tv_age = (TextView) view.findViewById(R.id.tv_age);
        }
    }


    @Override
    public MySingleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_single, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MySingleAdapter.ViewHolder viewHolder, int position) {

        final Resources resources = getData().get(position);
        // The head image is always loaded from the remote default_img appended to the fixed base
        // URL. This adapter has no img_visible check and no local placeholder branch.
        ImageLoader.getInstance().displayImage("http://api.example" + resources.getDefault_img(), viewHolder.iv_head, MyApplication.getInstance().options);
        // resoure_num is used as a format string, with the row's code as its argument.
        viewHolder.tv_single_num.setText(String.format(mContext.getString(R.string.resoure_num), resources.getCode()));
        viewHolder.tv_city.setText(TextUtils.setStringArgument(resources.getCity()));
        if (resources.getSex().equals("男")) {
            viewHolder.iv_gender_tip.setImageResource(R.mipmap.man);
        } else {
            viewHolder.iv_gender_tip.setImageResource(R.mipmap.girl);
        }
        // The age text is the raw age followed by the age_unit string resource.
        viewHolder.tv_age.setText(resources.getAge() + mContext.getString(R.string.age_unit));
        // Any money_type other than "2" or "3" sets empty text, so a recycled row does not keep an
        // old amount.
        switch (resources.getMoney_type()) {
            case "2":
                viewHolder.tv_money.setText(mContext.getString(R.string.resource_money_zhuan) + resources.getMoney());
                break;
            case "3":
                viewHolder.tv_money.setText(mContext.getString(R.string.resource_money_hua) + resources.getMoney());
                break;
            default:
                viewHolder.tv_money.setText("");
                break;
        }
        viewHolder.tv_relation.setText(HelperUtil.MapValue(nextops, resources.getNexus()));
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserDetailsActivity.class);
                intent.putExtra("data", resources);
                mContext.startActivity(intent);
            }
        });
        if (isselect) {
            viewHolder.btn_publish.setText(R.string.select);
        } else {
            viewHolder.btn_publish.setText(R.string.publish);
        }
        viewHolder.btn_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isselect) {
                    // The resource is posted first, then mContext is cast to Activity and
                    // finished. Select mode therefore requires the adapter to be built with an
                    // Activity context.
                    EventBus.getDefault().post(resources, "select_res");
                    //发送数据修改
                    ((Activity) mContext).finish();

                } else {

                    // Publish mode passes only the rid string under "data", not the Resources
                    // object that the details screen receives.
                    Intent intent = new Intent(mContext, PublishMeiyouActivity.class);
                    intent.putExtra("data", resources.getRid());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy; onBindViewHolder also reads rows through it.
     */
    public List<Resources> getData() {
        return listData;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }
}
