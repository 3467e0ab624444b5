/*
 * Collects free-text feedback with an optional quick-feedback choice and posts it through the REST
 * client using the stored session key. afterViews keeps a remaining-character counter based on 140
 * in step with the input. It scrolls to the bottom shortly after the input is tapped and starts
 * loading the quick-feedback choices in the background. Those choices become radio buttons whose
 * position maps back to a server id held in the id field, which commit sends with the text. The
 * commit button is disabled while a send is running and enabled again on failure or when no user
 * is logged in.
 */
package com.branoro.map.activity;

import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.common.util.DeviceInfoUtil;
import com.branoro.map.R;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.request.FeedbackRequest;
import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.QuickFeedbackResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_feedback)
public class FeedbackActiviy extends MdBaseActivity {

	@App
	MapApplication application;

	@StringRes
	String base_appkey;

	@StringRes(R.string.setting_about_feedback)
	String setting_about_feedback;

	@ViewById(R.id.input_feedback)
	EditText inputFeedback;

	@ViewById(R.id.word_count)
	TextView wordNumber;

	@ViewById(R.id.selected_list)
	RadioGroup selectedList;

	@ViewById(R.id.commit)
	Button commit;
	
	@Bean
	ApplicationBean applicationBean;
	
	@SystemService
	LayoutInflater layoutInflater;
	
	@Bean
	MdRestErrorHandler mdRestErrorHandler;
	
	@ViewById(R.id.scroll_view)
	ScrollView scrollView;
	
	@Extra
	String categoryId;
	
	@Extra
	String widgetId;
	
	/**
	 * Server id of the checked quick-feedback item. It stays null until a radio button is checked
	 * and is sent as it stands.
	 */
	private String id;

	@AfterViews
	void afterViews() {
		getCustomActionBar().setTitle(setting_about_feedback);
		// Starts at 140 because the field begins empty. The listener below then shows 140 minus
		// the length, so 25 typed characters shows 115.
		wordNumber.setText(String.valueOf(140));
		inputFeedback.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				wordNumber.setText(String.valueOf(140 - s.length()));
			}
		});
		inputFeedback.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if(v.getId() == R.id.input_feedback){
                        changeScrollView();
                    }
                    break;
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles focus
                // and cursor placement as usual.
                return false;
            }
        });
		updateQuickFeedbackSelected();
	}

	@Click(R.id.commit)
	void commit() {
		sendComment(id);
		// Disabled right after queuing the background send so a second tap cannot post twice.
		// Every path except success enables it again.
		commit.setEnabled(false);
	}

	@Background
	void sendComment(String id) {

	    // Nothing is sent unless a user is logged in; the button is enabled again for a retry.
	    if(TextUtils.isEmpty(configuration.getUserJid())) {
	        setCommitButtonEnabled();
	        return;
	    }
		
		FeedbackRequest request = new FeedbackRequest();
		request.setAppKey(base_appkey);
		request.setUserName(application.getUid());
		request.setOsVersion(Build.VERSION.RELEASE);
		request.setAppVersion(URL.APP_VERSION);
		request.setFacilityId(DeviceInfoUtil.getDeviceId(context));
		request.setQuickId(id);
		// The trimmed text is sent as it is; no emptiness or length check happens before sending.
		request.setContent(inputFeedback.getEditableText().toString().trim());
		request.setFacilityName(Build.MANUFACTURER);
		request.setOsName("android");
		request.setCategoryId(categoryId);
		request.setWidgetId(widgetId);

		String session_key = configuration.getString("user_sessionkey");
		BaseResult baseResult = application.getRestClient().sendComment(
				request, session_key);
		// Only a successful result thanks the user and closes the screen; on failure the button is
		// enabled again so the user can retry.
		if (mdRestErrorHandler.checkResult(baseResult)) {
			applicationBean.showToast(getString(R.string.thank_feedback));
            finish();
		} else {
			setCommitButtonEnabled();
		}

	}

	/**
	 * ENQUEUE always posts the call to the main thread instead of running it inline, which lets
	 * the background send call it.
	 */
	@UiThread(propagation = UiThread.Propagation.ENQUEUE)
	void setCommitButtonEnabled() {
		commit.setEnabled(true);
	}

	@Background
	void updateQuickFeedbackSelected() {
        
	    // With no logged-in user, no choices are fetched and the radio group stays empty.
	    if(TextUtils.isEmpty(configuration.getUserJid())) return;
		showLoading();
		String session_key = configuration
				.getString("user_sessionkey");
		
		QuickFeedbackResult result = application.getRestClient()
				.getQuickFeedbackList(session_key);

		// A null or unsuccessful result just leaves the group empty, and hideLoading still runs.
		if (result != null && result.isResult()) {
			refreshListView(result);
		}
		hideLoading();
	}

	@UiThread
	void refreshListView(final QuickFeedbackResult result) {
		if (result.getContent() == null || result.getContent().isEmpty()) {
			return;
		}

		for (int i = 0; i < result.getContent().size(); i++) {
			RadioButton view = (RadioButton) layoutInflater.inflate(
					R.layout.view_radio_button, selectedList, false);
			RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) view
					.getLayoutParams();
			view.setText(result.getContent().get(i).getContent());
			// The view id is the list index; the third item gets id 2. onCheckedChanged then reads
			// content.get(2).getId(), so ids must match positions in this list.
			view.setId(i);
			// MATCH_PARENT fills the index argument here. Its value of -1 appends each button, so
			// the visual order matches the list order.
			selectedList.addView(view, RadioGroup.LayoutParams.MATCH_PARENT, lp);
		}
		selectedList.requestLayout();
		selectedList
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						id = result.getContent().get(checkedId).getId();
					}
				});

	}
	
	/**
	 * Scrolling to the view's own height brings the bottom of the content into view. The 500 ms
	 * delay lets the layout settle after the tap before the scroll is measured.
	 */
	@UiThread(delay = 500, propagation = UiThread.Propagation.REUSE)
    void changeScrollView(){
        scrollView.smoothScrollTo(0, scrollView.getHeight());
    }
}
