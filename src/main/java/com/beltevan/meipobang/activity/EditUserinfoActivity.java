/*
 * Shows and edits the signed-in user's profile (nickname, city and avatar), filled from the user
 * cached in CommParam. Nickname edits go through a dialog, and city edits arrive as tag_select or
 * tag_location events; both are saved with HttpMethodUtil.method_editUserInfo. The avatar flow
 * spans several callbacks. A click or a camera permission result sets picname and opens the
 * picture dialog, onActivityResult crops the chosen or taken image into tempFile, and the crop
 * result shows that file and uploads it. After a successful upload the file is deleted and the
 * user info is reloaded.
 */
package com.beltevan.meipobang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.FinalVarible;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.util.AppUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.FileUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.SystemUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_userinfo)
public class EditUserinfoActivity extends BaseActivity {
    private static String TAG = EditUserinfoActivity.class.getSimpleName();

    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobie;
    @ViewInject(R.id.img_heard)
    private ImageView img_heard;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    /**
     * Cached copy of the CommParam user, reloaded by showInfo and rec_fresh.
     */
    private UserInfo userInfo;

    /**
     * Working file for the avatar. It is set as the crop target in onActivityResult, read by
     * setImageToView and the upload, and deleted and nulled after a successful upload.
     */
    private File tempFile;

