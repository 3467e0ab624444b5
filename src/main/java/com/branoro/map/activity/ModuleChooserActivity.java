/*
 * Lets the user pick apps, starting from the ids already chosen and passed in wids. Fragments
 * shown in the container read getOriginalWids and getIsChoonse and call addWid and removeWid,
 * which edit widList, a copy of wids. changeFragment swaps fragments and adds back-stack entries.
 * The done item returns only the ids that were not already in wids.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.util.FragmentUtil;
import com.branoro.map.R;
import com.branoro.map.fragment.CategoryChooseFragment_;
import com.branoro.map.fragment.MdBaseChooserFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

/**
 * Title: ModuleChooserActivity
 * Description: APP选取页面
 * 
 */
@EActivity(R.layout.activity_module_chooser)
@OptionsMenu(R.menu.module_chooser)
public class ModuleChooserActivity extends MdBaseActivity {
	
	public static final int RESULT_CODE = 1;

	@Bean
	ApplicationBean applicationBean;

	@Extra
	ArrayList<String> wids;
	@Extra
	boolean isChoonse;
	// 最新的选择列表
	ArrayList<String> widList;
	private MdBaseChooserFragment currentFragment;


	@AfterViews
	void afterViews() {
		// widList begins as a copy of wids, so editing it leaves the original list intact for the
		// difference taken in clickOk.
		widList = new ArrayList<String>();
		if (wids != null) {
			widList.addAll(wids);
		}

		getCustomActionBar().setTitle(getString(R.string.app_chooser));

		currentFragment = CategoryChooseFragment_.builder().build();

		FragmentUtil.replaceFragment(getSupportFragmentManager(), currentFragment, R.id.container);
	}

	@OptionsItem(R.id.action_done)
	void clickOk() {
		// The empty check runs before the original ids are removed. For example, with wids [a, b]
		// and widList [a, b, c], the result holds only c; widList [a, b] passes the check and
		// returns an empty array with RESULT_OK.
		if(!widList.isEmpty()){
			if (wids != null) {
				widList.removeAll(wids);
			}
			Intent intent = new Intent();
			intent.putExtra("wids", widList.toArray(new String[widList.size()]));
			setResult(RESULT_OK, intent);
			finish();
		}else{
			applicationBean.showToast(getString(R.string.tips_module_choose_null));
		}
	}

	/**
	 * 获取新的列表
	 */
	public ArrayList<String> getWidList() {
		return widList;
	}
	
	public List<String> getOriginalWids() {
		// An absent wids is replaced by an empty list, so callers never receive null.
		if(wids == null){
			wids = new ArrayList<String>();
		}
		return wids;
	}

	/**
	 * 添加到新的选择列表中
	 * 
	 */
	public void addWid(String wid) {
		// Skipping ids already present keeps addWid from adding duplicates.
		if (!widList.contains(wid)) {
			widList.add(wid);
		}
	}

	/**
	 * 从新的选择列表中去除
	 * 
	 */
	public void removeWid(String wid) {
		if (widList.contains(wid)) {
			widList.remove(wid);
		}
	}

	public boolean getIsChoonse() {
		return isChoonse;
	}
	
	public void changeFragment(MdBaseChooserFragment fragment){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment);
		// Each change goes on the back stack, so Back returns to the previous fragment.
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved, where commit would throw.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		currentFragment = fragment;
	}
}
