/*
 * Replaces an activity's support action bar with a custom layout holding back controls, a title, a
 * subtitle and a toolbar strip, then mirrors the activity's options menu into that strip as text
 * or icon views. onCreate looks up every view and reads the text color, so the menu, title and
 * button methods depend on it having run first. onCreateOptionsMenu builds the strip, and
 * onPrepareOptionsMenu syncs each view's visibility and enabled state. onClick forwards taps to
 * the activity and its fragments through the MenuItem stored in each view's tag. Back taps go to
 * an optional listener, or else to onBackPressed.
 */
package com.branoro.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.CoreInjectApplication;
import com.branoro.activity.BaseActivity;
import com.branoro.common.config.PackageType;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.ScreenUtil;
import com.branoro.core.R;

import java.util.List;

/**自定义ActionBar
 *
 */
public class CustomActionBar implements OnClickListener {

	private TextView titleView;//标题
	private TextView titleView2;//副标题

	private TextView backAction;
	private ImageView backActionImage;
	private View actionBarView;
	private LinearLayout toolbarView;
	private boolean showBackAction = false;
	private BaseActivity activity;
	private Menu menu;
	/**
	 * Read from the theme's actionbar_text_color attribute in onCreate, falling back to black, and
	 * applied only to text buttons built for menu items without icons.
	 */
	private int textColor;
	private CoreInjectApplication application;

	/**
	 * When set, this replaces the default back behavior in handleBack, so the activity's
	 * onBackPressed is no longer called.
	 */
	private ActionBarClickListener mActionBarListener;

	public void setActionBarListener(ActionBarClickListener listener) {
		this.mActionBarListener = listener;
	}

	public interface ActionBarClickListener{

		void leftClick();
	}
	/**
	 * The activity's Application must be a CoreInjectApplication, or the cast throws
	 * ClassCastException; onCreate reads its package type.
	 */
	public CustomActionBar(BaseActivity activity) {
		this.activity = activity;
		application = (CoreInjectApplication)(activity).getApplication();
	}

	/**
	 * Does nothing when the activity has no support action bar, which leaves every view field
	 * null, so setters that check for null then have no effect.
	 */
	public void onCreate() {
			ActionBar actionBar = activity.getSupportActionBar();
			if(actionBar != null)
				onCreate(actionBar);
	}

