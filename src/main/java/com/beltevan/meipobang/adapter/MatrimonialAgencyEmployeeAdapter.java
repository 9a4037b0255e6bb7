package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.MeipoDetailsActivity;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Employees (matchmakers) of one agency, shown with the matchmaker row of MeipomenAdapter;
 * a click opens the matchmaker's page.
 */
public class MatrimonialAgencyEmployeeAdapter extends RecyclerView.Adapter<MeipomenAdapter.ViewHolder> {
    /**
     * Owned by the adapter. Callers fill it through getData() and then notify.
     */
    List<MeiPoBean> listData = new ArrayList<MeiPoBean>();
    private ImageOptions options;
    Context mContext;

    public MatrimonialAgencyEmployeeAdapter(Context context) {
        this.mContext = context;
        // Loading and failure show the same placeholder.
        options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.imgloading)
                .setFailureDrawableId(R.mipmap.imgloading)
                .build();
    }

    public List<MeiPoBean> getData() {
        return listData;
    }

    @Override
    public MeipomenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meipomen, parent, false);
        return new MeipomenAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MeipomenAdapter.ViewHolder holder, int position) {
        final MeiPoBean data = listData.get(position);
        // head_img is joined straight onto the host, with no separator added.
        x.image().bind(holder.iv_head, "http://app-server.example" + data.getHead_img(), options);
        holder.tv_name.setText("昵称： " + data.getNack_name());
        String intergal = data.getUser_integral();
        // Empty, "0" and "0.0" are all treated as no rating yet.
        if (intergal == null || intergal.equals("") || intergal.equals("0") || intergal.equals("0.0")) {
            holder.tv_integral.setText("评分： 尚无评分");
        } else {
            holder.tv_integral.setText("评分： " + intergal + "分");
        }
        holder.tv_address.setText("地区： " + TextUtils.setStringArgument(data.getAddress()));
        // Set explicitly on every bind rather than left to the defaults of the shared
        // item_meipomen layout.
        holder.tv_success_num_p.setVisibility(View.VISIBLE);
        holder.tv_success_num.setText("成功说媒次数： " + data.getSuccess_num() + "次");
        holder.img_iscompany.setVisibility(View.VISIBLE);
        // The agency list sends no position, so there is no distance to show.
        holder.tv_distance.setVisibility(View.INVISIBLE);

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MeipoDetailsActivity.class);
                // Passed as extra "data", which requires MeiPoBean to be Serializable or
                // Parcelable.
                intent.putExtra("data", data);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }
}
