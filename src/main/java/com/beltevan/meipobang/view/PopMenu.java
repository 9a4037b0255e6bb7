package com.beltevan.meipobang.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.entity.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选下拉菜单：顶部"不限"(text_no)加选项列表，选项显示 Option 的值
 */
public class PopMenu extends PopupWindow {
    /**
     * The rows are plain TextViews built in code, so the adapter needs the Context to create them.
     */
    private Context context;
    private List<Option> items = new ArrayList<Option>();
    private TextView text_no;
    private ListView listView;
    /**
     * Rows are styled once, when created; a recycled row only gets new text.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This cast holds because this adapter never creates any view other than a TextView.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(context);
                // This is 12 dp in pixels. At density 2.0 it gives 24 px on every side.
                int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
                textView.setPadding(pad, pad, pad, pad);
                textView.setTextSize(15);
                textView.setTextColor(0xff333333);
            }
            textView.setText(items.get(position).getV());
            return textView;
        }
    };

    public PopMenu(Context context) {
        // The layout is inflated with no parent, so the window size comes from the values given
        // here: full width and wrapped height.
        super(LayoutInflater.from(context).inflate(R.layout.pop_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        text_no = (TextView) getContentView().findViewById(R.id.text_no);
        listView = (ListView) getContentView().findViewById(R.id.lv_menu);
        listView.setAdapter(adapter);
        // A transparent background, together with focusable and outside-touchable, lets a tap
        // outside the window close it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** 换成新的选项 */
    public void addItems(List<Option> options) {
        // This replaces the items rather than adding to them. An empty list leaves only "不限"
        // showing, and a null list throws from addAll.
        items.clear();
        items.addAll(options);
        adapter.notifyDataSetChanged();
    }

    /**
     * The position is an index into the options only. "不限" is a separate view and does not take a
     * position.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /** 是否显示"不限" */
    public void setVisibleText(boolean visible) {
        text_no.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setDismissListener(OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    /** "不限"的点击 */
    public void setOnclicklistener(View.OnClickListener listener) {
        text_no.setOnClickListener(listener);
    }
}
