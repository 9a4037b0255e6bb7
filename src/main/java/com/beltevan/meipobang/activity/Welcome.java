/*
 * Launch screen: onCreate reads a first-run flag stored in the "userinfo" preferences under the
 * key returned by SpocketHelper.getPackageVersion, then opens HomeActivity and finishes. EnterHome
 * uses that flag to choose between going home and a four-page guide pager. The last page's button
 * writes false under the same key and goes home. Page changes slide the riv_loading indicator by
 * one 32dp step and hide its bar on the last page.
 */
package com.beltevan.meipobang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.util.SpocketHelper;
import com.beltevan.meipobang.util.Sys;

import java.util.ArrayList;

public class Welcome extends BaseActivity{

	private SharedPreferences sp = null;
	private boolean first; 
	Button in ;
	Handler myHandler;
	private ImageView spalsh_bg;
	private ArrayList<View> viewlist;
	RelativeLayout rl_load;
	ImageView riv_loading;
	ViewPager viewpage;
	/**
	 * Last selected page index; anim compares the new page with it to pick the direction and
	 * updates it at the end.
	 */
	int forep=0;//当前位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		getSupportActionBar().hide();
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		spalsh_bg=(ImageView) findViewById(R.id.spalsh_bg);
		rl_load=(RelativeLayout) findViewById(R.id.rl_load);
		rl_load.setVisibility(View.GONE);
		//判断启动还是欢迎页
		first  = sp.getBoolean(SpocketHelper.getPackageVersion(this), true);
		openActivity(HomeActivity.class);
		finish();
	}
	
	private void EnterHome(){
		if(first){
			rl_load.setVisibility(View.VISIBLE);
			showloading();
		}else{
			doback();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	private void showloading(){
		riv_loading = (ImageView) findViewById(R.id.riv_loading);
		spalsh_bg.setVisibility(View.GONE);
		viewpage=(ViewPager) findViewById(R.id.viewpager);
		viewlist=new ArrayList<View>();
		LayoutInflater mli = LayoutInflater.from(this);
		// guide0 is inflated three times because each pager page needs its own view instance.
		View vi0=mli.inflate(R.layout.guide0,null);
		View  vi1=mli.inflate(R.layout.guide0,null);
		View  vi2=mli.inflate(R.layout.guide0,null);
		View  vi4=mli.inflate(R.layout.guide4,null);
		in=(Button) vi4.findViewById(R.id.btn_welcome_in);
		viewlist.add(vi0);
		viewlist.add(vi1);
		viewlist.add(vi2);
		viewlist.add(vi4);
		// Pages are the prebuilt views themselves, so isViewFromObject is an identity check and
		// destroyItem just detaches the view.
		PagerAdapter pageada=new PagerAdapter(){

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}

			@Override
			public int getCount() {
				return viewlist.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewlist.get(position));
			}

			@Override
			public CharSequence getPageTitle(int position) {
                return null; 
            } 	
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewlist.get(position));
				// The enter button lives on the last page, so its listener is attached when that
				// page is instantiated.
				if(position==viewlist.size()-1){
					in.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean(SpocketHelper.getPackageVersion(Welcome.this), false);
							// commit writes synchronously, so the flag is stored before
							// HomeActivity opens.
							edit.commit();
							doback();
						}
					});
				}
				return viewlist.get(position);
			}
			
		};
		
		viewpage.setAdapter(pageada);
		viewpage.setOnPageChangeListener(new mListener());
		
	}
	class mListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			anim(position);
		}
	}
/**
 * loading 跳动效果  
 * 滑到第四页消失
 * @param position 位置 
 */
	private void anim(int position){
		// Moving forward onto page 3 hides the bar; leaving page 3 shows it again without
		// animating, since the indicator still rests where the last slide ended.
		if(position>forep&&position==3){
			rl_load.setVisibility(View.GONE);
		}else if(forep==3){
			rl_load.setVisibility(View.VISIBLE);
		}else{
			int one=Sys.Dp2Px(this, 32);//一段
			
			int formx,tox;//左右
			// Example: going from page 1 to 2 slides from one to 2*one, and going back from 2 to 1
			// slides from 2*one to one.
			if(position>forep){//前进
				formx=one*forep;
				tox=formx+one;
			}else{//后退
				formx=one*forep;
				tox=formx-one;
			}
			Animation animation;
			// Offsets are measured from the view's layout position, so they are computed from
			// forep rather than added to the previous slide.
			animation=new TranslateAnimation(formx,tox,0,0);			
			if (animation!=null) {
				animation.setFillEnabled(true); //使其可以控制填充效果在动画结束后的动画
				animation.setFillAfter(true); //不回到起始位置
				animation.setDuration(300);  
				riv_loading.startAnimation(animation);
			}
		}
		forep=position;

	}
	//执行返回首页
	private void doback(){
		openActivity(HomeActivity.class);
		finish();
	}
	@Override
	public void onBackPressed() {
		exit();
	}
}
