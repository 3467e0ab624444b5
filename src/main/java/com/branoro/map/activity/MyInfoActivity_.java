/*
 * Prepares MyInfoActivity: before the base onCreate it sets the application, the application bean
 * and the user DAO. After activity_my_info is set, it binds the profile text views and layouts,
 * sends icon taps to settingIcon and taps on the modify_password view to changePassword, then
 * calls afterViews. Activity results are dispatched by request code to the camera, local-pick and
 * crop handlers. createIconInLocal moves onto a background worker. noticeToStartCropImageActivity
 * is always posted to the main thread.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.database.UserDao_;
import com.branoro.map.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyInfoActivity_
    extends MyInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Only noticeToStartCropImageActivity uses this main-looper handler.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_my_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(this);
        userDao = UserDao_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyInfoActivity_.IntentBuilder_ intent(Context context) {
        return new MyInfoActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        icon = ((ImageView) hasViews.findViewById(R.id.icon));
        chineseName = ((TextView) hasViews.findViewById(R.id.chinese_name));
        sex = ((TextView) hasViews.findViewById(R.id.sex));
        jobPosition = ((TextView) hasViews.findViewById(R.id.job_position));
        section = ((TextView) hasViews.findViewById(R.id.section));
        number = ((TextView) hasViews.findViewById(R.id.number));
        sexLayout = ((LinearLayout) hasViews.findViewById(R.id.info_sex_layout));
        positionLayout = ((LinearLayout) hasViews.findViewById(R.id.info_position_layout));
        // modifyPwdView and modify_password come from the same R.id.modify_password lookup.
        // modifyPwdView is cast to LinearLayout, so a different view type under that id throws
        // ClassCastException here. The plain View field is the one given the click listener below.
        modifyPwdView = ((LinearLayout) hasViews.findViewById(R.id.modify_password));
        modify_password = hasViews.findViewById(R.id.modify_password);
        // A missing icon view leaves the field null and skips its listener, while the other views
        // are assigned without checks.
        if (icon!= null) {
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyInfoActivity_.this.settingIcon();
                }

            }
            );
        }
        if (modify_password!= null) {
            modify_password.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyInfoActivity_.this.changePassword();
                }

            }
            );
        }
        // afterViews runs only after every field is bound and both listeners are attached.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base onActivityResult runs first, then the request code picks a handler: 4098 goes
        // to onCameraResult, 4097 to onLocalResult and 4099 to cropImageResult. Any other code is
        // ignored here. resultCode and data pass through unchecked, so each handler has to deal
        // with a cancelled result or null data.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  4098 :
                MyInfoActivity_.this.onCameraResult(resultCode, data);
                break;
            case  4097 :
                MyInfoActivity_.this.onLocalResult(resultCode, data);
                break;
            case  4099 :
                MyInfoActivity_.this.cropImageResult(resultCode, data);
                break;
        }
    }

    @Override
    public void noticeToStartCropImageActivity() {
        // This method posts even when called on the main thread. The base method therefore runs on
        // a later loop pass and never before this call returns.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MyInfoActivity_.super.noticeToStartCropImageActivity();
            }

        }
        );
    }

    @Override
    public void createIconInLocal(final Intent data) {
        // createIconInLocal returns at once, and the base method receives the same Intent on a
        // worker thread, where it cannot touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MyInfoActivity_.super.createIconInLocal(data);
                } catch (Throwable e) {
                    // Throwables from the base method are handed to the default uncaught-exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MyInfoActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, MyInfoActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity context gets a result under requestCode. A plain Context starts the
            // screen without one.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

}
