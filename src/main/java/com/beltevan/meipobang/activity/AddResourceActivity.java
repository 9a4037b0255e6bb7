/*
 * Runs a form that creates a new single guest profile or, when the intent carries a "data" bean,
 * edits an existing one, together with that guest's partner requirements. Every choice lands in
 * submitdata, keyed by server field name. Pickers built on first tap write through showData, while
 * the city and tag screens answer through EventBus subscribers that read current_textview to know
 * which field they fill. Photos are picked, cropped square with UCrop and uploaded one at a time,
 * and their returned paths are kept in imgurls. Certificate images go into submitdata_card.
 * Submitting merges both maps and posts them as JSON name/value pairs.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.FinalVarible;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.db.ResourceKV;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.UserDetailsBean;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.FileUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.SharedUtil;
import com.beltevan.meipobang.util.SystemUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.view.FixGridLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.shenglin.mylibrary.pickerview.OptionsPickerView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_addresoure)
public class AddResourceActivity extends BaseActivity {
    private String TAG = "AddResourceActivity";
    /**
     * Each picker is created on the first tap of its field and then kept, so its options are read
     * from resourceDao only once and later taps just show it again.
     */
    OptionsPickerView tv_sexpvOptions, tv_nexusOptions, tv_heightOptions,
            tv_statureOptions, tv_ageOptions, tv_degreeOptions,
            tv_careerOptions, tv_marital_statusOptions, tv_carOptions,
            tv_houseOptions, tv_monthly_profitOptions, tv_constellationOptions,
            tv_zodiacOptions, tv_furloughOptions, tv_business_travelOptions,
            tv_f_sexOptions, tv_f_ageOptions, tv_f_heightOptions,
            tv_f_statureOptions, tv_f_degreeOptions, tv_f_careerOptions,
            tv_f_marital_statusOptions, tv_f_carOptions, tv_f_houseOptions,
            tv_f_monthly_profitOptions;
    Bitmap recBitmap;
    /**
     * Created in onCreate before initData, because edit mode needs it to turn stored codes back
     * into labels and every picker loads its options from it.
     */
    ResourceDaoImpl resourceDao;
    @ViewInject(R.id.linear_showpic)
    private FixGridLayout linear_picshow;
    //展示证件照 背景板
    @ViewInject(R.id.linear_showpic_card)
    private FixGridLayout linear_showpic_card;

    //是否隐藏照片 按钮
    @ViewInject(R.id.sc_img_visible)
    private CheckBox sc_img_visible;

    /**
     * The add-photo tile stays the last child of linear_picshow because photo tiles are inserted
     * at index imgurls.size(). It is hidden once ten photos are held.
     */
    private ImageView add_HimageView;
    /**
     * The file the camera writes to or the cropper writes into. addToView uploads it, and the
     * upload success path deletes it and resets this field to null.
     */
    private File tempFile;
    /**
     * dialog holds the loading dialog of the latest photo upload. imghandledialog is the photo
     * action dialog, which is built once and reused for every tile.
     */
    Dialog dialog, imghandledialog;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.tv_height)
    private TextView tv_height;
    @ViewInject(R.id.tv_stature)
    private TextView tv_stature;
    @ViewInject(R.id.tv_degree)
    private TextView tv_degree;
    @ViewInject(R.id.tv_car)
    private TextView tv_car;
    @ViewInject(R.id.tv_career)
    private TextView tv_career;
    @ViewInject(R.id.tv_marital_status)
    private TextView tv_marital_status;
    @ViewInject(R.id.tv_house)
    private TextView tv_house;
    @ViewInject(R.id.tv_monthly_profit)
    private TextView tv_monthly_profit;
    @ViewInject(R.id.tv_nexus)
    private TextView tv_nexus;
    @ViewInject(R.id.tv_constellation)
    private TextView tv_constellation;
    @ViewInject(R.id.tv_zodiac)
    private TextView tv_zodiac;
    @ViewInject(R.id.tv_business_travel)
    private TextView tv_business_travel;
    @ViewInject(R.id.tv_furlough)
    private TextView tv_furlough;

    @ViewInject(R.id.tv_f_sex)
    private TextView tv_f_sex;
    @ViewInject(R.id.tv_f_city)
    private TextView tv_f_city;
    @ViewInject(R.id.tv_f_age)
    private TextView tv_f_age;
    @ViewInject(R.id.tv_f_height)
    private TextView tv_f_height;
    @ViewInject(R.id.tv_f_stature)
    private TextView tv_f_stature;
    @ViewInject(R.id.tv_f_degree)
    private TextView tv_f_degree;
    @ViewInject(R.id.tv_f_career)
    private TextView tv_f_career;
    @ViewInject(R.id.tv_f_marital_status)
    private TextView tv_f_marital_status;
    @ViewInject(R.id.tv_f_car)
    private TextView tv_f_car;
    @ViewInject(R.id.tv_f_house)
    private TextView tv_f_house;
    @ViewInject(R.id.tv_f_monthly_profit)
    private TextView tv_f_monthly_profit;
    @ViewInject(R.id.tv_f_hopeta)
    private TextView tv_f_hopeta;
    @ViewInject(R.id.tv_f_other)
    private EditText tv_f_other;
    @ViewInject(R.id.img_cancel_toast)
    private ImageView img_cancel_toast;
    @ViewInject(R.id.rl_toast_container)
    private RelativeLayout rl_toast_container;
    @ViewInject(R.id.ll_show_detailed)
    private LinearLayout ll_show_detailed;
    @ViewInject(R.id.iv_detailed)
    private ImageView iv_detailed;
    @ViewInject(R.id.ll_more_require)
    private LinearLayout ll_more_require;
    @ViewInject(R.id.tv_life_situation)
    private TextView tv_life_situation;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;
    /**
     * Set by each click that opens the city or tag screen and read back by the subscribers to
     * choose which text and map key to update, so it must be set before such a result arrives.
     */
    private TextView current_textview;//用于标记标签列表跳转传过来的数据

    //记录用户选择的参数
    HashMap<String, String> submitdata = new HashMap<String, String>();
    //证件照
    HashMap<String, String> submitdata_card = new HashMap<String, String>();
    /**
     * Becomes true at submit only when a non-empty card_id image is present, and is passed to the
     * publish screen after a new resource is created.
     */
    private boolean hav_card = false;
    //图片url
    private List<String> imgurls = new ArrayList();

    //编辑
    private UserDetailsBean userDetailsBean;

    /**
     * Wires the screen in a fixed order: the grid sizes and add tile first, then the visibility
     * listener and its default, and only then initData. This lets edit mode overwrite the
     * defaults, and lets its setChecked call reach the listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity under the "addresoure" group, which onDestroy removes again.
        addActToGroup("addresoure", this);
        tv_title.setText("新增单身嘉宾");
        img_cancel_toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_toast_container.setVisibility(View.GONE);
            }
        });
        // Photo cells are 80 by 80 dp and certificate cells are 80 wide by 110 high, converted to
        // pixels for the grids.
        linear_picshow.setmCellHeight(SystemUtil.dip2px(this, 80));
        linear_picshow.setmCellWidth(SystemUtil.dip2px(this, 80));

        linear_showpic_card.setmCellHeight(SystemUtil.dip2px(this, 110));
        linear_showpic_card.setmCellWidth(SystemUtil.dip2px(this, 80));

        add_HimageView = HelperUtil.createImageview(this);
        add_HimageView.setImageResource(R.mipmap.add_pic);
        add_HimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap makes a fresh file name from the thread CPU time in milliseconds.
                // onActivityResult later builds tempFile from this name, so it must be set before
                // the picture dialog opens.
                picname = SystemClock.currentThreadTimeMillis() + "picture.jpg";
                new DialogUtil(AddResourceActivity.this).getpicDialog(AddResourceActivity.this, picname, true);
            }
        });
        add_HimageView.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        linear_picshow.addView(add_HimageView);
        resourceDao = new ResourceDaoImpl(this);

        // Keeps img_visible in step with the box: "1" when checked, "0" otherwise.
        sc_img_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    submitdata.put("img_visible","1");
                }else{
                    submitdata.put("img_visible","0");
                }
            }
        });
        // Edit mode clears the map and refills it from the bean, so this default only survives for
        // new resources.
        submitdata.put("img_visible","0");//默认是公开照片
        initData();
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the user's resources_status is "0", leaving is refused with a dialog whose
                // button does nothing. Otherwise myfinish closes the screen. onBackPressed applies
                // the same rule to the system back key.
                if (CommParam.getInstance().getUser().getResources_status().equals("0")){
                    new DialogUtil(AddResourceActivity.this).commonDialog2(1, null, null, getString(R.string.dialog_ok), null, "请添加单身资源，否则功能将无法正常进行！", new DialogUtil.DialogCallBack() {
                        @Override
                        public void resulthandlerI(int i) {}
                    });
                }else
                myfinish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera permission request is handled here. It reopens the picture dialog under
        // a new file name and passes false, where the add tile passes true.
        switch (requestCode) {
            case FinalVarible.MY_PERMISSIONS_REQUEST_CAMERA:
                picname = SystemClock.currentThreadTimeMillis() + "picture.jpg";
                new DialogUtil(this).getpicDialog(this, picname, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyGroup("addresoure");
        // After removing its own group, the activity also destroys the "home" group while the
        // user's resources_status is still "0".
        if (CommParam.getInstance().getUser().getResources_status().equals("0"))
        destroyGroup("home");
    }


    @Override
    public void onBackPressed() {
        // Same rule as the title-bar back button: back is refused until the user has a resource.
        if (CommParam.getInstance().getUser().getResources_status().equals("0")){
            new DialogUtil(this).commonDialog2(1, null, null, getString(R.string.dialog_ok), null, "请添加单身资源，否则功能将无法正常进行！", new DialogUtil.DialogCallBack() {
                @Override
                public void resulthandlerI(int i) {}
            });
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Chooses between edit mode, when the intent has a "data" extra, and new mode, which fills
     * default values, the located city and the nexus value.
     */
    private void initData() {
        if (getIntent().hasExtra("data")) {
            tv_title.setText("编辑单身资源");
            userDetailsBean = (UserDetailsBean) getIntent().getSerializableExtra("data");
            if (userDetailsBean != null) {
                // The nested user info, ownership flag and collection are nulled before
                // serialising. Gson leaves null fields out, so the JSON holds only fields that can
                // be read back as strings.
                userDetailsBean.setUserinfo(null);
                userDetailsBean.setIsMyRes(null);
                userDetailsBean.setCollection(null);
                String data = new Gson().toJson(userDetailsBean);
                // The edited resource is turned back into flat key/value pairs by reading its JSON
                // as a map, so values holding commas or colons (such as "28岁,33岁") stay whole.
                Map<String, String> datas = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {}.getType());
                submitdata.clear();
                submitdata.putAll(datas);
                // rid from the bean is written again after the bulk copy, so it is always present
                // in the edit submission.
                submitdata.put("rid", userDetailsBean.getRid());
                // These run only after submitdata was refilled. initImgs writes default_img and
                // initImgCard writes submitdata_card, and a clear after them would lose those
                // values.
                initImgs();
                initImgCard();
                initOtherData();
            }
        } else {
            // New-resource defaults are stored without being shown. tv_age stays empty, so the
            // partner age is not derived until an age is actually picked.
            submitdata.put("age", "22");
            submitdata.put("height", "170");
            submitdata.put("stature", "匀称");
            submitdata.put("degree", "60");
            // When a location fix is cached, the subject's city and the partner's city both start
            // as the located city, in the text and in the map.
            if (CommParam.getInstance().getLocation() != null) {
                BDLocation location = CommParam.getInstance().getLocation();
                tv_city.setText(location.getCity());
                tv_f_city.setText(location.getCity());
                submitdata.put("city", location.getCity());
                submitdata.put("f_city", location.getCity());
            }

            // Users with a company value other than null, empty or "0" get nexus fixed to "3" with
            // the label shown, and tv_nexusClick will not open a picker for them. Everyone else
            // starts with "2" and an empty label, which they must fill because tv_nexus is
            // required at submit.
            if (userInfo.getCompany() != null
                    && !userInfo.getCompany().equals("")
                    && !userInfo.getCompany().equals("0")) {
                tv_nexus.setText("婚介");
                submitdata.put("nexus", "3");
            } else {
                submitdata.put("nexus", "2");
            }
        }
    }


    //初始化图片
    private void initImgs() {
        String imgs = userDetailsBean.getImgs();
        String def_img = userDetailsBean.getDefault_img();
        // imgs is a comma list of server paths. Empty entries, such as the one from an empty
        // string, are skipped, and each remaining path becomes a tile tagged with that path.
        String[] t_imgs = imgs.split(",");
        for (int i = 0; i < t_imgs.length; i++) {
            String url = t_imgs[i];
            if (!url.equals("")) {
                View itemview = HelperUtil.createImageview2(this, null);
                itemview.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
                itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handlerview = view;
                        handleImageDialog();
                    }
                });
                itemview.setTag(url);
                ImageView imgview = (ImageView) itemview.findViewById(R.id.image);
                ImageLoader.getInstance().displayImage("http://server.example"+url, imgview, MyApplication.getInstance().options);
                // The tile whose path equals default_img gets the cover marker and becomes
                // defaultview, which deletion and set-cover rely on later.
                if (url.equals(def_img)) {
                    defaultview = itemview;
                    defaultview.findViewById(R.id.default_img).setVisibility(View.VISIBLE);
                    submitdata.put("default_img", url);
                }
                // Inserting at imgurls.size() before the add keeps the add tile last and keeps
                // tile order the same as list order.
                linear_picshow.addView(itemview, imgurls.size());
                imgurls.add(url);
            }
        }
    }


    private void initImgCard() {
        // Each non-empty certificate path is wrapped in an Option (K is the path, A the map key, V
        // the label) and handed to rec_cardImageA, the same handler that receives ADD events. It
        // gets a tile there and an entry in submitdata_card.
        if (!userDetailsBean.getCard_id().equals("")) {
            Option op = new Option();
            op.setK(userDetailsBean.getCard_id());
            op.setA("card_id");
            op.setV(getString(R.string.card_id));
            rec_cardImageA(op);
        }
        if (!userDetailsBean.getCard_car().equals("")) {
            Option op = new Option();
            op.setK(userDetailsBean.getCard_car());
            op.setA("card_car");
            op.setV(getString(R.string.card_car));
            rec_cardImageA(op);
        }
        if (!userDetailsBean.getCard_house().equals("")) {
            Option op = new Option();
            op.setK(userDetailsBean.getCard_house());
            op.setA("card_house");
            op.setV(getString(R.string.card_house));
            rec_cardImageA(op);
        }
        if (!userDetailsBean.getCard_study().equals("")) {
            Option op = new Option();
            op.setK(userDetailsBean.getCard_study());
            op.setA("card_study");
            op.setV(getString(R.string.card_study));
            rec_cardImageA(op);
        }
        if (!userDetailsBean.getCard_work().equals("")) {
            Option op = new Option();
            op.setK(userDetailsBean.getCard_work());
            op.setA("card_work");
            op.setV(getString(R.string.card_work));
            rec_cardImageA(op);
        }
        // card_other holds up to two comma-separated paths. For example, "a.jpg,b.jpg" fills the
        // slots card_other1 and card_other2. Splitting an empty string yields one empty element,
        // so index 0 always exists.
        String[] others_img = userDetailsBean.getCard_other().split(",");
        if (!others_img[0].equals("")) {
            Option op = new Option();
            op.setK(others_img[0]);
            op.setA("card_other1");
            op.setV(getString(R.string.card_other));
            rec_cardImageA(op);
        }
        if (others_img.length>1&&!others_img[1].equals("")) {
            Option op = new Option();
            op.setK(others_img[1]);
            op.setA("card_other2");
            op.setV(getString(R.string.card_other));
            rec_cardImageA(op);
        }
        submitdata.remove(submitdata_card);
    }

    private void initOtherData() {
        // The listener attached in onCreate is already in place, so a state change made here also
        // updates img_visible in submitdata.
        if (userDetailsBean.getImg_visible().equals("1")){
            sc_img_visible.setChecked(true);
        }else{
            sc_img_visible.setChecked(false);
        }
        dataAboutF( resourceDao);
        dataAboutRes(resourceDao);
    }

    private void dataAboutRes(ResourceDaoImpl resourceDao) {
        // Coded fields (nexus, degree, car and house) are turned into labels using option lists
        // read from the database. The remaining fields are shown exactly as stored.
        ArrayList<Option> ops = HelperUtil.getDataFromDB(resourceDao, "nexus");
        tv_nexus.setText(HelperUtil.MapValue(ops, userDetailsBean.getNexus()));
        tv_sex.setText(userDetailsBean.getSex());
        tv_city.setText(userDetailsBean.getCity());
        tv_age.setText(userDetailsBean.getAge() + getString(R.string.age_unit));
        tv_height.setText(userDetailsBean.getHeight() + "cm");
        tv_stature.setText(userDetailsBean.getStature());
        ops = HelperUtil.getDataFromDB(resourceDao, "degree");
        tv_degree.setText(HelperUtil.MapValue(ops, userDetailsBean.getDegree()));
        tv_career.setText(userDetailsBean.getCareer());
        tv_marital_status.setText(userDetailsBean.getMarital_status());
        ops = HelperUtil.getDataFromDB(resourceDao, "car");
        tv_car.setText(HelperUtil.MapValue(ops, userDetailsBean.getCar()));
        ops = HelperUtil.getDataFromDB(resourceDao, "house");
        tv_house.setText(HelperUtil.MapValue(ops, userDetailsBean.getHouse()));
        String money = userDetailsBean.getMonthly_profit();
        // Monthly profit gets a "K" suffix. When the value is empty, the text is reset so a lone
        // "K" is not shown.
        tv_monthly_profit.setText(money + "K");
        if (money.equals("")) {
            tv_monthly_profit.setText(money);
        }
        tv_constellation.setText(userDetailsBean.getConstellation());
        tv_zodiac.setText(userDetailsBean.getZodiac());
        tv_life_situation.setText(userDetailsBean.getLife_situation());
        tv_furlough.setText(userDetailsBean.getFurlough());
        tv_business_travel.setText(userDetailsBean.getBusiness_travel());
    }

    private void dataAboutF( ResourceDaoImpl resourceDao) {
        tv_f_sex.setText(userDetailsBean.getF_sex());
        // Partner age and height go through HelperUtil.showMoreData with their units. The other
        // partner fields are shown as stored, including the free-text other field.
        HelperUtil.showMoreData(userDetailsBean.getF_age(), getString(R.string.age_unit), tv_f_age);
        tv_f_city.setText(userDetailsBean.getF_city());
        HelperUtil.showMoreData(userDetailsBean.getF_height(), "cm", tv_f_height);
        tv_f_stature.setText(userDetailsBean.getF_stature());
        tv_f_degree.setText(userDetailsBean.getF_degree());
        tv_f_career.setText(userDetailsBean.getF_career());
        tv_f_marital_status.setText(userDetailsBean.getF_marital_status());
        tv_f_car.setText(userDetailsBean.getF_car());
        tv_f_house.setText(userDetailsBean.getF_house());
        String money = userDetailsBean.getF_monthly_profit();
        tv_f_monthly_profit.setText(money + "K");
        if (money.equals("")) {
            tv_f_monthly_profit.setText(money);
        }
        tv_f_hopeta.setText(userDetailsBean.getF_hopeta());
        tv_f_other.setText(userDetailsBean.getF_other());
    }

    private void showData(final OptionsPickerView optionsPickerView, String title, String group, final TextView showview, int num) {

        // Loads a picker's list from the database for the given title and group. num 2 builds a
        // two-column range picker with the same list in both columns, and any other value builds a
        // single column. The first column starts at index 0 and the second at index 1.
        ArrayList<String> Nums = HelperUtil.getDataFromDB(resourceDao, title, group, optionsPickerView);
        if (num == 2) {
            optionsPickerView.setPicker(Nums, Nums, null, false);
        } else {
            optionsPickerView.setPicker(Nums, null, null, false);
        }
        optionsPickerView.setTitle(title);
        optionsPickerView.setCyclic(false, false, true);
//			固定自己感兴趣的项被选中
        optionsPickerView.setSelectOptions(0, 1, 0);
        //点击确定
        optionsPickerView
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // The ResourceKV is read back from the picker's tag after
                        // HelperUtil.getDataFromDB was given the picker. Type "select" means coded
                        // options: the label plus unit is shown and the option key is stored. Any
                        // other type holds plain strings that carry their unit.
                        ResourceKV resourceKV = (ResourceKV) optionsPickerView.getTag();
                        if (resourceKV.getType().equals("select")) {
                            Option option = resourceKV.getOptionList().get(options1);
                            showview.setText(option.getV() + resourceKV.getUnit());
                            // Runs on every coded pick, but it only acts when the shown text is
                            // exactly "男" or "女". In practice that means the sex picker with an
                            // empty unit.
                            setPartnerSexAndAge(showview.getText().toString().trim());
                            submitdata.put(resourceKV.getName(), option.getK());
                            // For a range, options keyed "3" and "5" with labels A and B and an
                            // empty unit show "A-B" and store "3,5", replacing the single key
                            // stored just above.
                            if (num == 2) {
                                Option option_obj = resourceKV.getOptionList().get(option2);
                                showview.setText(option.getV() + "-" + option_obj.getV() + resourceKV.getUnit());
                                submitdata.put(resourceKV.getName(), option.getK() + "," + option_obj.getK());
                            }
                        } else {
                            List<String> infos = resourceKV.getNumlist();
                            String s1 = infos.get(options1);
                            String s2 = infos.get(option2);
                            // Units are stripped for display only. With entries "25岁" and "30岁"
                            // and unit "岁", a range shows "25-30岁" but stores "25岁,30岁". A single
                            // pick of "30岁" shows "30岁" and stores "30".
                            s1 = s1.replace(resourceKV.getUnit(), "");
                            s2 = s2.replace(resourceKV.getUnit(), "");
                            if (num == 2) {
                                showview.setText(s1 + "-" + s2 + resourceKV.getUnit());
                                submitdata.put(resourceKV.getName(), infos.get(options1) + "," + infos.get(option2));
                            } else {
                                showview.setText(s1 + resourceKV.getUnit());
                                // The picked text is already on the field, so passing the current
                                // sex recomputes the partner age from a newly chosen age. This
                                // runs after every one-column numeric pick, not only the age
                                // picker.
                                setPartnerSexAndAge(tv_sex.getText().toString().trim());
                                submitdata.put(resourceKV.getName(), s1);
                            }
                        }
                    }
                });
    }

    /**
     * Sets the partner sex opposite to the given sex and, once an age is picked, the partner age
     * range derived from it.
     */
    private void setPartnerSexAndAge(String sex) {
        if (sex.equals("男")){
            tv_f_sex.setText("女");
            submitdata.put("f_sex", "女");
            // The partner age range is derived from the subject's age text once
            // it holds a value starting with digits before "岁"; for example
            // "30岁" yields "25-30岁" and the stored value "25岁,30岁". Without
            // an age it follows when the age is picked.
            if (tv_age.getText().length() > 0) {// 没选年龄时先不推算对方年龄,选了年龄再算
                int number = Integer.valueOf(tv_age.getText().toString().split("岁")[0]);
                // Ages of 23 or below all map to the fixed range 18-23. For example, 20 gives
                // "18-23岁" rather than "15-20岁".
                if (number <= 23){
                    tv_f_age.setText("18-23岁");
                    submitdata.put("f_age","18岁,23岁");
                }else{
                    tv_f_age.setText(number-5+"-"+number+"岁");
                    submitdata.put("f_age",(number-5)+"岁,"+number+"岁");
                }
            }

        }else if (sex.equals("女")) {
            tv_f_sex.setText("男");
            submitdata.put("f_sex", "男");
            // For a female subject the range runs upward from her age. For example, 30 gives
            // "30-35岁", stored as "30岁,35岁". Ages of 55 or above are capped at "55-60岁".
            if (tv_age.getText().length() > 0) {// 没选年龄时先不推算对方年龄,选了年龄再算
                int number = Integer.valueOf(tv_age.getText().toString().split("岁")[0]);
                if (number >= 55){
                    tv_f_age.setText("55-60岁");
                    submitdata.put("f_age","55岁,60岁");
                }
                else {
                    tv_f_age.setText(number+"-"+(number+5)+"岁");
                    submitdata.put("f_age", number+"岁,"+(number+5)+"岁");
                }
            }
        }
    }

    //性别
    @Event(R.id.tv_sex)
    private void tv_sexClick(View view) {
        // Every picker field follows this pattern: build and load the picker on the first tap,
        // then show it. The title comes from the label beside the field and is also the lookup
        // title for the database list.
        if (tv_sexpvOptions == null) {
            tv_sexpvOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_sex_title)).getText().toString().trim();
            showData(tv_sexpvOptions, title, "1", tv_sex, 1);
        }
        tv_sexpvOptions.show();
    }

    //婚介
    @Event(R.id.tv_nexus)
    private void tv_nexusClick(View view) {
        // The picker is only offered when the user has no company (null, empty or "0"). Otherwise
        // the nexus value fixed in initData stays.
        if (userInfo.getCompany() == null
                || userInfo.getCompany().equals("")
                || userInfo.getCompany().equals("0")) {
            if (tv_nexusOptions == null) {
                tv_nexusOptions = new OptionsPickerView(AddResourceActivity.this);
                String title = ((TextView) findViewById(R.id.tv_nexus_title)).getText().toString().trim();
                showData(tv_nexusOptions, title, "1", tv_nexus, 1);
            }
            tv_nexusOptions.show();
        }
    }

    //城市
    @Event(R.id.tv_city)
    private void tv_cityClick(View view) {
        // Remembering the tapped view lets rec_selectCity and rec_location write the result to
        // this field and to the city key.
        current_textview = (TextView) view;
        openActivity(CityActivity.class);
    }

    //年龄
    @Event(R.id.tv_age)
    private void tv_ageClick(View view) {
        if (tv_ageOptions == null) {
            tv_ageOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_age_title)).getText().toString().trim();
            showData(tv_ageOptions, title, "1", tv_age, 1);
        }
        tv_ageOptions.show();
    }

    //身高
    @Event(R.id.tv_height)
    private void tv_heightClick(View view) {
        if (tv_heightOptions == null) {
            tv_heightOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_height_title)).getText().toString().trim();
            showData(tv_heightOptions, title, "1", tv_height, 1);
        }
        tv_heightOptions.show();
    }

    //形象
    @Event(R.id.tv_stature)
    private void tv_statureClick(View view) {
        if (tv_statureOptions == null) {
            tv_statureOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_stature_title)).getText().toString().trim();
            showData(tv_statureOptions, title, "1", tv_stature, 1);
        }
        tv_statureOptions.show();
    }

    //学历
    @Event(R.id.tv_degree)
    private void tv_degreeClick(View view) {
        if (tv_degreeOptions == null) {
            tv_degreeOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_degree_title)).getText().toString().trim();
            showData(tv_degreeOptions, title, "1", tv_degree, 1);
        }
        tv_degreeOptions.show();
    }

    //展示/隐藏详细信息
    @Event(R.id.ll_detailed)
    private void ll_detailedClick(View view) {
        // isShown is also false when a parent is hidden. The arrow icon is switched together with
        // the section.
        if (ll_show_detailed.isShown()) {
            ll_show_detailed.setVisibility(View.GONE);
            iv_detailed.setImageResource(R.mipmap.right_point);
        } else {
            ll_show_detailed.setVisibility(View.VISIBLE);
            iv_detailed.setImageResource(R.mipmap.down_point);
        }
    }

    //职业
    @Event(R.id.tv_career)
    private void tv_careerClick(View view) {
        if (tv_careerOptions == null) {
            tv_careerOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_career_title)).getText().toString().trim();
            showData(tv_careerOptions, title, "2", tv_career, 1);
        }
        tv_careerOptions.show();
    }

    //婚姻状况
    @Event(R.id.tv_marital_status)
    private void tv_marital_statusClick(View view) {
        if (tv_marital_statusOptions == null) {
            tv_marital_statusOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_marital_status_title)).getText().toString().trim();
            showData(tv_marital_statusOptions, title, "2", tv_marital_status, 1);
        }
        tv_marital_statusOptions.show();
    }

    //车
    @Event(R.id.tv_car)
    private void tv_carClick(View view) {
        if (tv_carOptions == null) {
            tv_carOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_car_title)).getText().toString().trim();
            showData(tv_carOptions, title, "2", tv_car, 1);
        }
        tv_carOptions.show();
    }


    //房
    @Event(R.id.tv_house)
    private void tv_houseClick(View view) {
        if (tv_houseOptions == null) {
            tv_houseOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_house_title)).getText().toString().trim();
            showData(tv_houseOptions, title, "2", tv_house, 1);
        }
        tv_houseOptions.show();
    }


    //月收入
    @Event(R.id.tv_monthly_profit)
    private void tv_monthly_profitClick(View view) {
        if (tv_monthly_profitOptions == null) {
            tv_monthly_profitOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_monthly_profit_title)).getText().toString().trim();
            showData(tv_monthly_profitOptions, title, "2", tv_monthly_profit, 1);
        }
        tv_monthly_profitOptions.show();
    }

    //星座
    @Event(R.id.tv_constellation)
    private void tv_constellationClick(View view) {
        if (tv_constellationOptions == null) {
            tv_constellationOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_constellation_title)).getText().toString().trim();
            showData(tv_constellationOptions, title, "2", tv_constellation, 1);
        }
        tv_constellationOptions.show();
    }

    //属相
    @Event(R.id.tv_zodiac)
    private void tv_zodiacClick(View view) {
        if (tv_zodiacOptions == null) {
            tv_zodiacOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_zodiac_title)).getText().toString().trim();
            showData(tv_zodiacOptions, title, "2", tv_zodiac, 1);
        }
        tv_zodiacOptions.show();
    }

    //生活现状
    @Event(R.id.tv_life_situation)
    private void tv_life_situationClick(View view) {
        // Tag screens receive the current text as "data" and a "from" value naming the list. The
        // answer comes back through rec_selecttags.
        current_textview = tv_life_situation;
        Bundle bundle = new Bundle();
        bundle.putString("from", "lifeta");
        bundle.putString("data", tv_life_situation.getText().toString().trim());
        openActivity(TagChooseActivity.class, bundle);
    }

    //休假
    @Event(R.id.tv_furlough)
    private void tv_furloughClick(View view) {
        if (tv_furloughOptions == null) {
            tv_furloughOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_furlough_title)).getText().toString().trim();
            showData(tv_furloughOptions, title, "2", tv_furlough, 1);
        }
        tv_furloughOptions.show();
    }

    //是否出差
    @Event(R.id.tv_business_travel)
    private void tv_business_travelClick(View view) {
        if (tv_business_travelOptions == null) {
            tv_business_travelOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_business_travel_title)).getText().toString().trim();
            showData(tv_business_travelOptions, title, "2", tv_business_travel, 1);
        }
        tv_business_travelOptions.show();
    }

    //更多择偶条件
    @Event(R.id.tv_f_more)
    private void tv_f_moreClick(View view) {
        if (ll_more_require.isShown()) {
            ll_more_require.setVisibility(View.GONE);
        } else {
            ll_more_require.setVisibility(View.VISIBLE);
        }
    }

    //选择证件照
    @Event(R.id.ll_select_card)
    private void onCardClick(View view) {
        // The card map is passed through CommParam instead of the intent before the card screen
        // opens.
        CommParam.getInstance().setTranstObject(submitdata_card);
        openActivity(AddCardImageActivity.class);
    }

    //	对方性别
    @Event(R.id.tv_f_sex)
    private void tv_f_sexClick(View view) {
        if (tv_f_sexOptions == null) {
            tv_f_sexOptions = new OptionsPickerView(AddResourceActivity.this);
            // Partner pickers reuse the subject field's title label but load their list with group
            // "3". Age and height use two columns so that a range can be picked.
            String title = ((TextView) findViewById(R.id.tv_sex_title)).getText().toString().trim();
            showData(tv_f_sexOptions, title, "3", tv_f_sex, 1);
        }
        tv_f_sexOptions.show();
    }

    //	对方年龄
    @Event(R.id.tv_f_age)
    private void tv_f_ageClick(View view) {
        if (tv_f_ageOptions == null) {
            tv_f_ageOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_age_title)).getText().toString().trim();
            showData(tv_f_ageOptions, title, "3", tv_f_age, 2);
        }
        tv_f_ageOptions.show();
    }

    //	对方地区
    @Event(R.id.tv_f_city)
    private void tv_f_cityClick(View view) {
        current_textview = (TextView) view;
        openActivity(CityActivity.class);
    }

    //	对方身高
    @Event(R.id.tv_f_height)
    private void tv_f_heightClick(View view) {
        if (tv_f_heightOptions == null) {
            tv_f_heightOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_height_title)).getText().toString().trim();
            showData(tv_f_heightOptions, title, "3", tv_f_height, 2);
        }
        tv_f_heightOptions.show();
    }

    //	对方形象
    @Event(R.id.tv_f_stature)
    private void tv_f_statureClick(View view) {
        current_textview = tv_f_stature;
        Bundle bundle = new Bundle();
        bundle.putString("from", "f_stature");
        bundle.putString("data", this.tv_f_stature.getText().toString().trim());
        openActivity(TagChooseActivity.class, bundle);
    }

    //	对方学历
    @Event(R.id.tv_f_degree)
    private void tv_f_degreeClick(View view) {
        current_textview = tv_f_degree;
        Bundle bundle = new Bundle();
        bundle.putString("from", "f_degree");
        bundle.putString("data", this.tv_f_degree.getText().toString().trim());
        openActivity(TagChooseActivity.class, bundle);
    }

    //	对方职业
    @Event(R.id.tv_f_career)
    private void tv_f_careerClick(View view) {
        current_textview = tv_f_career;
        Bundle bundle = new Bundle();
        bundle.putString("from", "f_career");
        bundle.putString("data", this.tv_f_career.getText().toString().trim());
        openActivity(TagChooseActivity.class, bundle);
    }

    //	对方婚姻状况
    @Event(R.id.tv_f_marital_status)
    private void tv_f_marital_statusClick(View view) {
        current_textview = tv_f_marital_status;
        Bundle bundle = new Bundle();
        bundle.putString("from", "f_marital_status");
        bundle.putString("data", this.tv_f_marital_status.getText().toString().trim());
        openActivity(TagChooseActivity.class, bundle);
    }

    //	对方车况
    @Event(R.id.tv_f_car)
    private void tv_f_carClick(View view) {
        current_textview = tv_f_car;
        Bundle bundle = new Bundle();
        bundle.putString("from", "f_car");
        bundle.putString("data", this.tv_f_car.getText().toString().trim());
        openActivity(TagChooseActivity.class, bundle);
    }

    //	对方房产状况
    @Event(R.id.tv_f_house)
    private void tv_f_houseClick(View view) {
        current_textview = tv_f_house;
        Bundle bundle = new Bundle();
        bundle.putString("from", "f_house");
        bundle.putString("data", this.tv_f_house.getText().toString().trim());
        openActivity(TagChooseActivity.class, bundle);
    }

    //	对方月收入
    @Event(R.id.tv_f_monthly_profit)
    private void tv_f_monthly_profitClick(View view) {
        if (tv_f_monthly_profitOptions == null) {
            tv_f_monthly_profitOptions = new OptionsPickerView(AddResourceActivity.this);
            String title = ((TextView) findViewById(R.id.tv_f_monthly_profit_title)).getText().toString().trim();
            showData(tv_f_monthly_profitOptions, title, "3", tv_f_monthly_profit, 1);
        }
        tv_f_monthly_profitOptions.show();
    }

    //	对方期望
    @Event(R.id.tv_f_hopeta)
    private void tv_f_hopetaClick(View view) {
        current_textview = tv_f_hopeta;
        Bundle bundle = new Bundle();
        bundle.putString("from", "hopeta");
        bundle.putString("data", this.tv_f_hopeta.getText().toString().trim());
        openActivity(TagChooseActivity.class, bundle);
    }

    //提交数据
    @Event(R.id.bt_submit)
    private void bt_submitClick(View view) {

        // At least one uploaded photo is required before the other checks run.
        if (imgurls.size() <= 0) {
            Common.tip(this, "照片至少上传一张");
        } else {
            Logger.i("imgs", TextUtils.handleString(imgurls.toString()));
            // imgs is built by passing the list's bracketed toString form through
            // TextUtils.handleString.
            submitdata.put("imgs", TextUtils.handleString(imgurls.toString()));
            //验证
            if (tv_sex.getText().toString().equals("") ||
                    tv_nexus.getText().toString().equals("") ||
                    tv_city.getText().toString().equals("") ||
                    tv_f_city.getText().toString().equals("") ||
                    tv_f_age.getText().toString().equals("") ||
                    tv_f_sex.getText().toString().equals(""))
                Common.tip(this, "请填写必填项");
            else {
                //有证件照
                String card_id = null;
                // A removed card keeps its key with an empty value, so hav_card turns true only
                // for a present, non-empty card_id.
                if (submitdata_card.containsKey("card_id")) {
                    card_id = submitdata_card.get("card_id");
                }
                if (card_id != null && !card_id.equals(""))
                    hav_card = true;
                //择偶其他
                submitdata.put("f_other", tv_f_other.getText().toString().trim());
                //合并others_img
                String other_card="";
                // The two other-card slots are joined into one value. "x" and "y" give "x,y", and
                // a second slot "y" alone gives "y".
                if(submitdata_card.containsKey("card_other1")){
                    other_card = submitdata_card.get("card_other1");
                }
                if(submitdata_card.containsKey("card_other2")){
                    if (!other_card.equals(""))
                        other_card=other_card+","+submitdata_card.get("card_other2");
                    else other_card = submitdata_card.get("card_other2");
                }
                submitdata.put("card_other",other_card);


                // Card entries are merged after the merge above, so a card key overwrites any
                // same-named value already in the submit map. The two other-card slots stay in the
                // card map (for a second submit or the card screen) but are sent only as card_other.
                submitdata.putAll(submitdata_card);
                submitdata.remove("card_other1");
                submitdata.remove("card_other2");

                // Latitude and longitude of the cached fix are sent as strings when a fix exists.
                BDLocation location = CommParam.getInstance().getLocation();
                if (location != null) {
                    //并将经纬度加进去
                    submitdata.put("lat", "" + location.getLatitude());
                    submitdata.put("lng", "" + location.getLongitude());
                }
                // The map is sent as a list of name/value objects, such as
                // [{"name":"sex","value":"男"}]. Entry order follows HashMap iteration and is not
                // fixed.
                List<Root> roots = new ArrayList<>();
                for (Map.Entry<String, String> entry : submitdata.entrySet()) {
                    Root root = new Root();
                    root.name = entry.getKey();
                    root.value = entry.getValue();
                    roots.add(root);
                }
                String jsontext = new Gson().toJson(roots);
                RequestParams params = new RequestParams();
                params.put("jsontext", jsontext);
                params.put("ucode", getCode());
                String method = "http://server.example/api.php/Resources/add_resources";
                // A non-null userDetailsBean, which is set only from the "data" extra, switches
                // the request to the edit endpoint.
                if (userDetailsBean != null)
                    method = "http://server.example/api.php/Resources/edit_resources";
                new MHandler(this, method, params, false, null, null, true, false, new MHandler.DataCallBack() {
                    @Override
                    public void returnMessage(Message message) {
                        // dialog is the field last set by a photo upload, since this submit
                        // creates none of its own.
                        if (dialog != null) dialog.dismiss();
                        // message.what 0 is the success path, and 1 is ignored.
                        switch (message.what) {
                            case 0:
                                Bundle bundle = message.getData();
                                String data = bundle.getString("data");
                                // For a new resource, the returned rid goes to the publish screen
                                // together with isnew and hav_card. resources_status is set to "1"
                                // so the back and destroy rules stop blocking this user. This
                                // screen is not finished here.
                                if (userDetailsBean == null) {
                                    String rid = "";
                                    try {
                                        // A reply that is not JSON or lacks rid throws
                                        // JSONException, which skips the status update and the
                                        // navigation.
                                        rid = new JSONObject(data).getString("rid");
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putString("data", rid);
                                        bundle1.putBoolean("isnew", true);
                                        bundle1.putBoolean("hav_card", hav_card);
                                        //修改资源状态
                                        HttpMethodUtil.method_getUserInfo(AddResourceActivity.this);
                                        SharedPreferences sharedPreferences = getSharedPreferences("user_share", Context.MODE_PRIVATE);
                                        SharedUtil.commitAESInfo(sharedPreferences, "current_code", "1");
                                        CommParam.getInstance().getUser().setResources_status("1");

                                        AddResourceActivity.this.openActivity(PublishMeiyouActivity.class, bundle1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // In edit mode, the server message is shown, subscribers of
                                    // "tag_refresh_source" are told to reload, and the screen
                                    // closes.
                                    Common.tip(AddResourceActivity.this, bundle.getString("msg"));
                                    EventBus.getDefault().post("suc", "tag_refresh_source");
                                    AddResourceActivity.this.finish();
                                }
                                break;
                            case 1:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Gson writes these two fields by their names, so renaming them changes the JSON keys in
     * jsontext.
     */
    class Root {
        String name;
        String value;
    }

    // 获取 需求类型的 传值 ----用于标记标签跳转的 要 更改的标签
    @Subscriber(tag = "refresh_tag")
    private void rec_selecttags(List<String> strings) {
        // The chosen tags are joined through TextUtils.handleString over the list's toString. The
        // same text is then stored under the key of whichever field opened the tag screen. A view
        // id not listed below only updates the text.
        String content = TextUtils.handleString(strings.toString());
        current_textview.setText(content);
        switch (current_textview.getId()) {
            case R.id.tv_life_situation:
                submitdata.put("life_situation", content);
                break;
            case R.id.tv_f_stature:
                submitdata.put("f_stature", content);
                break;
            case R.id.tv_f_degree:
                submitdata.put("f_degree", content);
                break;
            case R.id.tv_f_career:
                submitdata.put("f_career", content);
                break;
            case R.id.tv_f_marital_status:
                submitdata.put("f_marital_status", content);
                break;
            case R.id.tv_f_car:
                submitdata.put("f_car", content);
                break;
            case R.id.tv_f_house:
                submitdata.put("f_house", content);
                break;
            case R.id.tv_f_hopeta:
                submitdata.put("f_hopeta",content);
                break;
        }
    }

    //城市
    @Subscriber(tag = "tag_select")
    private void rec_selectCity(String city) {
        // Writes the picked city to the field remembered in current_textview. The switch maps that
        // field to city or f_city.
        current_textview.setText("" + city);

        switch (current_textview.getId()) {
            case R.id.tv_city:
                submitdata.put("city", city);
                break;
            case R.id.tv_f_city:
                submitdata.put("f_city",city);
                break;
        }
    }

    //接收当前定位的城市
    @Subscriber(tag = "tag_location")
    private void rec_location(BDLocation location) {
        // Same as rec_selectCity, but takes the city from a location fix, so the remembered field
        // can be filled with the current city.
        current_textview.setText(location.getCity());

        switch (current_textview.getId()) {
            case R.id.tv_city:
                submitdata.put("city",location.getCity());
                break;
            case R.id.tv_f_city:
                submitdata.put("f_city",location.getCity());
                break;
        }
    }

    //添加证件照
    @Subscriber(tag = "ADD")
    private void rec_cardImageA(Option option) {
        // Adds a certificate tile that shows the image from the server base plus option.getK()
        // together with its label. The tile is tagged with the Option so deletion can find it, and
        // the path is recorded under option.getA() in submitdata_card.
        View view = View.inflate(this, R.layout.item_add_card_pic, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage("http://server.example"+option.getK(), imageView, MyApplication.getInstance().options);
        TextView textView = (TextView) view.findViewById(R.id.tv_imgname);
        textView.setText(option.getV());
        view.setTag(option);
        submitdata_card.put(option.getA(), option.getK());
        linear_showpic_card.addView(view);
    }

    //删除证件照
    @Subscriber(tag = "DETELE")
    private void rec_cardImageD(Option option) {
        // Tiles are matched by map key (getA). The key is kept with an empty value rather than
        // removed, so submit still sends it and a removed card_id leaves hav_card false.
        for (int i = 0; i < linear_showpic_card.getChildCount(); i++) {
            View view = linear_showpic_card.getChildAt(i);
            if (((Option) view.getTag()).getA().equals(option.getA())) {
                linear_showpic_card.removeView(view);
                submitdata_card.put(option.getA(), "");
            }
        }
    }


    //头像部分开始 .................................................................
    private String picname;
    /**
     * The tile that shows the cover marker. Its tag is the url written to default_img.
     */
    View defaultview;

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // Results arrive in two steps: a gallery or camera result starts UCrop into tempFile, and
        // the crop result then uploads that file.
        Logger.i(TAG, "onActivityResult");
        // Anything but RESULT_OK (cancelled, or the cropper's error result) is not processed.
        if (resultcode != RESULT_OK) {
            //没有操作
        } else
            switch (requestcode) {
                case FinalVarible.IMAGE_REQUEST_CODE://相册选取
                    if (SystemUtil.hasSdcard(this)) {
                        // The crop output goes to a file under the picture path named by picname,
                        // which was set when the picture dialog opened.
                        tempFile = new File(FileUtil.getTakepicPath(), picname);
                        Uri uri = data.getData();
                        // The crop is square and at most 700 by 700 pixels.
                        UCrop.of(uri, Uri.fromFile(tempFile))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(700, 700)
                                .start(this);
                    } else {
                        Common.tip(this, this.getString(R.string.nosdcartosavePic));
                    }
                    break;
                case FinalVarible.CAMERA_REQUEST_CODE://相机拍取
                    if (SystemUtil.hasSdcard(this)) {
                        tempFile = new File(FileUtil.getTakepicPath(), picname);
                        // The camera is expected to have written to this same path, so the image
                        // is cropped in place.
                        UCrop.of(Uri.fromFile(tempFile), Uri.fromFile(tempFile))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(700, 700)
                                .start(this);
                    } else {
                        Common.tip(this, this.getString(R.string.nosdcartosavePic));
                    }
                    break;
                // Both the crop result and RESULT_REQUEST_CODE read tempFile, not the returned
                // intent.
                case UCrop.REQUEST_CROP://裁剪
                    addToView(data);
                    break;
                case FinalVarible.RESULT_REQUEST_CODE:
                    addToView(data);
                    break;
            }
    }

    /**
     * Builds the tile from tempFile but adds it to the grid only after the upload succeeds.
     * Tapping the tile opens the delete and set-cover dialog.
     */
    private void addToView(Intent data) {
        if (tempFile != null) {
            View itemview = HelperUtil.createImageview3(this, tempFile);
            itemview.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());//设置触摸改变图片透明度
            itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handlerview = view;
                    handleImageDialog();
                }
            });
            if (tempFile != null)
                method_submitPIC(tempFile, itemview);
        }
    }

    private void method_submitPIC(final File subfile, final View imageView) {
        // Shows a loading dialog and posts the file as "images", with the user's uid as ucode. If
        // the file cannot be opened, the dialog is closed, an upload-failed tip is shown, and
        // nothing is sent.
        dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        try {
            params.put("images", subfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dialog.dismiss();
            Common.tip(this, "图片上传失败");
            return;
        }
        params.add("ucode", CommParam.getInstance().getUid());
        new MHandler(this, "/api.php/Global/uploadimg", params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) dialog.dismiss();
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            String datastring = bundle.getString("data");
                            if (datastring != null && !datastring.equals("") && !datastring.equals("null")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(datastring);
                                    if (jsonObject.has("url")) {
                                        String url = jsonObject.getString("url");
                                        // The url tag is what deletion and the cover choice read
                                        // back later.
                                        imageView.setTag(url);
                                        // While the list is still empty, the uploaded photo
                                        // becomes the cover automatically.
                                        if (imgurls.size() == 0) {
                                            defaultview = imageView;
                                            defaultview.findViewById(R.id.default_img).setVisibility(View.VISIBLE);
                                            submitdata.put("default_img", url);
                                        }
                                        linear_picshow.addView(imageView, imgurls.size());
                                        imgurls.add(url);
                                        // Ten photos is the limit. The add tile hides on reaching
                                        // it and returns when a photo is deleted.
                                        if (imgurls.size() >= 10)
                                            add_HimageView.setVisibility(View.GONE);
                                        // The local cropped file is deleted on a background thread
                                        // once the server has returned a url for it.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (subfile.exists()) {
                                                    subfile.delete();
                                                    tempFile = null;
                                                }
                                            }
                                        }).start();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 1:
                        break;

                }
            }
        });
    }

    //当前点击的照片
    View handlerview;

    /**
     * Acts on handlerview, which the tile's click listener sets just before calling this. The
     * dialog is built on the first call only, and its shared listener reads handlerview each time.
     */
    public void handleImageDialog() {

        if (imghandledialog == null) {
            imghandledialog = new Dialog(this, R.style.CustomDialog);
            Window layout = imghandledialog.getWindow();
            layout.setContentView(R.layout.dialog_picselete);
            WindowManager.LayoutParams lp = imghandledialog.getWindow().getAttributes();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The width is four fifths of the screen, dividing first. For example, 1080 gives 216
            // and then 864 pixels.
            width = width / 5 * 4;
            lp.width = width;
            imghandledialog.getWindow().setAttributes(lp);

            View.OnClickListener dialogviewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.getpic_fromcamer://删除图片
                            imghandledialog.dismiss();
                            // Removing by url keeps imgurls in step with the tiles and lets the
                            // add tile return below ten.
                            String url = handlerview.getTag().toString();
                            imgurls.remove(url);
                            if (imgurls.size() < 10)
                                add_HimageView.setVisibility(View.VISIBLE);
                            linear_picshow.removeView(handlerview);
                            // When the deleted photo was the cover, the cover is cleared. If at
                            // least one photo remains besides the add tile (a child count of 2 or
                            // more), the first child becomes the new cover.
                            if (handlerview.getTag().equals(defaultview.getTag())) {
                                //默认图发生改变
                                submitdata.put("default_img", "");

                                if (linear_picshow.getChildCount() >= 2) {
                                    defaultview = linear_picshow.getChildAt(0);
                                    defaultview.findViewById(R.id.default_img).setVisibility(View.VISIBLE);
                                    submitdata.put("default_img", defaultview.getTag().toString().trim());
                                }
                            }
                            break;
                        case R.id.getpic_fromsdcard://设为封面
                            imghandledialog.dismiss();
                            // Moves the marker from the old cover to the tapped tile and stores
                            // the tapped tile's url as default_img.
                            defaultview.findViewById(R.id.default_img).setVisibility(View.GONE);
                            handlerview.findViewById(R.id.default_img).setVisibility(View.VISIBLE);
                            defaultview = handlerview;
                            submitdata.put("default_img", handlerview.getTag().toString().trim());
                            break;
                        case R.id.cancelhandl:

                            imghandledialog.dismiss();
                            break;
                    }
                }
            };
            // The dialog layout's two picture-source buttons are reused with new labels: the first
            // deletes the photo, the second sets it as the cover.
            TextView textView = (TextView) layout.findViewById(R.id.getpic_fromcamer);
            textView.setOnClickListener(dialogviewClickListener);
            textView.setText("删除");
            textView = (TextView) layout.findViewById(R.id.getpic_fromsdcard);
            textView.setOnClickListener(dialogviewClickListener);
            textView.setText("设为封面");
            layout.findViewById(R.id.cancelhandl).setOnClickListener(dialogviewClickListener);
            imghandledialog.setCancelable(true);
            imghandledialog.setCanceledOnTouchOutside(true);
        }
        imghandledialog.show();
    }
    //头像部分结束 .................................................................
}
