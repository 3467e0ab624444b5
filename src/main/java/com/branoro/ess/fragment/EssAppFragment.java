/*
 * Shows the user's installed modules as tiles grouped by category and runs a chain of account
 * checks after login. Categories and modules are read from local DAOs on a background thread.
 * refreshView then posts a clear step and one section per category to the UI thread. Each tile is
 * tagged with its module identifier, so clicks, progress events and the notice badge find it with
 * findViewWithTag. A successful login checks the legal agreement, then the original password, then
 * shows a login message. Each check runs in the background, and each dialog runs on the UI thread.
 */
package com.branoro.ess.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshDynamicGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.branoro.MapApplication;
import com.branoro.bean.AdapterBean;
import com.branoro.bean.AppBean;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.ScreenUtil;
import com.branoro.database.CategoryDao;
import com.branoro.database.ModuleDao;
import com.branoro.ess.bean.EssBean;
import com.branoro.ess.bean.EssToolsBean;
import com.branoro.ess.rest.EssRestClient;
import com.branoro.ess.rest.result.EssLegalCheckResult;
import com.branoro.ess.rest.result.EssLoginMsgResult;
import com.branoro.ess.tools.EssConstants;
import com.branoro.map.R;
import com.branoro.map.activity.AppCategoryActivity_;
import com.branoro.map.activity.ModuleWebActivity_;
import com.branoro.map.fragment.MdBaseFragment;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.TaskCountResult;
import com.widget.FlowLayout;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.rest.RestService;

/**
 * The annotation framework injects every annotated field before afterViews runs, so none of them
 * may be used in constructors or field initializers.
 */
@EFragment(R.layout.essfragment_app)
public class EssAppFragment extends MdBaseFragment {

	@App
	MapApplication application;
	@ViewById(R.id.pullToRefreshScrollView)
	PullToRefreshScrollView pullToRefreshScrollView;
	@ViewById(R.id.gridView)
	PullToRefreshDynamicGridView gridView;
	@ViewById(R.id.ll_app_store)
	LinearLayout ll_app_store;
	@ViewById(R.id.common_right_btn)
	Button common_right_btn;
	@ViewById(R.id.common_title_tv)
	TextView common_title_tv;
	
	@StringRes(R.string.home_work)
	String home_work;
	@Bean
	EssBean mEssBean;
	@Bean
	EssToolsBean mToolsBean;
	@Bean
	CategoryDao categoryDao;
	@Bean
	ModuleDao moduleDao;
	@Bean
	ModuleBean moduleBean;
	@Bean
	MdRestErrorHandler restErrorHandler;
	@RestService
	EssRestClient mClient;
	@Bean
	MdRestErrorHandler mdRestErrorHandler;

	@Bean
	ApplicationBean applicationBean;
	@Bean
	AdapterBean adapterBean;
	@Bean
	AppBean appBean;
	/**
	 * Side length in pixels of every square tile, set on the first tile built and reused
	 * afterwards; a 1080 px wide display gives 1080 / 4 = 270.
	 */
	private int width = 0;
	private String mPackageName;
	
	/**
	 * Written by getEssNoticeTaskCount on a background thread and read by hasNewArchives on the UI
	 * thread to show or hide the notice badge.
	 */
	private boolean hasNew;
	
	/**
	 * The notice module met during the last build, if any; hasNewArchives uses its identifier to
	 * locate the tile that carries the badge.
	 */
	private ModuleInfo mArchivesInfo;
	
	/**
	 * Held so that showing a dialog again first cancels the old one, and so that onDestroy can
	 * close any dialog still open.
	 */
	AlertDialog mLegalDialog ;
	AlertDialog mLoginMsgDialog ;
	
	/**
	 * Set by progress events and cleared by module change or failure events.
	 */
	boolean isUpdating;
	private Activity mActivity;

