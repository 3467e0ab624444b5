/*
 * Manages the life of downloadable modules: installing, upgrading and uninstalling them,
 * favoriting and sorting them, and running startup automation. A module is either a native plugin
 * apk handled by the plugin manager or a web bundle unpacked into a module directory. Install and
 * upgrade start a DownloadTask whose listener moves the record's module type through its stages,
 * then hands the file to unZipNative or unZip, which end in unZipSuccess or unZipFail. Those
 * update the row through the *Db helpers and post EventBus events for progress, change or failure.
 * Uninstall runs its own AsyncTask and then moduleUnstallRest. Running downloads and uninstalls
 * are tracked by identifier, so a repeat request for the same module is ignored while one is
 * registered.
 */
package com.branoro.bean;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.download.DownloadTask;
import com.branoro.common.download.DownloadTaskListener;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.FileCopeTool;
import com.branoro.common.util.FileUtil;
import com.branoro.core.R;
import com.branoro.database.ModuleDao;
import com.branoro.database.ModuleHistoryDao;
import com.branoro.helper.IntentBuilder;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.request.FavoriteRequest;
import com.branoro.rest.result.BaseResult;
import com.branoro.task.UnZipTask;
import com.morgoo.droidplugin.pm.PluginManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;

/**
 * Singleton scope, so the download and uninstall maps and the executor below are shared by every
 * caller of this bean in the app.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ModuleBean extends BaseBean {

    /**
     * Injected from the string resource of the same name and sent as the app key in install,
     * uninstall and favorite requests to the server.
     */
    @StringRes
    String base_appkey;

    //下载Map
    private HashMap<String, AsyncTask> downloadMap;
    //卸载Map
    private HashMap<String, AsyncTask> unstallMap;

    /**
     * Runs download and uninstall tasks on API 11 and above with a single thread, so their
     * background work runs one task at a time in submission order. It is created in afterInject,
     * discarded by shutDown and recreated lazily by getExecutor.
     */
    private ExecutorService executor;

    @Bean
    ModuleDao moduleDao;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    RyConfigBean configBean;

    @Bean
    ModuleHistoryDao moduleHistoryDao;

    @Bean
    MdRestErrorHandler mdRestErrorHandler;

    /**
     * Used to query, install and delete native modules; it is fetched once in afterInject.
     */
    private PluginManager pluginManager;

    /**
     * Runs after injection. The maps and the executor must exist before install, upgrade or
     * unstall touch them.
     */
    @Override
    @AfterInject
    protected void afterInject() {
        super.afterInject();
        executor = Executors.newSingleThreadExecutor();
        downloadMap = new HashMap<String, AsyncTask>();
        unstallMap = new HashMap<String, AsyncTask>();
        pluginManager = PluginManager.getInstance();
    }

    /**
     * A native module counts as present when the plugin manager returns package info for its
     * identifier. A web module counts as present when index.html exists in its module directory. A
     * RemoteException is printed and the answer stays false.
     */
    public  boolean isExits(ModuleInfo module){
        boolean isExists = false;
        if (module.isNative()){
            try {
                isExists = pluginManager.getPackageInfo(module.getIdentifier(), 0)!=null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            isExists = FileCopeTool.isfileExist(URL.getModulePath(module.getIdentifier()), "index.html");
        }
        return isExists;
    }

    /**
     * 安装原生模块
     * @param module
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public  void unZipNative(ModuleInfo module,int oldModuleType,boolean isUpgrade){
        // The apk path is built from the version of the app bean's current record for this
        // identifier, for an install as well as an upgrade.
        ModuleInfo newModule = getApplication().getAppBean().getModuleByIdentifier(module.getIdentifier());
        String apkPath= URL.getModuleNatviePath(module.getIdentifier(),newModule.getVersion());
        // Starts at 0, so a RemoteException from installPackage leaves a value other than 1 and
        // the module takes the failure path.
        int result = 0;
        try {
            // An upgrade passes flag 2 instead of 0. Only a return value of 1 is taken as success
            // below.
            if (isUpgrade){
                result = pluginManager.installPackage(apkPath, 2);//升级
            }else{
                result = pluginManager.installPackage(apkPath, 0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        //安装
        if(result==1){
            unZipSuccess(module,oldModuleType,isUpgrade);
        }else{
            unZipFail(module,oldModuleType,isUpgrade);
        }
    }

    /**
     * 解压模块
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void unZip(ModuleInfo module,int oldModuleType,boolean isUpgrade) {
        // An upgrade unzips this latest record rather than the installed one, while an install
        // unzips the passed module itself.
        ModuleInfo newModule = getApplication().getAppBean().getModuleByIdentifier(module.getIdentifier());
        UnZipTask unZipTask = new UnZipTask(context,isUpgrade?newModule:module) {
            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    unZipSuccess(module,oldModuleType,isUpgrade);
                    // The zip is deleted only after a successful unzip, so a failed unzip leaves
                    // it to unZipFail to remove. Its path has the version of the record unzipped.
                    FileUtil.deleteFile(URL.getModuleZipPath(module.getIdentifier(),(isUpgrade?newModule:module).getVersion()),true);
                } else {
                    unZipFail(module,oldModuleType,isUpgrade);
                }
            }
        };
        // Plain execute uses the platform's default executor, not getExecutor(), so unzipping does
        // not wait behind queued downloads.
        unZipTask.execute();
    }


    /**
     * 解压成功
     */
    @Background
    public void unZipSuccess(ModuleInfo module,int oldModuleType,boolean isUpgrade) {
        //对于非原生的模块需要拷贝文件
        if (!module.isNative()){
            // Web modules have their unpacked files copied by identifier before any record change.
            // Native modules were already installed by the plugin manager.
            FileCopeTool.copyFile(module.getIdentifier());
        }
        //特定包类型或原生模块，无需通知服务器
        if (isExceptPackageType()||module.isNative()) {
            if (isUpgrade) {
                updateSuccessDb(module);
            } else {
                installSuccessDb(module);
            }
            //安装进度100
            EventBus.getDefault().post(new MdEvent.RefreshModuleProgressEvent(module, 100));
            EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
        } else {
            // Without a user jid, or when not logged in, the server cannot be told, so the
            // install fails as unZipFail handles it.
            if (TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {
                unZipFail(module,oldModuleType,isUpgrade);
                return;
            }
            // The session key read here accompanies the install report.
            String sessionKey = configBean.getConfiguration().getString("user_sessionkey");
            // A logged-out user falls through to unZipFail below, which deletes the downloaded
            // files and restores the old module type.
            if (getApplication().isLogin()) {
                //请求后台告诉服务器，我安装好了
                BaseResult result =  getApplication().getRestClient().getModuleInstall(base_appkey, module.getIdentifier(), getApplication().getUid(), sessionKey);
                if (mdRestErrorHandler.checkResult(result)) {
                    if (isUpgrade) {
                        updateSuccessDb(module);
                    } else {
                        installSuccessDb(module);
                    }
                    //安装进度100
                    EventBus.getDefault().post(new MdEvent.RefreshModuleProgressEvent(module, 100));
                    EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
                } else {
                    //提示安装失败
                    if (isUpgrade) {
                        // A rejected report reverts the row to oldModuleType and posts a fail
                        // event. The files unpacked and copied above are not deleted here.
                        updateFailDb(module,oldModuleType);
                    } else {
                        installFailDb(module,oldModuleType);
                    }
                    EventBus.getDefault().post(new MdEvent.RefreshModuleFailEvent(module));
                }
            } else {
                unZipFail(module,oldModuleType,isUpgrade);
            }
        }
    }

    /**
     * 安装失败，删除文件
     */
    @Background
    void unZipFail(ModuleInfo module,int oldModuleType,boolean isUpgrade) {
        // Native modules leave a single apk file; web modules leave an unpacked directory plus the
        // zip, so both are removed. An upgrade keeps the installed directory and removes the file
        // downloaded for the latest module record.
        String version = isUpgrade ? getApplication().getAppBean().getModuleByIdentifier(module.getIdentifier()).getVersion() : module.getVersion();
        if (module.isNative()){
            FileCopeTool.deleteFile(URL.getModuleNatviePath(module.getIdentifier(), version));
        }else{
            if (!isUpgrade) {
                FileCopeTool.delAllFile(URL.getModulePath(module.getIdentifier()));
            }
            FileCopeTool.deleteFile(URL.getModuleZipPath(module.getIdentifier(), version));
        }

        // The row is reverted before the fail event is posted, so handlers of
        // RefreshModuleFailEvent read the restored module type.
        if (isUpgrade){
            updateFailDb(module,oldModuleType);
        }else{
            installFailDb(module,oldModuleType);
        }
        EventBus.getDefault().post(new MdEvent.RefreshModuleFailEvent(module));
    }

    /**
     * Writes only moduleType back, restoring the value captured before the download started; the
     * installed flag is left as stored. SQL errors are printed and swallowed, so callers carry on
     * and still post their events.
     */
    void installFailDb(ModuleInfo module,int oldModuleType){
        try {
            module.setModuleType(oldModuleType);
            HashMap<String, Object> map = new HashMap<>();
            map.put("moduleType", module.getModuleType());
            moduleDao.update(module.getId(), map);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (!isExceptPackageType()) {
        }
    }

    /**
     * Marks the module installed with type 2, both in memory and in the row. A success toast
     * follows unless the pack type is excepted.
     */
    void installSuccessDb(ModuleInfo module) {
        try {
            module.setModuleType(2);
            module.setInstalled(true);
            HashMap<String, Object> map = new HashMap<>();
            map.put("moduleType", module.getModuleType());
            map.put("installed", module.isInstalled());
            moduleDao.update(module.getId(), map);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (!isExceptPackageType()) {
            applicationBean.showToast(String.format(context.getString(R.string.tips_module_install_success), module.getName()));
        }
    }

    /**
     * Restores the pre-upgrade module type only. Version, build and updatable keep their stored
     * values, so the row still describes the installed release.
     */
    void updateFailDb(ModuleInfo module,int oldModuleType) {
        try {
            module.setModuleType(oldModuleType);
            HashMap<String, Object> map = new HashMap<>();
            map.put("moduleType", module.getModuleType());
            moduleDao.update(module.getId(), map);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (!isExceptPackageType()) {
            applicationBean.showToast(String.format(context.getString(R.string.tips_module_update_fail), module.getName()));
        }
    }

    /**
     * Sets type 2 and installed. When the module is flagged updatable and the app bean has a
     * latest record, it copies that record's build and version and clears updatable. Example: an
     * installed 1.0 whose latest record is 1.2 is stored as 1.2 and not updatable. Without a
     * latest record, only type and installed are written.
     */
    void updateSuccessDb(ModuleInfo module) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            module.setModuleType(2);
            module.setInstalled(true);
            map.put("moduleType", module.getModuleType());
            map.put("installed", module.isInstalled());
            if (module.isUpdatable()) {
                ModuleInfo newModule = getApplication().getAppBean().getModuleByIdentifier(module.getIdentifier());
                if (newModule != null) {
                    module.setUpdatable(false);
                    module.setBuild(newModule.getBuild());
                    module.setVersion(newModule.getVersion());

                    map.put("updatable", module.isUpdatable());
                    map.put("build", module.getBuild());
                    map.put("version", module.getVersion());
                }
            }
            moduleDao.update(module.getId(), map);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (!isExceptPackageType()) {
            applicationBean.showToast(String.format(context.getString(R.string.tips_module_update_success), module.getName()));
        }
    }


    /**
     * Returns the row to type 0, not installed and not updatable, then deletes this module's
     * history rows. Both writes share one try, so an SQL failure in the update skips the history
     * delete.
     */
    void unstallSuccessDb(ModuleInfo module){
        try {
            module.setModuleType(0);
            //卸载成功后，可安装，不可升级
            module.setUpdatable(false);
            //未安装
            module.setInstalled(false);
            HashMap<String, Object> map = new HashMap<>();
            map.put("moduleType", module.getModuleType());
            map.put("installed", module.isInstalled());
            map.put("updatable", module.isUpdatable());
            moduleDao.update(module.getId(), map);
            moduleHistoryDao.deleteForModuleId(module.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (!isExceptPackageType()) {
            applicationBean.showToast(String.format(context.getString(R.string.tips_module_uninstall_success), module.getName()));
        }
    }

    /**
     * Restores the type captured before the uninstall started. No other field is touched.
     */
    void unstallFail(ModuleInfo module,int oldModuleType) {
        try {
            module.setModuleType(oldModuleType);
            HashMap<String, Object> map = new HashMap<>();
            map.put("moduleType", module.getModuleType());
            moduleDao.update(module.getId(), map);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (!isExceptPackageType()) {
            applicationBean.showToast(String.format(context.getString(R.string.tips_module_uninstall_fail), module.getName()));
        }
    }


    /**
     * A null module is ignored. The type before the download is captured so that every failure
     * path can restore it. If downloadMap already holds this identifier, no new download starts.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void install(final ModuleInfo module) {
        if (module == null) {
            return;
        }

        final int oldModuleType = module.getModuleType();
        DownloadTaskListener downloadTaskListener = new DownloadTaskListener() {

            //下载完成
            @Override
            public void finishDownload(DownloadTask downloadTask) {
                //解压并更新数据库
                if (module.isNative()){
                    // Native downloads go straight to the plugin manager, while web downloads are
                    // unzipped first. Both end in unZipSuccess or unZipFail with isUpgrade false.
                    unZipNative(module,oldModuleType,false);
                }else{
                    unZip(module,oldModuleType,false);
                }
                // The final percentage is posted after the hand-off. The identifier is then freed,
                // so a later install call can start a new download even while unzipping continues.
                EventBus.getDefault().post(new MdEvent.RefreshModuleProgressEvent(module, (int) downloadTask.getDownloadPercent()));
                downloadMap.remove(module.getIdentifier());
            }


            //下载进度
            @Override
            public void updateProcess(DownloadTask downloadTask) {
                //进度数值回调
                EventBus.getDefault().post(new MdEvent.RefreshModuleProgressEvent(module, (int) downloadTask.getDownloadPercent()));
            }

            @Override
            public void preDownload(DownloadTask downloadTask) {
                try {
                    // Type 1 marks an install download in progress. The task is registered here,
                    // so the guard at the end of install sees it from this point on.
                    module.setModuleType(1);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("moduleType", module.getModuleType());
                    moduleDao.update(module.getId(), map);
                } catch (Exception e) {
                    FxLog.e(e.getMessage());
                }
                downloadMap.put(module.getIdentifier(), downloadTask);
                EventBus.getDefault().post(new MdEvent.RefreshModuleProgressEvent(module, (int) downloadTask.getDownloadPercent()));
            }

            @Override
            public void errorDownload(DownloadTask downloadTask, Throwable error) {
                // A failed download restores the old type and frees the identifier, so the install
                // can be requested again.
                installFailDb(module,oldModuleType);
                EventBus.getDefault().post(new MdEvent.RefreshModuleFailEvent(module));

                downloadMap.remove(module.getIdentifier());
            }
        };
        try {
            if (!downloadMap.containsKey(module.getIdentifier())) {
                DownloadTask downloadTask = new DownloadTask(context, module, downloadTaskListener);
                // On API 11 and above the task goes to this bean's single-thread executor, so
                // several auto-installs download one after another. Older platforms use
                // AsyncTask's default execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    downloadTask.executeOnExecutor(getExecutor(), new Void[]{});
                } else {
                    downloadTask.execute(new Void[]{});
                }
            }
        } catch (Exception e) {
            // Exceptions while creating or starting the task are only logged. No fail event is
            // posted for them.
            FxLog.e(e.getMessage());
        }
    }

    /**
     * 模块升级
     *
     * @param module
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void upgrade(final ModuleInfo module) {
        if (module == null) {
            return;
        }

        FxLog.i("module upgrade:"+module.toString());
        // Upgrade follows the same flow as install, but downloads the app bean's latest record for
        // the identifier, marks the stage with type 5 and passes isUpgrade true onward. When no
        // latest record exists, it returns with the module untouched.
        final int oldModuleType = module.getModuleType();
        //获取模块详情
        ModuleInfo newModule = getApplication().getAppBean().getModuleByIdentifier(module.getIdentifier());
        if (newModule == null)
            return;

        DownloadTaskListener downloadTaskListener = new DownloadTaskListener() {

            //下载进度
            @Override
            public void updateProcess(DownloadTask downloadTask) {
                //进度数值回调
                EventBus.getDefault().post(new MdEvent.RefreshModuleProgressEvent(module, (int) downloadTask.getDownloadPercent()));
            }

            //下载完成
            @Override
            public void finishDownload(DownloadTask downloadTask) {
                //解压并更新数据库
                if (module.isNative()){
                    unZipNative(module,oldModuleType,true);
                }else{
                    unZip(module,oldModuleType,true);
                }
                EventBus.getDefault().post(new MdEvent.RefreshModuleProgressEvent(module, (int) downloadTask.getDownloadPercent()));
                downloadMap.remove(module.getIdentifier());
            }

            @Override
            public void preDownload(DownloadTask downloadTask) {
                try {
                    // Type 5 marks an upgrade download in progress, distinct from the install
                    // stage 1.
                    module.setModuleType(5);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("moduleType", module.getModuleType());
                    moduleDao.update(module.getId(), map);
                } catch (Exception e) {
                    FxLog.e(e.getMessage());
                }
                downloadMap.put(module.getIdentifier(), downloadTask);
                EventBus.getDefault().post(new MdEvent.RefreshModuleProgressEvent(module, (int) downloadTask.getDownloadPercent()));
            }

            @Override
            public void errorDownload(DownloadTask downloadTask, Throwable error) {
                // Restores the old type through updateFailDb, which also shows the update-failed
                // toast for pack types that are not excepted.
                updateFailDb(module,oldModuleType);
                EventBus.getDefault().post(new MdEvent.RefreshModuleFailEvent(module));

                downloadMap.remove(module.getIdentifier());
            }
        };
        try {
            if (!downloadMap.containsKey(module.getIdentifier())) {
                // The download is built from newModule, so the file fetched belongs to the latest
                // release, while events and database writes keep using the installed module
                // record.
                DownloadTask downloadTask = new DownloadTask(context, newModule, downloadTaskListener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    downloadTask.executeOnExecutor(getExecutor(), new Void[]{});
                } else {
                    downloadTask.execute(new Void[]{});
                }
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        }

    }

    /**
     * 模块卸载
     *
     * @param module
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void unstall(final ModuleInfo module) {
        if (module == null) {
            return;
        }
        // Captured before onPreExecute overwrites the type with 3, so both failure paths can
        // restore it.
        final int oldModuleType = module.getModuleType();

        // When the task is executed, AsyncTask runs onPreExecute on the calling thread. The type
        // change and the unstallMap entry therefore happen before the background deletion starts.
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //更新卸载状态
                try {
                    module.setModuleType(3);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("moduleType", module.getModuleType());
                    moduleDao.update(module.getId(), map);
                } catch (Exception e) {
                    FxLog.e(e.getMessage());
                }
                unstallMap.put(module.getIdentifier(), this);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // Native modules are removed through the plugin manager, and a RemoteException
                // turns into a failed uninstall. Web modules have their directory and the zip for
                // the installed version deleted, and that branch always returns true.
                if (module.isNative()){
                    try {
                        pluginManager.deletePackage(module.getIdentifier(),0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return false;
                    }
                }else{
                    //删除模块文件
                    FileCopeTool.delAllFile(URL.getModulePath(module.getIdentifier()));
                    //删除压缩文件zip
                    FileCopeTool.deleteFile(URL.getModuleZipPath(module.getIdentifier(), module.getVersion()));
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // On success the server step is scheduled in moduleUnstallRest on a background
                // thread. The map entry is removed right after scheduling, not after the server
                // replies.
                if (success) {
                    //请求接口，回调
                    moduleUnstallRest(module,oldModuleType);
                } else {
                    //卸载失败，保存原状态
                    unstallFail(module,oldModuleType);
                    EventBus.getDefault().post(new MdEvent.RefreshModuleFailEvent(module));
                }
                unstallMap.remove(module.getIdentifier());
            }
        };
        // The request is skipped while an uninstall for the same identifier is registered. This
        // check and the put in onPreExecute both run on the UI thread.
        if (!unstallMap.containsKey(module.getIdentifier())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(getExecutor(), new String[]{});
            } else {
                task.execute(new String[]{});
            }
        }
    }

    /**
     * Native modules are never reported to the server. Web modules are reported with the session
     * key when a user jid is set. A rejected report restores the old type and posts a fail event,
     * and the files deleted earlier are not put back.
     */
    @Background
    public void moduleUnstallRest(ModuleInfo module,int oldModuleType){
        if (module.isNative()){
            unstallSuccessDb(module);
            //卸载进度改变当前模块
            EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
        }else{
            // With no user jid the server cannot be told; the files are gone, so the module is
            // uninstalled here only, as a native one is.
            if (TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {
                unstallSuccessDb(module);
                EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
                return;
            }
            String sessionKey = configBean.getConfiguration().getString("user_sessionkey");
            BaseResult result = getApplication().getRestClient()
                                .getModuleUnstall(base_appkey, module.getIdentifier(), getApplication().getUid(), sessionKey);
            if (mdRestErrorHandler.checkResult( result)) {
                    FxLog.i("moduleUnstallRest:"+result.toString());
                    unstallSuccessDb(module);
                    //卸载进度改变当前模块
                    EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
            } else {
                //卸载失败，保存原状态
                unstallFail(module,oldModuleType);
                EventBus.getDefault().post(new MdEvent.RefreshModuleFailEvent(module));
            }
        }
    }


    /**
     * An unfavorited module is added and a favorited one removed. The flag changes only after the
     * background request succeeds, or at once for a uid of "-1". The module must be non-null here,
     * because isFavorited is read before the null checks in the callees.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void favorite(final ModuleInfo module) {
        if (!module.isFavorited()) {
            addFavorite(module);
        }else{
            delFavorite(module);
        }
    }

    /**
     * Sends one add request naming only the listed modules that are not favorited yet. An empty
     * list or an empty user jid returns at once. On success, every module in the list is marked
     * favorited with a fresh time and gets a change event, whether or not it was favorited before.
     * If all were already favorited, the request carries an empty array. There is no background
     * annotation, so this runs on the caller's thread.
     */
    void favoriteBatch(List<ModuleInfo> list){
        if (list.size()==0){
            return;
        }
        if (TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {
            return;
        }

        List<String> nList = new ArrayList<String>();
        for(ModuleInfo m:list){
            if (!m.isFavorited()){
                nList.add(m.getIdentifier());
            }
        }
        String[] modules = nList.toArray(new String[]{});

        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.setUsername(getApplication().getUid());
        favoriteRequest.setAppKey(base_appkey);
        favoriteRequest.setModules(modules);

        String sessionKey = configBean.getConfiguration().getString("user_sessionkey");
        BaseResult result = getApplication().getRestClient().addFavorite(favoriteRequest, sessionKey);
        if (mdRestErrorHandler.checkResult( result)) {
            FxLog.i("addFavorite:"+result.toString());
            for(ModuleInfo m:list){
                favoriteSuccess(m,true);
                EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(m));
            }
        }
    }
    /**
     * 模块收藏
     *
     * @param module
     */
    @Background
    public void addFavorite(ModuleInfo module) {
        if (module == null) {
            return;
        }

        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.setUsername(getApplication().getUid());
        favoriteRequest.setAppKey(base_appkey);
        favoriteRequest.setModules(new String[]{module.getIdentifier()});
        // A uid of "-1" is handled locally: the favorite is stored and announced with no server
        // request and no user jid check.
        if (getApplication().getUid().equals("-1")){
            favoriteSuccess(module,true);
            EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
            return;
        }

        // With no user jid the call ends silently, leaving the flag unchanged and posting no
        // event.
        if (TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {
            return;
        }

        String sessionKey = configBean.getConfiguration().getString("user_sessionkey");
        BaseResult result = getApplication().getRestClient().addFavorite(favoriteRequest, sessionKey);
        if (mdRestErrorHandler.checkResult( result)) {
            FxLog.i("addFavorite:"+result.toString());
            favoriteSuccess(module,true);
            EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
        }
    }

    /**
     * Same flow as addFavorite, but it calls delFavorite on the REST client and stores the flag as
     * false.
     */
    @Background
    public void delFavorite(ModuleInfo module) {
        if (module == null) {
            return;
        }

        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.setUsername(getApplication().getUid());
        favoriteRequest.setAppKey(base_appkey);
        favoriteRequest.setModules(new String[]{module.getIdentifier()});
        if (getApplication().getUid().equals("-1")){
            favoriteSuccess(module,false);
            EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
            return;
        }

        if (TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {
            return;
        }
        String sessionKey = configBean.getConfiguration().getString("user_sessionkey");
        BaseResult result = getApplication().getRestClient().delFavorite(favoriteRequest, sessionKey);
        if (mdRestErrorHandler.checkResult( result)) {
            FxLog.i("delFavorite:"+result.toString());
            favoriteSuccess(module,false);
            EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent(module));
        }
    }


    /**
     * Sets the flag and stamps favTime with the current time in epoch milliseconds, for removal as
     * well as addition, then writes those two columns. On an SQL error the in-memory values are
     * changed but the row is not.
     */
    public void favoriteSuccess(ModuleInfo module,boolean favorite){
        try {
            module.setFavorited(favorite);
            //收藏时间
            module.setFavTime(Calendar.getInstance().getTime().getTime());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("favorited", module.isFavorited());
            map.put("favTime", module.getFavTime());
            moduleDao.update(module.getId(), map);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*****************************************自动执行操作********************************/
    //自动下载安装
    public  void  getAutoDownloadModule(){
        // The list is used in finally, so after an SQLException it is still null and nothing is
        // installed. Otherwise each module returned goes to install, whose map guard skips any
        // module already downloading.
        List<ModuleInfo>  list = null;
        try {
            list = moduleDao.queryForAutoDownload();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if (list!=null&&list.size()>0){
                for (ModuleInfo moduleInfo:list){
                    install(moduleInfo);
                }
            }
        }
    }

    //自动下载安装(判断本地是否存在)
    public  void  getAutoDownloadModuleLocal(){
        // A module is skipped when the zip for its stored version already exists on disk. Example:
        // a module stored at version 2 whose version-2 zip is present is not downloaded again.
        List<ModuleInfo>  list = null;
        try {
            list = moduleDao.queryForAutoDownload();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if (list!=null&&list.size()>0){
                for (ModuleInfo moduleInfo:list){
                    //根据zip压缩文件是否存在来判断
                    File file = new File(URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion()));
                    if (!file.exists()) {
                        install(moduleInfo);
                    }
                }
            }
        }
    }

    //自动更新
    public  void  getAutoUpdateModule(){
        // Runs upgrade for each module from queryForAutoUpdate. An SQLException leaves the list
        // null, and nothing runs.
        List<ModuleInfo>  list = null;
        try {
            list = moduleDao.queryForAutoUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if (list!=null&&list.size()>0){
                for (ModuleInfo moduleInfo:list){
                    upgrade(moduleInfo);
                }
            }
        }
    }

    //自动更新(判断本地是否存在)
    public  void  getAutoUpdateModuleLoccal(){
        // The zip checked is named by the module's own stored version, not by the latest record's
        // version that upgrade would download.
        List<ModuleInfo>  list = null;
        try {
            list = moduleDao.queryForAutoUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if (list!=null&&list.size()>0){
                for (ModuleInfo moduleInfo:list){
                    //根据zip压缩文件是否存在来判断
                    File file = new File(URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion()));
                    if (!file.exists()) {
                        upgrade(moduleInfo);
                    }
                }
            }
        }
    }

    //自动收藏
    public void  getAutoFavModule(){
        // Modules from queryForAutoFav are favorited together through a single favoriteBatch
        // request.
        List<ModuleInfo> list= null;
        try {
            list = moduleDao.queryForAutoFav();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if (list!=null&&list.size()>0){
                favoriteBatch(list);
            }
        }
    }

    //自动显示
    public void  getAutoShowModule(){
        List<ModuleInfo> list= null;
        try {
            list = moduleDao.queryForAutoShow();
        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            //只有一个自动显示模块时才打开
            if (list!=null&&list.size()==1){
                // Only a result of exactly one module opens a page. Zero, or two or more auto-show
                // modules, open nothing.
                ModuleInfo item = list.get(0);
                if (item!=null){
                    Intent intent = IntentBuilder.buildModuleWeb("main", item.getIdentifier());
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Saves the given order of favorites and sends it to the server. An empty user jid returns
     * before anything is cleared. Existing sort numbers are cleared first, then each item gets its
     * 1-based position: a list A, B, C is stored as 1, 2, 3 and sent as [A, B, C]. A failed row
     * update is logged and the loop continues, and the request is still sent.
     */
    @Background
    public void sortFavorite(List<ModuleInfo> list){
        if (TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {
            return;
        }

        try {
            moduleDao.clearSort();
        } catch (SQLException e) {
            FxLog.e(e.getMessage());
        }
        List<String> ids = new ArrayList<String>();
        for (int i = 0;i<list.size();i++){
            ModuleInfo item = list.get(i);
            item.setFavSortNum(i+1);
            try {
                // Saves the whole item through the underlying DAO, not just its sort column.
                moduleDao.getDao().update(item);
            } catch (SQLException e) {
                FxLog.e(e.getMessage());
            }
            ids.add(item.getIdentifier());
        }

        String[] array = ids.toArray(new String[]{});
        FavoriteRequest request = new FavoriteRequest();
        request.setAppKey(base_appkey);
        request.setUsername(getApplication().getUid());
        request.setModules(array);

        if (TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {
            return;
        }
        String sessionKey = configBean.getConfiguration().getString("user_sessionkey");
        BaseResult result = getApplication().getRestClient().sortFavorite(request, sessionKey);
        if (mdRestErrorHandler.checkResult( result)) {
            FxLog.i("sortFavorite:"+result.toString());
        }
    }

    /**
     * Recreates the executor on demand after shutDown has nulled it, so tasks started later still
     * get a thread.
     */
    private Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones. The maps are cleared so that
     * later install, upgrade or unstall calls are not blocked by entries for tasks that no longer
     * run. Nothing happens if the executor is already null.
     */
    public void shutDown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
            downloadMap.clear();
            unstallMap.clear();
        }
    }

    /**
     * Returns true for the seven pack types listed and false for every other one. For those seven,
     * web installs are not reported to the server and the Db helpers show no toasts.
     */
    private boolean isExceptPackageType(){
        boolean isExceptType = false;
        switch (getApplication().getPackType()){
            case HOME:
            case FINANCE:
            case ANNTO_SHIPPER:
            case ANNTO:
            case OPEN:
            case COOK:
            case HEALTH:
                isExceptType = true;
                break;
            default:
                isExceptType = false;
                break;
        }
        return isExceptType;
    }
}
