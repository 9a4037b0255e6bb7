/*
 * Shows a paged list of another user's single resources loaded from the server, narrowed by quick
 * filters (sex, age, relation, money) and by a "more" panel (height, stature, degree, career,
 * marital status, car, house, monthly profit). Quick-filter choices are kept in fields and reload
 * page 1 at once. More-panel choices are staged in submitdata and copied into submitdata_ok only
 * on finish, and getData sends only submitdata_ok. curr_check holds the filter view being edited,
 * and the shared item, dismiss and tag handlers all branch on its id, so every path that opens a
 * menu or picker sets it first.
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
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.OtherSingleAdapter;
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

@ContentView(R.layout.activity_other_single)
public class MeipoSingleActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerview_data;
    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.tv_nexus)
    private TextView tv_nexus;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_detail)
    private TextView tv_detail;
    /**
     * Created once in initView; getData writes its server results into the list this adapter
     * returns.
     */
    private OtherSingleAdapter mySingleAdapter;
    /**
     * Target user id, read from the "data" intent extra and sent with every request.
     */
    private String uid = "";
    /**
     * Current page, starting at 1. Refresh and filter changes reset it to 1, load-more raises it,
     * and a failed request lowers it again.
     */
    private int page = 1;
    /**
     * The quick-filter values. They stay null until chosen, and the "no" item sets them back to
     * null.
     */
    private String sex;
    private String age_egt;
    private String age_elt;
    private String nexus;
    private String money_type;
    private String money_egt;
    private String money_elt;
    /**
     * This default is replaced in onCreate by the intent extra, which is null when the extra is
     * absent.
     */
    private String is_friend = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("data");
        is_friend = getIntent().getStringExtra("is_friend");
        String name = getIntent().getStringExtra("name");
        // The title is the passed-in name plus a fixed suffix; a missing name extra is
        // concatenated as "null".
        tv_title.setText(name + "的单身帮");
        // One PopMenu serves every single-choice filter; its listeners are set once here and only
        // its items change per click.
        popMenu = new PopMenu(this);
        popMenu.setOnItemClickListener(itemClickListener);
        popMenu.setDismissListener(dismissListener);
        popMenu.setOnclicklistener(this);
        // Every filter click reads its options through resourceDao, so it has to exist before the
        // user can tap anything.
        resourceDao = new ResourceDaoImpl(this);
        // Runs last because initView triggers the first request, which needs uid.
        initView();
    }


    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_data.setLayoutManager(layoutManager);
        recyclerview_data.setRefreshProgressStyle(22);
        recyclerview_data.setLaodingMoreProgressStyle(7);

        recyclerview_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the response handler clear the old rows before adding new ones.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; if the request fails, the failure branch
                // lowers it back.
                page++;
                getData();
            }
        });
        mySingleAdapter = new OtherSingleAdapter(this, is_friend);
        recyclerview_data.setAdapter(mySingleAdapter);
        // First load, made with no filters set.
        getData();
    }

    /**
     * Builds the request from the current page, the quick-filter fields and the committed extra
     * filters, then handles the reply on the callback. A loading dialog stays up until the reply
     * arrives.
     */
    private void getData() {
        Dialog d = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("uid", uid);
        params.put("page", page + "");
        params.put("sex", sex);
        params.put("age_egt", age_egt);
        params.put("age_elt", age_elt);
        params.put("nexus", nexus);
        params.put("money_type", money_type);
        params.put("money_egt", money_egt);
        params.put("money_elt", money_elt);
        // Only confirmed more-panel filters are merged, so choices staged in submitdata do not
        // change the query until finish copies them over.
        for (Map.Entry<String, String> entry : submitdata_ok.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        new MHandler(this, "/api.php/Resources/user_resources", params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                // Both the refresh and the load-more indicators are stopped whichever one started
                // this request.
                d.dismiss();
                recyclerview_data.refreshComplete();
                recyclerview_data.loadMoreComplete();
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        String res = bundle.getString("data");
                        // A null or empty data string skips the list update entirely, so on page 1
                        // the previous rows stay visible.
                        if (res != null && !res.equals("")) {
                            ArrayList<Resources> mData = new Gson().fromJson(res, new TypeToken<List<Resources>>() {
                            }.getType());
                            // A first page replaces the list and re-enables load-more, which an
                            // earlier last page may have switched off.
                            if (page == 1) {
                                mySingleAdapter.getData().clear();
                                recyclerview_data.resetMoreStatus();
                            }
                            if (!Common.empty(mData)) {
                                mySingleAdapter.getData().addAll(mData);//添加本次获取的数据
                            }
                            mySingleAdapter.notifyDataSetChanged();
                        }
                        // Paging stops once the pages fetched cover the total: page 3 of 10 per
                        // page with 25 in total gives 30 >= 25, so noMoreLoading is called. If the
                        // "page" key is missing, load-more stays on.
                        if (bundle.containsKey("page")) {
                            String page_data = bundle.getString("page");
                            PageInfo pinfo = new Gson().fromJson(page_data, PageInfo.class);
                            if (pinfo.getPage() * pinfo.getNumberofpage() >= pinfo.getTotalcount()) {
                                recyclerview_data.noMoreLoading();
                            }
                        }

                        break;
                    default:
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page: a failed page 2 returns to 1, and a failed page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }

            }
        });
    }

    /**
     * Built on first use and then reused, so their options are read from the database only once.
     */
    OptionsPickerView tv_heigtOptions;
    OptionsPickerView tv_ageOptions;
    ResourceDaoImpl resourceDao;
    PopMenu popMenu;
    PopMenuMore popMenuMore;
    /**
     * The filter view currently being edited; the item, dismiss and tag handlers use it to decide
     * which value to store.
     */
    TextView curr_check;

    @Event(R.id.tv_sex)
    private void onSexClick(View mview) {
        curr_check = tv_sex;
        curr_check.setTextColor(this.getResources().getColor(R.color.themeColor));
        // Sex options come from the local resource table, group "1", and are shown in the shared
        // menu below the tapped view.
        ResourceKV resourceKV = HelperUtil.getDataFromDB2(resourceDao, "sex", "1");
        popMenu.addItems(resourceKV.getOptionList());
        popMenu.showAsDropDown(mview);
    }

    @Event(R.id.tv_age)
    private void onAgeClick(View mview) {
        curr_check = tv_age;
        curr_check.setTextColor(this.getResources().getColor(R.color.themeColor));
        // The age menu has a single entry; choosing it opens the age range picker through the item
        // listener, not a list of values.
        ArrayList<Option> optionsList = new ArrayList<>();
        Option optionage = new Option();
        optionage.setV(getString(R.string.define_by_self));
        optionage.setV(getString(R.string.define_by_self));
        optionsList.add(optionage);
        popMenu.addItems(optionsList);
        popMenu.setVisibleText(true);
        popMenu.showAsDropDown(mview);
    }

    @Event(R.id.tv_nexus)
    private void onNexusxClick(View mview) {
        curr_check = tv_nexus;
        curr_check.setTextColor(this.getResources().getColor(R.color.themeColor));
        ResourceKV resourceKV = HelperUtil.getDataFromDB2(resourceDao, "nexus", "1");
        popMenu.addItems(resourceKV.getOptionList());
        popMenu.showAsDropDown(mview);
    }

    @Event(R.id.tv_money)
    private void onMoneyClick(View mview) {
        curr_check = tv_money;
        curr_check.setTextColor(this.getResources().getColor(R.color.themeColor));
        // Each array entry must be "label:key"; the part before the colon is displayed and the
        // part after is sent as money_type. An entry without a colon throws here.
        String[] moneyArr = getResources().getStringArray(R.array.resource_money_fan);

        ArrayList<Option> optionsList = new ArrayList<>();
        for (int i = 0; i < moneyArr.length; i++) {
            String[] dets = moneyArr[i].split(":");
            Option optionm = new Option();
            optionm.setV(dets[0]);
            optionm.setK(dets[1]);
            optionsList.add(optionm);
        }
        popMenu.addItems(optionsList);
        popMenu.showAsDropDown(mview);

    }

    @Event(R.id.tv_detail)
    private void onDetailClick(View mview) {
        // The more panel is created on first tap and then reused, so its staged selections survive
        // closing it.
        if (popMenuMore == null) {
            popMenuMore = new PopMenuMore(this);
            popMenuMore.setOnclicklistener(this);
        }
        popMenuMore.showAsDropDown(mview);
    }

    /**
     * Receives clicks from both popMenu and popMenuMore, since each was given this activity as its
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_height:
                curr_check = (TextView) v;
                // The height picker is built once with two columns for a min/max range; its
                // dismiss listener reopens the more panel.
                if (tv_heigtOptions == null) {
                    tv_heigtOptions = new OptionsPickerView(this);
                    showData(tv_heigtOptions, "身高", "1", (TextView) v, 2);
                }
                tv_heigtOptions.show();
                popMenuMore.dismiss();
                break;
            // Tag fields open TagChooseActivity with the current text; curr_check tells
            // rec_selecttags, which handles "refresh_tag" events, which field to fill.
            case R.id.tv_stature://体型
                curr_check = (TextView) v;
                Bundle bundle = new Bundle();
                bundle.putString("from", "stature");
                bundle.putString("data", ((TextView) v).getText().toString().trim());
                Intent intent = new Intent(this, TagChooseActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // The more panel is closed and the shared menu is shown under the detail button
            // instead; the menu's dismiss listener reopens the panel for this id and for car,
            // house and monthly profit.
            case R.id.tv_degree:
                popMenuMore.dismiss();
                curr_check = (TextView) v;
                ResourceKV resourceKV4 = HelperUtil.getDataFromDB2(resourceDao, "degree", "1");
                popMenu.addItems(resourceKV4.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_career:
                curr_check = (TextView) v;
                Bundle bundle2 = new Bundle();
                bundle2.putString("from", "career");
                bundle2.putString("data", ((TextView) v).getText().toString().trim());
                Intent intent2 = new Intent(this, TagChooseActivity.class);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
            case R.id.tv_marital_status:
                curr_check = (TextView) v;
                Bundle bundle3 = new Bundle();
                bundle3.putString("from", "marital_status");
                bundle3.putString("data", ((TextView) v).getText().toString().trim());
                Intent intent3 = new Intent(this, TagChooseActivity.class);
                intent3.putExtras(bundle3);
                startActivity(intent3);
                break;
            case R.id.tv_car:
                popMenuMore.dismiss();
                curr_check = (TextView) v;
                ResourceKV resourceKV = HelperUtil.getDataFromDB2(resourceDao, "car", "2");
                popMenu.addItems(resourceKV.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_house:
                popMenuMore.dismiss();
                curr_check = (TextView) v;
                ResourceKV resourceKV2 = HelperUtil.getDataFromDB2(resourceDao, "house", "2");
                popMenu.addItems(resourceKV2.getOptionList());
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            case R.id.tv_monthly_profit:
                popMenuMore.dismiss();
                curr_check = (TextView) v;
                ResourceKV resourceKV3 = HelperUtil.getDataFromDB2(resourceDao, "monthly_profit", "2");
                ArrayList<Option> optionsList1 = new ArrayList<>();
                // Monthly-profit options are built from the number list: each is shown as number
                // plus unit, with the bare number as the key.
                for (String n : resourceKV3.getNumlist()) {
                    Option option = new Option();
                    option.setV(n + resourceKV3.getUnit());
                    option.setK(n);
                    optionsList1.add(option);
                }
                popMenu.addItems(optionsList1);
                popMenu.setVisibleText(false);
                popMenu.showAsDropDown(tv_detail);
                break;
            // Clears the quick filter that curr_check points at and reloads page 1. curr_check
            // must be set, and other ids only cause a reload.
            case R.id.text_no:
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
                        money_type = null;
                        curr_check.setText(R.string.yongmoney);
                        break;
                }
                page = 1;
                popMenu.dismiss();
                getData();
                break;
            // Drops the staged and the committed extra filters and reloads; the quick filters are
            // left as they are.
            case R.id.tv_reset:
                curr_check = null;
                submitdata.clear();
                submitdata_ok.clear();
                popMenuMore.reset();
                page = 1;
                getData();
                break;
            // Confirms the staged extra filters: they replace the committed set completely and
            // page 1 is requested again.
            case R.id.tv_finish:
                submitdata_ok.clear();
                submitdata_ok.putAll(submitdata);
                page = 1;
                getData();
                popMenuMore.dismiss();
                break;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shows the chosen label on the edited view, then branches on that view's id. Quick
            // filters store the key and fall through to a reload, while other fields return early.
            if (popMenu != null) {
                Option option = (Option) popMenu.getItem(position);
                if (curr_check != null)
                    curr_check.setText(option.getV());
                popMenu.dismiss();
                // Only setText above is guarded; this switch needs curr_check to be non-null.
                switch (curr_check.getId()) {
                    case R.id.tv_sex:
                        sex = option.getK();
                        break;
                    case R.id.tv_nexus:
                        nexus = option.getK();
                        break;
                    // Choosing the single age entry opens the range picker and returns; the reload
                    // happens when a range is picked.
                    case R.id.tv_age:
                        if (tv_ageOptions == null) {
                            tv_ageOptions = new OptionsPickerView(MeipoSingleActivity.this);
                            showData(tv_ageOptions, "年龄", "1", tv_age, 2);
                        }
                        tv_ageOptions.show();
                        return;
                    // More-panel values are only staged, with no request, until finish commits
                    // them.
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

                    case R.id.tv_money:
                        money_type = option.getK();
                        break;
                }
                page = 1;
                getData();
            }
        }
    };
    /**
     * submitdata holds the more-panel choices being edited, and submitdata_ok holds the confirmed
     * ones that getData sends.
     */
    HashMap<String, String> submitdata = new HashMap<>();
    HashMap<String, String> submitdata_ok = new HashMap<>();

    /**
     * For more-panel fields shown in the shared menu, closing the menu reopens the more panel so
     * editing continues. Any other field gets its text colour back.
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
                    curr_check.setTextColor(MeipoSingleActivity.this.getResources().getColor(R.color.text));
                    break;
            }
        }
    };

    /**
     * Tag lists from "refresh_tag" events are turned into one string with TextUtils.handleString,
     * shown on the edited view and staged under that field's key.
     */
    @Subscriber(tag = "refresh_tag")
    private void rec_selecttags(List<String> tags) {
        String content = TextUtils.handleString(tags.toString());
        curr_check.setText(content);
        switch (curr_check.getId()) {
            case R.id.tv_stature:
                submitdata.put("stature", content);
                break;
            case R.id.tv_career:
                submitdata.put("career", content);
                break;
            case R.id.tv_marital_status:
                submitdata.put("marital_status", content);
                break;
        }
    }

    /**
     * Fills a picker from the resource table entry named by title in the given group; num 2 gives
     * two identical columns for a range, and any other value gives one column.
     */
    private void showData(final OptionsPickerView optionsPickerView, String title, String group, final TextView showview, final int num) {
        ArrayList<String> Nums = HelperUtil.getDataFromDB(resourceDao, title, group, optionsPickerView);
        if (num == 2)
            optionsPickerView.setPicker(Nums, Nums, null, false);
        else
            optionsPickerView.setPicker(Nums, null, null, false);
        optionsPickerView.setTitle(title);
        optionsPickerView.setCyclic(false, false, true);
        // The first column starts at index 0 and the second at index 1.
        optionsPickerView.setSelectOptions(0, 1, 0);
        optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The picker's tag must hold a ResourceKV; the picker is passed into
                // getDataFromDB, and no line here sets the tag.
                ResourceKV resourceKV = (ResourceKV) optionsPickerView.getTag();
                int num1 = 0, num2 = 0;
                // For "select" entries the label comes from the option list and both bounds stay
                // 0.
                if (resourceKV.getType().equals("select")) {
                    Option option = resourceKV.getOptionList().get(options1);
                    showview.setText(option.getV() + resourceKV.getUnit());
                } else {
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
                    if (num == 2)
                        showview.setText(s1 + "-" + s2 + resourceKV.getUnit());
                    else
                        showview.setText(s1 + resourceKV.getUnit());
                }

                // Height bounds are only staged until finish, while age bounds apply at once and
                // reload page 1.
                switch (showview.getId()) {
                    case R.id.tv_height:
                        submitdata.put("height_egt", num1 + "");
                        submitdata.put("height_elt", num2 + "");
                        break;
                    case R.id.tv_age:
                        age_egt = num1 + "";
                        age_elt = num2 + "";
                        page = 1;
                        getData();
                        break;
                }

            }
        });
        // Closing the height picker brings the more panel back; the age picker closes without
        // reopening anything.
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
