/*
 * Shows the profile of one matrimonial agency. onCreate takes an optional MeiPoBean under "data"
 * and the agency id under "id", and initData fills the header views from the passed bean at once.
 * getData then requests the agency details with that id. When the request answers with code 0, the
 * JSON becomes matrimonialagencyBean and showOtherInfo overwrites the header and adds phone, intro
 * page and address. The qualification, promotional picture, service and map handlers read that
 * bean and show a failure tip until it has arrived, while the employee handler needs only agen_id.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.MatrimonialagencyBean;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 婚介机构*
 */
@ContentView(R.layout.activity_matrimonial_agency)
public class MatrimonialAgencyActivity extends BaseActivity
{
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_integral)
    private TextView tv_integral;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;
    /**
     * Despite the tv_ prefix this is a WebView; showOtherInfo loads the agency intro page into it.
     */
    @ViewInject(R.id.tv_jianjie)
    private WebView tv_jianjie;
    @ViewInject(R.id.tv_address_detail)
    private TextView tv_address_detail;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_success_num)
    private TextView tv_success_num;
    /**
     * 接收美婆数据
     */
    MeiPoBean data;
    /**
     * 婚介机构
     */
    MatrimonialagencyBean matrimonialagencyBean;
    /**
     * 单位
     */
    String agen_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tv_title.setText("婚介机构");
        // "data" is optional; the map and employee handlers below use the fetched agency and agen_id.
        if (getIntent().hasExtra("data"))
        {
            data = (MeiPoBean) getIntent().getSerializableExtra("data");
        }
        agen_id = getIntent().getStringExtra("id");
        initData();
        getData();
    }

    /**
     * 展示ui*
     */
    private void initData()
    {

        // Without the extra, the views keep their layout defaults until the fetched details
        // arrive.
        if (data != null)
        {
            ImageLoader.getInstance().displayImage("http://app.example"
                    + data.getHead_img(), iv_head, MyApplication.getInstance().options);
            tv_name.setText(TextUtils.setStringArgument(data.getReal_name()));
            String intergal = data.getIntegral();
            // Cuts the score to one decimal place: "87.456" has its dot at index 2, so
            // substring(0, 4) gives "87.4"; a score without a dot passes unchanged.
            if (intergal.contains("."))
            {
                intergal = intergal.substring(0, intergal.indexOf(".") + 2);

            }
            tv_integral.setText(intergal + "分");
            tv_address.setText(TextUtils.setStringArgument(data.getCity()));
            tv_success_num.setText(data.getSuccess_num() + "次");
        }
    }

    /**
     * Runs from the request callback once the agency bean is parsed. Each value it sets replaces
     * what initData showed from the passed bean, except the success count when the server gives
     * none.
     */
    private void showOtherInfo()
    {
        if (matrimonialagencyBean != null)
        {
            tv_tel.setText(matrimonialagencyBean.getTel());
            // The about field is appended to the same host as the images, so it holds a path, and
            // the resulting page is rendered inside the WebView.
            tv_jianjie.loadUrl("http://app.example" + TextUtils.setStringArgument(matrimonialagencyBean.getAbout()));
            tv_address_detail.setText(TextUtils.setStringArgument(matrimonialagencyBean.getAddress_desc()));
            ImageLoader.getInstance().displayImage("http://app.example"
                    + matrimonialagencyBean.getHead_img(), iv_head, MyApplication.getInstance().options);
            tv_name.setText(TextUtils.setStringArgument(matrimonialagencyBean.getReal_name()));
            String intergal = matrimonialagencyBean.getIntegral();
            // Same one-decimal truncation as in initData, for example "92.75" becomes "92.7".
            if (intergal.contains("."))
            {
                intergal = intergal.substring(0, intergal.indexOf(".") + 2);

            }
            tv_integral.setText(intergal + "分");
            tv_address.setText(TextUtils.setStringArgument(matrimonialagencyBean.getCity()));
            String suc_num = matrimonialagencyBean.getSuccess_num();
            // An empty or literal "null" count leaves the text from initData in place instead of
            // showing "null次".
            if (suc_num != null && !suc_num.equals("") && !suc_num.equals("null"))
                tv_success_num.setText(suc_num + "次");
        }
    }

    /**
     * 点击经纬度
     *
     * @param view
     */
    @Event(R.id.tv_address)
    private void onMapclick(View view)
    {
        // Like the other links, the map needs the fetched agency.
        if (matrimonialagencyBean == null)
        {
            Common.tip(MatrimonialAgencyActivity.this, getString(R.string.get_data_fail));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", matrimonialagencyBean.getReal_name());
        // Coordinates are handed on as strings, built by concatenating with an empty string.
        bundle.putString("lat", matrimonialagencyBean.getLat() + "");
        bundle.putString("lng", matrimonialagencyBean.getLng() + "");
        openActivity(BaiduMapViewActivity.class, bundle);
    }

    /**
     * 点击资质
     *
     * @param view
     */
    @Event(R.id.tv_aptitude)
    private void onAptitudeClick(View view)
    {
        // The aptitude, promotional picture and service handlers share one pattern: a titled
        // WebViewActivity opens the URL taken from the fetched bean.
        if (matrimonialagencyBean != null)
        {
            Intent intent = new Intent(MatrimonialAgencyActivity.this, WebViewActivity.class);
            intent.putExtra("data", getString(R.string.agency_zz));
            intent.putExtra("url", matrimonialagencyBean.getAptitude());
            startActivity(intent);
        } else
        {
            Common.tip(MatrimonialAgencyActivity.this, getString(R.string.get_data_fail));
        }

    }

    /**
     * 点击宣传图片*
     */
    @Event(R.id.tv_promote_pic)
    private void onPromotePicClick(View view)
    {
        if (matrimonialagencyBean != null)
        {
            Intent intent = new Intent(MatrimonialAgencyActivity.this, WebViewActivity.class);
            intent.putExtra("data", getString(R.string.agency_public_img));
            intent.putExtra("url", matrimonialagencyBean.getPublicity_img());
            startActivity(intent);
        } else
        {
            Common.tip(MatrimonialAgencyActivity.this, getString(R.string.get_data_fail));
        }
    }

    /**
     * 点击个人服务*
     */
    @Event(R.id.tv_employee_service)
    private void onserviceClick(View view)
    {
        if (matrimonialagencyBean != null)
        {

            Intent intent = new Intent(MatrimonialAgencyActivity.this, WebViewActivity.class);
            intent.putExtra("data", getString(R.string.agency_personalize_service));
            intent.putExtra("url", matrimonialagencyBean.getPersonalized_service());
            startActivity(intent);
        } else
        {
            Common.tip(MatrimonialAgencyActivity.this, getString(R.string.get_data_fail));
        }
    }

    /**
     * 点击员工详情*
     */
    @Event(R.id.tv_employee_detail)
    private void oneMployeeClick(View view)
    {
        // Works even before the details load, because agen_id comes straight from the intent.
        Bundle bundle = new Bundle();
        // The employee list is keyed by the agency's uid, which the next screen reads as "sid".
        bundle.putString("sid", agen_id);
        openActivity(MatrimonialAgencyEmployeeActivity.class, bundle);
    }

    /**
     * 获取机构详情*
     */
    private void getData()
    {
        RequestParams rParams = new RequestParams();
        // The agency is requested by the id from the intent, sent as uid together with the user
        // code from getCode.
        rParams.put("uid", agen_id);
        rParams.put("ucode", getCode());
        final Dialog dialog = DialogUtil.loadingDialog(MatrimonialAgencyActivity.this, null, false);
        new MHandler(MatrimonialAgencyActivity.this, // 上下文
                "/sj.php/Userinfo/other", // 接口地址
                rParams, // 参数
                false,
                null,
                null,
                true,
                false,
                new MHandler.DataCallBack()
                {

                    @Override
                    public void returnMessage(Message msg)
                    {
                        // Closing the dialog first means it goes away whatever code the callback
                        // receives.
                        if (dialog != null)
                            dialog.dismiss();
                        // Only code 0 is handled; on any other code the bean stays null and the
                        // click handlers keep showing the failure tip.
                        switch (msg.what)
                        {
                            case 0:
                                String data = msg.getData().getString("data"); // 成功返回的数据
                                // An empty body leaves the views as initData set them.
                                if (data != null && !data.equals(""))
                                {
                                    matrimonialagencyBean = new Gson().fromJson(data, MatrimonialagencyBean.class);
                                    // The views are filled only when Common.empty does not judge
                                    // the parsed bean empty.
                                    if (!Common.empty(matrimonialagencyBean))
                                    {
                                        showOtherInfo();
                                    }

                                }
                                break;
                        }
                    }
                });

    }
}
