/*
 * Runs a one-to-one chat screen that can be tied to a matchmaking order. It loads stored messages
 * from the local database a page at a time, sends text, emoji, voice and image messages through
 * the Messagemanager binder, and appends incoming messages that belong to this conversation.
 * onCreate calls initUi, then initData, then initEvent; initData needs the views and header that
 * initUi looks up. When an order is passed in, its detail is fetched and shown with success and
 * fail buttons; both call the server, delete the cached order rows and post a refresh event. The
 * chatMessage template, the messageInfos list behind the adapter, and the mHandler that shows and
 * hides panels after a 200 ms delay are shared by all the methods.
 */
package com.beltevan.meipobang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.ChatListRecyclerAdapter;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.db.ChatMessageImpl;
import com.beltevan.meipobang.db.OrderInfoDaoImpl;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.OrderInfo;
import com.beltevan.meipobang.entity.OrderInfoDetail;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.entity.temp.UrlResponse;
import com.beltevan.meipobang.service.MessageService;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.KeyBoardutils;
import com.beltevan.meipobang.util.Messagemanager;
import com.beltevan.meipobang.util.SystemUtil;
import com.beltevan.meipobang.view.AudioRecorderImageView;
import com.beltevan.meipobang.view.KeyboardLayout;
import com.google.gson.Gson;
import com.library.shenglin.mylibrary.xrecyclerview.XRecyclerView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import rx.Observer;

@ContentView(R.layout.activity_chat)
public class ChatBoardActivity extends BaseActivity implements View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {
    @ViewInject(R.id.chat_listview)
    XRecyclerView chatListview;

    @ViewInject(R.id.iv_chat_voice)
    ImageView chatVoice;
    @ViewInject(R.id.chat_voice)
    private AudioRecorderImageView iv_chat_voice;
    EmojiconEditText chatBoardEdit;

    @ViewInject(R.id.chat_expression)
    ImageView chatExpression;
    @ViewInject(R.id.chat_add)
    ImageView chatAdd;
    @ViewInject(R.id.btn_send)
    Button btn_send;
    /**
     * Message codes for mHandler. The two upload codes are posted after a successful upload.
     * ON_KEYBOARD_OPEN and ON_EMOJI_OPEN are posted with a 200 ms delay so that panel changes run
     * after the soft keyboard has settled.
     */
    public static final int UPLOAD_VOICE_SUCCESS = 1;
    public static final int UPLOAD_IMAGE_SUCCESS = 2;
    public static final int ON_KEYBOARD_OPEN = 55;
    public static final int ON_EMOJI_OPEN = 66;
    @ViewInject(R.id.vp_emoji)
    private ViewPager vp_emoji;

