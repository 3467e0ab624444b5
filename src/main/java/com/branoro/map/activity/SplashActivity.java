/*
 * Shows the splash fragment while a background request fetches home info for this app key. When
 * the request returns a non-empty content path, that image is loaded into the ad view with this
 * activity as its listener. Timed UI-thread methods then move the user on: a loaded ad appears
 * after 2 s and routing follows 3 s later, while a failed request, empty content or a failed image
 * load routes after 3 s. Routing sends users with no stored logins to the login screen and others
 * to one of two main activities, then finishes.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.LanguageBean;
import com.branoro.common.config.PackageType;
import com.branoro.common.config.URL;
import com.branoro.common.util.FragmentUtil;
import com.branoro.map.R;
import com.branoro.map.fragment.SplashFragment_;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.result.HomeInfoResult;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

@Fullscreen
@EActivity(R.layout.activity_splash)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SplashActivity extends MdBaseActivity implements ImageLoadingListener {

    @Bean
    ApplicationBean applicationBean;

    @ViewById(R.id.ad)
    ImageView ad;

    @Bean
    LanguageBean languageBean;

    @Bean
    MdRestErrorHandler mdRestErrorHandler;

    @App
    MapApplication application;

    @StringRes
    String base_appkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        clearBackgroundWhenLoaded = false;
        this.doNotStartService = true;
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    void afterViews() {
        // The saved language is applied before the fragment is added, so the splash content is
        // shown in that language.
        languageBean.resumeSettingLanguage();
        updateHomeInfo();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), new SplashFragment_(), R.id.container);
    }

    /**
     * Runs off the UI thread, so the blocking REST call does not stall the splash. The delayCheck
     * call here is still posted to the UI thread by its own annotation.
     */
    @Background
    void updateHomeInfo() {
        HomeInfoResult result = application.getRestClient().getHomeInfo(base_appkey, "phone");

        if (mdRestErrorHandler.checkResult(result) && !TextUtils.isEmpty(result.getContent())) {
            applicationBean.loadUrlImage(ad, URL.getDownloadUrl(result.getContent()), null, this);
        } else {
            delayCheck();
        }
    }

    /**
     * Called from onLoadingComplete. The ad becomes visible 2 s after the image loads and routing
     * runs 3 s after that, about 5 s in all.
     */
    @UiThread(delay = 2000)
    void delayShowAd() {
        ad.setVisibility(View.VISIBLE);
        delayCheck();
    }

    @UiThread(delay = 3000)
    void delayCheck() {

        // When there are no stored login users, the login screen opens and neither main activity
        // is started.
        if (!application.hasLoginUsers()) {
            startActivity(MapIntentBuilder.buildLogin(null,null));
            finish();
        } else {
            // The map main activity is used only when the user lacks the DaoGou role and the
            // package type is not MAP_OUT. Either condition alone switches to the app
            // MainActivity_. Both routes start with FLAG_ACTIVITY_CLEAR_TOP.
            if(!application.hasDaoGouRole() && application.getPackType()!= PackageType.MAP_OUT) {
                startActivity(MapIntentBuilder.buildMain("splash").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }else{
                com.branoro.app.activity.MainActivity_.intent(activity).from("splash").flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            }
            finish();
        }
    }


    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * A failed ad image still routes onward after the usual 3 s, so it does not hold up leaving
     * the splash.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        delayCheck();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        delayShowAd();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
