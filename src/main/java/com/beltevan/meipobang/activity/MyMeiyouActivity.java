/*
 * Shows the user's friend list, loaded page by page from the server and sorted by points or by
 * success count through a radio group. Started with a "share" or "zf" extra, the screen becomes a
 * picker. When an event tagged tag_share brings the chosen friend, it either forwards the passed
 * chat message or shows a share card. For a share, it snapshots the card, uploads the image and
 * sends a chat message that carries the uploaded url. The fields page and order are shared by
 * every listener and read by getData when it builds a request, so callers set them before calling
 * it. A login_suc event reloads at once, while updata_meipo_list only flags a reload for the next
 * onResume.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MeipomenAdapter;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.PageInfo;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.FileUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.Messagemanager;
import com.beltevan.meipobang.util.SystemUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.shenglin.mylibrary.xrecyclerview.XRecyclerView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *@desc 我的好友
  
 */
@ContentView(R.layout.activity_my_meiyou)
public class MyMeiyouActivity extends BaseActivity {

    /**
     * Its refresh and load-more callbacks set page before each request; getData ends both
     * indicators when the reply arrives.
     */
    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerview_data;

    @ViewInject(R.id.rg_type)
    private RadioGroup rg_type;

    /**
     * One-based page sent with each request: set back to 1 on refresh, on a sort change and on a
     * deferred reload, and raised by one on load more.
     */
    private int page = 1;
    /**
     * Sort key sent as order; the radio group switches it between user_integral and success_num.
     */
    private String order = "user_integral";

    /**
     * Message to forward, read from the "zf" extra; it is non-null only in forwarding mode, where
     * rec_share readdresses and sends it.
     */
    private ChatMessage chatMessage;

    MeipomenAdapter meipomenAdapter;
    /**
     * Resource read from the "share" extra; while it is non-null, rec_share shows the share card
     * instead of forwarding, and the card and the sent content are built from it.
     */
    private Resources share_res;

