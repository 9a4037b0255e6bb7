package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltevan.meipobang.activity.AddCardImageActivity;
import com.beltevan.meipobang.activity.AddResourceActivity;
import com.beltevan.meipobang.activity.CityActivity;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.activity.PublishMeiyouActivity;
import com.beltevan.meipobang.activity.TagChooseActivity;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Singles: adding, publishing, paying, viewing and listing single resources (J11-J15, J18, J20, J36, collection). */
public class SinglesTest extends AppTestBase {

    @Test
    public void newAccountAddsASingleWithPhotosCardAndWishes() throws Exception {
        JSONObject me = account("13920000001", "pw0001");
        startLoggedIn("13920000001", "pw0001");
        next(HomeActivity.class);
        AddResourceActivity add = next(AddResourceActivity.class);

        // no photo yet: its tip, nothing stored
        click(add, R.id.bt_submit);
        assertEquals("照片至少上传一张", ShadowToast.getTextOfLatestToast());
        pickPhoto(add, lastChild(add, R.id.linear_showpic));
        waitFor(() -> ((ViewGroup) add.findViewById(R.id.linear_showpic)).getChildCount() == 2);
        // a photo, but the required fields are empty
        click(add, R.id.bt_submit);
        assertEquals("请填写必填项", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mine(me).length());

        click(add, R.id.sc_img_visible);
        pick(add, R.id.tv_age, 12);          // 30岁
        pick(add, R.id.tv_nexus, 0);         // 亲友
        pick(add, R.id.tv_sex, 1);           // 女 -> partner 男, 30-35岁
        assertEquals("30-35岁", ((TextView) add.findViewById(R.id.tv_f_age)).getText().toString());
        pickCity(add, R.id.tv_city, "北京市");
        pickCity(add, R.id.tv_f_city, "上海市");
        pickTag(add, R.id.tv_life_situation, "爱运动");
        pickTag(add, R.id.tv_f_stature, "匀称");

        // certificate: the ID photo, uploaded on the card screen
        click(add, R.id.ll_select_card);
        AddCardImageActivity cards = next(AddCardImageActivity.class);
        pickPhoto(cards, cards.findViewById(R.id.iv_card_id));
        waitFor(() -> ((ViewGroup) add.findViewById(R.id.linear_showpic_card)).getChildCount() == 1);
        cards.finish();

        click(add, R.id.bt_submit);
        PublishMeiyouActivity publish = next(PublishMeiyouActivity.class);
        assertTrue(publish.getIntent().getBooleanExtra("hav_card", false));
        JSONObject r = call("/api.php/Resources/resources_view", "ucode", me.getString("ucode"),
                "rid", publish.getIntent().getStringExtra("data")).getJSONObject("data");
        assertEquals("女", r.getString("sex"));
        assertEquals("30", r.getString("age"));
        assertEquals("1", r.getString("nexus"));
        assertEquals("北京市", r.getString("city"));
        assertEquals("上海市", r.getString("f_city"));
        assertEquals("男", r.getString("f_sex"));
        assertEquals("1", r.getString("img_visible"));
        assertEquals("爱运动", r.getString("life_situation"));
        assertEquals("匀称", r.getString("f_stature"));
        assertTrue(r.getString("imgs").startsWith("/Uploads/images/"));
        assertEquals(r.getString("imgs"), r.getString("default_img"));
        assertTrue(r.getString("card_id").startsWith("/Uploads/images/"));
        assertEquals("1", call("/api.php/userinfo/my", "ucode", me.getString("ucode")).getJSONObject("data").getString("resources_status"));
    }

    // ---------- helpers: what a user does on these screens ----------

    /** My resources as the server has them. */
    static JSONArray mine(JSONObject me) throws Exception {
        return call("/api.php/Resources/user_resources", "ucode", me.getString("ucode")).getJSONArray("data");
    }

    static View lastChild(Activity activity, int id) {
        ViewGroup g = (ViewGroup) activity.findViewById(id);
        return g.getChildAt(g.getChildCount() - 1);
    }

    /** Taps the photo view, chooses the album, picks a fresh PNG and confirms the crop. */
    void pickPhoto(Activity activity, View photo) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its storage
        ShadowActivity s = shadowOf(activity);
        while (s.getNextStartedActivityForResult() != null) ; // earlier starts
        photo.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        s.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(app.getCacheDir(), "album.png")))));
        Intent crop = s.getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        png(new File(out.getPath()));
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
    }

    static File png(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Opens the option picker of a field, turns its first wheel to index and confirms. */
    static void pick(Activity activity, int id, int index) {
        click(activity, id);
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) d.getWindow().getDecorView();
        NumberPicker wheel = find(root, NumberPicker.class, null);
        wheel.setValue(index);
        find(root, android.widget.Button.class, "确定").performClick();
    }

    /** Opens the city list from a field and taps the named city. */
    void pickCity(Activity activity, int id, String name) throws Exception {
        click(activity, id);
        CityActivity city = next(CityActivity.class);
        ListView list = (ListView) city.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter().getCount() > 1);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.title);
            if (name.equals(title.getText().toString())) {
                title.performClick();
                break;
            }
        }
        assertEquals(name, ((TextView) activity.findViewById(id)).getText().toString());
    }

    /** Opens the tag chooser from a field, taps the named tag and goes back. */
    void pickTag(Activity activity, int id, String tag) throws Exception {
        click(activity, id);
        TagChooseActivity tags = next(TagChooseActivity.class);
        tags.onWindowFocusChanged(true); // its window gains focus, as on the device: the tags are laid out then
        find((ViewGroup) tags.findViewById(R.id.container), TextView.class, tag).performClick();
        tags.onBackPressed();
        assertEquals(tag, ((TextView) activity.findViewById(id)).getText().toString());
    }

    /** The first view of the type (with the text, if given) under root. */
    static <T extends View> T find(ViewGroup root, Class<T> type, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
            if (v instanceof ViewGroup) {
                T t = find((ViewGroup) v, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
