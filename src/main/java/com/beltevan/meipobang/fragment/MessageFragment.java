package com.beltevan.meipobang.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.MySingleActivity;
import com.beltevan.meipobang.activity.NewFriendActivity;
import com.beltevan.meipobang.activity.SearchActivity;
import com.beltevan.meipobang.adapter.ChatRecyclerAdapter;
import com.beltevan.meipobang.adapter.ChattingOrderListRecyclerAdapter;
import com.beltevan.meipobang.adapter.EndOrderListRecyclerAdapter;
import com.beltevan.meipobang.adapter.WaitOrderListRecyclerAdapter;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.FinalVarible;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.db.ChatToUserRecorder;
import com.beltevan.meipobang.db.ChatToUserRecorderImpl;
import com.beltevan.meipobang.db.DBUtil;
import com.beltevan.meipobang.db.OrderInfoDaoImpl;
import com.beltevan.meipobang.entity.ContactBean;
import com.beltevan.meipobang.entity.OrderInfo;
import com.beltevan.meipobang.entity.PHContact;
import com.beltevan.meipobang.service.MessageService;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.GetContacts;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.Messagemanager;
import com.beltevan.meipobang.util.PopupWindowUtils;
import com.beltevan.meipobang.util.SPUtils;
import com.beltevan.meipobang.util.SharedUtil;
import com.beltevan.meipobang.util.SystemUtil;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.shenglin.mylibrary.xrecyclerview.XRecyclerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_message)
public class MessageFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Tab ids, also sent to the server as the order "status" parameter and reused as mHandler
     * message codes. They must not collide with 1234, the binder-retry code.
     */
    private static final int WAIT_CHAT = 1;
    private static final int CHATTING = 2;
    private static final int END_CHAT = 4;
    private static final int CHAT = 5;
    /**
     * Rows per server page. Page numbers start at 1.
     */
    private static final int pageSize = 20;

    @ViewInject(R.id.recyclerview_message)
    private XRecyclerView recyclerview_message;
    @ViewInject(R.id.v_waitnum)
    private View v_waitnum;
    @ViewInject(R.id.v_chatingnum)
    private View v_chatingnum;
    @ViewInject(R.id.tv_msg_chat)
    private RadioButton tv_msg_chat;
    @ViewInject(R.id.ll_city)
    private LinearLayout ll_city;
    @ViewInject(R.id.ll_add_order_status_num_detail)
    private LinearLayout ll_add_order_status_num_detail;
    @ViewInject(R.id.tv_order_success_num)
    private TextView tv_order_success_num;

    @ViewInject(R.id.tv_order_failed_num)
    private TextView tv_order_failed_num;

    @ViewInject(R.id.tv_order_refuse_num)
    private TextView tv_order_refuse_num;

    @ViewInject(R.id.ll_add_friend)
    private LinearLayout ll_add_friend;
    @ViewInject(R.id.ib_delete)
    private ImageButton ib_delete;


    @ViewInject(R.id.v_newfriend)
    private View v_newfriend;
    @ViewInject(R.id.rg_order)
    private RadioGroup rg_order;

    /**
     * The plain chat tab is checked in onViewCreated, so this is the starting tab.
     */
    private int currentFragment = CHAT;
    private int currentPage = 1;
    private ChatToUserRecorderImpl chatToUserRecorderDAO;
    private OrderInfoDaoImpl orderInfoDao;
    private List<OrderInfo> orderInfos = new ArrayList<>();
    private List<ChatToUserRecorder> chatdata = new ArrayList<>();
    private ArrayList<ContactBean> contactBeans = new ArrayList<>();
    private PHContact phcontact;
    /**
     * One adapter shared by all four tabs. Each refresh path checks its concrete type, and
     * replaces it only when another tab's adapter is installed. Otherwise it only notifies the
     * adapter.
     */
    RecyclerView.Adapter adapter;
    private Dialog dialog;
    private Messagemanager messagemanager;
    private View rootView;
    private PopupWindow guidePopupWindow;
    private MessageService.OnMessageInsertListener insertListener;

    @Override
    protected void lazyLoad() {
    }

    /**
     * 初始化引导页
     *
     * @param view
     */
    private void initGuide(View view) {
        // The guide is a chain of four images. Each tap swaps the image and installs the next
        // listener. Only the fourth tap stores false and closes the popup, so leaving early shows
        // the guide again next time.
        Boolean is_first_in_shuomei_fragment = (Boolean) SPUtils.get(getActivity(), "is_first_in_shuomei_fragment", true);
        if (is_first_in_shuomei_fragment == true) {
            PopupWindowUtils.createPopupWindow(getActivity(), R.drawable.img_shuomei_fragment_1);
            guidePopupWindow = PopupWindowUtils.getmPopupWindow();
            PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindowUtils.setImage(R.drawable.img_shuomei_fragment_2);
                    PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupWindowUtils.setImage(R.drawable.img_shuomei_fragment_3);
                            PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupWindowUtils.setImage(R.drawable.img_shuomei_fragment_4);
                                    PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SPUtils.put(getActivity(), "is_first_in_shuomei_fragment", false);
                                            guidePopupWindow.dismiss();
                                            PopupWindowUtils.clean();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
            //显示PopupWindow
            guidePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        chatToUserRecorderDAO = new ChatToUserRecorderImpl(getActivity());
        orderInfoDao = new OrderInfoDaoImpl(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ll_city.setVisibility(View.GONE);
        recyclerview_message.setLayoutManager(layoutManager);
        // 设置下拉刷新和上拉加载更多的样式
        recyclerview_message.setRefreshProgressStyle(22);
        recyclerview_message.setLaodingMoreProgressStyle(7);
        // 设置刷新和加载更多监听
        recyclerview_message.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull on the chatting tab asks the server, not the local cache.
                if (currentFragment == CHATTING) {
                    currentPage = 1;
                    getOrderListThenChangeList(CHATTING, currentPage, pageSize);
                } else {
                    refreshRecyclerView();
                }
            }

            @Override
            public void onLoadMore() {
                loadMoreRecyclerView();
            }
        });
        // Every tab switch resets the view and reloads. Opening the waiting or chatting tab also
        // hides its unread dot. Only the completed tab shows the order-count row and the clear
        // button.
        rg_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tv_msg_chat:
                        currentFragment = CHAT;
                        currentPage = 1;
                        ll_add_friend.setVisibility(View.VISIBLE);
                        ll_add_order_status_num_detail.setVisibility(View.GONE);
                        ib_delete.setVisibility(View.GONE);
                        refreshRecyclerView();
                        break;
                    case R.id.tv_msg_chatting:
                        currentFragment = CHATTING;
                        v_chatingnum.setVisibility(View.GONE);
                        ll_add_friend.setVisibility(View.VISIBLE);
                        ll_add_order_status_num_detail.setVisibility(View.GONE);
                        ib_delete.setVisibility(View.GONE);
                        refreshRecyclerView();
                        break;
                    case R.id.tv_msg_chat_wait:
                        v_waitnum.setVisibility(View.GONE);
                        currentFragment = WAIT_CHAT;
                        ll_add_friend.setVisibility(View.VISIBLE);
                        ll_add_order_status_num_detail.setVisibility(View.GONE);
                        ib_delete.setVisibility(View.GONE);
                        refreshRecyclerView();
                        break;
                    case R.id.tv_msg_chat_complete:
                        currentFragment = END_CHAT;
                        ll_add_friend.setVisibility(View.VISIBLE);
                        ll_add_order_status_num_detail.setVisibility(View.VISIBLE);
                        ib_delete.setVisibility(View.VISIBLE);
                        refreshRecyclerView();
                        break;
                }
            }
        });
        // Checking the default tab fires the listener above, which performs the first load of the
        // chat list.
        tv_msg_chat.setChecked(true);
        ll_add_friend.setOnClickListener(this);
        ib_delete.setOnClickListener(this);
        ib_delete.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        logfresh("suc");
        messagemanager = Messagemanager.getInstance();
        // The message service may not be bound yet, so listener registration goes through
        // mHandler, at once when the binder is there and otherwise 2 seconds later.
        if (messagemanager.getMessageBinder() == null) {
            mHandler.sendEmptyMessageDelayed(1234, 2000);
        } else {
            mHandler.sendEmptyMessage(1234);
        }
        //读取联系人权限
        if (SystemUtil.allowPermiss(getActivity(), getString(R.string.author_permission_contact),
                new String[]{Manifest.permission.READ_CONTACTS}, FinalVarible.MY_PERMISSIONS_REQUEST_READ_CONTACTS)) {
            new Thread(new GetContacts(getActivity())).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Contacts are read only when the permission was granted.
            case FinalVarible.MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Thread(new GetContacts(getActivity())).start();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The service outlives this view: the pending registration is dropped and the listener
        // taken off, and onViewCreated registers again.
        mHandler.removeMessages(1234);
        if (messagemanager != null && messagemanager.getMessageBinder() != null) {
            messagemanager.getMessageBinder().removeOnMessageInsertListener(insertListener);
        }
    }

    /**
     * The order tabs restart at page 1. The chat tab is not paged: it reloads all local rows.
     */
    public void refreshRecyclerView() {
        switch (currentFragment) {
            case WAIT_CHAT:
                currentPage = 1;
                getOrderListThenChangeList(WAIT_CHAT, currentPage, pageSize);
                break;
            case CHATTING:
                currentPage = 1;
                getChatingList();
                break;
            case END_CHAT:
                currentPage = 1;
                getOrderListThenChangeList(END_CHAT, currentPage, pageSize);
                break;
            case CHAT:
                getChatList();
                break;
        }
    }

    /**
     * Load-more advances the page for the order tabs and asks the server for it. For the chat tab
     * it only reloads the full local list, because that list is not paged.
     */
    private void loadMoreRecyclerView() {
        switch (currentFragment) {
            case WAIT_CHAT:
                currentPage++;
                getOrderListThenChangeList(WAIT_CHAT, currentPage, pageSize);
                break;
            case CHATTING:
                currentPage++;
                getOrderListThenChangeList(CHATTING, currentPage, pageSize);
                break;
            case END_CHAT:
                currentPage++;
                getOrderListThenChangeList(END_CHAT, currentPage, pageSize);
                break;
            case CHAT:
                getChatList();
                break;
        }
    }

    /**
     * The chat list comes only from the local table, filtered to the signed-in uid and newest
     * first. It is rebuilt in full each time, so both spinners are stopped here.
     */
    private void getChatList() {
        chatdata.clear();
        List<ChatToUserRecorder> chatToUserRecorders = chatToUserRecorderDAO.rawQuery("SELECT * FROM t_chatToUserRecorder " +
                "WHERE belong_uid = ? ORDER BY addtime desc", new String[]{getUserInfo().getUid()});
        chatdata.addAll(chatToUserRecorders);
        // A new ChatRecyclerAdapter is created only when another tab's adapter, or none, is
        // installed.
        if (adapter != null && adapter instanceof ChatRecyclerAdapter) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ChatRecyclerAdapter(getActivity(), chatdata);
            recyclerview_message.setAdapter(adapter);
        }
        recyclerview_message.loadMoreComplete();
        recyclerview_message.refreshComplete();
    }

    @Event(R.id.ib_add_baby)
    private void onAddClick(View view) {
        getActivity().startActivity(new Intent(getActivity(), MySingleActivity.class));
    }

    @Event(R.id.ib_query)
    private void onQueryClick(View view) {
        getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_add_friend:
                if (v_newfriend.isShown()) {
                    v_newfriend.setVisibility(View.GONE);
                }
                Intent intent = new Intent(getActivity(), NewFriendActivity.class);
                // The contact data is passed on only when it has arrived. An empty list is not
                // attached, so the receiving activity must handle a missing "ph2".
                if (phcontact != null) {
                    intent.putExtra("ph", phcontact);
                }
                if (contactBeans.size() > 0) {
                    intent.putParcelableArrayListExtra("ph2", contactBeans);
                }
                getActivity().startActivity(intent);
                break;
            case R.id.ib_delete:
                // Only the button with id 2 (confirm) triggers the server-side clear.
                new DialogUtil(getActivity()).commonDialog2(2, null, getString(R.string.cancel), getString(R.string.sure), null, "确认清空已评价的说媒记录？", new DialogUtil.DialogCallBack() {
                    @Override
                    public void resulthandlerI(int id) {
                        switch (id) {
                            case 2:
                                method_delteorder();
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * The chatting tab reads the local order cache first and only goes to the server when no row
     * exists for this uid. The cache is filled by the CHATTING branch of
     * getOrderListThenChangeList, and kept up by the message service. Pull-to-refresh and
     * load-more on this tab go to the server instead.
     */
    private void getChatingList() {
        List<OrderInfo> local_orderInfos = orderInfoDao.find(null, "belong_uid = ?", new String[]{getUserInfo().getUid()}, null, null, null, null);
        if (local_orderInfos.size() <= 0) {
            getOrderListThenChangeList(CHATTING, currentPage, pageSize);
        } else {
            // The list is cleared and the old adapter notified before refilling. This keeps
            // whichever adapter currently holds orderInfos from seeing a stale size.
            orderInfos.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            orderInfos.addAll(local_orderInfos);
            if (adapter instanceof ChattingOrderListRecyclerAdapter) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ChattingOrderListRecyclerAdapter(getActivity(), orderInfos, CommParam.getInstance().getUser().getUid());
                recyclerview_message.setAdapter(adapter);
            }
            recyclerview_message.loadMoreComplete();
            recyclerview_message.refreshComplete();
        }
    }

    /**
     * On success (what == 0) the current tab is reloaded. On any other result the dialog is closed
     * and nothing else happens.
     */
    private void method_delteorder() {
        dialog = DialogUtil.loadingDialog(getActivity(), null, false);
        RequestParams requestParams = new RequestParams();
        requestParams.add("ucode", getCode());
        new MHandler(getActivity(), APIConfig.order_delte, requestParams, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (message.what) {
                    case 0:
                        refreshRecyclerView();
                        break;
                }
            }
        });
    }

    /**
     * Only the first page shows a blocking loading dialog, so load-more does not cover the screen.
     * Rows are appended to orderInfos on every page and replaced only when page == 1. The adapter
     * update is posted to mHandler under what = status.
     */
    private void getOrderListThenChangeList(final int status, final int page, int pagesize) {
        if (page == 1) {
            if (dialog != null) dialog.dismiss();// 否则上一个请求的对话框再也关不掉
            dialog = DialogUtil.loadingDialog(getActivity(), null, false);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("status", String.valueOf(status));
        requestParams.add("page", String.valueOf(page));
        requestParams.add("pagesize", String.valueOf(pagesize));
        requestParams.add("ucode", getCode());
        new MHandler(getActivity(), APIConfig.order_list, requestParams, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A reply for a tab the user has since left is dropped.
                if (status != currentFragment) {
                    return;
                }
                switch (message.what) {
                    case 0:
                        String datainfo = message.getData().getString("data");
                        if (datainfo != null) {
                            // Page 1 replaces the list and later pages append to it. Notifying
                            // right after the clear keeps the adapter's count in step with the
                            // emptied list.
                            if (page == 1) {
                                orderInfos.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            final ArrayList<OrderInfo> listData = new Gson().fromJson(datainfo, new TypeToken<List<OrderInfo>>() {
                            }.getType());
                            orderInfos.addAll(listData);
                            // Only chatting orders are persisted. An order already cached keeps its
                            // unread count and last message, which only the cache holds. For page 1
                            // the table is wiped and rewritten off the UI thread with the nested
                            // user objects serialised to JSON strings, so getChatingList can
                            // rebuild the list offline. Later pages are not written.
                            switch (status) {
                                case CHATTING:
                                    for (OrderInfo orderInfo : listData) {
                                        List<OrderInfo> cached = orderInfoDao.find(null, "oid = ? and belong_uid = ?", new String[]{"" + orderInfo.getOid(), getUserInfo().getUid()}, null, null, null, null);
                                        if (cached.size() > 0) {
                                            orderInfo.setMsgnum(cached.get(0).getMsgnum());
                                            orderInfo.setMessage(cached.get(0).getMessage());
                                            orderInfo.setCreate_time(cached.get(0).getCreate_time());
                                        }
                                    }
                                    if (page > 1) {
                                        break;
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DBUtil.clearData(getActivity(), orderInfoDao, "t_orderinfo", null);
                                            for (OrderInfo orderInfo : listData) {
                                                orderInfo.setFrom_userinfo_s(new Gson().toJson(orderInfo.getFrom_userinfo()));
                                                orderInfo.setTo_userinfo_s(new Gson().toJson(orderInfo.getTo_userinfo()));
                                                orderInfo.setBelong_uid(getUserInfo().getUid());
                                                orderInfoDao.insert(orderInfo);
                                            }
                                        }
                                    }).start();
                                    break;
                            }
                        }
                        // Sent even when datainfo is null, so the spinners still stop and the
                        // adapter for the tab is still installed. When message.what is not 0
                        // nothing is posted and the spinners keep running.
                        mHandler.sendEmptyMessage(status);
                        break;
                }
            }
        });
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            recyclerview_message.loadMoreComplete();
            recyclerview_message.refreshComplete();
            switch (msg.what) {
                case WAIT_CHAT:
                    if (adapter == null || !(adapter instanceof WaitOrderListRecyclerAdapter)) {
                        adapter = new WaitOrderListRecyclerAdapter(getActivity(), orderInfos, CommParam.getInstance().getUser().getUid());
                        recyclerview_message.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case CHATTING:
                    if (adapter == null || !(adapter instanceof ChattingOrderListRecyclerAdapter)) {
                        adapter = new ChattingOrderListRecyclerAdapter(getActivity(), orderInfos, CommParam.getInstance().getUser().getUid());
                        recyclerview_message.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case END_CHAT:
                    if (adapter == null || !(adapter instanceof EndOrderListRecyclerAdapter)) {
                        adapter = new EndOrderListRecyclerAdapter(getActivity(), orderInfos, CommParam.getInstance().getUser().getUid());
                        recyclerview_message.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Registers the message listener. While the message binder is still null it is
                // tried again 2000 ms later.
                case 1234:
                    if (messagemanager != null && messagemanager.getMessageBinder() == null) {
                        mHandler.sendEmptyMessageDelayed(1234, 2000);
                    } else if (messagemanager != null) {
                        messagemanager.getMessageBinder().setOnMessageInsertListener(insertListener = new MessageService.OnMessageInsertListener() {
                            @Override
                            public void OnMessage(ChatMessage chatMessage) {
                                // Type 26 flags the waiting tab. Other messages carrying an oid
                                // other than null or "0" flag the chatting tab, and the rest
                                // refresh only the plain chat list. A tab that is already open is
                                // refreshed instead of flagged.
                                switch (chatMessage.getType()) {
                                    case Messagemanager.MSG_TYPE_APPLY_INTRODUCTION:
                                        if (currentFragment != WAIT_CHAT) {
                                            v_waitnum.setVisibility(View.VISIBLE);
                                        } else {
                                            refreshRecyclerView();
                                        }
                                        break;
                                    default:
                                        if (chatMessage.getOid() != null && !chatMessage.getOid().equals("0")) {
                                            if (currentFragment == CHATTING) {
                                                refreshRecyclerView();
                                            } else {
                                                v_chatingnum.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (currentFragment == CHAT) {
                                                getChatList();
                                            }
                                        }
                                        break;
                                }
                            }
                        });
                    }
                    break;
            }
            return false;
        }
    });

    @Subscriber(tag = "tag_recMsg")
    private void rec_fresh(String event) {
        Logger.i("TAG", "msg_fresh");
        refreshRecyclerView();
    }

    @Subscriber(tag = "login_suc")
    private void logfresh(String event) {
        Logger.i("TAG", "logfresh");
        UserInfo userInfo = CommParam.getInstance().getUser();
        tv_order_failed_num.setText(String.format(getString(R.string.num_of_person), userInfo.getFail_order()));
        tv_order_refuse_num.setText(String.format(getString(R.string.num_of_person), userInfo.getRefuse_order()));
        tv_order_success_num.setText(String.format(getString(R.string.num_of_person), userInfo.getSuccess_order()));
    }

    @Subscriber
    private void matchPhone(PHContact phContact) {
        this.phcontact = phContact;
        HttpMethodUtil.getContactJoinInfo(getActivity(), false, phContact.getPhonelist());
    }

    @Subscriber()
    private void rec_matchPhone_Resulte(ArrayList<ContactBean> listData) {
        // The new-friend dot is shown only when more joined contacts come back than the count last
        // stored, and the count is updated at that point. A smaller or equal result leaves the
        // stored count unchanged.
        if (!Common.empty(listData)) {
            contactBeans.clear();
            contactBeans.addAll(listData);
            SharedPreferences base_share = getActivity().getSharedPreferences("base_share", Context.MODE_PRIVATE);
            int oldsize = base_share.getInt("joinsize", 0);
            if (listData.size() > oldsize) {
                v_newfriend.setVisibility(View.VISIBLE);
                SharedUtil.commitInfo(base_share, "joinsize", listData.size());
            }
        }
    }
}
