/*
 * Shows one matchmaker's profile. It starts from a MeiPoBean passed as the "data" intent extra,
 * then fetches a fresh copy from the server and draws the screen again. The field `data` is the
 * shared state: initData draws from it, getData replaces it, and every click handler reads
 * whichever copy is current. The buttons open chat, the phone dialer, a report screen, add or
 * delete friend, and a remark dialog. Delete and remark go through MHandler; on success they fetch
 * the profile again or update the shown name in place.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.AppUtils;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.SystemUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_meipo_details)
public class MeipoDetailsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_company_name)
    private TextView tv_company_name;
    @ViewInject(R.id.img_iscompany)
    private ImageView img_iscompany;
    @ViewInject(R.id.tv_integral)
    private TextView tv_integral;

    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_success_num)
    private TextView tv_success_num;
    @ViewInject(R.id.tv_single_num)
    private TextView tv_single_num;

    @ViewInject(R.id.ll_call_phone)
    private TextView tv_callPhone;
    @ViewInject(R.id.ll_add_delete_friend)
    private TextView tv_add_delte_friend;

    /**
     * Holds the profile being shown. getData replaces it with each parsed server response, and
     * initData does nothing while it is null.
     */
    MeiPoBean data;
    /**
     * Kept as a field so the dialog's button listeners can dismiss it. Each call to
     * showModifyNickDialog replaces it with a new dialog.
     */
    private Dialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("个人详情");
        initwidget();
        // Must run before initData and getData, because both read this field.
        data = (MeiPoBean) getIntent().getSerializableExtra("data");
        initData();
        getData();

    }

    private void initwidget() {
        // Each tappable view gets this activity as its click listener plus a BitmapUtils touch
        // listener. Clicks are told apart by view id in onClick.
        findViewById(R.id.ll_chat).setOnClickListener(this);
        findViewById(R.id.ll_chat).setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        tv_callPhone.setOnClickListener(this);
        tv_callPhone.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        findViewById(R.id.ll_report).setOnClickListener(this);
        findViewById(R.id.ll_report).setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        tv_add_delte_friend.setOnClickListener(this);
        tv_add_delte_friend.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
    }

    private void initData() {
        if (data != null) {
            // The remark wins over the nickname when it is non-empty. For example, mark "" and
            // nickname "Li" shows "Li".
            if (TextUtils.isEmpty(data.getMark())) {
                tv_name.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(data.getNack_name()));
            } else {
                tv_name.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(data.getMark()));
            }
            // Friendship is the string "1"; a null or any other value counts as not a friend. Only
            // friends get the right bar button, labelled as a remark action, and the delete label.
            if (data.getIs_friend() != null && data.getIs_friend().equals("1")) {
                ib_rightbtn.setVisibility(View.VISIBLE);
                ib_rightbtn.setText(R.string.remark);
                ib_rightbtn.setOnClickListener(this);
                tv_add_delte_friend.setText(R.string.meipo_delete_friends);
                if (data.getMark() != null && (!data.getMark().equals(""))) {
                    tv_name.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(data.getMark()));
                }
            } else {
                ib_rightbtn.setVisibility(View.GONE);
                tv_add_delte_friend.setText(R.string.mepo_add_friend);
            }

            // A company counts as present only when it is non-null, not "" and not "0". The same
            // three-part test gates the company-name click and the phone call. The button is
            // enabled in both branches.
            if (data.getCompany() != null && (!data.getCompany().equals("")) && (!data.getCompany().equals("0"))) {
                tv_add_delte_friend.setEnabled(true);
                tv_company_name.setVisibility(View.VISIBLE);
                img_iscompany.setVisibility(View.VISIBLE);
            } else {
                tv_add_delte_friend.setEnabled(true);
                tv_company_name.setVisibility(View.GONE);
                img_iscompany.setVisibility(View.GONE);
            }

            // The avatar URL is the host string joined to head_img, so head_img is expected to be
            // a path.
            ImageLoader.getInstance().displayImage("https://app-host.example" + data.getHead_img(), iv_head, MyApplication.getInstance().options);
            String intergal = data.getUser_integral();
            // A score of "4.5" becomes "4.5分". A null, "", "0" or "0.0" shows "尚无评分" instead. Any
            // other spelling of zero, such as "0.00", still gets the suffix.
            if (intergal != null && !intergal.equals("") && !intergal.equals("0") && !intergal.equals("0.0")) {
                intergal += "分";
            } else {
                intergal = "尚无评分";
            }
            tv_integral.setText(intergal);
            tv_address.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(data.getAddress()));
            tv_success_num.setText(data.getSuccess_num() + "次");
            tv_single_num.setText(data.getRes_count() + "人");
            tv_company_name.setText("婚介机构：" + data.getCompany_name());
        }
    }

    @Event(R.id.tv_company_name)
    private void onCompanyNameClick(View view) {
        // Without a company this click does nothing; with one, the company id is passed to the
        // agency screen as "id".
        if (data.getCompany() != null && (!data.getCompany().equals("")) && (!data.getCompany().equals("0"))) {
            Intent intent = new Intent(MeipoDetailsActivity.this, MatrimonialAgencyActivity.class);
            intent.putExtra("id", data.getCompany());
            startActivity(intent);
        }
    }

    @Event(R.id.ll_time_schedule)
    private void onBackClick(View view) {
        // Opens the single-person list for this profile, passing uid, the raw is_friend string,
        // and the same remark-over-nickname display name as initData.
        Intent intent = new Intent(MeipoDetailsActivity.this, MeipoSingleActivity.class);
        intent.putExtra("data", data.getUid());
        intent.putExtra("is_friend", data.getIs_friend());
        String name = data.getNack_name();
        if (data.getMark() != null && (!data.getMark().equals(""))) {
            name = data.getMark();
        }
        intent.putExtra("name", name);
        startActivity(intent);

    }

    private void getData() {
        RequestParams params = new RequestParams();
        String methodurl = "https://app-host.example/api.php/user/userView";
        // "uid" is set from getUid and then overwritten with f_uid when that is non-null, because
        // put on RequestParams replaces the value under an existing key.
        params.put("uid", data.getUid());
        if (data.getF_uid() != null) {
            params.put("uid", data.getF_uid());
        }
        params.put("ucode", getCode());
        // The loading dialog is not cancelable and is dismissed in the callback whatever the
        // result code.
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        new MHandler(this, methodurl, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only what == 0 is handled. Any other code leaves the current data and views
                // unchanged.
                switch (message.what) {
                    case 0:
                        String datastring = message.getData().getString("data");
                        if (datastring != null && (!datastring.equals(""))) {
                            // data is assigned before the Common.empty check, so later clicks use
                            // the parsed object even when initData is skipped.
                            data = new Gson().fromJson(datastring, MeiPoBean.class);
                            if (!Common.empty(data)) {
                                initData();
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
     * Sends the profile's uid as f_uid; unlike getData and method_Mark, f_uid is not used here.
     */
    private void DeleteFriend() {
        RequestParams params = new RequestParams();
        String methodurl = APIConfig.delete_friends;
        params.put("f_uid", data.getUid());
        params.put("ucode", getCode());
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        new MHandler(this, methodurl, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (message.what) {
                    case 0:
                        Common.tip(MeipoDetailsActivity.this, getString(R.string.delete_friends_suc));
                        // On success the signed-in user's info is refreshed, and the profile is
                        // fetched again. That brings in the new is_friend value, so the button
                        // label and the remark button update.
                        HttpMethodUtil.method_getUserInfo(MeipoDetailsActivity.this);
                        getData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_chat: {
                Intent chatIntent = new Intent(this, ChatBoardActivity.class);
                ChatMessage chatMessage = new ChatMessage();
                // The chat screen receives a ChatMessage built from the target's uid, avatar and
                // nickname, with the remark carried as the sign.
                chatMessage.setTo_uid(data.getUid());
                chatMessage.setTouid_logo(data.getHead_img());
                chatMessage.setTouid_name(data.getNack_name());
                chatMessage.setSign(data.getMark());
                chatIntent.putExtra("obj_send", chatMessage);
                startActivity(chatIntent);
                break;
            }
            case R.id.ll_call_phone: {
                // Calling is allowed when the target has a company (by the same test as initData)
                // or is a friend. Otherwise a tip is shown and nothing is dialed.
                if ((data.getCompany() != null && (!data.getCompany().equals("0")) && (!data.getCompany().equals(""))) || (data.getIs_friend() != null && data.getIs_friend().equals("1"))) {
                    SystemUtil.callTel(this, data.getPhone());
                } else {
                    Common.tip(this, "仅媒友间可拨打");
                }

                break;
            }
            case R.id.ll_report: {
                Bundle pBundle = new Bundle();
                // The report screen gets the whole profile plus type 1.
                pBundle.putSerializable("data", data);
                pBundle.putInt("type",1);
                openActivity(ReportActivity.class, pBundle);
                break;
            }
            case R.id.ll_add_delete_friend: {
                if(data.getIs_friend() != null && data.getIs_friend().equals("1")){
                    // Here the check is on the signed-in user's company, not the target's. A user
                    // with any company other than "" or "0" cannot delete friends.
                    if(userInfo.getCompany() != null && (!userInfo.getCompany().equals("")) && (!userInfo.getCompany().equals("0"))){
                        Common.tip(this, "员工媒婆不可以删除煤友哦！");
                    }else{
                        // Deletion needs confirmation. Only callback id 2 calls DeleteFriend;
                        // every other id does nothing.
                        new DialogUtil(this).commonDialog2(2, null, getString(R.string.cancel), getString(R.string.sure), null, "是否确认删除该好友？", new DialogUtil.DialogCallBack() {
                            public void resulthandlerI(int id) {
                                switch (id) {
                                    case 2: {
                                        DeleteFriend();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }else{
                    // Adding does not fetch the profile again here, so the label keeps saying add
                    // until the next getData.
                    HttpMethodUtil.AddFriend(this, null, data.getUid(), getCode());
                }
                break;
            }
            case R.id.bar_right_button: {
                showModifyNickDialog();
                break;
            }
            default:
                break;
        }
    }

    public void showModifyNickDialog() {
        dlg = new Dialog(this, R.style.CustomDialog);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_modifynick);
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Integer division runs first, so a 1080-pixel display gives 1080 / 7 = 154, then 154 * 6
        // = 924 pixels wide.
        width = (width / 7) * 6;
        lp.width = width;
        dlg.getWindow().setAttributes(lp);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        final EditText edit_input = (EditText) window.findViewById(R.id.edit_input);// 昵称
        // The field is prefilled with the nickname, not the current remark.
        edit_input.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(data.getNack_name()));
        window.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        window.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace is trimmed first, so input that is only spaces counts as empty.
                final String inputinfo = edit_input.getText().toString().trim();
                // 输入框为空时
                if (inputinfo.equals("")) {
                    Common.tip(MeipoDetailsActivity.this, getString(R.string.edituser_input_null));
                    return;
                } else if (!AppUtils.checkbyteLength(MeipoDetailsActivity.this, edit_input, 20, 4)) {
                    Common.tip(MeipoDetailsActivity.this, "当前长度不满足要求设置的长度！");
                    return;
                } else {
                    dlg.dismiss();
                }
                // Reached only after both checks pass and the dialog has been dismissed.
                method_Mark(inputinfo);
            }
        });
        dlg.show();
    }

    public void method_Mark(final String mark) {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        String methodurl = APIConfig.mark_friend;
        params.put("f_uid", data.getUid());
        // As in getData, f_uid replaces the uid under the same key when it is non-null.
        if (data.getF_uid() != null) {
            params.put("f_uid", data.getF_uid());
        }
        params.put("mark", mark);
        // ucode here comes from CommParam's uid and is appended with add, while the other requests
        // use getCode.
        params.add("ucode", CommParam.getInstance().getUid());
        new MHandler(this, methodurl, params, false, null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message message) {
                dialog.dismiss();
                switch (message.what) {
                    case 0:
                        // On success only the shown name changes; data's mark is left as is. Chat
                        // and the schedule screen therefore keep the remark from the last fetch.
                        tv_name.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(mark));
                        // Other screens subscribed to the "updata_meipo_list" tag receive the new
                        // remark string.
                        EventBus.getDefault().post(mark, "updata_meipo_list");
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
