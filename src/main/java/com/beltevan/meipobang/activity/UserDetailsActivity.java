/*
 * Shows one resource's profile and the actions a viewer can take on it. The summary Resources
 * passed in the intent is shown at once, then getData fetches the full UserDetailsBean, and
 * initData fills the collapsible sections for the matchmaker, photos and certificates, attributes
 * and partner requirements from it. The flags ismy, issm and ising are shared across the methods
 * and decide which buttons show and whether photos and certificates may be opened. Collect, like
 * and delete each show a loading dialog; on success, collect and like call getData again, and that
 * reload runs initData once more. The share dialog hands its clicks to ShareSDK, whose callbacks
 * are passed to the main-thread Handler to show the result tips.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.entity.UserDetailsBean;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.NetworkImageHolderView;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the xUtils ContentView annotation, and each ViewInject field is a view
 * from it; onCreate uses them right after super.onCreate, so they are bound by then.
 */
@ContentView(R.layout.activity_user_details)
public class UserDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Resource id used as the "rid" parameter by the reload, delete, collect and like requests. It
     * is set in onCreate from the intent's summary and stays empty if no "data" extra was passed.
     */
    String rid = "";
    @ViewInject(R.id.iv_like)
    private ImageView iv_like;
    @ViewInject(R.id.ll_myhandlearea)
    private LinearLayout ll_myhandlearea;
    @ViewInject(R.id.ll_otherhandlearea)
    private LinearLayout ll_otherhandlearea;
    /**
     * Starts as the base share address; onCreate appends the resource id so each share links to
     * this resource.
     */
    String share_url = APIConfig.share_resource;

    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner convenientBanner;//轮播图
    @ViewInject(R.id.iv_head)
    private ImageView img_heard;
    @ViewInject(R.id.img_heard_bg)
    private ImageView img_heard_bg;//隐私头像
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_recommendation)
    private TextView tv_recommendation;
    @ViewInject(R.id.tv_integral)
    private TextView tv_integral;
    @ViewInject(R.id.iv_user_meipo_head)
    private ImageView iv_user_meipo_head;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_success_num)
    private TextView tv_success_num;//媒到成功次数
    @ViewInject(R.id.img_iscompany)
    private ImageView img_iscompany;//媒婆是不是有认证公司

    //横向图片
    @ViewInject(R.id.iv_card_study)
    private ImageView iv_card_study;
    @ViewInject(R.id.iv_card_id)
    private ImageView iv_card_id;
    @ViewInject(R.id.iv_card_work)
    private ImageView iv_card_work;
    @ViewInject(R.id.iv_card_car)
    private ImageView iv_card_car;
    @ViewInject(R.id.iv_card_house)
    private ImageView iv_card_house;
    @ViewInject(R.id.iv_card_other_1)
    private ImageView iv_card_other_1;
    @ViewInject(R.id.iv_card_other_2)
    private ImageView iv_card_other_2;
    @ViewInject(R.id.tv_imgnum)
    private TextView tv_imgnum;

    //属性资源
    @ViewInject(R.id.tv_nexus)
    private TextView tv_nexus;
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
    @ViewInject(R.id.tv_marital_status)
    private TextView tv_marital_status;
    @ViewInject(R.id.tv_career)
    private TextView tv_career;
    @ViewInject(R.id.tv_car)
    private TextView tv_car;
    @ViewInject(R.id.tv_house)
    private TextView tv_house;
    @ViewInject(R.id.tv_monthly_profit)
    private TextView tv_monthly_profit;
    @ViewInject(R.id.tv_constellation)
    private TextView tv_constellation;
    @ViewInject(R.id.tv_zodiac)
    private TextView tv_zodiac;
    @ViewInject(R.id.tv_life_situation)
    private TextView tv_life_situation;
    @ViewInject(R.id.ll_user_life_content)
    private LinearLayout ll_user_life_content;
    @ViewInject(R.id.ll_user_life)
    private LinearLayout ll_user_life;
    @ViewInject(R.id.tv_furlough)
    private TextView tv_furlough;
    @ViewInject(R.id.tv_business_travel)
    private TextView tv_business_travel;

    // f资源
    //相亲对象需求
    private Dialog dialog;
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
    @ViewInject(R.id.ll_user_hope_content)
    private LinearLayout ll_user_hope_content;
    @ViewInject(R.id.ll_user_hope)
    private LinearLayout ll_user_hope;
    @ViewInject(R.id.tv_f_other)
    private TextView tv_f_other;
    /**
     * Null until the first successful getData response and replaced by each later one. Every
     * render method below reads it, so those methods run only from initData.
     */
    private UserDetailsBean userDetailsBean;
    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;
    @ViewInject(R.id.tv_collectnum)
    private TextView tv_collectnum;
    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;

    @ViewInject(R.id.ll_user_meipo_content)
    private LinearLayout ll_user_meipo_content;
    @ViewInject(R.id.ll_user_credentials_content)
    private LinearLayout ll_user_credentials_content;
    @ViewInject(R.id.ll_user_property_content)
    private LinearLayout ll_user_property_content;
    @ViewInject(R.id.ll_user_require_content)
    private LinearLayout ll_user_require_content;
    @ViewInject(R.id.tv_label_money)
    private TextView tv_label_money;
    @ViewInject(R.id.tv_money)
    private TextView tv_usemoney;
    @ViewInject(R.id.tv_resourenum)
    private TextView tv_reourcenum;
    /**
     * xUtils image options with the same placeholder for loading and failure, used for the
     * certificate thumbnails.
     */
    private ImageOptions options;
    @ViewInject(R.id.tv_times)
    private TextView tv_suc_times;
    /**
     * Summary object from the intent extra "data". It feeds the first render, the share text
     * before details load, the report screen and the apply screen.
     */
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar's right button becomes the share button, and its clicks go to this
        // activity's onClick.
        ib_rightImgBtn.setVisibility(View.VISIBLE);
        ib_rightImgBtn.setImageResource(R.mipmap.share_icon);
        ib_rightImgBtn.setOnClickListener(this);
        options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.imgloading).setFailureDrawableId(R.mipmap.imgloading).build();
        // Each flag is read only when its extra is present, so a missing extra keeps the default
        // of false.
        if (getIntent().hasExtra("issm")) {
            issm = getIntent().getBooleanExtra("issm", false);
        }
        if (getIntent().hasExtra("ing")) {
            ising = getIntent().getBooleanExtra("ing", false);
        }
        // In issm mode, share, edit and delete are removed, and the apply button is made
        // INVISIBLE, not GONE, so it still keeps its space in the layout.
        if (issm) {
            ib_rightImgBtn.setVisibility(View.GONE);
            findViewById(R.id.bt_submit).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_edit).setVisibility(View.GONE);
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }
        // The summary is drawn before the detail request is sent, so the screen has a header and
        // counts while the network call runs; getData later draws the same header again from the
        // detail bean.
        resources = (Resources) getIntent().getSerializableExtra("data");
        if (resources != null) {
            share_url += resources.getRid();
            rid = resources.getRid();
            showBaseInfo(resources);
            getData(resources.getRid());
        }
        img_heard.setOnClickListener(this);
        img_heard_bg.setOnClickListener(this);
        // A tap on any banner page opens the full gallery at the first image, because "position"
        // is always 0. The same rule as the header decides access: the owner, an ongoing match
        // (ising), or img_visible equal to "0".
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (ismy || ising || (userDetailsBean.getImg_visible() != null &&
                        userDetailsBean.getImg_visible().equals("0"))) {
                    //转化数组
                    List<String> imageUrls = Arrays.asList(userDetailsBean.getImgs().split(","));//这里将数据转化list类型
                    ArrayList<String> imgs = new ArrayList<String>();//创建新的list.便于做拼接处理
                    for (String s : imageUrls) {
                        // Values that already start with "http:" are used as they are; anything
                        // else is taken as a server-relative path and prefixed with the server
                        // base. For example "/up/a.jpg" becomes the base followed by "/up/a.jpg".
                        if (s.startsWith("http:")) {
                            imgs.add(s);
                        } else {
                            imgs.add("http://server.example" + s);
                        }
                    }
                    if (imgs.size() > 0) {
                        Intent intent = new Intent(UserDetailsActivity.this, ImageDetailsActivity.class);
                        intent.putExtra("position", 0);
                        intent.putStringArrayListExtra("imageUrls", imgs);
                        startActivity(intent);
                    }
                } else {
                    Common.tip(UserDetailsActivity.this, "该单身资源照片暂不对外查看");
                }
            }
        });
        iv_like.setOnClickListener(this);
        iv_like.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());

    }

    /**
     * ismy is set true by showBaseInfo or initData when the viewer's uid matches; issm and ising
     * come from the intent. Nothing resets them to false, so once true they stay true for the life
     * of the activity.
     */
    boolean ismy = false;
    boolean issm = false;
    boolean ising = false;

    /**
     * Called first with the intent summary and again with the detail bean, which is accepted as a
     * Resources here. It sets ismy when the uid matches the logged-in user, fills the
     * recommendation, praise count and reward text, and picks the header image.
     */
    private void showBaseInfo(Resources resources) {
        if (resources.getUid().equals(getUserInfo().getUid())) {
            ismy = true;
        }
        tv_recommendation.setText(resources.getRecommendation());
        tv_collectnum.setText(resources.getPraise());
        // Both counts must be integer strings, or parseInt throws NumberFormatException. The
        // remaining matchmaking slots are total minus successes: number "5" and success_number "2"
        // give 3, which onsubmitClick checks.
        int sucnum = Integer.parseInt(resources.getSuccess_number());
        int totalnum = Integer.parseInt(resources.getNumber());
        shengyu_saynum = totalnum - sucnum;
        String usemoney = "";
        // Types "2" and "3" use the same two format strings in opposite order depending on whether
        // the viewer is the owner. Any other type, including "1", gives the no-reward text. The
        // default label comes first in the switch, but it is still chosen only when no case
        // matches.
        switch (resources.getMoney_type()) {
            default:
                usemoney = "无彩头";
                break;
            case "2":
                if (ismy) {
                    usemoney = String.format(getString(R.string.resoure_sm_money), resources.getMoney(), shengyu_saynum, resources.getNumber());
                } else {
                    usemoney = String.format(getString(R.string.resoure_sm_money2), resources.getMoney(), shengyu_saynum, resources.getNumber());
                }
                break;
            case "3":
                if (ismy) {
                    usemoney = String.format(getString(R.string.resoure_sm_money2), resources.getMoney(), shengyu_saynum, resources.getNumber());
                } else {
                    usemoney = String.format(getString(R.string.resoure_sm_money), resources.getMoney(), shengyu_saynum, resources.getNumber());
                }
                break;
        }
        // The no-reward text doubles as a flag: when it is chosen, both the label and the value
        // are hidden rather than shown.
        if (usemoney.equals("无彩头")) {
            tv_label_money.setVisibility(View.GONE);
            tv_usemoney.setVisibility(View.GONE);
        } else {
            tv_usemoney.setText(usemoney);
        }
        String saytimes = String.format(getString(R.string.resoure_sm_times), resources.getSay_number(), resources.getSay_success_number());
        tv_suc_times.setText(saytimes);
        String num = String.format(getString(R.string.resoure_num), resources.getCode());
        tv_reourcenum.setText(num);

        //若图片不可查看，显示隐私图片
        if (ismy || ising || (resources.getImg_visible() != null && resources.getImg_visible().equals("0"))) {
            ImageLoader.getInstance().displayImage("http://server.example" + resources.getDefault_img(), img_heard, MyApplication.getInstance().options);
            ImageLoader.getInstance().displayImage("http://server.example" + resources.getDefault_img(), img_heard_bg, MyApplication.getInstance().options);
        } else {
            if (resources.getSex().equals("男")) {
                img_heard.setImageResource(R.mipmap.info_head_hint_man_big);
                img_heard_bg.setImageResource(R.mipmap.info_head_hint_man_big);
            } else {
                img_heard.setImageResource(R.mipmap.info_head_hint_woman_big);
                img_heard_bg.setImageResource(R.mipmap.info_head_hint_woman_big);
            }
        }
    }

    /**
     * Runs after each successful detail load. The owner check is repeated against the detail's
     * userinfo, so ismy can become true here even when the summary lacked a matching uid. Then
     * showBaseInfo redraws the header from the fresh data, and each section is filled in order.
     */
    private void initData() {
        UserInfo userInfo = userDetailsBean.getUserinfo();
        if (userInfo != null) {
            if (userInfo.getUid().equals(getUserInfo().getUid())) {
                ismy = true;
            }
        }
        showBaseInfo(userDetailsBean);
        //判断是否是自己单身帮
        if (ismy) {
            ll_myhandlearea.setVisibility(View.VISIBLE);
            ll_otherhandlearea.setVisibility(View.GONE);
            tv_title.setText("我的单身帮");
            // An owner whose userinfo has a company value other than "0" never sees the delete
            // button.
            if (userInfo != null && userInfo.getCompany() != null && !userInfo.getCompany().equals("0")) {    //公司
                findViewById(R.id.btn_delete).setVisibility(View.GONE);
            }
        } else {
            ll_myhandlearea.setVisibility(View.GONE);
            ll_otherhandlearea.setVisibility(View.VISIBLE);
            if (userInfo != null)
                tv_title.setText(userInfo.getNack_name() + "的单身帮");
        }
        //头像
        headImage();
        //媒婆
        dataAboutMeipo(userInfo);
        //图片
        dataAboutImg();
        //属性资源
        ResourceDaoImpl resourceDao = new ResourceDaoImpl(this);
        dataAboutRes(resourceDao);
        //交友需求
        dataAboutF();
        // "1" means the current user has collected this resource. Any other value shows the
        // uncollected label and icon. getCollection must not be null here.
        if (userDetailsBean.getCollection().equals("1")) {
            tv_collect.setText("已收藏");
            iv_collect.setImageResource(R.mipmap.res_collect_cl);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.mipmap.res_collect);
        }
    }

    /**
     * When photos may be seen, the background placeholder is hidden and the banner gets one page
     * per comma-separated image, each prefixed the same way as in the click handlers. An empty
     * image string leaves the banner untouched. When photos may not be seen, the banner is hidden
     * and the placeholder set in showBaseInfo stays visible.
     */
    private void headImage() {
        //判断是否可以查看图片
        if (ismy || ising || (userDetailsBean.getImg_visible() != null &&
                userDetailsBean.getImg_visible().equals("0"))) {
            img_heard_bg.setVisibility(View.GONE);
            String images = userDetailsBean.getImgs();
            if (!TextUtils.isEmpty(images)){
            List<String> imageUrls = Arrays.asList(images.split(","));//这里将数据转化list类型
            ArrayList<String> imgs = new ArrayList<String>();//创建新的list.便于做拼接处理
            for (String s : imageUrls) {
                if (s.startsWith("http:")) {
                    imgs.add(s);
                } else {
                    imgs.add("http://server.example" + s);
                }
            }
            // The two drawables are the indicator's normal and selected states, centered under the
            // pages.
            convenientBanner.setPageIndicator(new int[]{R.drawable.page_indicator,
                    R.drawable.page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // Each page is drawn by a NetworkImageHolderView, and the creator makes a new holder
            // for each page the banner asks for.
            convenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, imgs);
        }}else{
            convenientBanner.setVisibility(View.GONE);
            img_heard_bg.setVisibility(View.VISIBLE);
        }
    }

    //媒婆头像、姓名、积分、地址
    private void dataAboutMeipo(UserInfo userInfo) {
        ll_user_meipo_content.setVisibility(View.VISIBLE);
        tv_recommendation.setText(userDetailsBean.getRecommendation());
        if (userInfo != null) {
            // The company badge shows only for a non-null company value that is neither empty nor
            // "0".
            if (userInfo.getCompany() != null && !userInfo.getCompany().equals("") &&
                    !userInfo.getCompany().equals("0")) {
                img_iscompany.setVisibility(View.VISIBLE);
            } else {
                img_iscompany.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage("http://server.example" + userInfo.getHead_img(), iv_user_meipo_head, MyApplication.getInstance().options);
            // A non-empty mark is shown in place of the nickname.
            if (userInfo.getMark() != null && !userInfo.getMark().equals("")) {
                tv_name.setText(userInfo.getMark());
            } else {
                tv_name.setText(TextUtils.setStringArgument(userInfo.getNack_name()));
            }
            String intergal = userInfo.getUser_integral();
            // Null, empty, "0" and "0.0" count as unrated. Any other value gets the unit appended,
            // so "4.5" becomes "4.5分".
            if (intergal == null || intergal.equals("") || intergal.equals("0") || intergal.equals("0.0")) {
                intergal = "尚无评分";
            } else {
                intergal = intergal + "分";
            }
            tv_integral.setText(intergal);
            //判断是不是属于公司媒婆，若是公司媒婆这设置为公司地址
            if (userInfo.getCompany() != null && !userInfo.getCompany().equals("0")) {
                if (userInfo.getAddress().equals("")) {
                    tv_address.setText(TextUtils.setStringArgument(userInfo.getLocation_address()));
                } else {
                    tv_address.setText(TextUtils.setStringArgument(userInfo.getAddress()));
                }
            } else {
                tv_address.setText(TextUtils.setStringArgument(userInfo.getAddress()));
            }
            tv_success_num.setText(userInfo.getSuccess_order() + "次");
        }
    }

    /**
     * Opens the matchmaker's page. Gson serializes the userinfo and parses it as a MeiPoBean, so
     * fields whose JSON names match are copied and the rest keep MeiPoBean's defaults. Until
     * details load, the tap does nothing.
     */
    @Event(R.id.iv_user_meipo_head)
    private void meipoHeadClick(View view) {
        if (userDetailsBean == null || userDetailsBean.getUserinfo() == null) {
            return;
        }
        Intent intent = new Intent(this, MeipoDetailsActivity.class);
        MeiPoBean meiPoBean = new Gson().fromJson(new Gson().toJson(userDetailsBean.getUserinfo()), MeiPoBean.class);
        intent.putExtra("data", meiPoBean);
        startActivity(intent);

    }

    /**
     * Certificate image paths in row order, as the server returned them, handed whole to the image
     * viewer. Each row's tag holds the 1-based position of its image in this list, and the list is
     * rebuilt on every detail load.
     */
    private ArrayList<String> card_imsg = new ArrayList<>();

    //诚信证书
    private void dataAboutImg() {

        ll_user_credentials_content.setVisibility(View.VISIBLE);

        // Drives the "current/total" counter. Splitting "a.jpg,b.jpg" gives 2, so the counter
        // starts at "1/2"; an empty string still splits into one element, giving "1/1".
        final String[] images = userDetailsBean.getImgs().split(",");
        tv_imgnum.setText("1/" + images.length);
        //计数
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager pages are 0-based, so the page at position is shown as position+1.
                tv_imgnum.setText((position + 1) + "/" + images.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // All six rows are shown first and then hidden one by one, so each reload starts from the
        // same state before the current data is applied.
        findViewById(R.id.ll_sfz).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_xlz).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_gzz).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_qcz).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_fcz).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_other).setVisibility(View.VISIBLE);

        // Row taps go to onClick, which checks access and reads the row's tag.
        findViewById(R.id.ll_sfz).setOnClickListener(this);
        findViewById(R.id.ll_xlz).setOnClickListener(this);
        findViewById(R.id.ll_gzz).setOnClickListener(this);
        findViewById(R.id.ll_qcz).setOnClickListener(this);
        findViewById(R.id.ll_fcz).setOnClickListener(this);
        findViewById(R.id.ll_other).setOnClickListener(this);

        // Cleared so that a reload does not append the same certificates a second time.
        card_imsg.clear();
        String card_id = userDetailsBean.getCard_id();
        // An empty value or the literal text "null" means the certificate is absent and its row is
        // hidden. Otherwise the tag is the list size after adding, so with no ID card and a study
        // card present, the study row's tag is 1.
        if (card_id.equals("") || card_id.equals("null")) {
            findViewById(R.id.ll_sfz).setVisibility(View.GONE);
        } else {
            card_imsg.add(card_id);
            findViewById(R.id.ll_sfz).setTag(card_imsg.size());
        }
        String card_study = userDetailsBean.getCard_study();
        if (card_study.equals("") || card_study.equals("null")) {
            findViewById(R.id.ll_xlz).setVisibility(View.GONE);
        } else {
            card_imsg.add(card_study);
            findViewById(R.id.ll_xlz).setTag(card_imsg.size());
        }
        String card_work = userDetailsBean.getCard_work();
        if (card_work.equals("") || card_work.equals("null")) {
            findViewById(R.id.ll_gzz).setVisibility(View.GONE);
        } else {
            card_imsg.add(card_work);
            findViewById(R.id.ll_gzz).setTag(card_imsg.size());
        }
        String card_car = userDetailsBean.getCard_car();
        if (card_car.equals("") || card_car.equals("null")) {
            findViewById(R.id.ll_qcz).setVisibility(View.GONE);
        } else {
            card_imsg.add(card_car);
            findViewById(R.id.ll_qcz).setTag(card_imsg.size());
        }
        String card_house = userDetailsBean.getCard_house();
        if (card_house.equals("") || card_house.equals("null")) {
            findViewById(R.id.ll_fcz).setVisibility(View.GONE);
        } else {
            card_imsg.add(card_house);
            findViewById(R.id.ll_fcz).setTag(card_imsg.size());
        }
        String cardother = userDetailsBean.getCard_other();
        if (cardother.equals("") || cardother.equals("null")) {
            findViewById(R.id.ll_other).setVisibility(View.GONE);
        } else {
            // Up to two comma-separated "other" images are added to the list; the row's tag stays
            // on the first. Both thumbnails start hidden and are shown one by one.
            iv_card_other_1.setVisibility(View.GONE);
            iv_card_other_2.setVisibility(View.GONE);
            String[] other = cardother.split(",");
            if (other.length > 0) {
                iv_card_other_1.setVisibility(View.VISIBLE);
                card_imsg.add(other[0]);
                findViewById(R.id.ll_other).setTag(card_imsg.size());
            }
            if (other.length > 1) {
                iv_card_other_2.setVisibility(View.VISIBLE);
                card_imsg.add(other[1]);
                findViewById(R.id.ll_other).setTag(card_imsg.size() - 1);
            }
        }
        // Thumbnails are loaded only for the owner or during an ongoing match; other viewers see
        // the rows without loaded images. Every path gets the server base prepended.
        if (ismy || ising) {
            x.image().bind(iv_card_study, "http://server.example" + card_study, options);
            x.image().bind(iv_card_id, "http://server.example" + card_id, options);
            x.image().bind(iv_card_work, "http://server.example" + card_work, options);
            x.image().bind(iv_card_car, "http://server.example" + card_car, options);
            x.image().bind(iv_card_house, "http://server.example" + card_house, options);
            String[] cardothers = cardother.split(",");
            // split always returns at least one element, so index 0 exists even for a single
            // value; the second thumbnail is bound only when a second path exists.
            x.image().bind(iv_card_other_1, "http://server.example" + cardothers[0], options);
            if (cardothers.length > 1) {
                x.image().bind(iv_card_other_2, "http://server.example" + cardothers[1], options);
            }
        }
    }

    //属性资源

    private void dataAboutRes(ResourceDaoImpl resourceDao) {
        ll_user_property_content.setVisibility(View.VISIBLE);
        // 关系
        ArrayList<Option> ops = HelperUtil.getDataFromDB(resourceDao, "nexus");
        tv_nexus.setText(HelperUtil.MapValue(ops, userDetailsBean.getNexus()));
        // 所在地
        tv_city.setText(userDetailsBean.getCity());
        // 年龄
        tv_age.setText(userDetailsBean.getAge() + getString(R.string.age_unit));
        // 身高
        tv_height.setText(userDetailsBean.getHeight() + "cm");
        // 体型
        if (!Common.empty(userDetailsBean.getStature())) {
            tv_stature.setText(userDetailsBean.getStature());
        } else {
            this.findViewById(R.id.ll_stature).setVisibility(View.GONE);
        }
        // 学历
        String degree = userDetailsBean.getDegree();
        if (!Common.empty(degree) && !degree.equals("0")) {
            ops = HelperUtil.getDataFromDB(resourceDao, "degree");
            tv_degree.setText(HelperUtil.MapValue(ops, userDetailsBean.getDegree()));
        } else {
            this.findViewById(R.id.ll_degree).setVisibility(View.GONE);
        }
        // 职业
        if (!Common.empty(userDetailsBean.getCareer())) {
            tv_career.setText(userDetailsBean.getCareer());
        } else {
            this.findViewById(R.id.ll_career).setVisibility(View.GONE);
        }
        // 婚姻状态
        if (!Common.empty(userDetailsBean.getMarital_status())) {
            tv_marital_status.setText(userDetailsBean.getMarital_status());
        } else {
            this.findViewById(R.id.ll_marital_status).setVisibility(View.GONE);
        }
        // 有无汽车
        String car = userDetailsBean.getCar();
        if (!Common.empty(car) && !car.equals("0")) {
            ops = HelperUtil.getDataFromDB(resourceDao, "car");
            tv_car.setText(HelperUtil.MapValue(ops, car));
        } else {
            this.findViewById(R.id.ll_car).setVisibility(View.GONE);
        }
        // 住房情况
        String house = userDetailsBean.getHouse();
        if (!Common.empty(house) && !house.equals("0")) {
            ops = HelperUtil.getDataFromDB(resourceDao, "house");
            tv_house.setText(HelperUtil.MapValue(ops, house));
        } else {
            this.findViewById(R.id.ll_house).setVisibility(View.GONE);
        }
        // 月收入
        String money = userDetailsBean.getMonthly_profit();
        // Income is stored in thousands and shown with a K suffix, so "8" shows as "8K"; empty or
        // "0" hides the row.
        if (!Common.empty(money) && !money.equals("0")) {
            tv_monthly_profit.setText(money + "K");
        } else {
            this.findViewById(R.id.ll_monthly_profit).setVisibility(View.GONE);
        }
        // 星座
        if (!Common.empty(userDetailsBean.getConstellation())) {
            tv_constellation.setText(userDetailsBean.getConstellation());
        } else {
            this.findViewById(R.id.ll_constellation).setVisibility(View.GONE);
        }
        // 生肖
        if (!Common.empty(userDetailsBean.getZodiac())) {
            tv_zodiac.setText(userDetailsBean.getZodiac());
        } else {
            this.findViewById(R.id.ll_zodiac).setVisibility(View.GONE);
        }
        // 生活状况
        if (!Common.empty(userDetailsBean.getLife_situation())) {
            // The life situation appears twice: as a grid of tags built by setSituation, and as
            // plain text in its own row.
            ll_user_life_content.setVisibility(View.VISIBLE);
            setSituation(userDetailsBean.getLife_situation());
            tv_life_situation.setText(userDetailsBean.getLife_situation());
        } else {
            ll_user_life.setVisibility(View.GONE);
            this.findViewById(R.id.ll_life_situation).setVisibility(View.GONE);
        }
        // 休假时间
        if (!Common.empty(userDetailsBean.getFurlough())) {
            tv_furlough.setText(userDetailsBean.getFurlough());
        } else {
            this.findViewById(R.id.ll_furlough).setVisibility(View.GONE);
        }
        // 出差时间
        if (!Common.empty(userDetailsBean.getBusiness_travel())) {
            tv_business_travel.setText(userDetailsBean.getBusiness_travel());
        } else {
            this.findViewById(R.id.ll_business_travel).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the tag grid for a comma-separated value, three tags per row. A row is closed when
     * i equals count*3+2, that is at i = 2, 5, 8 and so on, and the row after the last close is
     * added only when i reaches the last index. With 4 items, row one gets items 0 to 2 and row
     * two gets item 3. With exactly 3 items, the fresh empty row made after the close is never
     * added.
     */
    private void setSituation(String life_situation) {
        String[] lifeSituatioon = life_situation.split(",");
        LinearLayout myLayout = (LinearLayout) this.findViewById(R.id.ll_user_life_content);
        int k = myLayout.getChildCount();
        // Earlier tags are removed so a reload does not stack a second grid under the first.
        if (k != 0) {
            myLayout.removeAllViews();
        }
        // Rows and items are inflated without a parent, so each item gets explicit layout params
        // before it is added.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_flowsetlayout, null);
        int count = 0;
        for (int i = 0; i < lifeSituatioon.length; i++) {
            LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_flowset_item, null);
            TextView dateTv = (TextView) itemLayout.findViewById(R.id.tv_situation);
            dateTv.setText(lifeSituatioon[i]);
            dateTv.setBackgroundResource(R.drawable.btn_default_bg3);
            // WRAP_CONTENT for both sizes, and weight 1 spreads the items evenly across the
            // row.
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            layout.addView(itemLayout);
            if (i == count * 3 + 2) {
                count++;
                myLayout.addView(layout);
                layout = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_flowsetlayout, null);

            } else if (i == lifeSituatioon.length - 1) {
                myLayout.addView(layout);
                return;
            }
        }
    }

    /**
     * Fills the partner-requirement section. These values are used as display text with no code
     * lookup, and each row except sex and city is hidden when its value is empty.
     */
    private void dataAboutF() {
        ll_user_require_content.setVisibility(View.VISIBLE);
        // 性别
        tv_f_sex.setText(userDetailsBean.getF_sex());
        // 所在地
        tv_f_city.setText(userDetailsBean.getF_city());
        // 年龄
        if (!Common.empty(userDetailsBean.getF_age())) {
            // The unit is passed as an empty string when the value already contains it, so
            // HelperUtil.showMoreData never gets a unit that the text already carries.
            String unit_age = getString(R.string.age_unit);
            if (userDetailsBean.getF_age().contains(unit_age)) {
                unit_age = "";
            }
            HelperUtil.showMoreData(userDetailsBean.getF_age(), unit_age, tv_f_age);
        } else {
            findViewById(R.id.ll_f_age).setVisibility(View.GONE);
        }
        // 身高
        if (!Common.empty(userDetailsBean.getF_height())) {
            String unit_height = "cm";
            if (userDetailsBean.getF_height().contains(unit_height)) {
                unit_height = "";
            }
            HelperUtil.showMoreData(userDetailsBean.getF_height(), unit_height, tv_f_height);
        } else {
            findViewById(R.id.lll_f_height).setVisibility(View.GONE);
        }
        // 体型
        if (!Common.empty(userDetailsBean.getF_stature())) {
            tv_f_stature.setText(userDetailsBean.getF_stature());
        } else {
            findViewById(R.id.lll_f_stature).setVisibility(View.GONE);
        }
        // 学历
        if (!Common.empty(userDetailsBean.getF_degree())) {
            tv_f_degree.setText(userDetailsBean.getF_degree());
        } else {
            findViewById(R.id.lll_f_degree).setVisibility(View.GONE);
        }
        // 职业
        if (!Common.empty(userDetailsBean.getF_career())) {
            tv_f_career.setText(userDetailsBean.getF_career());
        } else {
            findViewById(R.id.lll_f_career).setVisibility(View.GONE);
        }
        // 婚姻状态
        if (!Common.empty(userDetailsBean.getF_marital_status())) {
            tv_f_marital_status.setText(userDetailsBean.getF_marital_status());
        } else {
            findViewById(R.id.lll_f_marital_status).setVisibility(View.GONE);
        }
        // 有无汽车
        if (!Common.empty(userDetailsBean.getF_car())) {
            tv_f_car.setText(userDetailsBean.getF_car());
        } else {
            findViewById(R.id.lll_f_car).setVisibility(View.GONE);
        }
        // 住房情况
        if (!Common.empty(userDetailsBean.getF_house())) {
            tv_f_house.setText(userDetailsBean.getF_house());
        } else {
            findViewById(R.id.lll_f_house).setVisibility(View.GONE);
        }
        // 月收入
        String money = userDetailsBean.getF_monthly_profit();
        // Only emptiness is checked here, so a value of "0" shows as "0K", unlike the resource's
        // own income row, which hides "0".
        if (!Common.empty(money)) {
            tv_f_monthly_profit.setText(money + "K");
        } else {
            findViewById(R.id.lll_f_monthly_profit).setVisibility(View.GONE);
        }
        // 对对方的期望
        if (!Common.empty(userDetailsBean.getF_hopeta())) {
            // The wish list is drawn as a tag grid by setHope and also as plain text, the same way
            // as the life situation.
            ll_user_hope_content.setVisibility(View.VISIBLE);
            setHope(userDetailsBean.getF_hopeta());
            tv_f_hopeta.setText(userDetailsBean.getF_hopeta());
        } else {
            ll_user_hope.setVisibility(View.GONE);
            findViewById(R.id.lll_f_hopeta).setVisibility(View.GONE);
        }
        if (!Common.empty(userDetailsBean.getF_other())) {
            tv_f_other.setText(userDetailsBean.getF_other());
        } else {
            findViewById(R.id.lll_f_other).setVisibility(View.GONE);
        }
    }

    /**
     * Same three-per-row grid as setSituation, built into the hope container: a row closes after i
     * = 2, 5, 8, and the last partial row is added at the final index.
     */
    private void setHope(String f_hopeta) {
        String[] lifeSituatioon = f_hopeta.split(",");
        LinearLayout myLayout = (LinearLayout) this.findViewById(R.id.ll_user_hope_content);
        int k = myLayout.getChildCount();
        if (k != 0) {
            myLayout.removeAllViews();
        }
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_flowsetlayout, null);
        int count = 0;
        for (int i = 0; i < lifeSituatioon.length; i++) {
            LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_flowset_item, null);
            TextView dateTv = (TextView) itemLayout.findViewById(R.id.tv_situation);
            dateTv.setText(lifeSituatioon[i]);
            dateTv.setBackgroundResource(R.drawable.btn_default_bg3);
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            layout.addView(itemLayout);
            if (i == count * 3 + 2) {
                count++;
                myLayout.addView(layout);
                layout = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_flowsetlayout, null);
            } else if (i == lifeSituatioon.length - 1) {
                myLayout.addView(layout);
                return;
            }
        }
    }

    /**
     * Tapping a section title collapses or expands its content. The four handlers below work the
     * same way, and initData makes each content visible when it fills it.
     */
    @Event(R.id.ll_user_meipo_title)
    private void onUserMeipoClick(View view) {
        if (ll_user_meipo_content.getVisibility() == View.VISIBLE) {
            ll_user_meipo_content.setVisibility(View.GONE);
        } else {
            ll_user_meipo_content.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.ll_credentials_title)
    private void onCredentialsClick(View view) {
        if (ll_user_credentials_content.getVisibility() == View.VISIBLE) {
            ll_user_credentials_content.setVisibility(View.GONE);
        } else {
            ll_user_credentials_content.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.ll_user_property_title)
    private void onUserPropertyClick(View view) {
        if (ll_user_property_content.getVisibility() == View.VISIBLE) {
            ll_user_property_content.setVisibility(View.GONE);
        } else {
            ll_user_property_content.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.ll_user_require_title)
    private void onUserrequireClick(View view) {
        if (ll_user_require_content.getVisibility() == View.VISIBLE) {
            ll_user_require_content.setVisibility(View.GONE);
        } else {
            ll_user_require_content.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.ll_report)
    private void onreportClick(View view) {
        // The report screen gets a bean that carries only the summary's uid, along with the full
        // detail object (null until it has loaded).
        MeiPoBean meiPoBean = new MeiPoBean();
        // Needs the summary from the intent; only its uid is copied into the bean.
        meiPoBean.setUid(resources.getUid());
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", meiPoBean);
        bundle.putSerializable("data2", userDetailsBean);
        openActivity(ReportActivity.class, bundle);
    }

    /**
     * Matchmaking slots left, set by showBaseInfo as total minus successes, and 0 until it runs.
     */
    int shengyu_saynum = 0;

    @Event(R.id.bt_submit)
    private void onsubmitClick(View view) {
        // Type "1" skips the slot check. Any other type needs at least one slot left, so number
        // "5" with success_number "5" gives 0 and shows the tip. The apply screen receives the
        // summary, not the detail bean.
        if (!resources.getMoney_type().equals("1") && shengyu_saynum <= 0) {
            Common.tip(this, "亲，该嘉宾暂无说媒名额咯！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", resources);
            openActivity(SM_AppleyActivity.class, bundle);
        }
    }

    @Event(R.id.ll_collect)
    private void onCollectClick(View view) {
        // Adds when not yet collected ("1" means collected) or before the details have loaded,
        // otherwise removes.
        if (userDetailsBean == null || !userDetailsBean.getCollection().equals("1")) {
            collection_add();
        } else {
            HttpMethodUtil.collection_delete(this, userDetailsBean.getRid());
        }
    }

    @Event(R.id.btn_delete)
    private void onDeteleClick(View view) {
        // Confirmation before delete: only callback id 2 sends the delete request, and any other
        // id closes the dialog without deleting.
        new DialogUtil(this).commonDialog2(2, null, getString(R.string.cancel), getString(R.string.sure), null,
                getString(R.string.delete_resource_prompt), new DialogUtil.DialogCallBack() {
                    @Override
                    public void resulthandlerI(int id) {
                        if (id == 2) {
                            method_delteRes();
                        }
                    }
                });
    }

    @Event(R.id.btn_edit)
    private void onEditClick(View view) {
        // The edit screen receives the detail bean, which is null if details have not loaded yet.
        Intent intent = new Intent(this, AddResourceActivity.class);
        intent.putExtra("data", userDetailsBean);
        startActivity(intent);
    }

    /**
     * Fetches the full details for rid with the user's code. On what 0 the "data" string is parsed
     * into userDetailsBean and the whole screen is redrawn through initData. A missing, empty or
     * "null" payload, or any other what value, only closes the loading dialog and leaves the
     * screen as it was.
     */
    private void getData(String rid) {
        dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("rid", rid);
        params.add("ucode", getCode());
        new MHandler(this, "http://server.example/api.php/Resources/resources_view",
                params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                // The dialog field holds the most recent loading dialog; each request replaces it,
                // and each callback closes whatever it holds at that moment.
                if (dialog != null) dialog.dismiss();
                switch (message.what) {
                    case 0:
                        final String data = message.getData().getString("data");
                        if (data != null && !data.equals("null") && !data.equals("")) {
                            Gson gson = new Gson();
                            userDetailsBean = gson.fromJson(data, UserDetailsBean.class);

                            initData();
                        }
                        break;
                }
            }
        });

    }

    /**
     * Deletes this resource. On success it posts the "tag_refresh_source" event so screens
     * subscribed to that tag reload, then closes this screen.
     */
    private void method_delteRes() {
        dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("rid", rid);
        params.add("ucode", getCode());
        new MHandler(this, "/api.php/Resources/del_resources", params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) dialog.dismiss();
                switch (message.what) {
                    case 0:
                        Common.tip(UserDetailsActivity.this, "删除成功");
                        EventBus.getDefault().post("suc", "tag_refresh_source");
                        UserDetailsActivity.this.myfinish();
                        break;
                }
            }
        });
    }

    /**
     * Collects the resource. On success the label and icon switch to collected at once, and then
     * getData loads the server's current collection flag and counts.
     */
    private void collection_add() {
        dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("rid", rid);
        params.add("ucode", getCode());
        new MHandler(this, "http://server.example/api.php/Resources/collection_add",
                params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) dialog.dismiss();
                switch (message.what) {
                    case 0:
                        Common.tip(UserDetailsActivity.this, "收藏成功");
                        tv_collect.setText("已收藏");
                        iv_collect.setImageResource(R.mipmap.res_collect_cl);
                        getData(rid);
                        break;
                }
            }
        });
    }

    /**
     * One dispatcher for the header, certificate rows, like button and share dialog items. The
     * banner and the meipo-head and collapse handlers are wired separately.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_heard_bg:
                // Same access rule and URL prefixing as the banner click, and the gallery always
                // opens at the first image.
                if (ismy || ising || (userDetailsBean.getImg_visible() != null &&
                        userDetailsBean.getImg_visible().equals("0"))) {
                    //转化数组
                    List<String> imageUrls = Arrays.asList(userDetailsBean.getImgs().split(","));//这里将数据转化list类型
                    ArrayList<String> imgs = new ArrayList<String>();//创建新的list.便于做拼接处理
                    for (String s : imageUrls) {
                        if (s.startsWith("http:")) {
                            imgs.add(s);
                        } else {
                            imgs.add("http://server.example" + s);
                        }
                    }
                    if (imgs.size() > 0) {
                        Intent intent = new Intent(this, ImageDetailsActivity.class);
                        intent.putExtra("position", 0);
                        intent.putStringArrayListExtra("imageUrls", imgs);
                        startActivity(intent);
                    }
                } else {
                    Common.tip(this, "该单身资源照片暂不对外查看");
                }
                break;
            case R.id.ll_sfz:
            case R.id.ll_xlz:
            case R.id.ll_gzz:
            case R.id.ll_qcz:
            case R.id.ll_fcz:
            case R.id.ll_other:
                // With Java precedence this reads (not owner and no ongoing match) or an empty
                // list; either case shows the tip and returns.
                if (!ismy && !ising || card_imsg.size() <= 0) {
                    Common.tip(this, "双方正在相亲时才可查看");
                    return;
                }
                // Tags are 1-based positions in card_imsg, so a tag of 2 opens the viewer at index
                // 1.
                int pos = (int) v.getTag();
                Intent intent = new Intent(this, ImageDetailsActivity.class);
                intent.putExtra("position", pos - 1);
                intent.putStringArrayListExtra("imageUrls", card_imsg);
                startActivity(intent);

                break;
            case R.id.iv_like:
                method_like();
                break;
            case R.id.bar_right_button2:
                showShareDialog();
                break;
            // The share dialog is closed before the in-app share screen opens, and that screen
            // receives the summary object.
            case R.id.image_share_meipyou:
                if (dlg != null) dlg.dismiss();
                Bundle bundle = new Bundle();
                bundle.putSerializable("share", resources);
                openActivity(MyMeiyouActivity.class, bundle);
                break;
            case R.id.tv_cancle:
                if (dlg != null) dlg.dismiss();
                break;
        }
    }

    /**
     * Likes the resource and, on success, reloads details so the praise count and header are
     * redrawn. The loading dialog is a local variable, so it does not replace the field used by
     * the other requests.
     */
    public void method_like() {
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        params.put("ucode", getCode());
        Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        new MHandler(this, "/api.php/Resources/praise_add", params, false, null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message message) {
                if (dialog != null) dialog.dismiss();
                switch (message.what) {
                    case 0:
                        getData(rid);
                        break;
                }
            }
        });

    }

    /**
     * Reloads when an event with this tag arrives, including the one this screen posts after a
     * delete.
     */
    @Subscriber(tag = "tag_refresh_source")
    private void rec_refreshinfo(String data) {
        getData(rid);
    }

    /**
     * Reloads when a "fresh_collect" event arrives, picking up the new collection state.
     */
    @Subscriber(tag = "fresh_collect")
    private void update(String value) {
        getData(rid);
    }

    /**
     * The share dialog currently shown, kept so item handlers can close it before they act.
     */
    private Dialog dlg;
    View.OnClickListener shareclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dlg != null) dlg.dismiss();

            // Until details have loaded, the summary gives the title and image and its
            // recommendation is the text. After that, the detail gives them and the text is age,
            // sex and city, one per line.
            String text = resources.getRecommendation();
            Resources shared = userDetailsBean != null ? userDetailsBean : resources;

            if (userDetailsBean != null) {
                text = String.format(getString(R.string.share_age), userDetailsBean.getAge()) + "\n"
                        + String.format(getString(R.string.share_sex), userDetailsBean.getSex()) + "\n"
                        + String.format(getString(R.string.share_city), userDetailsBean.getCity());
            }

            // ShareSDK is initialized before getPlatform so the platform object can be looked up.
            ShareSDK.initSDK(UserDetailsActivity.this);
            Platform plat = null;
            Wechat.ShareParams sp = new Wechat.ShareParams();
            switch (v.getId()) {
                // QQ sets its own link, title and text fields and returns right away, so the
                // shared WeChat settings below never apply to it.
                case R.id.image_share_qq_icon:
                    plat = ShareSDK.getPlatform(UserDetailsActivity.this, QQ.NAME);
                    sp.setTitleUrl(share_url); // 标题的超链接
                    sp.setSiteUrl(share_url);
                    sp.setImageUrl("http://server.example" + shared.getDefault_img());
                    sp.setTitle(shared.getRecommendation());
                    try {
                        // Encoding with the default charset and decoding as UTF-8 gives the same
                        // text back when the default is UTF-8, as it is on Android. The checked
                        // exception cannot happen for "UTF-8".
                        sp.setText(new String(text.getBytes(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    plat.setPlatformActionListener(platformActionListener);
                    plat.share(sp);
                    return;
                // Both WeChat targets share as a web page: the image and link are set here, and
                // the title, text and share type are set after the switch.
                case R.id.image_share_wechat_friend_icon:
                    plat = ShareSDK.getPlatform(UserDetailsActivity.this, Wechat.NAME);
                    sp.setImageUrl("http://server.example" + shared.getDefault_img());
                    sp.setUrl(share_url);
                    break;
                case R.id.image_share_wechat_timeline_icon:
                    plat = ShareSDK.getPlatform(UserDetailsActivity.this, WechatMoments.NAME);
                    sp.setImageUrl("http://server.example" + shared.getDefault_img());
                    sp.setUrl(share_url);
                    break;
            }
            assert plat != null;
            sp.setTitle(shared.getRecommendation());
            sp.setText(text);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            plat.setPlatformActionListener(platformActionListener);
            plat.share(sp);
        }
    };

    /**
     * Builds the share dialog. QQ and WeChat icons go to shareclick, while the in-app share and
     * cancel go to this activity's onClick.
     */
    public void showShareDialog() {
        dlg = new Dialog(this, R.style.CustomDialog);
        Window layout = dlg.getWindow();
        layout.setContentView(R.layout.dialog_share);
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final int width = wm.getDefaultDisplay().getWidth();

        // Integer division comes before the multiply, so a 1080 px wide screen gives 1080/9 = 120,
        // then 960; a 1081 px screen also gives 960.
        lp.width = width / 9 * 8;

        dlg.getWindow().setAttributes(lp);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);

        // register button click listener
        layout.findViewById(R.id.image_share_qq_icon).setOnClickListener(shareclick);
        layout.findViewById(R.id.image_share_qq_icon)
                .setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        layout.findViewById(R.id.image_share_wechat_friend_icon).setOnClickListener(shareclick);
        layout.findViewById(R.id.image_share_wechat_friend_icon)
                .setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        layout.findViewById(R.id.image_share_wechat_timeline_icon).setOnClickListener(shareclick);
        layout.findViewById(R.id.image_share_wechat_timeline_icon)
                .setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        layout.findViewById(R.id.image_share_meipyou).setOnClickListener(this);
        layout.findViewById(R.id.image_share_meipyou)
                .setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        layout.findViewById(R.id.tv_cancle).setOnClickListener(this);
        dlg.show();
    }

    /**
     * Message codes used by the share listener to tell the Handler the outcome.
     */
    private final int SHARE_SUC = 8193;
    private final int SHARE_ERROR = 8194;
    private final int SHARE_CANCEL = 8195;
    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * on the UI thread and can show tips. The share listener only posts messages here.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            Platform platform;
            String str;
            switch (msg.what) {

                case SHARE_SUC:
                    if (msg.obj != null) {
                        platform = (Platform) msg.obj;
                        str = platform.getName();
                        // A success tip is shown only for platforms other than QQ, WeChat and
                        // WeChat Moments; those three show nothing on success.
                        if (!str.equals(Wechat.NAME) && !str.equals(WechatMoments.NAME)
                                && !str.equals(QQ.NAME)) {
                            String successtext = getResources().getString(R.string.share_completed);
                            Common.tip(UserDetailsActivity.this, successtext);
                        }
                    }
                    break;
                case SHARE_ERROR:

                    // Missing WeChat and unsupported timeline both map to the WeChat-unavailable
                    // text, a missing QQ client to the QQ text, and an error mentioning duplicate
                    // publication to its own text. Any other error shows the generic failure text.
                    String failtext = "";
                    if (msg.obj instanceof WechatClientNotExistException) {
                        failtext = getResources()
                                .getString(R.string.wechat_client_inavailable);
                    } else if (msg.obj instanceof WechatTimelineNotSupportedException) {
                        failtext = getResources()
                                .getString(R.string.wechat_client_inavailable);
                    } else if (msg.obj instanceof QQClientNotExistException) {
                        failtext = getResources().getString(R.string.qq_client_inavailable);
                    } else if (msg.obj instanceof Throwable && msg.obj.toString() != null
                            && msg.obj.toString().contains("prevent duplicate publication")) {
                        failtext = getResources().getString(R.string.prevent_duplicate);
                    } else {
                        if (msg.obj.toString().contains("error"))
                            failtext = getResources().getString(R.string.share_failed);
                        else failtext = getResources().getString(R.string.share_failed);
                    }
                    Common.tip(UserDetailsActivity.this, failtext);
                    break;
                case SHARE_CANCEL:
                    Common.tip(UserDetailsActivity.this, getString(R.string.share_canceled));

                    break;
            }
        }
    };

    /**
     * Passes each ShareSDK result to the Handler: onComplete sends the platform, onError sends the
     * throwable with the action in arg1, and onCancel sends an empty cancel message.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> hashMap) {
            Logger.d("sp----:", "onComplete:" + platform);
            Message msg = handler.obtainMessage();
            msg.obj = platform;
            msg.what = SHARE_SUC;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Logger.d("sp----:", "onError:" + platform);
            Logger.d("sp----:", "throwable:" + throwable);
            Message msg = handler.obtainMessage();
            msg.arg1 = action;
            msg.obj = throwable;
            msg.what = SHARE_ERROR;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Logger.d("sp----:", "onCancel:" + platform);
            handler.sendEmptyMessage(SHARE_CANCEL);
        }
    };
}
