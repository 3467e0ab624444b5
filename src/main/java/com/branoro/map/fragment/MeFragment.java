/*
 * Profile tab that fills in the current user's name, uid and round avatar, and shows the feedback
 * row only for the MAP pack type. Its rows open the info, feedback and settings screens. A
 * successful login reruns afterView to redraw the header, and an icon upload event reloads the
 * avatar.
 */
package com.branoro.map.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.map.R;
import com.branoro.map.activity.FeedbackActiviy_;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.UserInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_me)
public class MeFragment extends MdBaseFragment {
    @ViewById(R.id.icon)
    ImageView icon;
    @ViewById(R.id.name)
    TextView name;
    @ViewById(R.id.number)
    TextView number;
    @ViewById(R.id.common_title_tv)
    TextView title;
    @ViewById(R.id.feedback)
    RelativeLayout feedbacklayout;

    @App
    MapApplication application;
    @Bean
    ApplicationBean applicationBean;

    @AfterViews
    void afterView() {
        title.setText(getString(R.string.home_me));

        UserInfo userInfo = application.getCurrentUser();
        // With no current user, the name, number and icon keep whatever they already show.
        if (userInfo != null) {
            name.setText(userInfo.getCn());
            number.setText(userInfo.getUid());
            applicationBean.loadUrlImageRound(icon, URL.getDownloadUrl(userInfo.getHeadicon()), R.drawable.default_head);
        }

        // MAP shows the feedback row and MMP hides it. ESS, FX_VPN and any other type leave its
        // layout visibility.
        switch (application.getPackType()) {
            case ESS:
                break;
            case MAP:
                feedbacklayout.setVisibility(View.VISIBLE);
                break;
            case MMP:
                feedbacklayout.setVisibility(View.GONE);
                break;
            case FX_VPN:
                break;
            default:
                break;
        }
    }

    @Click(R.id.myinfo)
    void myInfo() {
        startActivity(MapIntentBuilder.buildMyInfo());
    }

    @Click(R.id.myfollow)
    void myHome() {
    }

    @Click(R.id.mymessage)
    void message() {
    }

    @Click(R.id.mytheme)
    void theme() {
    }

    @Click(R.id.feedback)
    void feedback() {
        FeedbackActiviy_.intent(this).start();
    }

    @Click(R.id.setting)
    void setting() {
        startActivity(MapIntentBuilder.buildSetting());
    }

    public void onEventMainThread(MdEvent.UploadIconEvent event) {
        UserInfo userInfo = application.getCurrentUser();
        if (userInfo != null) {
            // Reloads the avatar through loadUrlImage with an extra argument of 90, rather than
            // the round loader used in afterView.
            applicationBean.loadUrlImage(icon, URL.getDownloadUrl(userInfo.getHeadicon()), R.drawable.default_head, 90);
        }
    }

    public void onEventMainThread(final MdEvent.LoginEvent event) {
        switch (event.getState()) {
            case Success:
                // Rerunning afterView refreshes the header with the newly logged-in user and
                // reapplies the pack-type visibility.
                afterView();
                break;
            case Fail:
                break;
            default:
                break;
        }
    }
}