    private Dialog dlg;
    /**
     * File name inside the take-picture folder. It must be set by onImageHeadClick or the
     * permission callback before an image result arrives, because onActivityResult builds tempFile
     * from it.
     */
    private String picname;
    Bitmap recBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("个人资料");
        showInfo();
    }

    @Event(R.id.tv_city)
    private void onCityClick(View view) {
        openActivity(CityActivity.class);
    }

    @Event(R.id.rela_nickname)
    private void onNackClick(View view) {
        showModifyNickDialog();
    }

    @Event(R.id.rela_heard)
    private void onImageHeadClick(View v) {
        this.picname = "face.png";
        new DialogUtil(this).getpicDialog(this, this.picname, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera permission request is handled: it reopens the picture dialog with a new
        // jpg name and the flag false, where the avatar click passes true.
        switch (requestCode) {
            case FinalVarible.MY_PERMISSIONS_REQUEST_CAMERA:
                // SystemClock.currentThreadTimeMillis counts this thread's CPU time, not
                // wall-clock time.
                this.picname = SystemClock.currentThreadTimeMillis() + "picture.jpg";
                new DialogUtil(this).getpicDialog(this, this.picname, false);
                break;
        }
    }

    private void showInfo() {
        userInfo = CommParam.getInstance().getUser();
        // With no cached user, the views keep their layout defaults.
        if (userInfo != null) {
            tv_nickname.setText(TextUtils.setStringArgument(userInfo.getNack_name()));
            tv_city.setText(TextUtils.setStringArgument(userInfo.getAddress()));
            tv_mobie.setText(TextUtils.setStringArgument(userInfo.getPhone()));
            // The stored head image path is relative, so the server host is prepended.
            ImageLoader.getInstance().displayImage("http://api.example" + userInfo.getHead_img(), img_heard,
                    MyApplication.getInstance().options);
        }
    }


    /******************************ACTION*******************************************/
    public void showModifyNickDialog() {
        dlg = new Dialog(this, R.style.CustomDialog);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_modifynick);
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Width becomes six sevenths of the screen, dividing first: a 1080 px screen gives 1080 /
        // 7 = 154, times 6 = 924 px.
        int width = m.getDefaultDisplay().getWidth();
        width = (width / 7) * 6;
        lp.width = width;
        dlg.getWindow().setAttributes(lp);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        final EditText edit_input = (EditText) window.findViewById(R.id.edit_input);
        // Prefilled with the current nickname from the cached userInfo.
        edit_input.setText(TextUtils.setStringArgument(userInfo.getNack_name()));
        window.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        window.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputinfo = edit_input.getText().toString().trim();
                // Blank input is rejected first, then input failing the byte-length check with
                // arguments 20 and 4. Only input passing both closes the dialog and is sent as
                // nack_name. The label is changed by rec_UpdateSuc when an update_info event for
                // nack_name arrives, not here.
                if (inputinfo.equals("")) {
                    Common.tip(EditUserinfoActivity.this, getString(R.string.edituser_input_null));
                } else if (!AppUtils.checkbyteLength(EditUserinfoActivity.this, edit_input, 20, 4))
                    Common.tip(EditUserinfoActivity.this, "当前昵称长度不满足要求设置的长度！");
                else {
                    dlg.dismiss();
                    HttpMethodUtil.method_editUserInfo(EditUserinfoActivity.this,
                            "nack_name", inputinfo);
                }
            }
        });
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        Logger.i(TAG, "onActivityResult");
        // Cancelled or failed results are ignored, and tempFile is left as it was.
        if (resultcode == Activity.RESULT_OK) {
            switch (requestcode) {
                case FinalVarible.IMAGE_REQUEST_CODE:
                    // 从相册选择
                    if (SystemUtil.hasSdcard(this)) {
                        // The gallery image is cropped to a square of at most 500 x 500 into a new
                        // file in the take-picture folder. UCrop delivers the outcome back here
                        // with UCrop.REQUEST_CROP.
                        tempFile = new File(FileUtil.getTakepicPath(), picname);
                        Uri uri = data.getData();
                        UCrop.of(uri, Uri.fromFile(tempFile))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(500, 500)
                                .start(this);
                    } else {
                        Common.tip(this, getString(R.string.nosdcartosavePic));
                    }
                    break;
                case FinalVarible.CAMERA_REQUEST_CODE:
                    // 拍照
                    if (SystemUtil.hasSdcard(this)) {
                        tempFile = new File(FileUtil.getTakepicPath(), picname);
                        // Source and destination are the same file, so the crop overwrites the
                        // photo in place.
                        UCrop.of(Uri.fromFile(tempFile), Uri.fromFile(tempFile))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(500, 500)
                                .start(this);
                    } else {
                        Common.tip(this, getString(R.string.nosdcartosavePic));
                    }
                    break;
                // Both this code and the crop result end in setImageToView, which reads tempFile
                // rather than the returned intent.
                case FinalVarible.RESULT_REQUEST_CODE:
                    setImageToView(data);
                    break;
                case UCrop.REQUEST_CROP:
                    setImageToView(data);
                    break;

            }
        }
    }


    private void setImageToView(Intent data) {
        if (tempFile != null) {
            img_heard.setImageURI(Uri.fromFile(tempFile));
            method_updateHeard();
        }
    }

    /**
     * Sends tempFile as head_img along with the user id. If the file is missing, the method stops
     * before any request, closes the dialog and shows an upload-failed tip.
     */
    private void method_updateHeard() {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, true);
        RequestParams params = new RequestParams();
        String methodurl = "https://api.example/api.php/userinfo/edit_info";
        try {
            params.put("head_img", tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dialog.dismiss();
            Common.tip(this, "图片上传失败");
            return;
        }
        params.add("ucode", CommParam.getInstance().getUid());
        new MHandler(this, methodurl, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                dialog.dismiss();
                switch (message.what) {
                    case 0:
                        // On success the local file is deleted and method_getUserInfo reloads the
                        // profile. Other reply codes leave tempFile in place.
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                            tempFile = null;
                        }
                        HttpMethodUtil.method_getUserInfo(EditUserinfoActivity.this);
                        break;
                }
            }
        });
    }

    @Subscriber(tag = "update_info")
    private void rec_UpdateSuc(Bundle bundle) {
        // Only a nack_name tag updates the view; other tags pass through the switch unmatched.
        if (bundle.containsKey("tag")) {
            String type = bundle.getString("tag");
            switch (type) {
                case ("nack_name"):
                    tv_nickname.setText(bundle.getString("data"));
                    break;
            }
        }
    }

    @Subscriber(tag = "login_suc")
    private void rec_fresh(String msg) {
        Logger.i("TAG", "msg_fresh");
        // Only the cached user is refreshed; the labels keep their text until showInfo runs again.
        userInfo = CommParam.getInstance().getUser();
    }


    @Subscriber(tag = "tag_select")
    private void rec_selectCity(String city) {
        // The label is set before the save request is sent, without waiting for its reply.
        tv_city.setText("" + city);
        HttpMethodUtil.method_editUserInfo(this, "address", city);
    }


    @Subscriber(tag = "tag_location")
    private void rec_location(BDLocation location) {
        // Null locations are skipped. Otherwise the located city is shown and saved as the
        // address, the same way rec_selectCity does.
        if (location != null) {
            tv_city.setText(location.getCity());
            HttpMethodUtil.method_editUserInfo(this, "address", location.getCity());
        }
    }

}
