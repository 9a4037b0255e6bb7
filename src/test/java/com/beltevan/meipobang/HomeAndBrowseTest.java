package com.beltevan.meipobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.meipobang.activity.AddResourceActivity;
import com.beltevan.meipobang.activity.CityActivity;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.activity.MatrimonialAgencyActivity;
import com.beltevan.meipobang.activity.MeipoDetailsActivity;
import com.beltevan.meipobang.activity.MeipomenActivity;
import com.beltevan.meipobang.activity.MeiyouQuanActivity;
import com.beltevan.meipobang.activity.SearchActivity;
import com.beltevan.meipobang.activity.TagChooseActivity;
import com.beltevan.meipobang.activity.UserDetailsActivity;
import com.beltevan.meipobang.adapter.CityAdapter;
import com.beltevan.meipobang.adapter.HomeAdapter;
import com.beltevan.meipobang.adapter.MeipomenAdapter;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.fragment.HomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J7 home tabs, J8 home feed, J9 city pick, J10 tag pick, J16 matchmakers and search, J21 find tab. */
public class HomeAndBrowseTest extends AppTestBase {

    /**
     * Tests share one JVM, so a static choice left by an earlier test would otherwise carry into
     * this one.
     */
    @Before
    public void freshProcess() {
        HomeFragment.order = ""; // a static: a new app process starts with ""
    }

    /** Publishes one resource of the account (ucode) with the given name, value pairs. */
    private static void publish(String ucode, String... fields) throws Exception {
        JSONArray json = new JSONArray();
        // fields holds name, value pairs; an odd count makes fields[i + 1] run past the end and
        // throw.
        for (int i = 0; i < fields.length; i += 2) json.put(new JSONObject().put("name", fields[i]).put("value", fields[i + 1]));
        String rid = call("/api.php/Resources/add_resources", "ucode", ucode, "jsontext", json.toString()).getJSONObject("data").getString("rid");
        // Publishing needs the rid that the add call returned, so these two calls must stay in
        // this order.
        call("/api.php/Resources/public_resources", "ucode", ucode, "rid", rid, "money_type", "1", "number", "1", "term", "7", "money", "0");
    }

    private static boolean allIn(List<Resources> list, String city) {
        for (Resources r : list) if (!city.equals(r.getCity())) return false;
        return true;
    }

    private HomeActivity home(String phone) throws Exception {
        // The account gets a resource first; the first test shows that an account without one is
        // sent on to AddResourceActivity.
        withResource(phone, "pw123456");
        startLoggedIn(phone, "pw123456");
        return next(HomeActivity.class);
    }

    private static List<Resources> feed(Activity home) {
        return ((HomeAdapter) ((RecyclerView) home.findViewById(R.id.recyclerview_nearby)).getAdapter()).getData();
    }

