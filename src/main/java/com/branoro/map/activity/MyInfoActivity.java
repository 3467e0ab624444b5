/*
 * Shows the signed-in user's profile and lets them replace their avatar. afterViews fills the
 * fields from the application's current user and shows or hides rows by package type. Tapping the
 * icon opens a sheet offering camera or gallery; both results lead to the crop screen, and the
 * cropped file's path is uploaded. On success the returned head icon is stored on the in-memory
 * user and in the local user table, then an UploadIconEvent is posted, which onEventMainThread
 * answers by reloading the image. The gallery path first copies the chosen image into
 * TakePhotoUtil.USER_TEMP_FILE before asking for the crop.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.PackageType;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.crop.TakePhotoUtil;
import com.branoro.common.crop.UploadTask;
import com.branoro.common.log.FxLog;
import com.branoro.database.UserDao;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.UserInfo;
import com.branoro.widget.ActionSheet;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_info)
public class MyInfoActivity extends MdBaseActivity{

    @App
    MapApplication application;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    UserDao userDao;

    @ViewById(R.id.icon)
    ImageView icon;

    @ViewById(R.id.chinese_name)
    TextView chineseName;

    @ViewById(R.id.sex)
    TextView sex;

    @ViewById(R.id.job_position)
    TextView jobPosition;

    @ViewById(R.id.section)
    TextView section;

    @ViewById(R.id.number)
    TextView number;

    @ViewById(R.id.info_sex_layout)
    LinearLayout sexLayout;

    @ViewById(R.id.info_position_layout)
    LinearLayout positionLayout;

    @ViewById(R.id.modify_password)
    LinearLayout modifyPwdView;

    /**
     * Bound by field name to R.id.modify_password, the same view as modifyPwdView, so changes
     * through either field act on one row.
     */
    @ViewById
    View modify_password;

    private final int CAMERA_REQUEST_CODE = 0x00001002;
    private final int LOCAL_REQUEST_CODE = 0x00001001;
    private final int CROP_IMAGE_REQUEST_CODE = 0x00001003;

    private static final int IMAGE_SIZE = 120;
    /**
     * Positions in the action sheet's list of other buttons, so they follow the order of entries
     * in R.array.operation_icon.
     */
    private static final int Camera = 0;
    private static final int Local = 1;

    @AfterViews
    void afterViews() {
        //init actionBar
        getCustomActionBar().setTitle(getString(R.string.my_info));

        //init views by data
        refreshViews();
        // MAP shows the gender and position rows and MMP hides them; any other package type leaves
        // the layout's own visibility.
        switch (application.getPackType()) {
            case MAP:
                sexLayout.setVisibility(View.VISIBLE);
                positionLayout.setVisibility(View.VISIBLE);
                break;
            case MMP:
                sexLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.GONE);
                break;
        }
        // Runs after refreshViews, so for MAP_OUT this hides the password row even when the user's
        // isEnablePWD setting made it visible.
        if(application.getPackType() == PackageType.MAP_OUT){
            modify_password.setVisibility(View.GONE);
        }
    }

    @Click(R.id.icon)
    void settingIcon() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 starts the camera and index 1 the gallery; any other index does nothing.
                switch (index) {
                    case Camera:
                        TakePhotoUtil.takePicture(getActivity());
                        break;
                    case Local:
                        TakePhotoUtil.takeGallery(getActivity());
                        break;
                }
            }
        };

        ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getResources().getStringArray(R.array.operation_icon))
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();

        actionSheet.show();

    }

    /**
     * Lets the anonymous listener and UploadTask get the activity, because inside those classes
     * plain this refers to the inner object.
     */
    private Activity getActivity(){
        return this;
    }


    /**
     * Does nothing when there is no current user. Gender code "1" shows the man string and "2" the
     * woman string; any other value, such as "0", is shown unchanged. The avatar falls back to
     * default_head.
     */
    private void refreshViews(){
        final UserInfo userInfo = application.getCurrentUser();
        if(userInfo != null) {
            modifyPwdView.setVisibility(userInfo.isEnablePWD() ? View.VISIBLE : View.GONE);
            chineseName.setText(userInfo.getCn());
            String sexStr = userInfo.getGender();
            if("1".equals(sexStr)) sexStr = getString(R.string.man);
            else if("2".equals(sexStr)) sexStr = getString(R.string.woman);
            sex.setText(sexStr);

            String unit = userInfo.getDepartmentName();
            number.setText(userInfo.getEmployeenumber());
            jobPosition.setText(userInfo.getPositionName());
            section.setText(unit);
            applicationBean.loadUrlImage(
                    icon,
                    URL.getDownloadUrl(userInfo.getHeadicon()),
                    R.drawable.default_head,
                    90
            );
        }
    }

    /**
     * Uploads only when the path is non-empty, a current user exists and the configuration holds a
     * non-empty user JID; otherwise it returns without any message. The task posts to base_ws plus
     * the upload path with the uid and the stored session key.
     */
    private void updateIcon(String filePath){
        if(!TextUtils.isEmpty(filePath)){
            final UserInfo currentUserInfo = application.getCurrentUser();
            if(currentUserInfo != null && !TextUtils.isEmpty(configuration.getUserJid())){
                UploadTask task = new UploadTask(
                        getActivity(),
                        getString(R.string.base_ws) + "/mapservice/custom/upload",
                        currentUserInfo.getUid() ,
                        configuration.getString("user_sessionkey") ,
                        filePath){

                    @Override
                    public void onSuccess(String headicon) {
                        // An empty result stores nothing, but the event below is still posted, so
                        // the screen reloads the old icon.
                        if(!TextUtils.isEmpty(headicon)){
                            try {
                                // The in-memory user is updated before the database; if the
                                // database update throws, the new icon stays in memory and the
                                // event still fires.
                                currentUserInfo.setHeadicon(headicon);
                                userDao.updateHeadIcon(currentUserInfo.getUid(), headicon);
                            } catch (SQLException e) {
                                FxLog.e(e.getMessage());
                            }
                        }
                        EventBus.getDefault().post(new MdEvent.UploadIconEvent());
                    }
                };
                task.execute();
            }
        }

    }

    @OnActivityResult(CAMERA_REQUEST_CODE)
    void onCameraResult(int resultCode, Intent data){
        // A cancelled capture does nothing; a successful one goes straight to cropping.
        if(resultCode == Activity.RESULT_OK){
            noticeToStartCropImageActivity();
        }
    }

    @OnActivityResult(LOCAL_REQUEST_CODE)
    void onLocalResult(int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            createIconInLocal(data);
        }
    }

    /**
     * Runs on a background thread, copying the picked content URI into the temp file that cropping
     * reads. Each stream is closed separately so a failure closing one still closes the other, and
     * the crop step is requested whether or not the copy threw.
     */
    @Background
    void createIconInLocal(Intent data){
        InputStream in = null;
        FileOutputStream out = null;
        try{
            in = context.getContentResolver().openInputStream(data.getData());
            out = new FileOutputStream(new File(TakePhotoUtil.USER_TEMP_FILE));
            TakePhotoUtil.copyStream(in, out);
        }catch(Exception e){
            FxLog.e(e.getMessage());
        }finally {
            if(in != null) try {
                in.close();
            } catch (IOException e) {
                FxLog.e(e.getMessage());
            }
            if(out != null) try {
                out.close();
            } catch (IOException e) {
                FxLog.e(e.getMessage());
            }
        }
        noticeToStartCropImageActivity();
    }

    @UiThread
    void noticeToStartCropImageActivity(){
        TakePhotoUtil.startCropImage(getActivity());
    }

    @OnActivityResult(CROP_IMAGE_REQUEST_CODE)
    void cropImageResult(int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            // The crop screen returns the cropped file's location in the "image-path" extra.
            updateIcon(data.getStringExtra("image-path"));
        }
    }

    private byte[] bitmap2Byte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG compression at its highest setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Named for EventBus's main-thread delivery, so the image view is touched on the UI thread; it
     * reloads with the same placeholder as refreshViews.
     */
    public void onEventMainThread(MdEvent.UploadIconEvent event){
        final UserInfo currentUserInfo = application.getCurrentUser();
        if(currentUserInfo != null) {
            applicationBean.loadUrlImage(
                    icon,
                    URL.getDownloadUrl(currentUserInfo.getHeadicon()),
                    R.drawable.default_head,
                    90
            );
        }
    }

    @Click(R.id.modify_password)
    void changePassword(){
        Intent intent = MapIntentBuilder.buildResetPassword();
        startActivity(intent);
    }

}
