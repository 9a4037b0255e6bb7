/*
 * Lets the user fill seven certificate slots (ID, education, work, car, house and two others) with
 * images, where each slot is an ImageView whose tag holds an Option when filled and null when
 * empty. initData preloads slots from a map handed over through CommParam. Tapping an empty slot
 * opens a picker dialog; the camera or gallery result is cropped by UCrop, passed through
 * BitmapUtils.addMark, written to a file and uploaded by method_submitPIC. A successful upload
 * tags the slot and posts its Option on EventBus under "ADD", while tapping a filled slot offers
 * deletion, which posts the tag under "DETELE" and empties the slot. curren_view, picname and
 * tempFile carry state across these steps, so a slot tap must come before the activity results it
 * triggers.
 */
package com.beltevan.meipobang.activity;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.FinalVarible;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.FileUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_addresoure_card)
public class AddCardImageActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "AddCardImageActivity";
    Dialog dialog;
    @ViewInject(R.id.iv_card_id)
    private ImageView iv_card_id;
    @ViewInject(R.id.iv_card_study)
    private ImageView iv_card_study;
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

    /**
     * The slot last tapped. onClick sets it, and both the upload callback and the delete dialog
     * read it later, so it decides which slot a result or deletion applies to.
     */
    private ImageView curren_view;
    ResourceDaoImpl resourceDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resourceDao=new ResourceDaoImpl(this);
        tv_title.setText("证件照");
        iniWidget();
        initData();
    }

    private void iniWidget() {
        // Every slot gets its own instance of the same BitmapUtils touch listener; the clicks
        // themselves arrive through the @Event methods below.
        iv_card_car.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        iv_card_house.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        iv_card_id.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        iv_card_study.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        iv_card_work.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        iv_card_other_1.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        iv_card_other_2.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
    }

    private void initData() {
        // Reads the slot map left in CommParam (key is a slot name such as "card_id", value is the
        // stored image path) and clears it at once, so the handed-over data is consumed by this
        // start only.
        HashMap<String, String> submitdata_card=(HashMap<String, String>)CommParam.getInstance().getTranstObject();
        CommParam.getInstance().setTranstObject(null);
        ImageView currentview=iv_card_id;
        if (submitdata_card!=null){
            for (Map.Entry<String, String> entry : submitdata_card.entrySet()) {
                // Builds the same Option shape that the upload callback creates: K holds the image
                // path, A the slot key and V the localized label, so preloaded slots and newly
                // uploaded ones look alike to the delete dialog.
                Option op=new Option();
                op.setK(entry.getValue());
                op.setA(entry.getKey());
                switch (entry.getKey()){
                    case "card_id":
                        op.setV(getString(R.string.card_id));
                        currentview=iv_card_id;
                        break;
                    case "card_study":
                        op.setV(getString(R.string.card_study));
                        currentview=iv_card_study;
                        break;
                    case "card_work":
                        op.setV(getString(R.string.card_work));
                        currentview=iv_card_work;
                        break;
                    case "card_car":
                        op.setV(getString(R.string.card_car));
                        currentview=iv_card_car;
                        break;
                    case "card_house":
                        op.setV(getString(R.string.card_house));
                        currentview=iv_card_house;
                        break;
                    case "card_other1":
                        op.setV(getString(R.string.card_other));
                        currentview=iv_card_other_1;
                        break;
                    case "card_other2":
                        op.setV(getString(R.string.card_other));
                        currentview=iv_card_other_2;
                        break;
                }
                // A non-null tag marks the slot as filled, so a later tap opens the delete dialog
                // instead of the picker.
                currentview.setTag(op);
                // The stored path is relative, so it is prefixed with a fixed host before
                // ImageLoader fetches it with the app-wide display options.
                ImageLoader.getInstance().displayImage("http://api.example"+entry.getValue(),currentview,MyApplication.getInstance().options);
            }
        }
    }

    @Event(R.id.iv_card_id)
    private void iv_idClick(View view) {
        onClick(view);
    }

    // 学历证书
    @Event(R.id.iv_card_study)
    private void iv_studyClick(View view) {
        onClick(view);
    }

    // 工作证明
    @Event(R.id.iv_card_work)
    private void iv_workClick(View view) {
        onClick(view);
    }

    @Event(R.id.iv_card_car)
    private void iv_carClick(View view) {
        onClick(view);
    }

    @Event(R.id.iv_card_house)
    private void iv_houseClick(View view) {
        onClick(view);
    }

    // 其他 证件
    @Event(R.id.iv_card_other_1)
    private void iv_other_1Click(View view) {
        onClick(view);
    }

    // 其他 证件
    @Event(R.id.iv_card_other_2)
    private void iv_other_2Click(View view) {
        onClick(view);
    }

    /**
     * File name for the next photo, set in onClick or onRequestPermissionsResult before the picker
     * opens. onActivityResult rebuilds tempFile from it, so it must be set before any camera or
     * gallery result arrives.
     */
    private String picname;
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        Logger.i(TAG, "onActivityResult");
        // Cancelled or failed results are ignored and leave the slot unchanged.
        if (resultcode == RESULT_OK) {
            switch (requestcode) {
                case FinalVarible.IMAGE_REQUEST_CODE:// 从图库获取图像
                    if (SystemUtil.hasSdcard(this)) {
                        // Gallery path: the picked image is cropped into a new file named picname
                        // under the take-pic folder, square and at most 700 by 700 pixels.
                        tempFile = new File(FileUtil.getTakepicPath(), picname);
                        Uri uri = data.getData();
                        UCrop.of(uri, Uri.fromFile(tempFile))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(700, 700)
                                .start(this);
                    } else {
                        Common.tip(this, getString(R.string.nosdcartosavePic));
                    }
                    break;
                case FinalVarible.CAMERA_REQUEST_CODE:// 拍照获取图像
                    if (SystemUtil.hasSdcard(this)) {
                        tempFile = new File(FileUtil.getTakepicPath(), picname);
                        // Camera path: the photo in the picname file is cropped in place, with the
                        // same file as source and destination.
                        UCrop.of(Uri.fromFile(tempFile), Uri.fromFile(tempFile))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(700, 700)
                                .start(this);
                    } else {
                        Common.tip(this, getString(R.string.nosdcartosavePic));
                    }
                    break;
                // Both the crop result and RESULT_REQUEST_CODE end in addToView, which reads
                // tempFile rather than the returned intent.
                case UCrop.REQUEST_CROP://用于处理裁剪
                    addToView(data);
                    break;
                case FinalVarible.RESULT_REQUEST_CODE:
                    addToView(data);
                    break;
            }
        }
    }

    private File tempFile;
    Bitmap recBitmap;

    /**
     * Loads the cropped file, marks the bitmap, saves it as "face.png" and uploads that copy.
     * recBitmap is kept in a field so the upload callback can show it in the slot. The cropped
     * tempFile is deleted only when the write succeeded, and nulling it makes a repeated result
     * without a new crop do nothing.
     */
    private void addToView(Intent data) {
        if (tempFile != null) {
            recBitmap = BitmapUtils.getBitmapFromPath(tempFile.getPath());
            recBitmap = BitmapUtils.addMark(this, recBitmap);
            File newfile = new FileUtil().writeBitmapToSD("face.png", recBitmap);
            if (newfile != null) {
                method_submitPIC(newfile);
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                    tempFile = null;
                }
            }
        }
    }

    private void method_submitPIC(File subfile) {
        // Shows a modal loading dialog, which the callback dismisses first on every reply.
        dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();

        try {
            params.put("images", subfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.add("ucode", CommParam.getInstance().getUid());
        new MHandler(this, "/api.php/Global/uploadimg", params, false, null, null,true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null)
                    dialog.dismiss();
                // A what of 0 means success. Any other code is dropped, and the slot stays as it
                // was.
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            String datastring = bundle.getString("data");
                            // The reply data must be a JSON object with a "url" field. The literal
                            // string "null" is treated the same as no data.
                            if (datastring != null && !datastring.equals("") && !datastring.equals("null")) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(datastring);

                                    if (jsonObject.has("url")) {
                                        String url = jsonObject.getString("url");
                                        // The local marked bitmap is shown instead of reloading
                                        // the image from the returned url.
                                        if (recBitmap != null)
                                            curren_view.setImageBitmap(recBitmap);
                                        Option op=new Option();
                                        op.setK(url);
                                        // Maps the slot id back to the same key and label that
                                        // initData uses, so this Option matches one built from the
                                        // preload map.
                                        switch (curren_view.getId()){
                                            case R.id.iv_card_id:
                                                op.setV(getString(R.string.card_id));
                                                op.setA("card_id");
                                                break;
                                            case R.id.iv_card_study:
                                                op.setV(getString(R.string.card_study));
                                                op.setA("card_study");
                                                break;
                                            case R.id.iv_card_work:
                                                op.setV(getString(R.string.card_work));
                                                op.setA("card_work");
                                                break;
                                            case R.id.iv_card_car:
                                                op.setV(getString(R.string.card_car));
                                                op.setA("card_car");
                                                break;
                                            case R.id.iv_card_house:
                                                op.setV(getString(R.string.card_house));
                                                op.setA("card_house");
                                                break;
                                            case R.id.iv_card_other_1:
                                                op.setV(getString(R.string.card_other));
                                                op.setA("card_other1");
                                                break;
                                            case R.id.iv_card_other_2:
                                                op.setV(getString(R.string.card_other));
                                                op.setA("card_other2");
                                                break;
                                        }
                                        curren_view.setTag(op);
                                        // Subscribers receive the Option under tag "ADD". The
                                        // delete dialog later posts the same tag object under
                                        // "DETELE", so listeners can pair the two.
                                        EventBus.getDefault().post(op,"ADD");
                                        // Once the server has the image, the uploaded copy is
                                        // removed off the main thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (subfile.exists()){
                                                    subfile.delete();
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
                    default: {
                    }
                    break;
                }
            }
        });
    }

    /**
     * Created on first use and reused on later taps. Its listener reads curren_view at click time,
     * so it acts on the most recently tapped slot.
     */
    Dialog imghandledialog;

    public void handleImageDialog() {
        if (imghandledialog == null) {
            imghandledialog = new Dialog(this, R.style.CustomDialog);
            Window layout = imghandledialog.getWindow();
            layout.setContentView(R.layout.dialog_picselete);
            WindowManager.LayoutParams lp = imghandledialog.getWindow().getAttributes();

            // 获取屏幕宽度
            WindowManager wm = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The dialog is four fifths of the screen width, with the integer division done first:
            // a 1080 px screen gives 1080/5*4 = 864.
            width = width / 5 * 4;
            lp.width = width;
            imghandledialog.getWindow().setAttributes(lp);
            View.OnClickListener dialogviewClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // The camera button is relabelled as delete below, so this case removes
                        // the image. It posts the slot's Option under "DETELE", clears the tag and
                        // restores the add placeholder, which returns the slot to the empty state.
                        case R.id.getpic_fromcamer:
                            imghandledialog.dismiss();
                            Option op=(Option)curren_view.getTag();
                            EventBus.getDefault().post(op,"DETELE");
                            curren_view.setTag(null);
                            curren_view.setImageResource(R.mipmap.add_pic);
                            break;

                        case R.id.cancelhandl:
                            imghandledialog.dismiss();
                            break;
                    }
                }
            };
            TextView textView1 = (TextView) layout.findViewById(R.id.getpic_fromcamer);
            textView1.setOnClickListener(dialogviewClickListener);
            textView1.setText("删除");
            TextView textView0 = (TextView) layout.findViewById(R.id.getpic_fromsdcard);
            // The gallery button is hidden, leaving only delete and cancel.
            textView0.setVisibility(View.GONE);
            layout.findViewById(R.id.cancelhandl).setOnClickListener(dialogviewClickListener);
            imghandledialog.setCancelable(true);
            imghandledialog.setCanceledOnTouchOutside(true);
        }
        imghandledialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_card_id:
            case R.id.iv_card_study:// 证书
            case R.id.iv_card_work:
            case R.id.iv_card_car:
            case R.id.iv_card_house:
            case R.id.iv_card_other_1:
            case R.id.iv_card_other_2:
                curren_view = (ImageView) v;
                // The tag decides the action: a filled slot offers deletion, and an empty one
                // opens the photo picker.
                if (curren_view.getTag() != null) {
                    handleImageDialog();
                } else {
                    // Each pick gets a new name, made from the thread's CPU time in milliseconds
                    // followed by "picture.jpg".
                    picname = SystemClock.currentThreadTimeMillis() + "picture.jpg";
                    new DialogUtil(this).getpicDialog(this, picname, true);
                }
                break;

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case FinalVarible.MY_PERMISSIONS_REQUEST_CAMERA:
                // When the camera permission request returns, the picker is reopened with a new
                // picname and false as its last argument.
                picname = SystemClock.currentThreadTimeMillis() + "picture.jpg";
                new DialogUtil(this).getpicDialog(this, picname, false);
                break;

        }
    }
}
