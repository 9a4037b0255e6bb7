/*
 * Lists orders as chat-style rows, each showing the other party of the order instead of the
 * current user. On bind, each order's sender and recipient objects are filled in from their stored
 * JSON strings if they are missing. The row then shows that counterpart's avatar, remark or
 * nickname, along with the order message, creation time and unread count. On tap, the row opens
 * ChatBoardActivity with a ChatMessage for the counterpart and the order itself. If the order had
 * unread messages, the tap also sets the count to zero, saves the order through OrderInfoDaoImpl
 * and redraws the list.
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

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.ChatBoardActivity;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.db.OrderInfoDaoImpl;
import com.beltevan.meipobang.entity.OrderInfo;
import com.beltevan.meipobang.util.TimeUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChattingOrderListRecyclerAdapter extends RecyclerView.Adapter<ChattingOrderListRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
    private String mUserId;
    /**
     * Used only when a tap finds unread messages, to save the order with its count reset.
     */
    private OrderInfoDaoImpl orderInfoDao;

    public ChattingOrderListRecyclerAdapter(Context context, List<OrderInfo> orderInfos, String userId) {
        mContext = context;
        this.orderInfos = orderInfos;
        mUserId = userId;
        orderInfoDao = new OrderInfoDaoImpl(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_orderlist_chatting, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OrderInfo orderInfo = orderInfos.get(position);
        // A new Gson is created on every bind, but it only does work when one of the two user
        // objects is still missing.
        Gson gson = new Gson();
        // The parsed object is stored on the OrderInfo, so later binds of the same order skip the
        // JSON step.
        if (orderInfo.getFrom_userinfo() == null){
            orderInfo.setFrom_userinfo(gson.fromJson(orderInfo.getFrom_userinfo_s(), UserInfo.class));
        }
        if (orderInfo.getTo_userinfo() == null){
            orderInfo.setTo_userinfo(gson.fromJson(orderInfo.getTo_userinfo_s(), UserInfo.class));
        }

        UserInfo showuser;
        // Whichever party is not the current user gets shown. Example: with from "7", to "9" and
        // current user "7", the recipient's info is shown; with current user "9", the sender's is.
        if (!orderInfo.getFrom_uid().equals(mUserId)) {
            showuser = orderInfo.getFrom_userinfo();
        } else {
            showuser = orderInfo.getTo_userinfo();
        }
        ImageLoader.getInstance().displayImage("http://img.example" + showuser.getHead_img(), holder.iv_orderlist_chatting_avatar, MyApplication.getInstance().options);
        // TextUtils.isEmpty treats both null and "" as empty, so the nickname is used only when
        // there is no remark.
        if (TextUtils.isEmpty(showuser.getMark())) {
            holder.tv_orderlist_chatting_username.setText(showuser.getNack_name());
        } else {
            holder.tv_orderlist_chatting_username.setText(showuser.getMark());
        }
        holder.tv_orderlist_chatting_message.setText(orderInfo.getMessage());
        // create_time is text parsed with Long.valueOf, so a non-numeric value throws while the
        // row is being bound.
        holder.tv_orderlist_chatting_date.setText(TimeUtils.convertTime(Long.valueOf(orderInfo.getCreate_time())));
        // Appending "" keeps setText from reading the int as a resource id.
        holder.tv_orderlist_chatting_msg_num.setText(orderInfo.getMsgnum() + "");
        if (orderInfo.getMsgnum() > 0) {
            holder.tv_orderlist_chatting_msg_num.setVisibility(View.VISIBLE);
        } else {
            holder.tv_orderlist_chatting_msg_num.setVisibility(View.GONE);
        }
        // The final copy lets the anonymous listener capture the counterpart chosen at bind time.
        final UserInfo info = showuser;
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is looked up again at the captured position, but the user details come
                // from the bind-time counterpart.
                OrderInfo orderInfo = orderInfos.get(position);
                Intent chatIntent = new Intent(mContext, ChatBoardActivity.class);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setTo_uid(info.getUid());
                chatMessage.setTouid_logo(info.getHead_img());
                chatMessage.setTouid_name(info.getNack_name());
                // The counterpart's sign is passed along with the uid, logo and name.
                chatMessage.setSign(info.getSign());
                chatIntent.putExtra("obj_send", chatMessage);
                // The whole order travels as the "data" extra next to the "obj_send" chat target.
                chatIntent.putExtra("data", orderInfo);
                mContext.startActivity(chatIntent);
                // The database write and the full redraw happen only when there was something to
                // clear.
                if (orderInfo.getMsgnum() > 0) {
                    orderInfo.setMsgnum(0);
                    orderInfoDao.update(orderInfo);
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return orderInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_orderlist_chatting_avatar;
        private TextView tv_orderlist_chatting_username;
        private TextView tv_orderlist_chatting_message;
        private TextView tv_orderlist_chatting_date;
        private TextView tv_orderlist_chatting_msg_num;
        private LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_orderlist_chatting_avatar = (ImageView) itemView.findViewById(R.id.iv_orderlist_chatting_avatar);
            tv_orderlist_chatting_username = (TextView) itemView.findViewById(R.id.tv_orderlist_chatting_username);
            tv_orderlist_chatting_message = (TextView) itemView.findViewById(R.id.tv_orderlist_chatting_message);
            tv_orderlist_chatting_date = (TextView) itemView.findViewById(R.id.tv_orderlist_chatting_date);
            tv_orderlist_chatting_msg_num = (TextView) itemView.findViewById(R.id.tv_orderlist_chatting_msg_num);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }
}
