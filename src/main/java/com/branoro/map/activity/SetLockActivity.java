/*
 * Lets the user draw a new unlock pattern twice and store it once both drawings match. On entry, a
 * dialog that cannot be cancelled asks for the account password and closes the screen when the
 * check fails or the user cancels. mTime holds the stage: the first drawing is saved in
 * mPatterns[0] and shown on the preview view. The second drawing goes in mPatterns[1] and is
 * compared with the first. On a match, the MD5 of the sequence is saved through SettingBean, the
 * set and enable flags are turned on, and the screen finishes half a second later.
 */
package com.branoro.map.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.bean.SettingBean;
import com.branoro.common.util.MD5Util;
import com.branoro.map.R;
import com.branoro.widget.lock.LockPatternUtils;
import com.branoro.widget.lock.LockPatternView;
import com.lannonix.unicorn.tools.AlgorithmUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 功能：设置解锁pattern
 */
@EActivity(R.layout.activity_set_lock)
public class SetLockActivity extends MdBaseActivity {


  //用于判断是否出现跳过按钮
  @Extra("from")
  String from;

  /**
   * Shows the first pattern after it is accepted; afterViews consumes its touches, so it is
   * display-only.
   */
  @ViewById(R.id.lock_preview)
  LockPatternView mLockPreView;

  @ViewById(R.id.lock_view)
  LockPatternView mLockView;

  @ViewById(R.id.lock_set_skip)
  TextView mSkipTV;

  @ViewById(R.id.lock_set_tips)
  TextView mTipsTV;

  @ViewById(R.id.lock_clear_pattern)
  TextView mClearTV;

  @Bean
  SettingBean mSettingBean;

  @Bean
  ApplicationBean applicationBean;


  /**
   * Stage counter: 0 waits for the first drawing, 1 waits for the confirmation. A mismatch leaves
   * it at 1, so the user retries only the confirmation, while clearClick goes back to 0.
   */
  private int mTime = 0;
  /**
   * Holds the sequences of the first and second drawings; it is allocated in afterViews before any
   * pattern can arrive.
   */
  private String[] mPatterns;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Both base-class flags are set before super.onCreate, so they are already in place when the
    // base onCreate runs.
    doNotStartService = true;
    noActionBar = true;
    super.onCreate(savedInstanceState);
  }

  @Click(R.id.lock_set_skip)
  void skipClick() {
    // Records the skip choice and closes without storing any pattern.
    mSettingBean.setSkipLockPattern(true);
    finish();
  }

  @Click(R.id.lock_clear_pattern)
  void clearClick() {
    // Returns to the first stage; mPatterns[0] is not cleared but is overwritten by the next first
    // drawing.
    mTime = 0;
    mTipsTV.setText(R.string.lock_set_clear_unlock_pic);
    mClearTV.setVisibility(View.INVISIBLE);
    mLockPreView.clearPattern();
  }

  @AfterViews
  protected void afterViews() {
    mLockPreView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so the preview never reacts to the user.
        return true;
      }
    });

    mPatterns = new String[2];
    mLockView.setTactileFeedbackEnabled(false);
    mLockView.setOnPatternListener(new LockPatternView.OnPatternListener() {
      @Override public void onPatternStart() {
        mLockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
      }

      @Override public void onPatternCleared() {

      }

      @Override public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

      }

      @Override public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Patterns with fewer than three cells are rejected; a two-cell stroke shows the error
        // toast, switches to Wrong mode and is cleared.
        if (pattern != null && pattern.size() >= 3) {
          mClearTV.setVisibility(View.VISIBLE);
          String data = LockPatternUtils.convertToSequence(pattern);
          if (mTime == 0) {
            mLockPreView.setPattern(LockPatternView.DisplayMode.Correct, pattern);
            mPatterns[0] = data;
            mTipsTV.setText(R.string.lock_set_confirm_lock_pwd);
            clearPattern(mLockView);
            // Moves to stage 1, so the next accepted drawing is treated as the confirmation.
            mTime++;
          } else if (mTime == 1) {
            mPatterns[1] = data;
            if (mPatterns[0].equals(mPatterns[1])) {
              // Only the hash of the confirmed sequence is stored, never the sequence itself.
              String value = MD5Util.getMd5(data);
              mSettingBean.setLockPattern(value);
              mSettingBean.setLockPatternSet(true);
              mSettingBean.setLockPatternEnable(true);
              lockSuccess();
            } else {
              applicationBean.showToast(R.string.lock_set_confirm_not_matter);
              mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
              clearPattern(mLockView);
            }
          }
        } else {
          applicationBean.showToast(R.string.lock_set_pwd_error);
          mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
          clearPattern(mLockView);
        }
      }
    });

    // The skip button appears only when a non-empty "from" extra was passed; otherwise it takes no
    // space.
    mSkipTV.setVisibility(!TextUtils.isEmpty(from) ? View.VISIBLE : View.GONE);
    View layout = LayoutInflater.from(activity).inflate(R.layout.view_plugin_dialog, null, false);
    final EditText passwordET = (EditText) layout.findViewById(R.id.input_password);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.midea_plugin_auth_password);
    builder.setView(layout);
    // Back cannot dismiss the dialog, so the user must press OK or Cancel.
    builder.setCancelable(false);
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        finish();
      }
    });
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        // The password check runs only when a user JID is stored; otherwise OK simply closes the
        // dialog.
        if (!TextUtils.isEmpty(configuration.getUserJid())) {
          String pwd = passwordET.getEditableText().toString().trim();
          //从本地获取密码
          String save = AlgorithmUtils.decryptString(configuration.getString("user_password"));
          // The trimmed input must equal the decrypted stored password; a missing stored value
          // also fails, and either case closes the screen.
          if (pwd == null || save == null || !pwd.equals(save)) {
            applicationBean.showToast(R.string.tips_auth_fail);
            finish();
          }
        }
      }
    });
    mDialog = builder.create();
    mDialog.show();
  }

  /**
   * The 500 ms delay leaves the drawn pattern visible, in Correct or Wrong mode, before it is
   * cleared.
   */
  @UiThread(delay = 500)
  void clearPattern(LockPatternView view) {
    view.clearPattern();
  }

  /**
   * Delayed like clearPattern, so the accepted pattern stays on screen briefly before the activity
   * closes.
   */
  @UiThread(delay = 500)
  void lockSuccess() {
    finish();
  }

}
