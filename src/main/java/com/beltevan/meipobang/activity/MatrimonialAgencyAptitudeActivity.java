/*
 * Shows the agency qualification screen; onCreate only sets the title over the layout injected by
 * the ContentView annotation and loads no data.
 */
package com.beltevan.meipobang.activity;

import android.os.Bundle;

import com.beltevan.meipobang.R;

import org.xutils.view.annotation.ContentView;

/**
 * 资质*
 */
@ContentView(R.layout.activity_matrimonial_agency_aptitude)
public class MatrimonialAgencyAptitudeActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tv_title.setText("婚介机构资质");
	}
}
