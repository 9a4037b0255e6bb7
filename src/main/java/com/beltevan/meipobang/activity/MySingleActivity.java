/*
 * Shows the user's paged list of single-person resources from the server and filters it. Sex,
 * relationship, age and money filters open one shared PopMenu drop-down, and choosing an option
 * refetches at once. The detail panel (PopMenuMore) stages its choices in submitdata, and they
 * reach the query only when finish copies them into submitdata_ok. curr_check records which header
 * or panel field opened the current menu, picker or tag screen, so the shared listeners and the
 * event subscriber know where a choice belongs. Every change resets page and calls getData, which
 * sends all the filters at once.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MySingleAdapter;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.db.ResourceKV;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.PageInfo;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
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
 * 功能：我的单身帮
 */
@ContentView(R.layout.activity_my_single)
public class MySingleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header labels of the quick filters; each also acts as the anchor for the drop-down menu that
     * it opens.
     */
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;

    @ViewInject(R.id.tv_nexus)
    private TextView tv_nexus;

    @ViewInject(R.id.tv_age)
    private TextView tv_age;

    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;

    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerview_data;

    @ViewInject(R.id.rg_publish)
    private RadioGroup rg_publish;

    /**
     * Option key sent as the "sex" parameter; null means no sex filter, and the text_no button
     * sets it back to null.
     */
    private String sex;

    private String nexus;

    /**
     * age_egt and age_elt hold the lower and upper bounds chosen in the age picker, as decimal
     * strings, with age_egt never above age_elt.
     */
    private String age_egt;

    private String age_elt;

    /**
     * Key of the chosen entry in the money menu, sent as "money_type".
     */
    private String money_type;

    private String money_egt;

    private String money_elt;

    /**
     * One-based page of results. Filter changes and refreshes set it to 1, load-more raises it,
     * and a failed reply lowers it again.
     */
    private int page=1;

    MySingleAdapter mySingleAdapter;

    /**
     * 年龄选择
     */
    OptionsPickerView tv_ageOptions;

    /**
     * 身高选择
     */
    OptionsPickerView tv_heigtOptions;

    /**
     * 弹出菜单
     */
    PopMenu popMenu;

    /**
     * 详细菜单
     */
    PopMenuMore popMenuMore;

    /**
     * 当前选择的
     */
    TextView curr_check;

    /**
     * 数据库
     */
    ResourceDaoImpl resourceDao;

    /**
     * 是否是数据选择页面进来的
     */
    private boolean iselect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_title.setText("我的单身帮");
        ib_rightImgBtn.setVisibility(View.VISIBLE);
        ib_rightImgBtn.setImageResource(R.mipmap.se_visitor);
        ib_rightImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MyVisitorActivity.class);
            }
        });

        // One popup is reused for every single-choice filter; its own buttons also go to onClick,
        // which is how text_no clears a filter.
        popMenu = new PopMenu(this);
        popMenu.setOnItemClickListener(itemClickListener);
        popMenu.setDismissListener(dismissListener);
        popMenu.setOnclicklistener(this);
        resourceDao = new ResourceDaoImpl(this);

        // Must be read before initView, because the adapter receives this flag only when it is
        // constructed.
        if (getIntent().hasExtra("data")){
            iselect = getIntent().getBooleanExtra("data",false);
        }
        initView();

    }

    @Event(value = R.id.iv_addsource)
    private void onAddResourceClick(View v){
        openActivity(AddResourceActivity.class);
    }

    @Event(value = R.id.tv_sex)
    private void onSexClick(View v){
        // curr_check is set before the menu opens so that itemClickListener writes the choice to
        // this filter; the highlight colour is undone by dismissListener.
        curr_check = tv_sex;
        curr_check.setTextColor(getResources().getColor(R.color.themeColor));
        // Options come from the local resource database under key "sex", group "1".
        ResourceKV resources = HelperUtil.getDataFromDB2(resourceDao,"sex","1");
        popMenu.addItems(resources.getOptionList());
        popMenu.showAsDropDown(v);
    }

    @Event(value = R.id.tv_age)
    private void onAgeClick(View v){
        curr_check = tv_age;
        curr_check.setTextColor(getResources().getColor(R.color.themeColor));
        // The age menu holds a single self-defined entry; choosing it opens the range picker in
        // itemClickListener instead of filtering directly.
        ArrayList<Option> options = new ArrayList<>();
        Option option = new Option();
        option.setV(getString(R.string.define_by_self));
        option.setV(getString(R.string.define_by_self));
        options.add(option);
        popMenu.addItems(options);
        popMenu.setVisibleText(true);
        popMenu.showAsDropDown(v);
    }

    @Event(value = R.id.tv_nexus)
    private void onNexusxClick(View v){
        curr_check = tv_nexus;
        curr_check.setTextColor(getResources().getColor(R.color.themeColor));
        ResourceKV resources = HelperUtil.getDataFromDB2(resourceDao,"nexus","1");
        popMenu.addItems(resources.getOptionList());
        popMenu.showAsDropDown(v);
    }

    @Event(value = R.id.tv_money)
    private void onMoneyClick(View v){
        curr_check = tv_money;
        curr_check.setTextColor(getResources().getColor(R.color.themeColor));
        // Each array entry must contain ':'. The part before it is shown and the part after it is
        // the key, e.g. "X:2" shows "X" and sends money_type "2".
        String[] infos = getResources().getStringArray(R.array.resource_money);
        ArrayList<Option> options = new ArrayList<>();
        for (int i=0;i<infos.length;i++){
            String[] dets = infos[i].split(":");
            Option option = new Option();
            option.setV(dets[0]);
            option.setK(dets[1]);
            options.add(option);
        }
        popMenu.addItems(options);
        popMenu.showAsDropDown(v);
    }

    @Event(value = R.id.tv_detail)
    private void onDetailClick(View v){
        // The detail panel is built once and kept, so its field texts survive being closed and
        // reopened; its buttons route to onClick.
        if (popMenuMore == null) {
            popMenuMore = new PopMenuMore(this);
            popMenuMore.setOnclicklistener(this);
        }
        popMenuMore.showAsDropDown(v);
    }

    private void initView(){
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_data.setLayoutManager(manager);
        recyclerview_data.setRefreshProgressStyle(22);//设置刷新型式，最好和加载更多一样
        recyclerview_data.setLaodingMoreProgressStyle(7);//设置刷新型式，最好和刷新一样
        // Pull-to-refresh restarts at page 1, while load-more asks for the next page; both share
        // getData and its reply handling.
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
        mySingleAdapter = new MySingleAdapter(this,iselect);
        recyclerview_data.setAdapter(mySingleAdapter);
        // First load of page 1, with no filters set yet.
        getData();

    }
    private void getData(){
        // The loading dialog is closed in the callback whether the request succeeds or fails.
        final Dialog dialog = DialogUtil.loadingDialog(this,null,false);
        RequestParams params = new RequestParams();
        params.put("ucode",getCode());
        params.put("uid",getUserInfo().getUid());
        params.put("page",""+page);
        params.put("sex",sex);
        params.put("age_egt",age_egt);
        params.put("age_elt",age_elt);
        params.put("nexus",nexus);
        params.put("money_type",money_type);
        params.put("money_egt",money_egt);
        params.put("money_elt",money_elt);
        // Only applied detail filters are added. An entry here replaces any earlier parameter with
        // the same key.
        for (Map.Entry<String,String> entry:submitdata_ok.entrySet()){
            params.put(entry.getKey(),entry.getValue());
        }
        new MHandler(this, "/api.php/Resources/user_resources", params, false,null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message msg) {
                // Both list indicators are stopped on every reply, because the same request serves
                // refresh and load-more.
                dialog.dismiss();
                recyclerview_data.refreshComplete();
                recyclerview_data.loadMoreComplete();
                // Only what 0 is treated as data; any other value counts as a failure.
                switch (msg.what){
                    case 0:
                        Bundle bundle = msg.getData();
                        String datastring = bundle.getString("data");
                        if (datastring!=null && !datastring.equals("")){
                            ArrayList<Resources> listData= new Gson().fromJson(datastring,new TypeToken<List<Resources>>(){}.getType());
                            // Page 1 replaces the list and re-enables load-more after an earlier
                            // "no more"; later pages append to the list.
                            if (page==1) {
                                mySingleAdapter.getData().clear();
                                recyclerview_data.resetMoreStatus();
                            }
                            if (!Common.empty(listData))
                                mySingleAdapter.getData().addAll(listData);
                            mySingleAdapter.notifyDataSetChanged();
                        }
                        if (bundle.containsKey("page")){
                            PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"),PageInfo.class);
                            // End of data is reached when pages times page size covers the total,
                            // e.g. page 3 × 10 per page = 30 ≥ 25 total, so no further load-more.
                            if (pageInfo.getPage()*pageInfo.getNumberofpage()>=pageInfo.getTotalcount()){
                                //数据加载完了
                                recyclerview_data.noMoreLoading();
                            }
                        }
                        break;
                    default:
                        // Undoes the load-more increment so the next attempt requests the same
                        // page again; page 1 is never lowered.
                        if (page>1)
                            page--;
                        break;
                }
            }
        });
    }

    /**
     * 接收刷新的通知
     * @param s
     */
    @Subscriber(tag = "tag_refresh_source")
    private void rec_refreshinfo(String s){
        // Sent over the event bus with tag "tag_refresh_source", it reloads the list from the
        // first page with the current filters.
        page = 1;
        getData();
    }

    /**
     * 更多选择的条件
     */
    HashMap<String,String> submitdata = new HashMap<>();

    /**
     * 点击完成后用于查询的条件
     */
    HashMap<String,String> submitdata_ok = new HashMap<>();

    @Override
    public void onClick(View v) {
        // Handles text_no from PopMenu and the field, reset and finish buttons of PopMenuMore.
        switch (v.getId()){
            case R.id.text_no:
                // Clears only the quick filter whose header opened the menu and restores its
                // label. The list is refetched from page 1 in every case.
                switch (curr_check.getId()) {
                    case R.id.tv_sex:
                        sex = null;
                        curr_check.setText(R.string.sex);
                        break;
                    case R.id.tv_nexus:
                        nexus = null;
                        curr_check.setText(R.string.nexus);
                        break;
                    case R.id.tv_age:
                        age_egt = null;
                        age_elt = null;
                        curr_check.setText(R.string.age);
                        break;
                    case R.id.tv_money:
                        // Only the money type is cleared; money_egt and money_elt are left as they
                        // are.
                        money_type = null;
                        curr_check.setText(R.string.yongmoney);
                        break;
                    default:
                        break;
                }
                page = 1;
                popMenu.dismiss();
                getData();
                break;
            case R.id.tv_height://身高
                curr_check = (TextView)v;
                // The height picker is built and filled once, as a two-column range. Its choice is
                // only staged in submitdata, and closing it reopens the detail panel.
                if (tv_heigtOptions==null){
                    tv_heigtOptions = new OptionsPickerView(this);
                    showData(tv_heigtOptions,"身高","1", (TextView) v,2);
                }
                tv_heigtOptions.show();
                popMenuMore.dismiss();
                break;
            case R.id.tv_stature://体态
                // Stature, career and marital status are chosen in TagChooseActivity, which gets
                // the field key and the current text. The result comes back through rec_selecttags
                // while curr_check still points at this field.
                curr_check = (TextView)v;
                Bundle bundle = new Bundle();
                bundle.putString("from", "stature");
                bundle.putString("data",curr_check.getText().toString().trim());
                Intent intent1 = new Intent(this, TagChooseActivity.class);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case R.id.tv_degree://学历
                // The detail panel is closed so that the shared popMenu can drop down under
                // tv_detail; dismissListener reopens the panel after a choice.
                popMenuMore.dismiss();
                curr_check = (TextView)v;
                ResourceKV resources2 = HelperUtil.getDataFromDB2(resourceDao,"degree","1");
                popMenu.addItems(resources2.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_career://职业
                curr_check = (TextView)v;
                Bundle bundle1 = new Bundle();
                bundle1.putString("from", "career");
                bundle1.putString("data",curr_check.getText().toString().trim());
                Intent intent2 = new Intent(this, TagChooseActivity.class);
                intent2.putExtras(bundle1);
                startActivity(intent2);
                break;
            case R.id.tv_marital_status://婚姻状况
                curr_check = (TextView)v;
                Bundle bundle2 = new Bundle();
                bundle2.putString("from", "marital_status");
                bundle2.putString("data",curr_check.getText().toString().trim());
                Intent intent3 = new Intent(this, TagChooseActivity.class);
                intent3.putExtras(bundle2);
                startActivity(intent3);
                break;
            case R.id.tv_car://汽车
                popMenuMore.dismiss();
                curr_check = (TextView)v;
                // Car, house and monthly profit read group "2", while degree reads group "1".
                ResourceKV resources3 = HelperUtil.getDataFromDB2(resourceDao,"car","2");
                popMenu.addItems(resources3.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_house://房产
                popMenuMore.dismiss();
                curr_check = (TextView)v;
                ResourceKV resources4 = HelperUtil.getDataFromDB2(resourceDao,"house","2");
                popMenu.addItems(resources4.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_monthly_profit://月收入
                popMenuMore.dismiss();
                curr_check = (TextView)v;
                ResourceKV resources5 = HelperUtil.getDataFromDB2(resourceDao,"monthly_profit","2");
                ArrayList<Option> options = new ArrayList<>();
                // Options are built from the numeric list: the shown text is the number plus the
                // unit, and the key is the bare number. For example, "5000" with unit u shows
                // "5000u" and stages "5000".
                for (String num:resources5.getNumlist()){
                    Option option = new Option();
                    option.setV(num+resources5.getUnit());
                    option.setK(num);
                    options.add(option);
                }
                popMenu.addItems(options);
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;

            case R.id.tv_reset://重置
                // Clears both the staged and the applied detail filters and the panel texts, then
                // refetches. The quick-filter fields keep their values.
                curr_check = null;
                submitdata.clear();
                submitdata_ok.clear();
                popMenuMore.reset();
                page = 1;
                getData();
                break;
            case R.id.tv_finish://完成
                // The only path that makes staged detail choices affect the query: the applied set
                // is replaced wholesale, then page 1 is fetched.
                submitdata_ok.clear();
                submitdata_ok.putAll(submitdata);
                page = 1;
                getData();
                popMenuMore.dismiss();
                break;
        }

    }

    private void showData(final OptionsPickerView optionsPickerView, String title, String group, final TextView showview, final int num){
        // Fills the picker rows from the database for this title and group. The picker is also
        // passed in, and the select listener later reads a ResourceKV from its tag.
        ArrayList<String> Nums = HelperUtil.getDataFromDB(resourceDao,title,group,optionsPickerView);
        //三级联动效果
        if (num==2) {
            // num 2 gives two identical columns for a from/to range; any other value gives a
            // single column.
            optionsPickerView.setPicker(Nums, Nums, null, false);
        }else {
            optionsPickerView.setPicker(Nums,null,null,false);
        }
        optionsPickerView.setTitle(title);
        //设置是否循环滚动
        optionsPickerView.setCyclic(false, false, true);
        //设置默认选中的三级项目
        optionsPickerView.setSelectOptions(0,1,0);
        //监听确定选择按钮
        optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                ResourceKV resourceKV = (ResourceKV) optionsPickerView.getTag();
                int num1=0,num2=0;
                // A "select" resource shows the option from the first column and leaves both
                // bounds at 0.
                if (resourceKV.getType().equals("select")){//单选
                    Option option=resourceKV.getOptionList().get(options1);
                    showview.setText(option.getV()+resourceKV.getUnit());
                }else {
                    List<String> infos = resourceKV.getNumlist();
                    String s = infos.get(options1);
                    String s2 = infos.get(option2);
                    // The unit is stripped before parsing, so every list entry must be a number
                    // once the unit is removed; otherwise parseInt throws NumberFormatException.
                    s = s.replace(resourceKV.getUnit(),"");
                    s2 = s2.replace(resourceKV.getUnit(),"");
                    num1 = Integer.parseInt(s);
                    num2 = Integer.parseInt(s2);
                    // The bounds are put in order for the parameters: picking 30 then 25 gives
                    // num1 25 and num2 30. The label still shows the picked order.
                    if (num1>num2){
                        int temp = num1;
                        num1 = num2;
                        num2 = temp;
                    }
                    if (num==2) {
                        showview.setText(s + "-" + s2+ resourceKV.getUnit());
                    }else {
                        showview.setText(s+resourceKV.getUnit());
                    }
                }
                // Age applies at once and refetches; height is only staged until finish is
                // pressed.
                switch (showview.getId()){
                    case R.id.tv_age://年龄
                        age_egt = ""+num1;
                        age_elt = ""+num2;
                        page = 1;
                        getData();
                        break;
                    case R.id.tv_height:
                        submitdata.put("height_egt", ""+num1);
                        submitdata.put("height_elt", ""+num2);
                        break;

                }
            }
        });
        optionsPickerView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // The height picker was opened from the detail panel, which was closed, so the
                // panel is shown again.
                switch (curr_check.getId()){
                    case R.id.tv_height:
                        popMenuMore.showAsDropDown(tv_detail);
                        break;
                }
            }
        });
    }

    /**
     * 显示完成的TAG选择
     * @param strings
     */
    @Subscriber(tag = "refresh_tag")
    private void rec_selecttags(List<String> strings){
        // The list's string form goes through TextUtils.handleString; the result is both the field
        // label and the staged value.
        String content = TextUtils.handleString(strings.toString());
        curr_check.setText(content);
        // Only the three tag fields stage a value; any other curr_check just gets the label.
        switch (curr_check.getId()){
            case R.id.tv_stature://体态
                submitdata.put("stature", content);
                break;
            case R.id.tv_career://职业
                submitdata.put("career", content);
                break;
            case R.id.tv_marital_status://婚姻状况
                submitdata.put("marital_status", content);
                break;
        }
    }

    /**
     * 一级菜单监听
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked option's text becomes the label of the filter that opened the menu; its
            // key is stored according to that filter.
            if (popMenu!=null) {
                Option option = (Option)popMenu.getItem(position);
                if (curr_check!=null){
                    curr_check.setText(option.getV());
                }
                popMenu.dismiss();
                switch (curr_check.getId()){
                    case R.id.tv_sex:
                        sex = option.getK();
                        break;
                    case R.id.tv_nexus:
                        nexus = option.getK();
                        break;
                    case R.id.tv_age:
                        // Choosing the age entry opens the range picker, which is built once. It
                        // returns without fetching, because the picker's own listener fetches.
                        if (tv_ageOptions==null){
                            tv_ageOptions = new OptionsPickerView(MySingleActivity.this);
                            showData(tv_ageOptions,"年龄","1", tv_age,2);
                        }
                        tv_ageOptions.show();
                        return;
                    case R.id.tv_money:
                        money_type = option.getK();
                        break;
                    case R.id.tv_degree://学历
                        // Detail choices are staged under *_egt keys and return without fetching;
                        // they apply only after finish.
                        submitdata.put("degree_egt",option.getK());
                        return;
                    case R.id.tv_car://汽车
                        submitdata.put("car_egt",option.getK());
                        return;
                    case R.id.tv_house://房产
                        submitdata.put("house_egt",option.getK());
                        return;
                    case R.id.tv_monthly_profit://月收入
                        submitdata.put("monthly_profit_egt",option.getK());
                        return;
                }
                // Quick filters that reach here refetch from the first page.
                page = 1;
                getData();
            }
        }
    };

    /**
     * 一级菜单消失监听
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // After a detail-field menu closes, the panel is reopened. For the quick-filter
            // headers, the highlight set when opening is reverted to the normal text colour.
            switch (curr_check.getId()){
                case R.id.tv_degree://学历
                case R.id.tv_car://汽车
                case R.id.tv_house://房产
                case R.id.tv_monthly_profit://月收入
                    popMenuMore.showAsDropDown(tv_detail);
                    break;
                default:
                    curr_check.setTextColor(getResources().getColor(R.color.text));
                    break;
            }

        }
    };


}