    /**
     * Passed to the adapter when initView creates it, so it must be set from the extras before
     * initView runs.
     */
    private boolean iselect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(this);
        tv_title.setText("我的好友");
        // Either extra turns on picking mode; if both are present both are read, and rec_share
        // gives the share path precedence.
        if (getIntent().hasExtra("share") || getIntent().hasExtra("zf")) {
            iselect = true;
            if (getIntent().hasExtra("share"))
                share_res = (Resources) getIntent()
                        .getSerializableExtra("share");
            if (getIntent().hasExtra("zf"))
                chatMessage = (ChatMessage) getIntent().getSerializableExtra(
                        "zf");
        } else {
            // The search button is offered only when browsing, not when picking a friend.
            ib_rightImgBtn.setVisibility(View.VISIBLE);
            ib_rightImgBtn.setImageResource(R.mipmap.query);
            ib_rightImgBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyMeiyouActivity.this,
                            SearchActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Runs after the extras are read because the adapter is built with iselect.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets up the vertical list, its paging listeners, the adapter and the sort switch, then
     * requests the first page.
     */
    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_data.setLayoutManager(layoutManager);
        recyclerview_data.setRefreshProgressStyle(22);
        recyclerview_data.setLaodingMoreProgressStyle(7);

        recyclerview_data.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });

        meipomenAdapter = new MeipomenAdapter(this, iselect);
        recyclerview_data.setAdapter(meipomenAdapter);

        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A sort change restarts at page 1, so getData replaces the rows instead of
                // appending the new order below the old one.
                switch (checkedId) {
                    case R.id.rb_points:
                        order = "user_integral";
                        page = 1;
                        getData();
                        break;
                    case R.id.rb_times:
                        order = "success_num";
                        page = 1;
                        getData();
                        break;

                    default:
                        break;
                }

            }
        });

        getData();
    }

    /**
     * Posts ucode, page and order to the friend endpoint and merges the reply into the adapter's
     * list, using the page value current when the reply arrives.
     */
    private void getData() {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("page", "" + page);
        params.put("order", order);
        new MHandler(this, "/api.php/UserFriend/getMyFriend", params, false,
                null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message message) {
                dialog.dismiss();
                // The same callback serves refresh and load more, so both indicators are ended on
                // every reply, including failures.
                recyclerview_data.refreshComplete();
                recyclerview_data.loadMoreComplete();
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        String datastring = bundle.getString("data");
                        if (datastring != null && !datastring.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(datastring);
                                // The friend array sits under key "2" of the data object; if the
                                // key is missing, the rows are left unchanged.
                                if (jsonObject.has("2")) {
                                    String friendlist = jsonObject.get("2")
                                            .toString();
                                    ArrayList<MeiPoBean> listData = new Gson()
                                            .fromJson(
                                                    friendlist,
                                                    new TypeToken<List<MeiPoBean>>() {
                                                    }.getType());
                                    // Page 1 replaces the rows and resets the load-more state; any
                                    // later page appends to them.
                                    if (page == 1) {
                                        meipomenAdapter.getData().clear();
                                        recyclerview_data.resetMoreStatus();
                                    }
                                    // An empty or null page adds nothing, but the adapter is still
                                    // notified.
                                    if (!Common.empty(listData))
                                        meipomenAdapter.getData().addAll(listData);
                                    meipomenAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (bundle.containsKey("page")) {
                            PageInfo pageInfo = new Gson().fromJson(
                                    bundle.getString("page"), PageInfo.class);
                            // Loading more stops once the pages served cover the total: page 3
                            // with 10 per page and 25 in total gives 30 >= 25, so it stops; page 2
                            // gives 20 < 25, so it continues.
                            if (pageInfo.getPage()
                                    * pageInfo.getNumberofpage() >= pageInfo
                                    .getTotalcount())
                                recyclerview_data.noMoreLoading();

                        }

                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Subscriber(tag = "login_suc")
    private void logfresh(String data) {
        Logger.i("logfresh", "logfresh");
        getData();
    }

    @Subscriber(tag = "tag_share")
    private void rec_share(MeiPoBean meiPoBean) {
        if (share_res != null) { // 分享
            showShareArticleDialog(meiPoBean);
        } else {
            if (chatMessage != null) { // 转发
                chatMessage.setTo_uid(meiPoBean.getF_uid());
                chatMessage.setTouid_logo(meiPoBean.getHead_img());
                chatMessage.setTouid_name(meiPoBean.getNack_name());

                Messagemanager.getInstance().getMessageBinder()
                        .sendMessage(chatMessage);
            }
            myfinish();
        }

    }

    /**
     * @param object
     * @Description 弹出分享文章框
     */
    public void showShareArticleDialog(final MeiPoBean object) {
        // Fills the card from share_res, which rec_share guarantees is non-null; the confirm
        // button turns the card into an image and uploads it.
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.dialog_share_start_item, null);
        final Dialog dialog = new Dialog(this, R.style.PickerDialog);
        dialog.getWindow().setGravity(Gravity.CENTER);

        ImageView imageView = (ImageView) contentView
                .findViewById(R.id.image_headicon);
        TextView title = (TextView) contentView.findViewById(R.id.text_title);
        TextView text_age = (TextView) contentView.findViewById(R.id.tv_age);
        TextView text_sex = (TextView) contentView.findViewById(R.id.tv_sex);
        TextView text_city = (TextView) contentView.findViewById(R.id.tv_city);

        // The resource's image path is appended to a fixed host.
        ImageLoader.getInstance().displayImage(
                "http://api.example" + share_res.getDefault_img(), imageView);
        title.setText(share_res.getRecommendation());
        text_age.setText(String.format(getString(R.string.share_age),
                share_res.getAge()));
        text_city.setText(String.format(getString(R.string.share_city),
                share_res.getCity()));
        text_sex.setText(String.format(getString(R.string.share_sex),
                share_res.getSex()));

        dialog.setContentView(contentView);
        // This area of the card is what gets captured into the shared image.
        final LinearLayout sharea = (LinearLayout) contentView
                .findViewById(R.id.linear_sharearea);
        contentView.findViewById(R.id.button1).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

        contentView.findViewById(R.id.button2).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Closes the card, captures sharea as a bitmap, writes it as share.png and
                        // hands the file to the upload.
                        dialog.dismiss();

                        Bitmap bitmap = BitmapUtils.getBitmapFromView(sharea);

                        File file = new FileUtil().writeBitmapToSD(
                                "share.png", bitmap);

                        method_submitPIC(object, file);

                    }

                });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Integer math sets the width to four fifths of the phone width: 1080 gives 4320 / 5 =
        // 864.
        lp.width = SystemUtil.getPhoneWidth(this) * 4 / 5; // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * @param file 照片上传
     */
    private void method_submitPIC(final MeiPoBean object, File file) {
        // Uploads the snapshot file; on a reply carrying a url, it sends the chosen friend a new
        // chat message, not the chatMessage field, and closes the screen.
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        try {

            // If the snapshot was not written, the share stops with a tip and nothing is sent.
            params.put("images", file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dialog.dismiss();
            Common.tip(this, getString(R.string.share_failed));
            return;
        }
        // The user id comes from CommParam here, whereas getData sends getCode().
        params.add("ucode", CommParam.getInstance().getUid());
        new MHandler(this, "/api.php/Global/uploadimg", params, false, null,
                null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message message) {

                // Dismissed on every reply, success or not.
                if (dialog != null)
                    dialog.dismiss();

                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            String datastring = bundle.getString("data");
                            // The literal text "null" is rejected as well as an empty or missing
                            // string.
                            if (datastring != null && !datastring.equals("")
                                    && !datastring.equals("null")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(datastring);
                                    if (jsonObject.has("url")) {
                                        String url = jsonObject.getString("url");

                                        ChatMessage chatMessage = new ChatMessage();
                                        chatMessage.setTo_uid(object
                                                .getF_uid());
                                        chatMessage.setTouid_logo(object.getHead_img());
                                        chatMessage.setTouid_name(object.getNack_name());
                                        // The content is the Gson JSON of a ShareObjet holding the
                                        // uploaded url and share_res.
                                        chatMessage.setType(100);
                                        ShareObjet shareObjet = new ShareObjet();
                                        shareObjet.url = url;
                                        shareObjet.res = share_res;
                                        chatMessage.setContent(new Gson()
                                                .toJson(shareObjet));
                                        Messagemanager.getInstance()
                                                .getMessageBinder()
                                                .sendMessage(chatMessage);

                                        // The screen closes only after a successful send; on any
                                        // other reply it stays open with the dialog gone.
                                        myfinish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * Payload for the share message; Gson turns its field names url and res into the JSON keys.
     */
    class ShareObjet {
        String url;
        Resources res;
    }

    @Subscriber(tag = "updata_meipo_list")
    public void onEventMainThread(String mark) {
        needRefresh = true;
    }

    /**
     * Set by the updata_meipo_list event and cleared by onResume once it has started a reload.
     */
    boolean needRefresh;

    @Override
    protected void onResume() {
        super.onResume();
        // A pending flag restarts the list at page 1.
        if (needRefresh) {
            page = 1;
            getData();
            // This runs only when the flag is true, so it always clears it, and one event causes
            // at most one reload.
            needRefresh = needRefresh ? false : true;
        }
    }
}