    /** Picks the popup menu row whose text is v. */
    private void pickInMenu(String v) {
        // The latest popup is the menu that the filter click just opened, so call this only right
        // after that click.
        ListView lv = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convertView, and its id is passed as its position.
            View row = lv.getAdapter().getView(i, null, lv);
            if (((TextView) row).getText().toString().equals(v)) {
                lv.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no " + v);
    }

    private static void lay(RecyclerView rv, int height) {
        // Both sizes are EXACTLY, so the list lays out its rows; without a layout pass,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
    }

    private static void clickRow(RecyclerView rv, int position, int id) {
        // 4000 pixels tall so the row at this position is laid out and has a holder.
        lay(rv, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void newUserIsSentToAddResourceAndMessageRaisesTabDot() throws Exception {
        JSONObject me = account("13910000001", "pw123456");
        assertEquals("0", me.getString("resources_status"));
        startLoggedIn("13910000001", "pw123456");
        HomeActivity home = next(HomeActivity.class);
        next(AddResourceActivity.class);

        ViewPager pager = (ViewPager) home.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        click(home, R.id.ll_find);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(home.findViewById(R.id.iv_find).isEnabled());
        click(home, R.id.ll_home);
        assertEquals(0, pager.getCurrentItem());

        // another user asks for friendship: a message from someone else raises the dot
        settle(1000);
        String other = account("13910000002", "pw123456").getString("ucode");
        call("/api.php/UserFriend/addFriend", "ucode", other, "f_uid", me.getString("uid"));
        waitFor(() -> home.findViewById(R.id.iv_message_point).getVisibility() == View.VISIBLE);
        click(home, R.id.ll_message);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, home.findViewById(R.id.iv_message_point).getVisibility());
    }

    @Test
    public void feedOrdersPagesRefreshesFiltersAndOpensItem() throws Exception {
        String other = account("13910000011", "pw123456").getString("ucode");
        // There are 12 resources in 成都市: 11 men and 1 woman. With pages of 10, the first page
        // shows 10 and loading more shows 12.
        for (int i = 0; i < 11; i++) publish(other, "sex", "男", "age", "" + (25 + i), "city", "成都市", "nexus", "1");
        publish(other, "sex", "女", "age", "30", "city", "成都市", "nexus", "3", "stature", "苗条");
        HomeActivity home = home("13910000010");
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recyclerview_nearby);

        waitFor(() -> !feed(home).isEmpty()); // the first load: nearby
        click(home, R.id.bt_best_new); // new: the city (成都市 when not located) is sent
        waitFor(() -> feed(home).size() == 10 && allIn(feed(home), "成都市"));
        // load more: scrolled to the end
        rv.scrollToPosition(9);
        // The scroll state goes idle with row 9, the last of page 1, in view; the test expects
        // this to load page 2.
        lay(rv, 800);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> feed(home).size() == 12);
        // pull to refresh: back to page 1
        rv.scrollToPosition(0);
        lay(rv, 800);
        long t = SystemClock.uptimeMillis();
        // A down at y 10 and an up at y 600, 300 ms later, with the list at its top, acts as the
        // pull; the feed drops back to the first 10.
        rv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        rv.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 600, 0));
        waitFor(() -> feed(home).size() == 10);

        // sex filter: a pick reloads the list
        click(home, R.id.tv_sex);
        pickInMenu("女");
        waitFor(() -> feed(home).size() == 1);
        assertEquals("女", feed(home).get(0).getSex());
        assertEquals("女", ((TextView) home.findViewById(R.id.tv_sex)).getText().toString());

        // relation filter on top: nothing is 亲友 among the women
        click(home, R.id.tv_nexus);
        pickInMenu("亲友");
        // The only woman was published with nexus 3, and 亲友 leaves nothing.
        waitFor(() -> feed(home).isEmpty());
        // "不限" clears the relation filter again
        click(home, R.id.tv_nexus);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.text_no).performClick();
        waitFor(() -> feed(home).size() == 1);

        // an item opens UserDetailsActivity with its resource
        clickRow(rv, 0, R.id.ll_item);
        UserDetailsActivity details = next(UserDetailsActivity.class);
        // Compared by rid, not by reference, because the resource comes back through an Intent
        // extra.
        assertEquals(feed(home).get(0).getRid(), ((Resources) details.getIntent().getSerializableExtra("data")).getRid());
    }

    @Test
    public void moreFilterTagsComeBackAndApplyOnFinish() throws Exception {
        String other = account("13910000021", "pw123456").getString("ucode");
        publish(other, "sex", "女", "age", "27", "city", "成都市", "nexus", "1", "stature", "匀称");
        publish(other, "sex", "女", "age", "28", "city", "成都市", "nexus", "1", "stature", "丰满");
        HomeActivity home = home("13910000020");
        waitFor(() -> !feed(home).isEmpty());
        click(home, R.id.bt_best_new);
        waitFor(() -> feed(home).size() >= 2);
        int all = feed(home).size();

        click(home, R.id.tv_detail);
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_stature).performClick();
        TagChooseActivity tags = next(TagChooseActivity.class);
        assertEquals("stature", tags.getIntent().getStringExtra("from"));
        ViewGroup container = (ViewGroup) tags.findViewById(R.id.container);
        // Focus is delivered by hand before the tag lines are read.
        tags.onWindowFocusChanged(true);
        TextView tag = null;
        // container holds lines, and each line holds TextView tags. If 丰满 is absent, tag stays
        // null and the click below throws.
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) container.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                TextView tv = (TextView) line.getChildAt(j);
                if (tv.getText().toString().equals("丰满")) tag = tv;
            }
        }
        assertEquals(6, countTags(container));
        tag.performClick(); // posts "refresh_tag" with the picks
        assertEquals("丰满", ((TextView) more.getContentView().findViewById(R.id.tv_stature)).getText().toString());
        tags.onBackPressed();
        settle(300);
        // The pick already shows in the popup, but the feed keeps its count until tv_finish is
        // pressed.
        assertEquals(all, feed(home).size()); // pending until finish
        more.getContentView().findViewById(R.id.tv_finish).performClick();
        // Of the two women, only the one published with 丰满 (age 28) matches.
        waitFor(() -> feed(home).size() == 1);
        assertEquals("28", feed(home).get(0).getAge());
    }

    private static int countTags(ViewGroup container) {
        int n = 0;
        for (int i = 0; i < container.getChildCount(); i++) n += ((ViewGroup) container.getChildAt(i)).getChildCount();
        return n;
    }

    @Test
    public void cityPickFromHomeReloadsFeedForThatCity() throws Exception {
        String other = account("13910000031", "pw123456").getString("ucode");
        publish(other, "sex", "男", "age", "33", "city", "拉萨市", "nexus", "2");
        HomeActivity home = home("13910000030");
        click(home, R.id.tv_city);
        CityActivity city = next(CityActivity.class);
        ListView lv = (ListView) city.findViewById(R.id.lv_data);
        waitFor(() -> lv.getAdapter().getCount() > 20); // from the server, then kept in t_city
        // the hot row's view, reused for the last row, shows the last city
        CityAdapter cities = (CityAdapter) lv.getAdapter();
        // The view built for row 0 is passed as convertView for the last row, so the test checks
        // that a reused view gets its text and visibility reset.
        View reused = cities.getView(cities.getCount() - 1, cities.getView(0, null, lv), lv).findViewById(R.id.title);
        assertEquals(cities.getData().get(cities.getData().size() - 1).getCity_name(), ((TextView) reused).getText().toString());
        assertEquals(View.VISIBLE, reused.getVisibility());
        int at = -1;
        // Starts at 1 to skip the hot row. at stays -1 when 拉萨市 is absent, and getView(-1) then
        // fails.
        for (int i = 1; i < lv.getAdapter().getCount() && at < 0; i++)
            if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText().toString().equals("拉萨市")) at = i;
        lv.getAdapter().getView(at, null, lv).findViewById(R.id.title).performClick();
        assertTrue(city.isFinishing());
        assertEquals("拉萨市", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        waitFor(() -> feed(home).size() == 1);
        assertEquals("拉萨市", feed(home).get(0).getCity());
    }

    @Test
    public void matchmakersListSearchAndOpen() throws Exception {
        account("13910000041", "pw123456");
        HomeActivity home = home("13910000040");
        click(home, R.id.bt_meipomen);
        MeipomenActivity meipomen = next(MeipomenActivity.class);
        RecyclerView rv = (RecyclerView) meipomen.findViewById(R.id.recyclerview_data);
        MeipomenAdapter adapter = (MeipomenAdapter) rv.getAdapter();
        waitFor(() -> adapter.getData().size() > 0);
        // The logged-in user never appears in the list.
        for (MeiPoBean m : adapter.getData()) assertFalse("13910000040".equals(m.getPhone()));
        clickRow(rv, 0, R.id.ll_item);
        MeipoDetailsActivity details = next(MeipoDetailsActivity.class);
        assertEquals(adapter.getData().get(0).getPhone(), ((MeiPoBean) details.getIntent().getSerializableExtra("data")).getPhone());

        // agencies
        click(meipomen, R.id.rb_matrimonial_agency);
        // The agency tab reloads the same adapter, which should then hold exactly one entry.
        waitFor(() -> adapter.getData().size() == 1 && "红娘婚介".equals(adapter.getData().get(0).getNack_name()));
        clickRow(rv, 0, R.id.ll_item);
        next(MatrimonialAgencyActivity.class);

        // search by keyword
        meipomen.findViewById(R.id.bar_right_button2).performClick();
        SearchActivity search = next(SearchActivity.class);
        MeipomenAdapter found = (MeipomenAdapter) ((RecyclerView) search.findViewById(R.id.recyclerview_data)).getAdapter();
        type(search, R.id.et_query, "13910000041");
        click(search, R.id.ib_search);
        waitFor(() -> found.getData().size() == 1);
        assertEquals("13910000041", found.getData().get(0).getPhone());
    }

    @Test
    public void findTabOpensCircleAndMatchmakersAndShowsDialogs() throws Exception {
        HomeActivity home = home("13910000050");
        click(home, R.id.ll_find);
        click(home, R.id.ll_friends_quan);
        // next() only reads the started intent, so home is still the activity being clicked.
        next(MeiyouQuanActivity.class);
        click(home, R.id.ll_meipo_meng);
        next(MeipomenActivity.class);
        click(home, R.id.ll_getgirl);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(home.getString(R.string.find_getgirl_info), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Dismissed so that the next getLatestDialog returns the dialog from ll_getboys, not this
        // one.
        d.dismiss();
        click(home, R.id.ll_getboys);
        assertEquals(home.getString(R.string.find_getboy_info), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