	/**
	 * Identifier of the last tapped module; onResume compares it with the notice identifier to
	 * refresh the count after the user returns from that module.
	 */
	private String identifier;
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		registerStickyEvent();
	}

	@AfterViews
	void afterViews() {
		// Cached because background and UI-thread methods later inflate views, build dialogs and
		// start activities with it.
		mActivity = getActivity();
		mPackageName = mActivity.getPackageName();
        common_title_tv.setText(home_work);
        common_right_btn.setVisibility(View.VISIBLE);
        common_right_btn.setText(R.string.app_update_all);
        common_right_btn.setTextSize(15);

        // 设置下拉刷新监听事件
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        appBean.loadApp();
                        switch (application.getPackType()) {
                            case MMP:
                            	getEssNoticeTaskCount();
                                break;

                            default:
                                break;
                        }
                        
                    }
                });
		
        handleData();
        
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void addAppViews(CategoryInfo info,List<ModuleInfo> list) {
		try {
			if (list != null&& !list.isEmpty()) {
				View layout = LayoutInflater.from(mActivity).inflate(R.layout.view_app_store_category, null);
				TextView tv_cate_name = (TextView) layout.findViewById(R.id.tv_cate_name);
				FlowLayout flowLayout = (FlowLayout) layout.findViewById(R.id.fl_content);
				String cateName = info.getName();
				// Only the text after the first hyphen is shown, so a name like "Office-Mail"
				// becomes "Mail".
				if (cateName.contains("-")) {
					cateName = cateName.substring(cateName.indexOf("-") + 1);
				}
				tv_cate_name.setText(cateName);
				flowLayout.removeAllViews();
				for (ModuleInfo module : list) {
					if (module == null) {
						continue;
					}
                                
					View v_child = LayoutInflater.from(mActivity).inflate(R.layout.view_appstore_list_item, null);
					
					if (width == 0) {
						width = ScreenUtil.getDisplayWidth(mActivity) / 4;
					}
					v_child.setLayoutParams(new ViewGroup.MarginLayoutParams(width, width));
					
					// The holder is used only while the tile is built; later handlers create a
					// fresh holder from the tagged view.
					ViewHolder holder = new ViewHolder(v_child);
					
					// Remembered so the badge can be updated after the whole store has been
					// posted.
					if (TextUtils.equals(module.getIdentifier(), EssConstants.NOTICE_IDENTIFIER)) {
						mArchivesInfo = module;
					} 
					holder.name_tv.setText(module.getName());
					holder.name_tv.setVisibility(View.VISIBLE);
					holder.update_iv.setVisibility(module.isUpdatable() ? View.VISIBLE: View.GONE);
					holder.progress_bar.setVisibility(View.GONE);
			    	holder.progress_bar.setProgress(0);
					applicationBean.loadUrlImage(holder.icon_iv,
							URL.getDownloadUrl(module.getIcon()),
							R.drawable.appicon, ScreenUtil.dip2px(mActivity, 20));

					// The identifier tag is the key that the click listener, progress events and
					// the badge lookup all use to find this tile.
					v_child.setTag(module.getIdentifier());
					flowLayout.addView(v_child);
					
					v_child.setOnClickListener(itemClickListener);
				}
				if (layout != null) {
					ll_app_store.addView(layout);
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} 
	}
	
	@Background
	void handleData() {
		List<CategoryInfo> categoryInfos = null;
		try {
			categoryInfos = categoryDao.queryAll();
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}finally {
			refreshView(categoryInfos);
		}
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void preRefreshView() {
		// Ends any running pull-to-refresh and empties the store before the new sections arrive.
		pullToRefreshScrollView.onRefreshComplete();
		ll_app_store.removeAllViews();
		
	}

	/**
	 * Runs off the UI thread, but preRefreshView and each addAppViews are posted to the UI thread
	 * in call order, so the store is cleared before any category is added. Rebuilds run one after
	 * another (serial), so two rebuilds never interleave their posts.
	 */
	@Background(serial = "refreshView")
	void refreshView(List<CategoryInfo> categoryInfos) {
		try {
			preRefreshView();
			
			List<ModuleInfo> moduleInfos;
			if (categoryInfos != null) {
				// For this one package name the categories are shown last to first: with [A, B,
				// C], i = 0 reads index 2 (C), then B, then A.
				if (TextUtils.equals(mPackageName, "com.branoro.mmp2test")) {
					/***** 反向显示应用程序商店 *****/
					for (int i = 0; i < categoryInfos.size(); i++) {
						CategoryInfo info = categoryInfos.get(categoryInfos.size() - i - 1);
						if (info == null) {
							continue;
						}
						moduleInfos = moduleDao.queryByCategory(info.getId(),false,false);
						addAppViews(info, moduleInfos);
					}
					
				} else {
					/***** 正向显示应用程序商店 *****/
					for (int i = 0; i < categoryInfos.size(); i++) {
						CategoryInfo info = categoryInfos.get(i);
						if (info == null) {
							continue;
						}
						moduleInfos = moduleDao.queryByCategory(info.getId(),false,false);
						addAppViews(info, moduleInfos);
					}
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}finally {
			// Runs even when a query throws, and is posted after every addAppViews, so the notice
			// tile already exists when the badge is set.
			hasNewArchives();
		}
	}

	/**
	 * Looks the tapped module up again by its tag so the current updatable flag is used. An
	 * updatable module starts an upgrade, and any other module opens in the web module screen. A
	 * tag with no matching module opens the category screen.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				Object tag = v.getTag();
				if (tag != null) {
					ModuleInfo info = moduleDao.queryForIdentifier(String.valueOf(tag));
					if (info != null) {
						// Stored before navigation; onResume relies on it to detect a return from
						// the notice module.
						identifier = info.getIdentifier();
						if (info.isUpdatable()) {
							moduleBean.upgrade(info);
						} else {
							// This identifier opens the web screen under a different identifier
							// instead of its own.
							if (TextUtils.equals("com.branoro.ess.news", identifier)) {
								ModuleWebActivity_.intent(mActivity).from("main")
										.identifier("com.branoro.news").start();
							} else {
								ModuleWebActivity_
								.intent(mActivity)
								.from("main")
								.identifier(
										info.getIdentifier())
								.start();
							}
						}
					} else {
						identifier = null;
						AppCategoryActivity_.intent(mActivity).start();
					}
				}
			} catch (Exception e) {
				FxLog.e(e.getMessage());
			}
		}
	};
	
	@Click(R.id.common_right_btn)
	void clickUpdateAll() {
		// Only the MMP pack supports updating every module; other pack types ignore the button.
		switch (application.getPackType()) {
		case MMP:
			updateAll();
			break;

		default:
			break;
		}
	}

	/**
	 * 升级所有应用程序模块
	 */
	@Background
	void updateAll() {
		try {
			List<ModuleInfo> updateList = moduleDao.queryForUpdateable();
			if (updateList != null && !updateList.isEmpty()) {
				for (ModuleInfo m : updateList) {
					if (m != null) {
						moduleBean.upgrade(m);
					}
				}
			} else {
				applicationBean.showToast(R.string.tips_module_no_upgrade);
			}
		} catch (SQLException e) {
			FxLog.e(e.getMessage());
		}
	}
	
	/**
	 * 应用程序更新成功刷新界面
	 * 
	 * @param event
	 */
	public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) {
		// Both success and failure rebuild the store from the database, which clears the progress
		// bars and update marks on the tiles.
		isUpdating = false;
		handleData();
	}

	/**
	 * 应用程序更新失败刷新界面
	 * 
	 * @param event
	 */
	public void onEventMainThread(MdEvent.RefreshModuleFailEvent event) {
		isUpdating = false;
		handleData();
	}

	/**
	 * 登录成功后获取通知数并检查法律声明
	 * 
	 * @param event
	 */
	public void onEventMainThread(MdEvent.LoginEvent event) {
		// The REST client is reinitialised for every login event, before the state is checked.
		this.mEssBean.initRestClient();
		switch (event.getState()) {
		case Success:
			switch (application.getPackType()) {
			case MMP:
				getEssNoticeTaskCount();
				checkLegalAndPwd();
				break;

			default:
				break;
			}
			break;
		}
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void checkLegalAndPwd() {
		try {
			checkLegal();
		} catch (Exception e) {
			e.printStackTrace();
			FxLog.e(e.getMessage());
		}
	}
	
	@Background
	public void checkLegal() {
		EssLegalCheckResult result = mEssBean.getEssLegalCheck();
		if (result != null) {
			if (result.getContent() != null && result.getContent().isAgreed()) {
				checkOriginalPasswordAndLoginMsgInfo();
			} else {
				showLegalDialog();
			}
		} else {
			checkOriginalPasswordAndLoginMsgInfo();
		}
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void checkOriginalPasswordAndLoginMsgInfo() {
		// A user still on the original password is sent to change it, and the login message is not
		// shown in that case.
		if (mToolsBean.isOriginalPassword(mEssBean.getIdcard())) {
			mToolsBean.modifyPassword();
		} else {
			checkLoginMsgInfo();
		}
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showLegalDialog() {
		if (mLegalDialog != null) {
			mLegalDialog.cancel();
			mLegalDialog = null;
		}
		
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.view_ess_legal_dialog, null);
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setCancelable(false);
		b.setTitle(R.string.ess_legal);
		b.setView(view);
		b.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						mToolsBean.logout(mActivity);
					}
				});
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
					
					agreeLegal();
				} catch (Exception e) {
					e.printStackTrace();
					FxLog.e(e.getMessage());
				}
			}
		});
		mLegalDialog = b.create();
		mLegalDialog.show();
	}
	
	@Background
	public void agreeLegal() {
		try {
			mToolsBean.showLoading(mActivity);
			BaseResult result = mEssBean.essLegalAgree();
			if (result != null && result.isResult()) {
				checkOriginalPasswordAndLoginMsgInfo();	
			} else {
				checkLoginMsgInfo();
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} finally {
			mToolsBean.hideLoading(mActivity);
		}
	}
	
	@Background
	public void checkLoginMsgInfo() {
		try {
			EssLoginMsgResult result = mEssBean.getEssLoginMsgResult();
			if (result != null && result.isSuccess()) {
				showLoginMsgInfoDialog(result);
			} 
		} catch (Exception e) {
			FxLog.e(e.getLocalizedMessage());
		}
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showLoginMsgInfoDialog(EssLoginMsgResult result) {
		if (mLoginMsgDialog != null) {
			mLoginMsgDialog.cancel();
			mLoginMsgDialog = null;
		}
		
		String title = result.getDocSubject();
		// An empty subject falls back to a generic tips title so the span below always covers a
		// non-empty string.
		if (TextUtils.isEmpty(title)) {
			title = mActivity.getString(R.string.dialog_tips);
		}
		SpannableStringBuilder ssBuilser = new SpannableStringBuilder(title);
		// Sets the whole title to 18 density-independent pixels, since the true flag makes the
		// size dip rather than px.
		ssBuilser.setSpan(new AbsoluteSizeSpan(18, true), 0, title.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setCancelable(false);
		b.setTitle(ssBuilser);
		b.setMessage(result.getFdMsg());
		// A null listener still closes the dialog when OK is pressed.
		b.setPositiveButton(R.string.ok, null);
		mLoginMsgDialog = b.create();
		mLoginMsgDialog.show();
	}
	
	@Override
	public void onDestroy() {
		if (mLegalDialog != null) {
			mLegalDialog.cancel();
			mLegalDialog = null;
		}
		
		if (mLoginMsgDialog != null) {
			mLoginMsgDialog.cancel();
			mLoginMsgDialog = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the identifier first makes the refresh run once per return from the notice
		// module.
		if (TextUtils.equals(identifier, EssConstants.NOTICE_IDENTIFIER)) {
			identifier = null;
			getEssNoticeTaskCount();
		}
	}

	@Background
	void getEssNoticeTaskCount() {
		try {
			hasNew = mEssBean.hasNewArchives();
			MdEvent.RefreshTaskCountEvent event = new MdEvent.RefreshTaskCountEvent();
			TaskCountResult result = new TaskCountResult();
			result.setResult(hasNew);
			event.setResult(result);
			EventBus.getDefault().post(event);
			handleData();
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}
	}
	
	/**
	 * Locates the tile by the module identifier tag; a module with no visible tile is ignored.
	 * Types 1 and 5 show progress and dim the tile to half opacity. Types 0 and 2 hide and reset
	 * the bar and restore full opacity, and other types leave the tile unchanged.
	 */
	public void onEventMainThread(MdEvent.RefreshModuleProgressEvent event) {
		try {
			if (event.getModule() != null) {
				isUpdating = true;
				ModuleInfo m = event.getModule();
				final View convertView = ll_app_store.findViewWithTag(m.getIdentifier());
				if (convertView != null) {
					ViewHolder holder = new ViewHolder(convertView);
					if (holder != null) {
		            	// 1、5：下载或安装中；0、2：重置进度
		            	if (m.getModuleType() == 1 || m.getModuleType() == 5) {
		            		if (holder.progress_bar != null) {
		            			holder.progress_bar.setVisibility(View.VISIBLE);
		            			holder.progress_bar.setProgress(event.getProgress());
		            		}
		        			// setAlpha exists only from API level 11, so older devices keep full
		        			// opacity.
		        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        				convertView.setAlpha(0.5F);
		        			}
		            	} else if (m.getModuleType() == 2 || m.getModuleType() == 0) {
		            		if (holder.progress_bar != null) {
		            			holder.progress_bar.setVisibility(View.GONE);
		            			holder.progress_bar.setProgress(0);
		            		}
		        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        				convertView.setAlpha(1.0F);
		        			}
		            	}
					}
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}
	}
	
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void hasNewArchives() {
		ViewHolder holder;
		try {
			if (mArchivesInfo != null) {
				View convertView = ll_app_store.findViewWithTag(mArchivesInfo.getIdentifier());
				if (convertView != null) {
					holder = new ViewHolder(convertView);
					if (holder != null && holder.count_tv != null) {
						if (hasNew) {
							holder.count_tv.setVisibility(View.VISIBLE);
						} else {
							holder.count_tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}
	}
	
	/**
	 * Finds the tile's child views on each construction instead of being cached on the view,
	 * because the view tag already holds the module identifier. Every field stays null for a null
	 * view or a missing child.
	 */
	public static class ViewHolder {
		public ImageView del_iv;
		public ImageView update_iv;
		public TextView num_tv;
		public ImageView icon_iv;
		public TextView name_tv;
		public ProgressBar progress_bar;
		
		public TextView count_tv;

		public ViewHolder(View convertView) {
			if (convertView != null) {
				update_iv = (ImageView) convertView.findViewById(R.id.update_iv);
				num_tv = (TextView) convertView.findViewById(R.id.num_tv);
				icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
				name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				del_iv = (ImageView) convertView.findViewById(R.id.del_iv);
				progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
				count_tv = (TextView) convertView.findViewById(R.id.count_tip);
			}
		}
	}
}
