/*
 * Lists finished orders, showing for each one the other party and a status label. The current
 * user's id decides which side is the counterpart and which evaluation time applies: if they sent
 * the order, the recipient and to_evaluate_time are used, otherwise the sender and
 * from_evaluate_time. Status 5 and 4 show a grade button while that evaluation time is zero, and
 * status 2 and 6 only set a label. A row tap opens SM_SUCActivity with the order id and status.
 * The grade button opens SM_GradeActivity with the order id and the counterpart's uid.
 */
package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.SM_GradeActivity;
import com.beltevan.meipobang.activity.SM_SUCActivity;
import com.beltevan.meipobang.entity.OrderInfo;
import com.beltevan.meipobang.util.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EndOrderListRecyclerAdapter extends RecyclerView.Adapter<EndOrderListRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<OrderInfo> orderInfos = new ArrayList<>();
    private String mUserId;

    public EndOrderListRecyclerAdapter(Context context, List<OrderInfo> orderInfos, String userId){
        mContext = context;
        this.orderInfos = orderInfos;
        mUserId = userId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_orderlist_wait,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderInfo orderInfo = orderInfos.get(position);
        UserInfo showuser;
        long evluateTime;
        // String.valueOf turns a null from_uid into "null" rather than throwing, so such an order
        // is treated as sent by the other party.
        if (String.valueOf(orderInfo.getFrom_uid()).equals(mUserId)){
            showuser = orderInfo.getTo_userinfo();
            evluateTime = orderInfo.getTo_evaluate_time();
        } else {
            showuser = orderInfo.getFrom_userinfo();
            evluateTime = orderInfo.getFrom_evaluate_time();
        }
        holder.tv_orderlist_wait_ordertype.setText(orderInfo.getMessage());
        ImageLoader.getInstance().displayImage("http://img.example"+showuser.getHead_img(), holder.iv_orderlist_wait_avatar, MyApplication.getInstance().options);
        if (TextUtils.isEmpty(showuser.getMark())){
            holder.tv_orderlist_wait_username.setText(showuser.getNack_name());
        } else {
            holder.tv_orderlist_wait_username.setText(showuser.getMark());
        }
        // Hidden on every bind first, because a recycled holder could still show the button from
        // an earlier row.
        holder.btn_grade.setVisibility(View.GONE);
        switch (orderInfo.getStatus()){
            case 5://成功
                holder.tv_orderlist_wait_status.setText("成功");
                // A zero evaluation time means no evaluation has been recorded for this side, so
                // grading is offered.
                if (evluateTime == 0){
                    holder.btn_grade.setVisibility(View.VISIBLE);
                }
                break;
            case 4://失败
                holder.tv_orderlist_wait_status.setText("失败");
                if (evluateTime == 0){
                    holder.btn_grade.setVisibility(View.VISIBLE);
                }
                break;
            // Declined and cancelled orders get a label but never the grade button.
            case 2://婉拒
                holder.tv_orderlist_wait_status.setText("婉拒");
                break;
            case 6://取消
                holder.tv_orderlist_wait_status.setText("说媒取消");
                break;
        }
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only these four statuses open the result screen; a tap on a row with any other
                // status does nothing.
                if (orderInfo.getStatus() == 2 || orderInfo.getStatus() == 4 ||
                        orderInfo.getStatus() == 5 || orderInfo.getStatus() == 6){
                    Intent intent = new Intent(mContext, SM_SUCActivity.class);
                    intent.putExtra("data", orderInfo.getOid());
                    // The result screen gets the order id as "data" and the raw status code as
                    // "data1".
                    intent.putExtra("data1", orderInfo.getStatus());
                    mContext.startActivity(intent);
                }
            }
        });
        holder.btn_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the recipient and switches to the sender when the current user did
                // not send the order. Example: from "3", to "8", current user "8" gives "3".
                String to_uid = orderInfo.getTo_uid();
                if (!String.valueOf(orderInfo.getFrom_uid()).equals(mUserId)){
                    to_uid = orderInfo.getFrom_uid();
                }
                Intent intent = new Intent(mContext, SM_GradeActivity.class);
                intent.putExtra("data", orderInfo.getOid());
                // The grade screen gets the order id as "data" and the uid of the person being
                // graded as "data1".
                intent.putExtra("data1", to_uid);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return orderInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_orderlist_wait_avatar;
        private TextView tv_orderlist_wait_username;
        private TextView tv_orderlist_wait_ordertype;
        private TextView tv_orderlist_wait_status;
        private LinearLayout ll_item;
        private Button btn_grade;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_orderlist_wait_avatar = (ImageView) itemView.findViewById(R.id.iv_orderlist_wait_avatar);
            tv_orderlist_wait_username = (TextView) itemView.findViewById(R.id.tv_orderlist_wait_username);
            tv_orderlist_wait_ordertype = (TextView) itemView.findViewById(R.id.tv_orderlist_wait_ordertype);
            tv_orderlist_wait_status = (TextView) itemView.findViewById(R.id.tv_orderlist_wait_status);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            btn_grade = (Button) itemView.findViewById(R.id.btn_grade);
        }
    }
}
