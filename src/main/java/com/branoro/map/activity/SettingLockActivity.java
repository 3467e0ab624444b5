/*
 * Manages the gesture lock after a pattern exists. The switch starts from SettingBean's enable
 * flag and writes each change back to it. The reset row and its divider stay visible only while
 * the lock is on, and the reset row opens the pattern creation screen with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.branoro.bean.SettingBean;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.widget.SwitchButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting_lock)
@OptionsMenu(R.menu.setting)
public class SettingLockActivity extends MdBaseActivity {

  @Bean
  SettingBean mSettingBean;

  @ViewById(R.id.setting_lock_switch)
  SwitchButton mLockSB;

  @ViewById(R.id.setting_lock_reset_ll)
  View mResetView;

  @ViewById(R.id.setting_lock_bottom_line)
  View mLineView;

  /**
   * Both rows are bound here, but only the reset row has a case; a click on the clear row matches
   * no case and does nothing.
   */
  @Click({R.id.setting_lock_reset_ll,R.id.setting_clear_lock_ll})
  void onClick(View view){
    switch (view.getId()){
      case R.id.setting_lock_reset_ll:
        //重设手势密码
        startActivity(MapIntentBuilder.buildSetLock().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        break;
    }
  }

  @AfterViews
  void afterViews() {
    getCustomActionBar().setTitle(getString(R.string.setting_lock_set));

    boolean enable = mSettingBean.isLockPatternEnable();
    // The initial state is applied before the listener is attached, so it does not write the flag
    // back.
    mLockSB.setChecked(enable);
    resetViewEnable(enable);

    mLockSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        mSettingBean.setLockPatternEnable(isChecked);
        //设置可用状态
        resetViewEnable(isChecked);
      }
    });
  }

  /**
   * INVISIBLE, rather than GONE, keeps the rows' space, so the layout does not shift when the
   * switch is toggled.
   */
  private void resetViewEnable(boolean enable){
    if (enable){
      mLineView.setVisibility(View.VISIBLE);
      mResetView.setVisibility(View.VISIBLE);
    }else{
      mLineView.setVisibility(View.INVISIBLE);
      mResetView.setVisibility(View.INVISIBLE);
    }
  }
}
