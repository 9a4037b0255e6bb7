/*
 * Shows the option list for the field named by the "from" extra as tappable chips and returns the
 * ones the user picks. onCreate loads the options from the local resource table and seeds the
 * selection list c_tag from a comma-separated "data" extra. The chips are built once, on the first
 * window focus, when the container has a measured width, and are wrapped into horizontal rows.
 * Each tap toggles a chip's text in c_tag and posts the whole list on EventBus under
 * "refresh_tag". Back press or the ib_back view returns c_tag joined with commas.
 */
package com.beltevan.meipobang.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.db.ResourceKV;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.util.HelperUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 标签选择页面
 */
@ContentView(R.layout.activity_tag_choose)
public class TagChooseActivity extends BaseActivity {

	/**
	 * 容器
	 */
	@ViewInject(R.id.container)
	private ViewGroup container;

	/**
	 * 项目间距
	 */
	final int itemMargins = 20;

	/**
	 * 行间距
	 */
	final int lineMargins = 20;

	/**
	 * 是否第一次
	 */
	private boolean isFristTime = true;

	/**
	 * 标签 (key,value)
	 */
	private List<Option> tags = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the table key and the second argument of getDataFromDB2 for each known caller; an
		// unmatched value leaves resourceKV null, so no chips are shown and no preselection is
		// read.
		String from = getIntent().getStringExtra("from");
		ResourceDaoImpl resourceDao = new ResourceDaoImpl(this);
		ResourceKV resourceKV = null;
		switch (from) {
		case "hopeta":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "f_hopeta", "3");
			break;
		case "lifeta":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "life_situation", "2");
			break;
		case "stature":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "stature", "1");
			break;
		case "career":// 自己职业
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "career", "2");
			break;
		case "marital_status":// 婚姻状态
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "marital_status", "2");
			break;
		case "f_stature":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "f_stature", "3");
			break;
		case "f_career":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "f_career", "3");
			break;
		case "f_degree":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "f_degree", "3");
			break;
		case "f_house":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "f_house", "3");
			break;
		case "f_car":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "f_car", "3");
			break;
		case "f_marital_status":
			resourceKV = HelperUtil.getDataFromDB2(resourceDao, "f_marital_status", "3");
			break;
		}

		if (resourceKV != null) {
			String type=resourceKV.getType();
			switch(type){
			// "select" resources supply ready-made options and "number" resources are expanded
			// below; any other type leaves tags null.
			case "select":
				tags = resourceKV.getOptionList();
				break;
			case "number":
				if (null == tags) {
					tags = new ArrayList<Option>();
					List<String> nums=resourceKV.getNumlist();
					String unit=resourceKV.getUnit();
					// Each number becomes an option whose key is the raw number and whose shown
					// text has the unit appended, e.g. "160" with unit "cm" gives k "160" and v
					// "160cm"; selection matches on shown text, so preselected values must carry
					// the unit too.
					for(String s:nums){
						Option o=new Option();
						o.setV(s+unit);
						o.setK(s);
						tags.add(o);
					}
				}	
				break;
			}
			if (getIntent().hasExtra("data")) {
				String selectdata = getIntent().getStringExtra("data");
				if (!selectdata.equals("")) {
					// Entries are kept exactly as split, so "a,b" preselects chips whose text is
					// "a" or "b"; a space after a comma would stop a match.
					String[] infos = selectdata.split(",");
					c_tag.addAll(Arrays.asList(infos));
				}
			}
		}
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResultData();
			}
		});
	}

	/*
	 * 在onCreate或onResume里面获取宽度的时候，每次获取到的宽都不同，这里只要在onWindowFocusChanged里面获取就可以了。
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag makes the rows build only on the first gain of focus; later focus changes would
		// otherwise append a second copy of every chip.
		if (hasFocus && isFristTime) {
			isFristTime = false;
			// 获取标签容器最大宽度
			int containerWidth = container.getMeasuredWidth() - container.getPaddingRight() - container.getPaddingLeft();
			// 布局加载器
			LayoutInflater inflater = getLayoutInflater();
			// 画笔
			Paint paint = new Paint();
			// This chip is inflated only to read the padding and text size that real chips will
			// have, so measured widths match what is drawn.
			TextView textView = (TextView) inflater.inflate(R.layout.item_textview, null);
			// 获取标签布局内容的左右内边距的像素数
			final int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
			// 获取数据布局参数
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// One params object is shared by every chip, so the trailing chip of a row gets a
			// fresh object in resetTextViewMarginsRight instead of having this one edited.
			tvParams.setMargins(0, 0, itemMargins, 0);
			// 获取标签布局内容字体大小
			paint.setTextSize(textView.getTextSize());
			// 剩余可用的宽度
			int remainWidth = containerWidth;
			// 新建一行标签
			LinearLayout layout = new LinearLayout(TagChooseActivity.this);
			// The first row has no top margin; later rows use params, which puts lineMargins on
			// top.
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// 放入容器
			container.addView(layout);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, lineMargins, 0, 0);
			if (tags != null) {
				for (int i = 0; i < tags.size(); i++) {
					String text = (tags.get(i)).getV();
					// 测量字符串占用的宽度
					float textSize = paint.measureText(text);
					// 内容加上左右Padding的宽度
					float itemWidth = textSize + itemPadding;
					// Example: containerWidth 300 and three chips 100 wide; after the first,
					// remainWidth is 300-100-20 = 180, the second fits (180 > 100) leaving 60, and
					// the third does not fit, so it opens a new row and leaves 180 again.
					if (remainWidth > itemWidth) {
						addItemView(inflater, layout, tvParams, text);
					} else {
						resetTextViewMarginsRight(layout);// 重置右边距
						// 标签换行
						layout = new LinearLayout(TagChooseActivity.this);
						layout.setLayoutParams(params);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						// 重置新一行的宽度
						remainWidth = containerWidth;
						addItemView(inflater, layout, tvParams, text);
						// 放入容器
						container.addView(layout);
					}
					// 更新剩余宽度
					remainWidth = (int) (remainWidth - itemWidth + 0.5f) - itemMargins;
				}
			}
			// Also runs when tags is null or empty; the first row then has no children and the
			// reset returns early.
			resetTextViewMarginsRight(layout);// 重置右边距
		}
	}

	/**
	 * 重置右边距
	 * 
	 * @param viewGroup
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		// On an empty row the index is -1, for which getChildAt returns null.
		TextView tempTextView = (TextView) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
		if (tempTextView == null) {
			return;
		}
		tempTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 增加一个标签
	 * 
	 * @param inflater
	 * @param viewGroup
	 * @param params
	 * @param text
	 */
	private void addItemView(LayoutInflater inflater, ViewGroup viewGroup, ViewGroup.LayoutParams params, String text) {
		TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview, null);
		tvItem.setText(text);
		if (c_tag.contains(text)) {
			// 背景控制
			tvItem.setBackgroundResource(R.drawable.btn_default_bg2);
			tvItem.setTextColor(0xffffffff);
		}
		tvItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = tvItem.getText().toString();
				Boolean isChoose = false;
				// A found entry is removed and the chip restyled as unselected; otherwise the text
				// is appended, so c_tag keeps tap order.
				for (int i = 0; i < c_tag.size(); i++) {
					if (tag.equals(c_tag.get(i))) {
						isChoose = true;
						c_tag.remove(i);
						// 背景控制
						tvItem.setBackgroundResource(R.drawable.btn_default_bg3);
						tvItem.setTextColor(getResources().getColor(R.color.themeColor));
						break;
					}
				}
				if (isChoose == false) {
					// 背景控制
					tvItem.setBackgroundResource(R.drawable.btn_default_bg2);
					tvItem.setTextColor(0xffffffff);
					c_tag.add(tag);
				}
				// The list object itself is posted after every toggle, so subscribers get the full
				// current selection rather than the single change.
				EventBus.getDefault().post(c_tag, "refresh_tag");
			}
		});

		viewGroup.addView(tvItem, params);
	}

	/**
	 * 返回结果数据
	 */
	private void setResultData() {
		Intent intent = new Intent();
		// Joins the selection with "," as the preselection parse reads it, giving "a,b"; an empty
		// selection yields an empty string.
		intent.putExtra("data", android.text.TextUtils.join(",", c_tag));
		// Both exit paths, back press and the ib_back view, call this, so the caller receives
		// RESULT_OK with the selection even when nothing changed.
		setResult(RESULT_OK, intent);
		myfinish();
	}

	/**
	 * Shown texts of selected chips in selection order; filled in onCreate before the chips are
	 * built, so preselected chips are drawn selected.
	 */
	List<String> c_tag = new ArrayList<String>();

	/**
	 * super is not called, so back always goes through setResultData instead of finishing without
	 * a result.
	 */
	@Override
	public void onBackPressed() {
		setResultData();
	}

}
