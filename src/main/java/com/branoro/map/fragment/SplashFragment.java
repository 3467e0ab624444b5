package com.branoro.map.fragment;

import android.widget.TextView;

import com.branoro.common.config.URL;
import com.branoro.map.R;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_splash)
public class SplashFragment extends MdBaseFragment{
	@ViewById(R.id.version_tv)
	TextView versionTextView;
	@ViewById(R.id.app_tv)
	TextView app_tv;
	
	@ViewById(R.id.copyright_tv)
	TextView copyright_tv;
	@StringRes(R.string.copyright2)
	String copyright2;
	
	/**
	 * Runs after view injection, so the three TextView fields are set by the time this body uses
	 * them.
	 */
	@AfterViews
	void afterViews() {
		versionTextView.setText(("v" + URL.APP_VERSION));
		app_tv.setText("MIDEA ENGINE");
		copyright_tv.setText(String.format(copyright2, (Calendar.getInstance().getTime().getYear()+1900)));
	}
}
