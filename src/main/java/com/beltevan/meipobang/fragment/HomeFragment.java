/*
 * Home screen of a list of resources that is loaded page by page from a server and filtered by
 * city or device location, a sort tab and user-chosen criteria. Picks from the dropdown menu, the
 * "more" panel, the number pickers and the event-bus subscribers write into shared fields: page,
 * the static order, the filter strings, and the two maps that hold pending and applied "more"
 * filters. Each such change resets page to 1 and calls getData, which turns that state into
 * RequestParams. Its callback then replaces the adapter's list or appends to it. curr_check
 * records which label the open menu or picker belongs to, so the shared listeners know which
 * filter to change.
 */
package com.beltevan.meipobang.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.CityActivity;
import com.beltevan.meipobang.activity.MeipomenActivity;
import com.beltevan.meipobang.activity.MeiyouQuanActivity;
import com.beltevan.meipobang.activity.MySingleActivity;
import com.beltevan.meipobang.activity.SearchActivity;
import com.beltevan.meipobang.activity.TagChooseActivity;
import com.beltevan.meipobang.adapter.HomeAdapter;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.db.ResourceKV;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.PopupWindowUtils;
import com.beltevan.meipobang.util.SPUtils;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.view.PopMenu;
import com.beltevan.meipobang.view.PopMenuMore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.shenglin.mylibrary.pickerview.OptionsPickerView;
import com.library.shenglin.mylibrary.pickerview.listener.OnDismissListener;
import com.library.shenglin.mylibrary.xrecyclerview.XRecyclerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @Title: HomeFragment.java
 * @Package com.beltevan.meipobang.fragment
 */
