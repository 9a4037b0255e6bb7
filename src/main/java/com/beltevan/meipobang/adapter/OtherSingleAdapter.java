/*
 * Lists another user's Resources in a RecyclerView and lets a friend take one over. Each row shows
 * the code, an image or placeholder, gender, age, money, city and a relation label mapped through
 * the "nexus" options read once in the constructor. When is_friend is "1" and the relation text
 * contains the benren_info string, a tv_shoulta action appears. Tapping it runs method_income,
 * which posts the rid and the current user id under a loading dialog. If the reply carries a new
 * rid, method_income opens PublishMeiyouActivity with it. Tapping a row opens UserDetailsActivity
 * with the Resources object.
 */
package com.beltevan.meipobang.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.PublishMeiyouActivity;
import com.beltevan.meipobang.activity.UserDetailsActivity;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherSingleAdapter extends RecyclerView.Adapter<OtherSingleAdapter.ViewHolder> {

    List<Resources> listData = new ArrayList<>();
    Context mContext;

    private ArrayList<Option> nextops = new ArrayList<>();
    /**
     * Friend flag passed in by the caller; only the value "1" can make the tv_shoulta action
     * visible.
     */
    private String is_friend;

    public OtherSingleAdapter(Context mContext, String is_friend) {
        this.mContext = mContext;
        this.is_friend = is_friend;
        nextops= HelperUtil.getDataFromDB(new ResourceDaoImpl(mContext), "nexus");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_head;
        public TextView tv_name;
        public TextView tv_money;
        public TextView tv_age;
        public TextView tv_relation;
        public TextView tv_city;
        public TextView tv_shoulta;
        public ImageView iv_gender_tip;

        public ViewHolder(View view) {
            super(view);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_age = (TextView) view.findViewById(R.id.tv_age);
            tv_relation = (TextView) view.findViewById(R.id.tv_relation);
            tv_city = (TextView) view.findViewById(R.id.tv_city);
            tv_shoulta = (TextView) view.findViewById(R.id.tv_shoulta);
            iv_gender_tip = (ImageView) view.findViewById(R.id.iv_gender_tip);
        }
    }


    @Override
    public OtherSingleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_other_single, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(OtherSingleAdapter.ViewHolder viewHolder, int position) {

        final Resources resources = getData().get(position);
        // This field shows the resource code formatted through the resoure_num string, not a
        // person's name.
        viewHolder.tv_name.setText(String.format(mContext.getString(R.string.resoure_num), resources.getCode()));

        // An img_visible of "0" loads the remote default_img. Null or any other value shows the
        // man or woman placeholder, picked by whether sex equals "男".
        if ((resources.getImg_visible() != null) && (resources.getImg_visible().equals("0"))) {
            ImageLoader.getInstance().displayImage("http://api.example" + resources.getDefault_img(), viewHolder.iv_head, MyApplication.getInstance().options);
        } else {
            if (resources.getSex().equals("男")) {
                viewHolder.iv_head.setImageResource(R.mipmap.info_head_hint_man);
            } else {
                viewHolder.iv_head.setImageResource(R.mipmap.info_head_hint_woman);
            }
        }

        viewHolder.tv_city.setText(TextUtils.setStringArgument(resources.getCity()));

        if (resources.getSex().equals("男")) {
            viewHolder.iv_gender_tip.setImageResource(R.mipmap.man);
        } else {
            viewHolder.iv_gender_tip.setImageResource(R.mipmap.girl);
        }
        viewHolder.tv_age.setText(TextUtils.setStringArgument(resources.getAge()));

        // Kept in a local because it is used twice: as the label and as the text searched for
        // benren_info.
        String relation = HelperUtil.MapValue(nextops, resources.getNexus());

        viewHolder.tv_relation.setText(relation);

        // Both conditions must hold. For example, is_friend "1" with a relation lacking the
        // benren_info text hides the action, and so does is_friend "0" with it. The GONE branch
        // also resets recycled rows.
        if (is_friend.equals("1") && relation.contains(mContext.getString(R.string.benren_info))) {
            viewHolder.tv_shoulta.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_shoulta.setVisibility(View.GONE);
        }

        // money_type "2" and "3" prefix the amount with different string resources; any other
        // value shows the no-money text.
        switch (resources.getMoney_type()) {
            case "2":
                viewHolder.tv_money.setText(mContext.getString(R.string.resource_money_hua) + resources.getMoney());
                break;
            case "3":
                viewHolder.tv_money.setText(mContext.getString(R.string.resource_money_zhuan) + resources.getMoney());
                break;
            default:
                viewHolder.tv_money.setText(R.string.reource_no_money);
                break;
        }

        viewHolder.tv_city.setText(resources.getCity());

        // The listener is attached on every row, but it can only be tapped while tv_shoulta is
        // visible, since a GONE view takes no clicks.
        viewHolder.tv_shoulta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_income(resources.getRid());
            }
        });

        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserDetailsActivity.class);
                intent.putExtra("data", resources);
                mContext.startActivity(intent);
            }
        });

    }

    public List<Resources> getData() {
        return listData;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * The loading dialog is created before the request and dismissed at the start of the callback
     * for every message.what value.
     */
    private void method_income(String rid) {
        final Dialog dialog = DialogUtil.loadingDialog(mContext, null, false);
        RequestParams params = new RequestParams();
        // The request carries two fields: the resource rid, and ucode, which is the current user's
        // uid from CommParam.
        params.put("rid", rid);
        params.put("ucode", CommParam.getInstance().getUid());
        new MHandler(mContext, "/api.php/Resources/income", params, false, null, null, true, false, new MHandler
                .DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only what 0 is handled; any other value just closes the dialog. A null or empty
                // data string, a reply without a "rid" key, or unparsable JSON (whose stack trace
                // is printed) all end without opening anything.
                switch (message.what) {
                    case 0:
                        String datainfo = message.getData().getString("data");
                        if (datainfo != null && !datainfo.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(datainfo);
                                if (jsonObject.has("rid")) {
                                    // PublishMeiyouActivity receives the rid from the reply, not
                                    // the one sent, under the same "data" key the other publish
                                    // entries use.
                                    String newrid = jsonObject.getString("rid");
                                    Intent intent = new Intent(mContext, PublishMeiyouActivity.class);
                                    intent.putExtra("data", newrid);
                                    mContext.startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });
    }

}