    /**
     * Backs the chat adapter in ascending time order. Older pages are inserted at index 0 on
     * pull-to-refresh, and live messages are appended at the end.
     */
    private List<ChatMessage> messageInfos = new ArrayList<>();
    /**
     * Taken from the "obj_send" intent extra and reused as the template for every outgoing
     * message. Each send overwrites its type and content and passes the same object to the binder.
     * Most methods dereference it, so the extra is required.
     */
    private ChatMessage chatMessage;
    private ChatMessageImpl chatMessageDao;
    private OrderInfoDaoImpl orderInfoDao;
    private ChatListRecyclerAdapter chatListRecyclerAdapter;
    /**
     * Registered on the message binder in initData and removed in onDestroy. It forwards each
     * inserted message to chatMessageObserver, which filters it.
     */
    private MessageService.OnMessageInsertListener messageReceiveListener;
    private Observer<ChatMessage> chatMessageObserver;
    private Messagemanager messagemanager;
    private ImageButton ib_rightImgBtntel, ib_rightImgBtninfo;
    @ViewInject(R.id.ll_keyboardlayout)
    KeyboardLayout ll_keyboardlayout;
    @ViewInject(R.id.ll_prompt_area)
    LinearLayout ll_prompt_area;
    @ViewInject(R.id.ll_sminfo_area)
    private LinearLayout ll_sminfo_area;
    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_nexus)
    private TextView tv_nexus;
    @ViewInject(R.id.iv_head)
    private ImageView iv_heard;
    @ViewInject(R.id.iv_gender_tip)
    private ImageView iv_gender_tip;
    @ViewInject(R.id.tv_money_pormpt)
    private TextView tv_money_pormpt;
    @ViewInject(R.id.ll_res)
    private LinearLayout ll_res;
    @ViewInject(R.id.ll_res_my)
    private LinearLayout ll_res_my;
    @ViewInject(R.id.rb_infoselector)
    private CheckBox cb_infoselector;
    @ViewInject(R.id.tv_age_myres)
    private TextView tv_age_myres;
    @ViewInject(R.id.tv_city_myres)
    private TextView tv_city_myres;
    @ViewInject(R.id.tv_money_myres)
    private TextView tv_money_myres;
    @ViewInject(R.id.tv_nexus_myres)
    private TextView tv_nexus_myres;
    @ViewInject(R.id.iv_head_myres)
    private ImageView iv_heard_myres;
    @ViewInject(R.id.iv_gender_tip_myres)
    private ImageView iv_gender_tip_myres;
    private OrderInfo orderInfo;
    private MeiPoBean meiPoBean;
    /**
     * The peer's uid. It selects the stored messages and decides whether an incoming message
     * belongs on this screen.
     */
    private String to_uid;
    /**
     * One-based page number for getdataFromDB. It only grows, by one on each pull-to-refresh.
     */
    private int currenPage = 1;
    private int pageSize = 8;

    /**
     * The custom action bar layout must be set before initUi, because initUi reads the header
     * buttons from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setCustomView(R.layout.head3);
        initUi();
        initData();
        initEvent();
    }

    private void initUi() {
        // Looked up by hand because this field has no @ViewInject.
        chatBoardEdit = (EmojiconEditText) findViewById(R.id.chat_board_edit);
        btn_send.setOnClickListener(this);
        chatBoardEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        chatBoardEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The IME send action or an Enter key event both send. Returning true consumes the
                // event so Enter does not insert a newline.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendTextMsg();
                    handled = true;
                }
                return handled;
            }
        });
        chatBoardEdit.addTextChangedListener(textWatcher);
        // A single-page adapter that always returns the same EmojiconsFragment, created once with
        // the adapter. Its clicks come back through onEmojiconClicked and
        // onEmojiconBackspaceClicked.
        vp_emoji.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            EmojiconsFragment fragment = EmojiconsFragment.newInstance(false);

            @Override
            public Fragment getItem(int position) {
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        // These header views belong to the custom action bar layout set in onCreate. tv_title must
        // be assigned here before initData writes the title into it.
        ib_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_back);
        ib_rightImgBtntel = (ImageButton) actionBar.getCustomView().findViewById(R.id.bar_right_button3);
        ib_rightImgBtninfo = (ImageButton) actionBar.getCustomView().findViewById(R.id.bar_right_button2);
        tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
        //拨打电话
        ib_rightImgBtntel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // meiPoBean stays null until getData's response arrives, so a tap before then does
                // nothing.
                if (meiPoBean != null) {
                    SystemUtil.callTel(ChatBoardActivity.this, meiPoBean.getPhone());
                }
            }
        });
        //跳转个人详情
        ib_rightImgBtninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (meiPoBean != null) {
                    Intent intent = new Intent(ChatBoardActivity.this, MeipoDetailsActivity.class);
                    intent.putExtra("data", meiPoBean);
                    ChatBoardActivity.this.startActivity(intent);
                }
            }
        });
        //返回
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
    }

    //发送文本消息
    private void sendTextMsg() {
        if (ll_prompt_area.isShown()) {
            ll_prompt_area.setVisibility(View.GONE);
        }
        if (chatBoardEdit != null && !TextUtils.isEmpty(chatBoardEdit.getText().toString().trim())) {
            chatMessage.setType(1);
            chatMessage.setContent(chatBoardEdit.getText().toString().trim());
            messagemanager.getMessageBinder().sendMessage(chatMessage);
            chatBoardEdit.setText("");
            vp_emoji.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unhooks the insert listener so the binder stops calling into this destroyed activity. It
     * also clears the conversation uid and oid that initData stored in CommParam.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messagemanager != null) {
            messagemanager.getMessageBinder().removeOnMessageInsertListener(messageReceiveListener);
        }
        CommParam.getInstance().setCur_chatuid(null);
        CommParam.getInstance().setCur_chatoid(null);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        chatAdd.setOnClickListener(this);
        chatAdd.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        chatExpression.setOnClickListener(this);
        chatExpression.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        chatVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both recording and storage permissions are requested under request code 10. The
                // toggle only proceeds when SystemUtil.allowPermiss returns true.
                String[] permisson = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!SystemUtil.allowPermiss(ChatBoardActivity.this, getString(R.string.author_permission_voice), permisson, 10)) return;
                if (vp_emoji.getVisibility() == View.VISIBLE) {
                    vp_emoji.setVisibility(View.GONE);
                }
                KeyBoardutils.closeKeyBoard(ChatBoardActivity.this, chatBoardEdit);
                // Switches between the text field and the hold-to-record view, and swaps the
                // button icon to match. The emoji panel and keyboard are closed first so neither
                // covers the recorder.
                if (iv_chat_voice.getVisibility() == View.GONE) {
                    chatBoardEdit.setVisibility(View.GONE);
                    iv_chat_voice.setVisibility(View.VISIBLE);
                    chatVoice.setImageResource(R.mipmap.ic_btn_chat_voice_text);
                } else {
                    chatBoardEdit.setVisibility(View.VISIBLE);
                    iv_chat_voice.setVisibility(View.GONE);
                    chatVoice.setImageResource(R.mipmap.ic_btn_chat_voice);
                }
            }
        });
        // The recorded file path is uploaded as message type 4; the duration in seconds is not
        // used.
        iv_chat_voice.setOnAudioRecorderFinishListener(new AudioRecorderImageView.AudioRecorderFinishListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                //录音完成之后，以语音消息(类型4)上传
                upLoadFileAndSendMessage(filePath, null, 4);
            }
        });
        //监听是否显示资源详情
        cb_infoselector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked hides both resource panels and unchecked shows them. ON_EMOJI_OPEN
                // checks the box so the panels collapse while the emoji grid is open.
                if (isChecked) {//隐藏
                    ll_res.setVisibility(View.GONE);
                    ll_res_my.setVisibility(View.GONE);

                } else {
                    ll_res.setVisibility(View.VISIBLE);
                    ll_res_my.setVisibility(View.VISIBLE);
                }
            }
        });
        ll_keyboardlayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // Only the show state is handled. Hiding the emoji and order areas is deferred by
                // 200 ms through mHandler.
                switch (state) {
                    case KeyboardLayout.KEYBOARD_STATE_SHOW:
                        mHandler.sendEmptyMessageDelayed(ON_KEYBOARD_OPEN, 200);
                        break;
                }
            }
        });
    }

    /**
     * 说媒失败
     */
    @Event(R.id.btn_sm_fail)
    private void onSMFClick(View v) {
        method_smFail();
    }
    /**
     * 说媒成功
     */
    @Event(R.id.btn_sm_suc)
    private void onSMSClick(View v) {
        method_smSuc();
    }

    /**
     * The tag is the Resources object stored by showinfo. Before the order detail has loaded, the
     * tag is null and a null "data" extra is sent.
     */
    @Event(R.id.ll_res_my)
    private void onResClick(View v) {
        Resources resources = (Resources) v.getTag();
        Intent intent = new Intent(this, UserDetailsActivity.class);
        intent.putExtra("data", resources);
        intent.putExtra("issm", true);
        intent.putExtra("ing", true);
        startActivity(intent);
    }

    @Event(R.id.ll_res)
    private void onRes2Click(View v) {
        Resources resources = (Resources) v.getTag();
        Intent intent = new Intent(this, UserDetailsActivity.class);
        intent.putExtra("data", resources);
        intent.putExtra("issm", true);
        intent.putExtra("ing", true);
        startActivity(intent);
    }

    /**
     * Works out whether the current user started the order detail. From that, the other side's
     * resource goes into ll_res and the user's own resource into ll_res_my, and chatMessage gets
     * the peer's display name (sign, else nickname) and the other party's head image. It then
     * fills the money prompt and hides the result buttons when this side has already reported.
     */
    private void showinfo(OrderInfoDetail orderInfoDetail) {
        boolean isfromMe = false;
        if (orderInfoDetail.getFrom_uid().equals(getUserInfo().getUid())) {
            isfromMe = true;
            if (TextUtils.isEmpty(orderInfo.getTo_userinfo().getSign())) {
                chatMessage.setTouid_name(orderInfo.getTo_userinfo().getNack_name());
            } else {
                chatMessage.setTouid_name(orderInfo.getTo_userinfo().getSign());
            }
            chatMessage.setTouid_logo(orderInfoDetail.getTo_userinfo().getHead_img());
        } else {
            if (TextUtils.isEmpty(orderInfo.getTo_userinfo().getSign())) {
                chatMessage.setTouid_name(orderInfo.getTo_userinfo().getNack_name());
            } else {
                chatMessage.setTouid_name(orderInfo.getTo_userinfo().getSign());
            }
            chatMessage.setTouid_logo(orderInfoDetail.getFrom_userinfo().getHead_img());
        }
        Resources res, res_my;
        // When the current user is the sender, "res" is the receiver's resource and "res_my" the
        // sender's; otherwise the two are swapped.
        if (isfromMe) {    //来自自己
            res = orderInfoDetail.getTo_resinfo();
            res_my = orderInfoDetail.getFrom_resinfo();
        } else {
            res = orderInfoDetail.getFrom_resinfo();
            res_my = orderInfoDetail.getTo_resinfo();
        }

        if (res != null) {//资源信息
            ll_res.setTag(res);
            // The image URL is the API host prefixed to the resource's relative image path.
            ImageLoader.getInstance().displayImage("http://api.example" + res.getDefault_img(), iv_heard, MyApplication.getInstance().options);
            tv_city.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(res.getCity()));
            tv_age.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(res.getAge() + getString(R.string.age_unit)));
            // A sex value equal to the fixed literal shows the man icon; any other value,
            // including an unexpected one, shows the girl icon.
            if (res.getSex().equals("男")) {
                iv_gender_tip.setImageResource(R.mipmap.man);
            } else {
                iv_gender_tip.setImageResource(R.mipmap.girl);
            }
            // Loads the "nexus" option list from the local resource table and maps the resource's
            // nexus code to its label.
            ArrayList<Option> nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(this), "nexus");
            tv_nexus.setText(HelperUtil.MapValue(nextops, res.getNexus()));
            // money_type is a string here: "2" and "3" choose a prefix before the amount, and
            // anything else shows the no-money text.
            switch (res.getMoney_type()) {
                case "2":
                    tv_money.setText(getString(R.string.resource_money_hua) + res.getMoney());
                    break;
                case "3":
                    tv_money.setText(getString(R.string.resource_money_zhuan) + res.getMoney());
                    break;
                default://无
                    tv_money.setText(R.string.reource_no_money);
                    break;
            }
        }
        if (res_my != null) {//我的资源
            ll_res_my.setTag(res_my);
            ImageLoader.getInstance().displayImage("http://api.example" + res_my.getDefault_img(), iv_heard_myres, MyApplication.getInstance().options);
            tv_city_myres.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(res_my.getCity()));
            tv_age_myres.setText(com.beltevan.meipobang.util.TextUtils.setStringArgument(res_my.getAge() + getString(R.string.age_unit)));
            if (res_my.getSex().equals("男")) {
                iv_gender_tip_myres.setImageResource(R.mipmap.man);
            } else {
                iv_gender_tip_myres.setImageResource(R.mipmap.girl);
            }
            ArrayList<Option> nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(this), "nexus");
            tv_nexus_myres.setText(HelperUtil.MapValue(nextops, res_my.getNexus()));
            // For the user's own resource, "2" takes the zhuan prefix and "3" the hua prefix, the
            // opposite of the panel above.
            switch (res_my.getMoney_type()) {
                case "2":
                    tv_money_myres.setText(getString(R.string.resource_money_zhuan) + res_my.getMoney());
                    break;
                case "3":
                    tv_money_myres.setText(getString(R.string.resource_money_hua) + res_my.getMoney());
                    break;
                default://无
                    tv_money_myres.setText(R.string.reource_no_money);
                    break;
            }
        }
        // The amount is prefixed with the price unit, and the prompt template depends on the
        // integer money_type and on isfromMe. The prompt is then searched for that amount string
        // to colour it. For example, if the amount string is 4 characters and starts at index 3,
        // indices 3 to 7 are coloured. The no-money prompt does not contain the amount, so indexOf
        // gives -1 and nothing is coloured.
        String money = String.valueOf(orderInfoDetail.getMoney());
        money = getString(R.string.price_unit) + money;
        String showinfo = null;
        switch (orderInfoDetail.getMoney_type()) {
            case 2:
                if (!isfromMe) {
                    showinfo = String.format(getString(R.string.sm_mony_promt_zhuan4), money);
                } else {
                    showinfo = String.format(getString(R.string.sm_mony_promt_hua4), money);
                }
                break;
            case 3:
                if (!isfromMe) {
                    showinfo = String.format(getString(R.string.sm_mony_promt_hua4), money);
                } else { //我给别人的  显示转出
                    showinfo = String.format(getString(R.string.sm_mony_promt_zhuan4), money);
                }
                break;
            default:
                showinfo = getString(R.string.sm_mony_promt_no);
                break;
        }
        tv_money_pormpt.setText(showinfo);
        int start = showinfo.indexOf(money);
        int end = start + money.length();
        if (start >= 0) {
            HelperUtil.changeTextpartColor(tv_money_pormpt, getResources().getColor(R.color.themeColor), start, end);
        }
        //是否显示结果
        int suc = 0;
        if (orderInfo.getFrom_uid().equals(getUserInfo().getUid())) {//自己起的号
           suc = orderInfoDetail.getFrom_success();
        } else {
            suc = orderInfoDetail.getTo_success();
        }
        if(suc==1){
            findViewById(R.id.btn_sm_fail).setVisibility(View.GONE);
            findViewById(R.id.btn_sm_suc).setVisibility(View.GONE);
            findViewById(R.id.tv_result_pormpt).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Posts the oid and ucode to the detail endpoint and dismisses the loading dialog on every
     * response. Only what == 0 with a non-empty "data" string is handled. Status 4 or 5 means the
     * order is finished: the user sees a tip, the cached order rows are deleted, the grading
     * screen opens, a refresh event is posted and the screen closes. Any other status only redraws
     * the panels through showinfo.
     */
    private void method_smDetail() {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("oid", orderInfo.getOid() + "");
        params.put("ucode", getCode());
        new MHandler(this, APIConfig.order_sm_detail, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            String data = bundle.getString("data");
                            if (data != null) {
                                if (data.equals("")) return;
                                OrderInfoDetail orderInfoDetail = new Gson().fromJson(data, OrderInfoDetail.class);
                                if (orderInfoDetail != null) {
                                    if (orderInfoDetail.getStatus() == 4 || orderInfoDetail.getStatus() == 5) {//订单完成  显示成功或者 失败
                                        if (orderInfoDetail.getStatus() == 4) {
                                            Common.tip(ChatBoardActivity.this, "说媒失败");
                                        } else {
                                            Common.tip(ChatBoardActivity.this, "说媒成功");
                                        }
                                        if (orderInfoDao == null) {
                                            orderInfoDao = new OrderInfoDaoImpl(ChatBoardActivity.this);
                                        }
                                        // chatMessage carries the order oid set in initData. Every
                                        // cached OrderInfo row with that oid is deleted by its
                                        // nid.
                                        List<OrderInfo> orderInfos = orderInfoDao.find(null, "oid=?", new String[]{chatMessage.getOid()}, null, null, null, null);
                                        if (orderInfos.size() > 0) {
                                            for (OrderInfo order : orderInfos) {
                                                orderInfoDao.delete(order.nid);
                                            }
                                        }
                                        String to_uid;
                                        // The counterpart is the sender unless the sender is the
                                        // current user, in which case it is the receiver. That uid
                                        // is passed to SM_GradeActivity along with the oid.
                                        if (!String.valueOf(orderInfoDetail.getFrom_uid()).equals(getUserInfo().getUid())) {
                                            to_uid = orderInfoDetail.getFrom_uid();
                                        } else {
                                            to_uid = orderInfoDetail.getTo_uid();
                                        }
                                        Bundle b = new Bundle();
                                        b.putInt("data", orderInfo.getOid());
                                        b.putString("data1", to_uid);
                                        openActivity(SM_GradeActivity.class, b);
                                        //通知刷新会话列表
                                        EventBus.getDefault().post("suc", "tag_recMsg");
                                        HttpMethodUtil.method_getUserInfo(ChatBoardActivity.this);
                                        myfinish();
                                        return;
                                    }

                                    showinfo(orderInfoDetail);
                                } else {
                                    return;
                                }
                            }
                        }
                        break;
                }
            }
        });

    }

    /**
     * 说媒成功 调用说媒详情
     */
    private void method_smSuc() {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("oid", orderInfo.getOid() + "");
        params.put("ucode", getCode());
        new MHandler(this, APIConfig.order_sm_suc, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (message.what) {
                    case 0:
                        method_smDetail();
                        if (orderInfoDao == null) {
                            orderInfoDao = new OrderInfoDaoImpl(ChatBoardActivity.this);
                        }
                        List<OrderInfo> orderInfos = orderInfoDao.find(null, "oid=?", new String[]{chatMessage.getOid()}, null, null, null, null);
                        if (orderInfos.size() > 0) {
                            for (OrderInfo order : orderInfos) {
                                orderInfoDao.delete(order.nid);
                            }
                        }
                        //通知刷新会话列表
                        EventBus.getDefault().post("suc", "tag_recMsg");
                        break;
                }
            }
        });
    }

    /**
     * 说媒失败
     */
    private void method_smFail() {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("oid", orderInfo.getOid() + "");
        params.put("ucode", getCode());
        new MHandler(this, APIConfig.order_sm_fail, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (message.what) {
                    case 0:
                        HttpMethodUtil.method_getUserInfo(ChatBoardActivity.this);
                        //删除订单缓存
                        if (orderInfoDao == null) {
                            orderInfoDao = new OrderInfoDaoImpl(ChatBoardActivity.this);
                        }
                        List<OrderInfo> orderInfos = orderInfoDao.find(null, "oid=?", new String[]{chatMessage.getOid()}, null, null, null, null);
                        if (orderInfos.size() > 0) {
                            for (OrderInfo order : orderInfos) {
                                orderInfoDao.delete(order.nid);
                            }
                        }
                        //通知刷新会话列表
                        EventBus.getDefault().post("suc", "tag_recMsg");
                        myfinish();
                        break;
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("uid",chatMessage.getTo_uid());
        params.put("ucode",getCode());
        final Dialog dialog = DialogUtil.loadingDialog(this,null,false);
        new MHandler(this,"http://api.example/api.php/user/userView",params,false,null,null,true,false,new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        String datastring = bundle.getString("data");
                        if(datastring!=null) {
                            if(datastring.equals(""))return;
                            MeiPoBean data = new Gson().fromJson(datastring,MeiPoBean.class);
                            if(!Common.empty(data)){
                                meiPoBean = data;
                                if(meiPoBean.getIs_friend() != null && meiPoBean.getIs_friend().equals("1")){
                                    ib_rightImgBtntel.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the photo picker started from onClick. The chosen paths are posted on
        // EventBus to the List<String> subscriber rec_selectimgs.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    EventBus.getDefault().post(photos);
                }
        }
    }

    /**
     * Starts the upload chain with the first path and the whole list. The list shrinks as each
     * upload succeeds.
     */
    @Subscriber
    private void rec_selectimgs(List<String> photos) {
        upLoadFileAndSendMessage(photos.get(0), photos, 2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_expression://表情按键
                // The keyboard is closed first and the emoji panel is shown 200 ms later through
                // mHandler, so the panel opens after the keyboard has gone. A second tap hides the
                // panel.
                if (vp_emoji.getVisibility() == View.GONE) {
                    KeyBoardutils.closeKeyBoard(ChatBoardActivity.this, chatBoardEdit);
                    mHandler.sendEmptyMessageDelayed(ON_EMOJI_OPEN, 200);
                } else {
                    vp_emoji.setVisibility(View.GONE);
                }
                break;
            case R.id.chat_add:
                // Up to 3 photos, camera allowed, no GIFs. The result arrives in onActivityResult
                // under request code 1.
                PhotoPickerIntent intent = new PhotoPickerIntent(this);
                intent.setPhotoCount(3);
                intent.setShowCamera(true);
                intent.setShowGif(false);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_send:
                sendTextMsg();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open emoji panel; only the next one leaves the screen.
        if (vp_emoji.getVisibility() != View.GONE) {
            vp_emoji.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 上传文件后发送消息，messageType 4 为语音、2 为图片；多张图片时依次上传
     */
    private void upLoadFileAndSendMessage(final String filePath, final List<String> files, final int messageType) {
        if (ll_prompt_area.isShown()) {
            ll_prompt_area.setVisibility(View.GONE);
        }
        final Dialog dialog_url = DialogUtil.loadingDialog(this, null, false);
        String method = "http://api.example/api.php/Global/uploadSound";
        RequestParams requestParams = new RequestParams();
        final File uploadFile = new File(filePath);
        switch (messageType) {
            case 4:
                method = "http://api.example/api.php/Global/uploadSound";
                try {
                    requestParams.put("sound", uploadFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                method = "http://api.example/api.php/Global/uploadimg";
                try {
                    requestParams.put("images", uploadFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        // On success the server's URL goes into chatMessage as the content, with type 4 or 2, and
        // is sent through the binder. For several photos, the uploaded path is removed and the
        // next one is uploaded, so [a, b, c] goes a, then [b, c], then b, then [c], then c, then
        // stops. Any other response code only dismisses the dialog, which also ends the chain.
        new MHandler(this, method, requestParams, false, null, null, true, true, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog_url != null) {
                    dialog_url.dismiss();
                }
                switch (message.what) {
                    case 0:
                        Bundle data = message.getData();
                        Gson gson = new Gson();
                        UrlResponse urlResponse = gson.fromJson((String) data.get("data"), UrlResponse.class);
                        String url = urlResponse.getData().getUrl();
                        Message successMessage = new Message();
                        successMessage.obj = url;
                        switch (messageType) {
                            case 4:
                                successMessage.what = UPLOAD_VOICE_SUCCESS;
                                break;
                            case 2:
                                successMessage.what = UPLOAD_IMAGE_SUCCESS;
                                break;
                        }
                        mHandler.sendMessage(successMessage);
                        chatMessage.setType(messageType);
                        chatMessage.setContent(url);
                        Messagemanager.getInstance().getMessageBinder().sendMessage(chatMessage);
                        // A voice recording is deleted on a background thread only after a successful
                        // upload; on failure it is kept. Picked photos are the user's own files and stay.
                        if (messageType == 4) {//删除文件
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadFile.delete();
                                }
                            }).start();
                        }
                        if (files != null) {
                            files.remove(filePath);
                            if (files.size() > 0) {
                                //同时发多张的时候
                                upLoadFileAndSendMessage(files.get(0), files, 2);
                            }
                        }
                        break;
                }
            }
        });
    }


    /**
     * Takes the newest pageSize rows, skipping (currenPage - 1) * pageSize, then re-sorts them
     * ascending. Page 1 gives LIMIT 0,8 and page 2 gives LIMIT 8,8, which are the 9th to 16th
     * newest messages, oldest first, ready to prepend. Without an order it matches both directions
     * between the user and to_uid with oid "0". With an order it matches every message carrying
     * that oid.
     */
    private List<ChatMessage> getdataFromDB() {
        List<ChatMessage> msgs;
        if (orderInfo == null) {
            msgs = chatMessageDao.rawQuery("select * from (select * from (select * from t_chatMessage where from_uid = ? and to_uid = ? and oid=? union select * from t_chatMessage where to_uid = ? and from_uid = ? and oid=?) order by addtime desc LIMIT " + (currenPage - 1) * pageSize + "," + pageSize + ")order by addtime asc",
                    new String[]{userInfo.getUid(), to_uid + "", "0", userInfo.getUid(), to_uid + "", "0"});
        } else {
            msgs = chatMessageDao.rawQuery("select * from (select * from  t_chatMessage where oid =?  order by addtime desc LIMIT " + (currenPage - 1) * pageSize + "," + pageSize + ")order by addtime asc",
                    new String[]{orderInfo.getOid() + ""});

        }
        return msgs;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        chatMessageDao = new ChatMessageImpl(this);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("obj_send")) {
            chatMessage = (ChatMessage) intent.getSerializableExtra("obj_send");
            if(TextUtils.isEmpty(chatMessage.getSign())){
                tv_title.setText(chatMessage.getTouid_name());
            }else{
                tv_title.setText(chatMessage.getSign());
            }
            to_uid = chatMessage.getTo_uid();
            CommParam.getInstance().setCur_chatuid(to_uid);
        }
        if (getIntent().hasExtra("data")) {
            orderInfo = (OrderInfo) (getIntent().getSerializableExtra("data"));
            chatMessage.setOid(orderInfo.getOid() + "");
            CommParam.getInstance().setCur_chatoid(orderInfo.getOid() + "");
            //显示订单详情
            method_smDetail();
        } else {//不显示
            ll_sminfo_area.setVisibility(View.GONE);
        }
        messageInfos = getdataFromDB();
        chatListRecyclerAdapter = new ChatListRecyclerAdapter(this, messageInfos, chatMessage.getTouid_logo(), getUserInfo());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // With more than 5 messages, the list stacks from the end so the newest ones show at the
        // bottom.
        if (messageInfos.size() > 5) {
            linearLayoutManager.setStackFromEnd(true);
        }
        chatListview.setLayoutManager(linearLayoutManager);
        chatListview.setAdapter(chatListRecyclerAdapter);
        // History only loads through pull-down refresh; load-more at the bottom is off.
        chatListview.setLoadingMoreEnabled(false);
        chatListview.setPullRefreshEnabled(true);
        chatListview.setRefreshShowText("正在加载", "下拉加载历史", "加载完毕");
        chatListview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A fresh layout manager drops stackFromEnd, and the next older page is inserted
                // at index 0. Once the database has no older rows, an empty list is inserted and
                // the page number still grows.
                chatListview.setLayoutManager(new LinearLayoutManager(ChatBoardActivity.this));
                currenPage++;
                messageInfos.addAll(0, getdataFromDB());
                chatListRecyclerAdapter.notifyDataSetChanged();
                chatListview.refreshComplete();
            }

            @Override
            public void onLoadMore() {

            }
        });
        chatMessageObserver = new Observer<ChatMessage>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(ChatMessage chatMessage) {
                //只处理当前会话的消息
                if (chatMessage.getFrom_uid() != null && chatMessage.getFrom_uid().equals(String.valueOf(to_uid)) || chatMessage.getTo_uid() != null && chatMessage.getTo_uid().equals(String.valueOf(to_uid))) {
                    if (orderInfo != null) { //有说媒订单
                        if (chatMessage.getOid() != null && chatMessage.getOid().equals(orderInfo.getOid() + "")) {
                            messageInfos.add(chatMessage);
                            notifyDataChangeWrapper();
                        }
                    } else {
                        if (chatMessage.getOid() == null || chatMessage.getOid().equals("0")) {
                            messageInfos.add(chatMessage);
                            notifyDataChangeWrapper();
                        }
                    }
                }
            }
        };
        messageReceiveListener = new MessageService.OnMessageInsertListener() {
            @Override
            public void OnMessage(ChatMessage message) {
                chatMessageObserver.onNext(message);
            }
        };
        messagemanager = Messagemanager.getInstance();
        messagemanager.getMessageBinder().setOnMessageInsertListener(messageReceiveListener);
        getData();
    }

    /**
     * Redraws the whole list and scrolls to the position equal to the list size, so a new message
     * at the bottom comes into view.
     */
    private void notifyDataChangeWrapper() {
        if (chatListRecyclerAdapter != null) {
            chatListRecyclerAdapter.notifyDataSetChanged();
            if (chatListview != null) {
                chatListview.smoothScrollToPosition(messageInfos.size());
            }
        }
    }

    /*----------------------------表情处理 start--------------------------------*/
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case UPLOAD_VOICE_SUCCESS:
                    String voiceUrl = (String) message.obj;
                    break;
                case UPLOAD_IMAGE_SUCCESS:
                    String imageUrl = (String) message.obj;
                    break;
                case ON_KEYBOARD_OPEN:
                    if (vp_emoji.getVisibility() == View.VISIBLE) {
                        vp_emoji.setVisibility(View.GONE);
                    }
                    if (ll_prompt_area.isShown()) {
                        ll_prompt_area.setVisibility(View.GONE);
                    }
                    if (ll_sminfo_area != null && ll_sminfo_area.getVisibility() == View.VISIBLE) {
                        ll_sminfo_area.setVisibility(View.GONE);
                    }
                    break;
                case ON_EMOJI_OPEN:
                    if (vp_emoji.getVisibility() == View.GONE)
                        vp_emoji.setVisibility(View.VISIBLE);
                    if (cb_infoselector != null) {
                        if (!cb_infoselector.isChecked())
                            cb_infoselector.setChecked(true);
                    }
                    if (ll_prompt_area.isShown()) {
                        ll_prompt_area.setVisibility(View.GONE);
                    }
                    if (ll_sminfo_area != null && ll_sminfo_area.getVisibility() == View.VISIBLE) {
                        ll_sminfo_area.setVisibility(View.GONE);
                    }
            }
            return false;
        }
    });

    /**
     * If the text ends with an emoji recorded in strings, that emoji is removed whole, since it
     * may span several chars. For example, "hi" plus a two-char emoji is 4 long and becomes
     * substring(0, 2), and the first matching entry is dropped from strings. Otherwise one char is
     * removed. When strings is empty the method changes nothing, even if there is typed text.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        boolean hasAEmoji = false;
        if (strings.size() > 0) {
            String s = chatBoardEdit.getText().toString();
            for (int i = 0; i < strings.size(); i++) {
                if (s.endsWith(strings.get(i))) {
                    s = s.substring(0, s.length() - strings.get(i).length());
                    strings.remove(strings.get(i));
                    hasAEmoji = true;
                    break;
                }
            }
            if (!hasAEmoji) {
                if (s.length() > 0) {
                    s = s.substring(0, s.length() - 1);
                }
            }
            chatBoardEdit.setText(s);
            com.beltevan.meipobang.util.TextUtils.moveToLast(chatBoardEdit);
        }
    }

    /**
     * Emoji inserted through onEmojiconClicked, in insertion order; backspace uses it to delete an
     * emoji as one unit.
     */
    List<String> strings = new ArrayList<>();

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Appends at the end, not at the cursor, then moves the cursor to the end and records the
        // emoji for backspace.
        String emoji = emojicon.getEmoji();
        chatBoardEdit.setText(chatBoardEdit.getText().toString() + emoji);
        com.beltevan.meipobang.util.TextUtils.moveToLast(chatBoardEdit);
        strings.add(emoji);
    }

    /*----------------------------表情处理 end-------------------------------*/
    //按钮变化
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (chatBoardEdit.getText().toString().trim().equals("")) {
                if (btn_send.isShown()) {
                    btn_send.setVisibility(View.GONE);
                }
                chatAdd.setVisibility(View.VISIBLE);
            } else {
                if (!btn_send.isShown()) {
                    btn_send.setVisibility(View.VISIBLE);
                }
                chatAdd.setVisibility(View.GONE);
            }
        }
    };

}