	public void onCreate(ActionBar actionBar) {

		// setDisplayOptions overwrites all display flags with DISPLAY_SHOW_CUSTOM alone, so the
		// default title and home icon are hidden and only the custom layout shows.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.view_custom_actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBarView = actionBar.getCustomView();

//		去除actionbar左右多余的空隙
		ViewParent viewParent = actionBarView.getParent();
		// An action bar that is not hosted by a Toolbar keeps its insets unchanged.
		if(viewParent != null && viewParent instanceof Toolbar) {
			Toolbar toolbar =(Toolbar)viewParent;
			toolbar.setContentInsetsAbsolute(0, 0);
		}
		backAction = (TextView)actionBarView.findViewById(R.id.actionbar_back);
		backAction.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				handleBack();
			}});

		backActionImage = (ImageView)actionBarView.findViewById(R.id.actionbar_back_iv);
		backActionImage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				handleBack();
			}});
		// For the HOME package type, the text back button is hidden and the image one shown; other
		// types keep the visibility the layout defines.
		if (application.getPackType() == PackageType.HOME) {
			backAction.setVisibility(View.GONE);
			backActionImage.setVisibility(View.VISIBLE);
		}
		titleView = (TextView)actionBarView.findViewById(R.id.actionbar_title);
		// The scrolling movement method lets a title too long for its TextView be scrolled inside
		// the view instead of being clipped.
		titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
		titleView2 = (TextView)actionBarView.findViewById(R.id.actionbar_title2);
		toolbarView = (LinearLayout)actionBarView.findViewById(R.id.actionbar_tools);
		titleView.setText(activity.getTitle());
		// Index 0 of the TypedArray matches the single attribute requested here, and recycle
		// returns the array to the framework for reuse.
		int[] attr=new int[]{com.branoro.core.R.attr.actionbar_text_color};
		TypedArray typedArray = activity.obtainStyledAttributes(attr);
		textColor = typedArray.getColor(0, Color.BLACK);
		typedArray.recycle();
	}

	/**
	 * The keyboard is hidden first so it does not linger after leaving; a registered listener
	 * takes precedence, and the isFinishing check prevents a second back press on an activity that
	 * is already closing.
	 */
	void handleBack()
	{
		hideSoftInput();
		if(mActionBarListener != null){
			mActionBarListener.leftClick();
		}else if(!activity.isFinishing()) {
			activity.onBackPressed();
		}
	}

	void hideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && imm.isActive())
		{
			// With no focused view there is no window token to pass, so the keyboard is left as
			// is.
			if(activity.getCurrentFocus() != null)
			{
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * 添加自定义ActionBar按钮
	 */
	public void onCreateOptionsMenu(Menu menu) {
		// The strip is cleared first so repeated calls do not duplicate buttons. Items hidden at
		// this point get no view at all, so showing one later requires this method to run again,
		// for example through invalidateOptionsMenu. Any exception is only logged, which can leave
		// the strip partly built.
		try {
			this.menu = menu;
			toolbarView.removeAllViews();
			for(int i=0; i<menu.size(); i++)
			{
				MenuItem menuItem = menu.getItem(i);
				if(menuItem.isVisible()) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					params.gravity= Gravity.CENTER;
					Drawable drawable = menuItem.getIcon();
					//图标按钮的留白
					int padding = ScreenUtil.dip2px(activity, 10);
					// An item without an icon becomes a TextView showing its title in textColor;
					// an item with an icon becomes an ImageView, and its title is not shown.
					if(drawable == null) {
						TextView button = new TextView(activity);
						button.setGravity(Gravity.CENTER);
						button.setPadding(padding, padding, padding, padding);
						button.setText(menuItem.getTitle());
						button.setTextColor(textColor);
						// The MenuItem tag is what onClick and onPrepareOptionsMenu read back, so
						// every generated button must carry it.
						button.setTag(menuItem);
						button.setLayoutParams(params);
						// An item id of 0 is not applied, so that button cannot be found by
						// setMenuText or setMenuIcon; any other id makes it findable in the strip.
						if (menuItem.getItemId() != 0) {
							button.setId(menuItem.getItemId());
						}
						toolbarView.addView(button);
						button.setOnClickListener(this);
					}
					else
					{
						ImageView button = new ImageView(activity);
						button.setPadding(padding, padding, padding, padding);
						button.setImageDrawable(drawable);
						button.setTag(menuItem);
						button.setLayoutParams(params);
						button.setOnClickListener(this);
						if (menuItem.getItemId() != 0) {
							button.setId(menuItem.getItemId());
						}
						toolbarView.addView(button);
					}
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}
	}

	/**
	 * 取得ActionBar工具条句柄
	 */
	public View getToolbarView() {
		// Falls back to looking the strip up again, which still requires onCreate to have set
		// actionBarView.
		if (toolbarView == null)
			toolbarView = (LinearLayout) actionBarView.findViewById(R.id.actionbar_tools);
		return toolbarView;
	}

	/**
	 * 动态更新自定义ActionBar按钮
	 */
	public void onPrepareOptionsMenu(Menu menu) {

		// The menu argument is ignored, and state comes from the MenuItem tags instead; children
		// whose tag is missing or not a MenuItem are skipped.
		for(int i=0; i<toolbarView.getChildCount(); i++)
		{
			View view = toolbarView.getChildAt(i);
			if(view.getTag() == null || (!(view.getTag() instanceof MenuItem)))
				continue;
			MenuItem menuItem = (MenuItem)view.getTag();
			if(menuItem.isVisible())
			{
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
			view.setEnabled(menuItem.isEnabled());
		}
	}

	/**
	 * 更新自定义按钮ID对应的显示文字
	 */
	public void setMenuText(int id, String text) {
		if(toolbarView == null)
			return;

		// A missing id yields null, which fails the instanceof check, so nothing changes; icon
		// buttons are ImageViews and are likewise left alone.
		View view = toolbarView.findViewById(id);
		if(view instanceof TextView)
		{
			TextView button = (TextView)view;
			button.setText(text);
		}
	}

	/**
	 * 更新自定义按钮ID对应的显示文字
	 */
	public void setMenuText(int id, int res) {
		if(toolbarView == null)
			return;

		View view = toolbarView.findViewById(id);
		if(view instanceof TextView)
		{
			TextView button = (TextView)view;
			button.setText(res);
		}
	}

	/**
	 * 更新自定义按钮ID对应的图标
	 */
	public void setMenuIcon(int id, Bitmap icon) {
		if(toolbarView == null)
			return;

		View view = toolbarView.findViewById(id);
		// Only icon buttons qualify, so an id that belongs to a text button is ignored.
		if(view instanceof ImageView)
		{
			ImageView button = (ImageView)view;
			button.setImageBitmap(icon);
		}
	}

	/**
	 * 更新自定义按钮ID对应的图标
	 */
	public void setMenuIcon(int id, int res) {
		if(toolbarView == null)
			return;

		View view = toolbarView.findViewById(id);
		if(view instanceof ImageView)
		{
			ImageView button = (ImageView)view;
			button.setImageResource(res);
		}
	}

	/**
	 * 自定义返回按钮
	 */
	public void setBackImage(int resId) {
		// backAction and backActionImage are both assigned in onCreate, so checking one stands for
		// both.
		if (backAction !=null) {
			backAction.setVisibility(View.GONE);
			backActionImage.setVisibility(View.VISIBLE);
			backActionImage.setImageDrawable(activity.getResources().getDrawable(resId));
		}

	}

	@Override
	public void onClick(View v) {

		// The same MenuItem goes first to the activity and then to every non-null fragment of the
		// support fragment manager; a handler returning true does not stop the others from
		// receiving it.
		if(activity != null) {
			activity.onOptionsItemSelected((MenuItem) v.getTag());
			List<Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
			if (fragmentList != null) {
				for (Fragment fragment : fragmentList) {
					if (fragment != null) {
						fragment.onOptionsItemSelected((MenuItem) v.getTag());
					}
				}
			}
		}
	}

	/**
	 * 设置ActionBar背景色
	 */
	public void setBackgroundColor(int color) {
		actionBarView.setBackgroundColor(color);
	}

	/**
	 * 设置标题文字
	 */
	public void setTitle(String title) {
		if(titleView != null)
			titleView.setText(title);
	}

	public void setTitle2(String title)
	{
		if(titleView2 != null)
			titleView2.setText(title);
	}

	public void setTitleView2Visible(boolean visible)
	{
		// Unlike setTitle2, this has no null check and needs onCreate to have run.
		titleView2.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void showBottomLine(boolean show)
	{
		// The bottom_line view comes from the custom layout inflated in onCreate.
		actionBarView.findViewById(R.id.bottom_line).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public void invalidateOptionsMenu()
	{
		// Only requests that the activity's menu be recreated; the strip changes only if the
		// activity's menu callbacks then call onCreateOptionsMenu or onPrepareOptionsMenu here.
		if(activity!=null)
			ActivityCompat.invalidateOptionsMenu(activity);
	}

	public void setBackButtonText(String text){
		if(actionBarView != null){
			// The back view is looked up again by id, so this works whenever the custom view
			// exists, without relying on the backAction field.
			TextView backBtn = (TextView) actionBarView.findViewById(R.id.actionbar_back);
			if(backBtn != null){
				backBtn.setText(text);
			}
		}
	}

	public View getActionBarView() {
		return actionBarView;
	}
}
