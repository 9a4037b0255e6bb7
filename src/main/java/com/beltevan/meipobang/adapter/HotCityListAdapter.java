package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.db.City;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * Grid of hot cities on the city picker; a click picks the city like a row of CityAdapter does.
 */
public class HotCityListAdapter extends BaseAdapter {
	private Context mContext;
	private List<City> list;

	public HotCityListAdapter(Context mContext, List<City> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_city, parent, false);
		}
		// Final so the click handler keeps the name of this row.
		final String name = list.get(position).getCity_name();
		TextView tv_city = (TextView) convertView.findViewById(R.id.tv_hot_city);
		tv_city.setText(name);
		// The listener is set again on each bind so a recycled row picks the city it now shows.
		tv_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the name as a String, not the City.
				EventBus.getDefault().post(name, "tag_select");
				((AppCompatActivity) mContext).finish();
			}
		});
		return convertView;
	}
}