@ContentView(value = R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Source of the option lists that HelperUtil looks up for sex, nexus, degree, house, car and
     * monthly profit. It is created in onViewCreated, so no menu handler may run before that.
     */
    private ResourceDaoImpl resourceDao;

    @ViewInject(R.id.ll_select)
    private LinearLayout ll_select;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_nexus)
    private TextView tv_nexus;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;
    /**
     * Badge shown by the publish_resoure event and hidden when the user opens MeiyouQuanActivity.
     */
    @ViewInject(R.id.tv_res_new)
    private TextView tv_res_new;

    @ViewInject(R.id.recyclerview_nearby)
    private XRecyclerView nearbyRecyclerView;

    /**
     * Holds the chosen sex key. getData sends the select_sex preference, not this field.
     */
    private String sex;

    /**
     * Basic filters, sent with every request. null means "no limit". The age bounds come from the
     * picker, and nexus and money_type come from the popup item's key.
     */
    private String nexus;
    private String age_egt;
    private String age_elt;
    private String money_type;
    private String money_egt;
    private String money_elt;

    HomeAdapter nearbyAdapter;

    /**
     * 1-based page of the list. Page 1 replaces the list and shows the loading dialog, and later
     * pages append. Load-more raises it before the request, and an empty or failed later page
     * lowers it again.
     */
    private int page = 1;
    /**
     * City sent for the "new" and "hot" orders. The location, the city picker or a
     * distance-ordered request can overwrite it.
     */
    private String city = "成都市";
    /**
     * Loading dialog, created only for page-1 requests and dismissed when any response arrives.
     */
    Dialog dialog;

    @ViewInject(R.id.rg_home_select)
    private RadioGroup rg_home_select;
    @ViewInject(R.id.bt_best_new)
    private RadioButton bt_best_new;
    @ViewInject(R.id.bt_nearby)
    private RadioButton bt_nearby;
    @ViewInject(R.id.iv_home_tab_label1)
    private ImageView iv_home_tab_label1;
    @ViewInject(R.id.iv_home_tab_label2)
    private ImageView iv_home_tab_label2;
    @ViewInject(R.id.iv_home_tab_label3)
    private ImageView iv_home_tab_label3;
    /**
     * 0 means no coordinates. rec_location sets them, and rec_selectCity clears them when the
     * chosen city does not match the device location.
     */
    private double lat;
    private double lng;

    /**
     * Static, so the value is shared by every instance of this fragment. The radio listener
     * compares against it to skip reloading a tab that is already active.
     */
    public static String order = "";
    /**
     * Pickers are built once on first use and then reused, so their data and listeners are set
     * only once.
     */
    OptionsPickerView tv_ageOptions;
    OptionsPickerView tv_heigtOptions;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("HomeFragment", "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Wiring order matters here. popMenu and resourceDao must exist before any filter click. The
     * radio listener is attached before nearbyView checks bt_nearby, which lets that check trigger
     * the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.i("HomeFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        view.findViewById(R.id.bt_meipomen).setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency2());
        view.findViewById(R.id.bt_meiyoumen).setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency2());
        popMenu = new PopMenu(getActivity());
        popMenu.setOnItemClickListener(itemClickListener);
        popMenu.setDismissListener(dismissListener);
        popMenu.setOnclicklistener(this);
        resourceDao = new ResourceDaoImpl(getActivity());
        // Prefer the located city over the default one when a location is already known.
        if (CommParam.getInstance().getLocation() != null) {
            city = CommParam.getInstance().getLocation().getCity();
        }
        tv_city.setText(city);
        // Each tab shows its own underline image and reloads page 1 only when the order actually
        // changes. This way, re-selecting the current tab does not refetch.
        rg_home_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.bt_nearby:
                        String orderitem = "distance";
                        iv_home_tab_label1.setVisibility(View.VISIBLE);
                        iv_home_tab_label2.setVisibility(View.INVISIBLE);
                        iv_home_tab_label3.setVisibility(View.INVISIBLE);
                        // If a city was picked that does not contain the device location's city
                        // (for example, city "A市" while located in "B市"), rec_location switches
                        // back to the device city and coordinates and loads page 1. order is set
                        // first so that the request is distance-ordered.
                        if (city != null && CommParam.getInstance().getLocation() != null) {
                            if (!city.contains(CommParam.getInstance().getLocation().getCity())) {
                                order = orderitem;
                                rec_location(CommParam.getInstance().getLocation());
                                break;
                            }
                        }
                        if (!order.equals(orderitem)) {
                            order = orderitem;
                            page = 1;
                            getData();
                        }
                        break;
                    case R.id.bt_best_new:
                        orderitem = "new";
                        iv_home_tab_label2.setVisibility(View.VISIBLE);
                        iv_home_tab_label1.setVisibility(View.INVISIBLE);
                        iv_home_tab_label3.setVisibility(View.INVISIBLE);
                        if (!order.equals(orderitem)) {
                            order = orderitem;
                            page = 1;
                            getData();
                        } else if (lat == 0) {
                            order = orderitem;
                            page = 1;
                            getData();
                        }
                        break;
                    case R.id.bt_best_hot:
                        orderitem = "hot";
                        iv_home_tab_label3.setVisibility(View.VISIBLE);
                        iv_home_tab_label2.setVisibility(View.INVISIBLE);
                        iv_home_tab_label1.setVisibility(View.INVISIBLE);
                        if (!order.equals(orderitem)) {
                            order = orderitem;
                            page = 1;
                            getData();
                        }
                        break;
                }
            }
        });
        nearbyView();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * First-run guide on one PopupWindow. Each tap swaps in the next of five images and installs
     * the next listener. The preference flag defaults to true.
     */
    private void initGuide(View view) {
        Boolean is_first_in_main_fragment = (Boolean) SPUtils.get(getActivity(), "is_first_in_main_fragment", true);
        if (is_first_in_main_fragment) {
            PopupWindowUtils.createPopupWindow(getActivity(), R.drawable.img_main_activity_1);
            guidePopupWindow = PopupWindowUtils.getmPopupWindow();
            PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindowUtils.setImage(R.drawable.img_main_activity_2);
                    PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupWindowUtils.setImage(R.drawable.img_main_activity_3);
                            PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupWindowUtils.setImage(R.drawable.img_main_fragment_1);
                                    PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PopupWindowUtils.setImage(R.drawable.img_main_fragment_2);
                                            PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The flag is stored only after the fifth image is
                                                    // tapped, so the guide shows again until the user
                                                    // reaches the end.
                                                    SPUtils.put(getActivity(), "is_first_in_main_fragment", false);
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
                }
            });
            guidePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 选择城市
     */
    @Event({R.id.tv_city})
    private void onCityClick(View view) {
        Intent intent = new Intent(getActivity(), CityActivity.class);
        Bundle bundle = new Bundle();
        // Tells CityActivity that it was opened from the home screen.
        bundle.putBoolean("ishome", true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * 搜索
     */
    @Event({R.id.tv_query})
    private void onQueryClick(View view) {
        getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
    }

    /**
     * 选择查看
     */
    @Event(value = {R.id.tv_select})
    private void onSelectClick(View view) {
        // Toggles the filter bar between shown and gone.
        if (ll_select.isShown()) {
            ll_select.setVisibility(View.GONE);
        } else {
            ll_select.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 快速注册
     */
    @Event({R.id.tv_add})
    private void onAddClick(View view) {
        getActivity().startActivity(new Intent(getActivity(), MySingleActivity.class));
    }

    /**
     * 美婆门
     */
    @Event({R.id.bt_meipomen})
    private void onMeipomenClick(View view) {
        Intent intent = new Intent(getActivity(), MeipomenActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * 美友门
     */
    @Event({R.id.bt_meiyoumen})
    private void onmeiyoumenClick(View view) {
        // Opening that screen clears the new-resource badge.
        if (tv_res_new.isShown()) {
            tv_res_new.setVisibility(View.GONE);
        }
        Intent intent = new Intent(getActivity(), MeiyouQuanActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * 性别
     */
    @Event({R.id.tv_sex})
    private void onSexClick(View view) {
        // Marks the sex label as the target of the shared popMenu and highlights it. The default
        // branch of dismissListener restores its normal color.
        curr_check = tv_sex;
        curr_check.setTextColor(getResources().getColor(R.color.themeColor));

        ResourceKV resourceKV = HelperUtil.getDataFromDB2(resourceDao, "sex", "1");
        popMenu.addItems(resourceKV.getOptionList());
        popMenu.setVisibleText(true);
        popMenu.showAsDropDown(view);
    }

    /**
     * 年龄
     */
    @Event({R.id.tv_age})
    private void onAgeClick(View view) {
        curr_check = tv_age;
        curr_check.setTextColor(getResources().getColor(R.color.themeColor));

        // The age menu has a single "define by self" item. Choosing it opens the age range picker
        // instead of applying a value.
        ArrayList<Option> options = new ArrayList<>();
        Option option = new Option();
        option.setV(getString(R.string.define_by_self));
        options.add(option);

        popMenu.addItems(options);
        popMenu.setVisibleText(true);
        popMenu.showAsDropDown(view);
    }

    /**
     * 婚恋状况
     */
    @Event({R.id.tv_nexus})
    private void onNexusxClick(View view) {
        curr_check = tv_nexus;
        curr_check.setTextColor(getResources().getColor(R.color.themeColor));
        ResourceKV resourceKV = HelperUtil.getDataFromDB2(resourceDao, "nexus", "1");
        popMenu.addItems(resourceKV.getOptionList());
        popMenu.setVisibleText(true);
        popMenu.showAsDropDown(view);
    }

    /**
     * 用多少
     */
    @Event({R.id.tv_money})
    private void onMoneyClick(View view) {
        curr_check = tv_money;
        curr_check.setTextColor(getResources().getColor(R.color.themeColor));
        // Each array entry has the form "label:key", split at the colon. For example, "X:2" gives
        // display text "X" and key "2". An entry with no colon makes dets[1] throw.
        String[] infos = getResources().getStringArray(R.array.resource_money);
        ArrayList<Option> options = new ArrayList<>();

        for (int i = 0; i < infos.length; i++) {
            String[] dets = infos[i].split(":");
            Option option = new Option();
            option.setV(dets[0]);
            option.setK(dets[1]);
            options.add(option);
        }
        popMenu.addItems(options);
        popMenu.setVisibleText(true);
        popMenu.showAsDropDown(view);
    }


    /**
     * 更多删选
     */
    @Event(value = {R.id.tv_detail})
    private void onDetailClick(View view) {
        // The panel is built on first use. Its clicks come back to onClick in this fragment.
        if (popMenuMore == null) {
            popMenuMore = new PopMenuMore(getActivity());
            popMenuMore.setOnclicklistener(this);
        }
        popMenuMore.showAsDropDown(view);
    }

    /**
     * Vertical list. Pull-to-refresh reloads page 1, and load-more asks for the next page. The
     * adapter is set before bt_nearby is checked, because that check can start a request whose
     * callback fills the adapter.
     */
    private void nearbyView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nearbyRecyclerView.setLayoutManager(layoutManager);
        nearbyRecyclerView.setRefreshProgressStyle(22);
        nearbyRecyclerView.setLaodingMoreProgressStyle(7);
        nearbyRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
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
        nearbyAdapter = new HomeAdapter(getActivity());
        nearbyRecyclerView.setAdapter(nearbyAdapter);

        // Checking the tab fires the radio listener when the check state changes, and that
        // listener sets order to "distance" and loads the first page.
        bt_nearby.setChecked(true);
    }

    /**
     * Builds one list request from the current state and handles the reply. A page-1 success
     * replaces the list, and later pages append to it.
     */
    private void getData() {
        if (page == 1) {
            if (dialog != null) dialog.dismiss();// 否则上一个请求的对话框再也关不掉
            dialog = DialogUtil.loadingDialog(getActivity(), null, false);
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("page", "" + page);
        params.put("order", order);
        // The stored coordinates are sent first. For distance order, the device location's
        // coordinates replace them and the city field takes the located city, but no city
        // parameter is sent. Other orders send the city and the stored coordinates.
        params.put("lat", lat);
        params.put("lng", lng);
        if (!order.equals("distance")) {
            params.put("city", city);
        } else {
            if (CommParam.getInstance().getLocation() != null) {
                city = CommParam.getInstance().getLocation().getCity();
                params.put("lat", CommParam.getInstance().getLocation().getLatitude());
                params.put("lng", CommParam.getInstance().getLocation().getLongitude());
            }
        }
        // The sex filter is read from preferences, not from the sex field, so it survives
        // restarts. It is sent even when empty; the label is only updated when a value is stored,
        // and shows the stored key's display name.
        String s = SPUtils.get(getActivity(), "select_sex", "").toString();
        if (TextUtils.isEmpty(s)) {
            params.put("sex", s);
        } else {
            tv_sex.setText(HelperUtil.MapValue(HelperUtil.getDataFromDB(resourceDao, "sex"), s));
            params.put("sex", s);
        }
        // null fields mean "no limit" for that filter.
        params.put("age_egt", age_egt);
        params.put("age_elt", age_elt);
        params.put("nexus", nexus);
        params.put("money_type_index", money_type);
        params.put("money_egt", money_egt);
        params.put("money_elt", money_elt);
        // Only filters applied with the finish button are sent. Pending picks in submitdata are
        // not sent.
        for (Map.Entry<String, String> entry : submitdata_ok.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        new MHandler(getActivity(), "http://app.example/api.php/Resources/list_resources",
                params, false, null, null, true, false,
                new MHandler.DataCallBack() {
                    @Override
                    public void returnMessage(Message message) {
                        // The dialog is dismissed for every reply, including later pages that did
                        // not create it.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Both completions are called whatever gesture started the request, so
                        // neither spinner is left running.
                        nearbyRecyclerView.refreshComplete();
                        nearbyRecyclerView.loadMoreComplete();
                        switch (message.what) {
                            // what 0 is the success case. The data string must be a JSON array of
                            // Resources. A null or empty string leaves the list and page
                            // unchanged.
                            case 0:
                                String datastring = message.getData().getString("data");
                                if (datastring != null && !datastring.equals("")) {
                                    ArrayList<Resources> listData = new Gson().fromJson(datastring, new TypeToken<List<Resources>>() {
                                    }.getType());
                                    // A fresh first page clears the old rows, resets the load-more
                                    // footer and scrolls to the top.
                                    if (page == 1) {
                                        nearbyAdapter.getData().clear();
                                        nearbyRecyclerView.resetMoreStatus();
                                        nearbyRecyclerView.scrollToPosition(0);
                                    }
                                    if (!Common.empty(listData)) {
                                        nearbyAdapter.getData().addAll(listData);
                                    } else if (page > 1) {
                                        // An empty later page is asked for again next time.
                                        page--;
                                    }
                                    nearbyAdapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                // A failed later page is asked for again next time.
                                if (page > 1) {
                                    page--;
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * popMenu serves every single-choice filter, and curr_check tells its listeners which label
     * and filter the current choice is for.
     */
    private PopupWindow guidePopupWindow;
    PopMenu popMenu;
    TextView curr_check;
    PopMenuMore popMenuMore;

    /**
     * Shows the chosen option's text on the target label and closes the menu. It then stores the
     * option's key in the matching filter. Sex is also saved to preferences, so getData picks it
     * up. Age opens the range picker and returns without reloading. Degree, car, house and monthly
     * profit go into the pending map and return, to be applied by the finish button. Nexus and
     * money reload page 1 at once.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popMenu != null) {
                Option option = (Option) popMenu.getItem(position);
                if (curr_check != null)
                    curr_check.setText(option.getV());
                popMenu.dismiss();
                switch (curr_check.getId()) {
                    case R.id.tv_sex://性别
                        sex = option.getK();
                        SPUtils.put(getActivity(), "select_sex", sex);
                        break;
                    case R.id.tv_age://年龄
                        // The age picker is built once, with title 年龄, group "1" and two columns
                        // for a range.
                        if(tv_ageOptions==null){
                            tv_ageOptions = new OptionsPickerView<String>(getActivity());
                            showData(tv_ageOptions,"年龄","1",tv_age,2);
                        }
                        tv_ageOptions.show();
                        return;
                    case R.id.tv_nexus://婚恋状况
                        nexus = option.getK();
                        break;
                    case R.id.tv_money://用多少
                        money_type = option.getK();
                        break;
                    case R.id.tv_degree:
                        submitdata.put("degree_egt", option.getK());
                        return;
                    case R.id.tv_car:
                        submitdata.put("car_egt", option.getK());
                        return;
                    case R.id.tv_house:
                        submitdata.put("house_egt", option.getK());
                        return;
                    case R.id.tv_monthly_profit:
                        submitdata.put("monthly_profit_egt", option.getK());
                        return;
                }
                page = 1;
                getData();
            }
        }
    };

    /**
     * submitdata collects pending picks from the "more" panel. submitdata_ok is the copy that
     * getData sends, refreshed by the finish button and emptied by reset.
     */
    HashMap<String, String> submitdata = new HashMap<>();
    HashMap<String, String> submitdata_ok = new HashMap<>();

    /**
     * After a choice for a "more"-panel field, the panel is reopened under tv_detail so the user
     * returns to it. For the basic filters, the label's highlight is removed instead.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            switch (curr_check.getId()) {
                case R.id.tv_degree:
                case R.id.tv_car:
                case R.id.tv_house:
                case R.id.tv_monthly_profit:
                    popMenuMore.showAsDropDown(tv_detail);
                    break;
                default:
                    curr_check.setTextColor(getResources().getColor(R.color.text));
                    break;
            }
        }
    };

    /**
     * Only the event itself matters. The string payload is ignored and the badge is shown.
     */
    @Subscriber(tag = "publish_resoure")
    private void rec_newResource(String s) {
        if (!tv_res_new.isShown()) {
            tv_res_new.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择城市
     */
    @Subscriber(tag = "tag_select_home")
    private void rec_selectCity(String city) {
        tv_city.setText("" + city);
        this.city = city;
        CommParam.getInstance().setCity(city);
        if (CommParam.getInstance().getLocation() == null
                || !city.contains(CommParam.getInstance().getLocation().getCity())) {
            lat = 0.0;
            lng = 0.0;
            if (rg_home_select.getCheckedRadioButtonId() == R.id.bt_best_new) {
                page = 1;
                getData();
            } else {
                bt_best_new.setChecked(true);
            }
        } else {
            page = 1;
            getData();
        }
    }

    @Subscriber(tag = "tag_location_home")
    private void rec_location(BDLocation location) {
        tv_city.setText(location.getCity());
        city = location.getCity();
        lat = location.getLatitude();
        lng = location.getLongitude();
        page = 1;
        getData();
    }

    /**
     * Handles clicks from both popMenu and popMenuMore, since both have this fragment as their
     * listener. Height, stature, career and marital status open a picker or a tag chooser. Degree,
     * house, car and monthly profit close the panel and show popMenu under tv_detail. text_no,
     * reset and finish clear, reset or apply the filters and then reload.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_height://身高
                curr_check = (TextView) v;
                if (tv_heigtOptions == null) {
                    tv_heigtOptions = new OptionsPickerView<String>(getActivity());
                    showData(tv_heigtOptions, "身高", "1", (TextView) v, 2);
                }
                tv_heigtOptions.show();
                popMenuMore.dismiss();
                break;
            case R.id.tv_stature://体型
                curr_check = (TextView) v;
                // Passes the label's current text to the tag chooser. Tags that come back are
                // handled by rec_selecttags, which writes to whichever label curr_check holds.
                Bundle bundle = new Bundle();
                bundle.putString("from", "stature");
                bundle.putString("data", curr_check.getText().toString().trim());
                Intent intent = new Intent(getActivity(), TagChooseActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_degree://学历
                popMenuMore.dismiss();
                curr_check = (TextView) v;
                ResourceKV resourceKV4 = HelperUtil.getDataFromDB2(resourceDao, "degree", "1");
                popMenu.addItems(resourceKV4.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_career://职业
                curr_check = (TextView) v;
                Bundle bundle2 = new Bundle();
                bundle2.putString("from", "career");
                bundle2.putString("data", curr_check.getText().toString().trim());
                Intent intent2 = new Intent(getActivity(), TagChooseActivity.class);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.tv_marital_status://婚姻状况
                curr_check = (TextView) v;
                Bundle bundle3 = new Bundle();
                bundle3.putString("from", "marital_status");
                bundle3.putString("data", curr_check.getText().toString().trim());
                Intent intent3 = new Intent(getActivity(), TagChooseActivity.class);
                intent3.putExtras(bundle3);
                startActivity(intent3);
                break;
            case R.id.tv_house://是否有房
                popMenuMore.dismiss();
                curr_check = (TextView) v;
                ResourceKV resourceKV2 = HelperUtil.getDataFromDB2(resourceDao, "house", "2");
                popMenu.addItems(resourceKV2.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_car://是否有车
                popMenuMore.dismiss();
                curr_check = (TextView) v;
                ResourceKV resourceKV = HelperUtil.getDataFromDB2(resourceDao, "car", "2");
                popMenu.addItems(resourceKV.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_monthly_profit://月收入
                popMenuMore.dismiss();
                curr_check = (TextView) v;
                ResourceKV resourceKV3 = HelperUtil.getDataFromDB2(resourceDao, "monthly_profit", "2");
                ArrayList<Option> options = new ArrayList<>();
                // Monthly profit options show the number with its unit and use the bare number as
                // the key. For example, info "3" and unit "k" give display text "3k" and key "3".
                for (String info : resourceKV3.getNumlist()) {
                    Option option = new Option();
                    option.setV(info + resourceKV3.getUnit());
                    option.setK(info);
                    options.add(option);
                }
                popMenu.addItems(options);
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            // "No limit" clears the filter of the current basic label, restores that label's
            // default text and reloads page 1. Clearing sex stores an empty preference, so getData
            // sends an empty sex value.
            case R.id.text_no://不限
                switch (curr_check.getId()) {
                    case R.id.tv_sex:
                        sex = null;
                        SPUtils.put(getActivity(), "select_sex", "");
                        curr_check.setText(R.string.sex);
                        break;
                    case R.id.tv_age:
                        age_egt = null;
                        age_elt = null;
                        curr_check.setText(R.string.age);
                        break;
                    case R.id.tv_nexus:
                        nexus = null;
                        curr_check.setText(R.string.nexus);
                        break;
                    case R.id.tv_money:
                        money_type = null;
                        curr_check.setText(R.string.yongmoney);
                }
                page = 1;
                popMenu.dismiss();
                getData();
                break;
            // Empties the pending and applied maps, resets the panel's own fields and reloads page
            // 1.
            case R.id.tv_reset:
                curr_check = null;
                submitdata.clear();
                submitdata_ok.clear();
                popMenuMore.reset();
                page = 1;
                getData();
                break;
            // Replaces the applied filters with a copy of the pending ones, so later picks do not
            // change a running filter until finish is pressed again.
            case R.id.tv_finish:
                submitdata_ok.clear();
                submitdata_ok.putAll(submitdata);
                page = 1;
                getData();
                popMenuMore.dismiss();
                break;

        }
    }

    @Subscriber(tag = "refresh_tag")
    private void rec_selecttags(List<String> strings) {
        String content = TextUtils.handleString(strings.toString());
        curr_check.setText(content);
        switch (curr_check.getId()){
            case R.id.tv_stature://体型
                submitdata.put("stature", content);
                break;
            case R.id.tv_marital_status://婚姻状况
                submitdata.put("marital_status", content);
                break;
            case R.id.tv_career://职业
                submitdata.put("career", content);
                break;

        }
    }

    /**
     * Fills a picker from the resource group named by title and group. With num 2, the same list
     * goes in both columns so a range can be picked. The select listener reads the picker's tag as
     * a ResourceKV, which this method does not set, so it must hold one before a choice is made.
     */
    private void showData(final OptionsPickerView optionsPickerView, String title, final String group, final TextView showview, final int num) {
        final ArrayList<String> Nums = HelperUtil.getDataFromDB(resourceDao, title, group, optionsPickerView);
        if (num == 2) {
            optionsPickerView.setPicker(Nums, Nums, null, false);
        } else {
            optionsPickerView.setPicker(Nums, null, null, false);
        }
        optionsPickerView.setTitle(title);
        // Starts on the first entry of column one and the second entry of column two, so a range
        // picker opens on two different values.
        optionsPickerView.setCyclic(false, false, true);
//设置默认选中的三级项目
        optionsPickerView.setSelectOptions(0, 1, 0);
//监听确定选择按钮
        optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                ResourceKV resourceKV = (ResourceKV) optionsPickerView.getTag();
                // For "select" type resources both bounds are the picked option's key, the value
                // a resource stores, as the label shows that one option.
                int num1 = 0;
                int num2 = 0;
                if (resourceKV.getType().equals("select")) {
                    Option option = resourceKV.getOptionList().get(options1);
                    showview.setText(option.getV() + resourceKV.getUnit());
                    num1 = num2 = Integer.parseInt(option.getK());

                } else {
                    // Range types strip the unit from both picks and parse them as ints, then swap
                    // them so num1 is the lower bound. For example, picks "30岁" and "25岁" with
                    // unit "岁" give 25 and 30, while the label keeps the picked order as "30-25岁".
                    List<String> infos = resourceKV.getNumlist();
                    String s1 = infos.get(options1);
                    String s2 = infos.get(option2);
                    s1 = s1.replace(resourceKV.getUnit(), "");
                    s2 = s2.replace(resourceKV.getUnit(), "");
                    num1 = Integer.parseInt(s1);
                    num2 = Integer.parseInt(s2);
                    if (num1 > num2) {
                        int temp = num1;
                        num1 = num2;
                        num2 = temp;
                    }
                    if (num == 2) {
                        showview.setText(s1 + "-" + s2 + resourceKV.getUnit());
                    } else {
                        showview.setText(s1 + resourceKV.getUnit());
                    }
                }
                // Age applies at once and reloads page 1. Height only goes into the pending map,
                // to be sent after finish.
                switch (showview.getId()) {
                    case R.id.tv_age:
                        age_egt = num1 + "";
                        age_elt = num2 + "";
                        page = 1;
                        getData();
                        return;
                }
                switch (showview.getId()) {
                    case R.id.tv_height:
                        submitdata.put("height_egt", num1 + "");
                        submitdata.put("height_elt", num2 + "");
                        break;
                }
            }
        });
        // When the height picker closes, the "more" panel is reopened so the user can continue
        // choosing there.
        optionsPickerView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                switch (curr_check.getId()) {
                    case R.id.tv_height:
                        popMenuMore.showAsDropDown(tv_detail);
                        break;
                }
            }
        });
    }
}
