/*
 * Shows the list of pending orders in a RecyclerView and opens the order-handling screen when an
 * item is tapped. The constructor keeps the caller's list, the current user id and one set of
 * image options. onBindViewHolder compares each order's sender id with that user id to choose
 * whether the item shows the recipient or the sender. getItemCount reads the same list, so when
 * the list changes the adapter must be notified before the view shows the change.
 */
package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.SM_HandleAppleyActivity;
import com.beltevan.meipobang.common.FinalVarible;
import com.beltevan.meipobang.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WaitOrderListRecyclerAdapter extends RecyclerView.Adapter<WaitOrderListRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private String mUserId;
    /**
     * The empty list set here is replaced in the constructor by the caller's list, which is held
     * by reference, so later changes to that list show through this adapter.
     */
    private List<OrderInfo> orderInfos = new ArrayList<>();
    private ImageOptions options;

    public WaitOrderListRecyclerAdapter(Context context, List<OrderInfo> orderInfos,
                                        String userId) {
        mContext = context;
        this.orderInfos = orderInfos;
        mUserId = userId;
        // One options object serves every bind, and the same image is shown while loading and when
        // loading fails.
        options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.imgloading)
                .setFailureDrawableId(R.mipmap.imgloading)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent and false gives the item the parent's layout params without attaching
        // it, since RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_orderlist_wait, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderInfo orderInfo = orderInfos.get(position);
        // Orders the current user sent show the recipient with a waiting status, and all other
        // orders show the sender with a request status. getFrom_uid must not return null here, or
        // equals throws a NullPointerException.
        if (orderInfo.getFrom_uid().equals(mUserId)) {
            holder.tv_orderlist_wait_status.setText("等待对方处理...");
            // The avatar address is the server base joined with the user's relative head image
            // path.
            x.image().bind(holder.iv_orderlist_wait_avatar,
                    "http://app-server.example" + orderInfo.getTo_userinfo().getHead_img(), options);
            // A non-empty mark replaces the recipient's nickname, and both null and "" fall back
            // to getNack_name.
            if (TextUtils.isEmpty(orderInfo.getTo_userinfo().getMark())) {
                holder.tv_orderlist_wait_username.setText(orderInfo.getTo_userinfo().getNack_name());
            } else {
                holder.tv_orderlist_wait_username.setText(orderInfo.getTo_userinfo().getMark());
            }
        } else {
            holder.tv_orderlist_wait_status.setText("请求相亲");
            x.image().bind(holder.iv_orderlist_wait_avatar,
                    "http://app-server.example" + orderInfo.getFrom_userinfo().getHead_img(), options);
            // Only the recipient branch checks the mark, so a sender is always shown by nickname.
            holder.tv_orderlist_wait_username.setText(orderInfo.getFrom_userinfo().getNack_name());
        }
        holder.tv_orderlist_wait_ordertype.setText(orderInfo.getMessage());
        // A new listener is set on each bind so that a recycled holder opens the order it now
        // shows. orderInfo is final so the anonymous listener can capture it.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SM_HandleAppleyActivity.class);
                // Only the order id is passed, under the shared DATA key, so the target screen
                // must read it with that key.
                intent.putExtra(FinalVarible.DATA, orderInfo.getOid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderInfos.size();
    }

    /**
     * Looks up the item's child views once, when the holder is created, so binding does no
     * repeated searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_orderlist_wait_username;
        private ImageView iv_orderlist_wait_avatar;
        private TextView tv_orderlist_wait_status;
        private TextView tv_orderlist_wait_ordertype;
        private LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_orderlist_wait_avatar = (ImageView) itemView.findViewById(R.id.iv_orderlist_wait_avatar);
            tv_orderlist_wait_username = (TextView) itemView.findViewById(R.id.tv_orderlist_wait_username);
            tv_orderlist_wait_ordertype = (TextView) itemView.findViewById(R.id.tv_orderlist_wait_ordertype);
            tv_orderlist_wait_status = (TextView) itemView.findViewById(R.id.tv_orderlist_wait_status);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }
}
