/*
 * Lists people who can be added as friends in a RecyclerView, each row showing an avatar, a
 * nickname and a phone-contact name with an add button. Rows come from the list returned by
 * getData, which callers fill before notifying the adapter. Tapping add posts the row's uid as
 * f_uid to the server's addFriend endpoint behind a loading indicator, and shows a toast only when
 * the request reports success.
 */
package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.entity.AddFriendBean;
import com.beltevan.meipobang.util.CHttpUtils;
import com.beltevan.meipobang.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddFriendAdapter extends RecyclerView.Adapter<AddFriendAdapter.ViewHolder> {
    Context mContext;
    /**
     * Starts empty and is filled only through the reference that getData hands out.
     */
    private List<AddFriendBean> listInfo = new ArrayList<>();

    public AddFriendAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the backing list itself, so rows added by the caller appear only after the caller
     * notifies the adapter of the change.
     */
    public List<AddFriendBean> getData() {
        return listInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_friend, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final AddFriendBean data = listInfo.get(position);

        // head_img is a server path; it is appended to the base address before the image is
        // loaded.
        x.image().bind(viewHolder.iv_head, "http://app-server.example" + data.getHead_img());
        viewHolder.tv_nack_name.setText(data.getNack_name());
        viewHolder.tv_contacts_name.setText("手机联系人：" + data.getContacts_name());
        // A new listener is set on every bind so that a recycled holder's button always sends the
        // uid of the row it now shows.
        viewHolder.bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("f_uid", data.getUid());
                CHttpUtils cHttpUtils = new CHttpUtils(mContext) {
                    @Override
                    public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
                        // Failure gives no message here; only isOk true shows the success toast.
                        if (isOk) {
                            Common.tip(mContext, "添加请求成功");
                        }
                    }
                };
                cHttpUtils.setShowLoading(true, "请稍等...");
                cHttpUtils.execute("http://app-server.example/api.php/UserFriend/addFriend", params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listInfo.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item;
        public ImageView iv_head;
        public TextView tv_nack_name;
        public TextView tv_contacts_name;
        public Button bt_add;

        public ViewHolder(View v) {
            super(v);
            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            iv_head = (ImageView) v.findViewById(R.id.iv_head);
            tv_nack_name = (TextView) v.findViewById(R.id.tv_nack_name);
            tv_contacts_name = (TextView) v.findViewById(R.id.tv_contacts_name);
            bt_add = (Button) v.findViewById(R.id.bt_add);

        }
    }
}
