/*
 * Shows the current user's avatar, nickname, city and phone from the inherited userInfo, and lets
 * the user change the first three. Each tappable row starts another screen with its own request
 * code: 1 for the photo picker, 2 for the name editor and 3 for the city list. onActivityResult
 * uses that code to route the returned data back into userInfo and the matching view. A new avatar
 * is shown from its local path at once and then uploaded; only a successful upload replaces the
 * stored server path. Both the title-bar back button and the system back key leave through
 * myfinish.
 */
package com.beltevan.meipobang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.entity.CityBean;
import com.beltevan.meipobang.util.ErrorCode;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_set_base_userinfo)
public class SetBaseUserinfoActivity extends BaseActivity {
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("个人资料");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myfinish();
            }
        });
        initDate();
    }

    @Event(R.id.iv_head)
    private void onHeadClick(View view) {
        // Asks the picker for a single image, offering the camera and hiding GIFs; request code 1
        // marks its result in onActivityResult.
        PhotoPickerIntent intent = new PhotoPickerIntent(SetBaseUserinfoActivity.this);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(false);
        startActivityForResult(intent, 1);
    }

    @Event(R.id.rl_name)
    private void onEditNameClick(View view) {
        openActivity(EditActivity.class, 2);
    }

    @Event(R.id.rl_city)
    private void onCityClick(View view) {
        openActivity(CityActivity.class, 3);
    }

    private void initDate() {
        // head_img holds a server-relative path, so the base host is prefixed before the image is
        // bound.
        x.image().bind(iv_head, "http://api-server.example" + userInfo.getHead_img());
        tv_name.setText(userInfo.getNack_name());
        tv_city.setText(userInfo.getCity_name());
        tv_phone.setText(userInfo.getPhone());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving userInfo and the views as they were.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        // Only the first path is used, matching the single-photo limit set in
                        // onHeadClick. The local path must be stored before uploadHead runs,
                        // because the upload reads it back from userInfo.
                        x.image().bind(iv_head, photos.get(0));
                        userInfo.setLocalityhead_img(photos.get(0));
                        uploadHead();
                    }
                    break;
                case 2:
                    String name = data.getStringExtra("data");
                    userInfo.setNack_name(name);
                    tv_name.setText(userInfo.getNack_name());
                    break;
                case 3:
                    CityBean cityBean = (CityBean) data.getSerializableExtra("data");
                    // The chosen city's name is kept in the address field and shown from there.
                    userInfo.setAddress(cityBean.getCity_name());
                    tv_city.setText(userInfo.getAddress());
                    break;
            }
        }
    }

    private void uploadHead() {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://api-server.example/api.php/Global/uploadimg");
        params.setMultipart(true);
        // Sent as a multipart form with the local file under the images field.
        params.addBodyParameter("images", new File(userInfo.getLocalityhead_img()), null);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only a response whose code equals ErrorCode.OK updates head_img, using the
                    // returned url or an empty string if it is absent. A body that fails to parse
                    // leaves head_img unchanged, and the error, cancel and finish callbacks do
                    // nothing.
                    if (ErrorCode.OK == code) {
                        userInfo.setHead_img(jsonObject.getJSONObject("data").optString("url", ""));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        myfinish();
    }
}
