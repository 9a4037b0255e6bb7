/*
 * Backs a ListView of cities whose row 0 is a hot-city grid. Rows 1 to n show list entries 0 to
 * n-1, so getCount adds one and getView subtracts one. A letter header, filled with the city's
 * Cname, starts each run of equal Cname values. getPositionForSection maps a section to its first
 * city's row, using the same plus-one offset. Tapping a city posts its name on EventBus with tag
 * "tag_select" and finishes the host activity.
 */
package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.db.City;
import com.beltevan.meipobang.view.MyGridView;

import java.util.List;

import org.simple.eventbus.EventBus;

public class CityAdapter extends BaseAdapter {
	private List<City> list = null;
	private List<City> hotList = null;
	private Context mContext;

	public CityAdapter(Context mContext, List<City> list,
					   List<City> hotList) {
		this.mContext = mContext;
		this.list = list;
		this.hotList = hotList;
	}

	public List<City> getData() {
		return list;
	}

	public List<City> getHotData() {
		return hotList;
	}

	/**
	 * The hot row comes before the cities.
	 */
	public int getCount() {
		return this.list.size() + 1;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_city, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.catalog);
			viewHolder.gv_hot_city = (MyGridView) convertView.findViewById(R.id.gv_hot_city);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows keep whatever visibility and colour they last had, so both branches
			// below set every child's visibility and the letter background explicitly.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {// 热门城市
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText("热门城市");
			viewHolder.tvLetter
					.setBackgroundColor(Color.WHITE);
			viewHolder.tvTitle.setVisibility(View.GONE);
			viewHolder.gv_hot_city.setVisibility(View.VISIBLE);
			// A new grid adapter is built each time row 0 is bound.
			viewHolder.gv_hot_city.setAdapter(new HotCityListAdapter(mContext, hotList));
		} else {
			// Converts the row to a list index. Row 3 shows list entry 2.
			int pos = position - 1;
			// final so the click listener can post this city's name.
			final City data = list.get(pos);
			viewHolder.gv_hot_city.setVisibility(View.GONE);
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvLetter
					.setBackgroundColor(0xffe0e0e0);
			// The letter header is shown only at the start of a group of the same Cname.
			if (!isSameSectionAsPrevious(pos)) {// 与上一项首字母不同时显示首字母
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(data.getCname());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			viewHolder.tvTitle.setText(this.list.get(pos).getCity_name());
			viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The subscriber picks up the name by the "tag_select" tag. The cast on the
					// next line needs the adapter's context to be an AppCompatActivity.
					EventBus.getDefault().post(data.getCity_name(), "tag_select");
					((AppCompatActivity) mContext).finish();
				}
			});
		}
		return convertView;
	}

	/**
	 * Compares each city's Cname with the one before it. For Cnames A, A, B the results are false,
	 * true, false, so headers appear at indexes 0 and 2. Index 0 always starts a section.
	 */
	public Boolean isSameSectionAsPrevious(int position) {
		Boolean b;
		if (position == 0) {
			b = false;
		} else {
			String curr = this.list.get(position).getCname();
			String last = this.list.get(position - 1).getCname();
			if (!curr.equals(last)) {
				b = false;
			} else {
				b = true;
			}
		}
		return b;
	}

	static final class ViewHolder {
		MyGridView gv_hot_city;
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * Returns the row of the first city whose Cname matches (after the hot row), or -1.
	 */
	public int getPositionForSection(String Section) {
		// A linear scan that stops at the first match. For Cnames [A, B, B] and section "B" it
		// finds i = 1 and returns row 2.
		for (int i = 0; i < list.size(); i++) {
			if (Section.equals(list.get(i).getCname())) {
				return i + 1;
			}
		}
		return -1;
	}
}
