package com.branoro.bean;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.CordovaJsFillter;
import com.branoro.common.util.FileCopeTool;
import com.branoro.common.util.MD5Util;
import com.branoro.common.util.ZipUtils;
import com.branoro.core.R;
import com.branoro.database.CategoryDao;
import com.branoro.database.ModuleDao;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.result.AppResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;

@EBean(scope = EBean.Scope.Singleton)
public class AppBean extends BaseBean {

	@StringRes
	String base_appkey;
	@Bean
	protected RyConfigBean configBean;
	@Bean
	protected ApplicationBean applicationBean;
	@Bean
	protected ModuleBean moduleBean;
	@Bean
	protected CategoryDao categoryDao;
	@Bean
	protected ModuleDao moduleDao;

	/**
	 * Set only after a successful compareAndSetApp transaction; while it is null, getModules
	 * returns an empty list.
	 */
	protected List<CategoryInfo> category;

	@AfterInject
	protected void afterInject() {
		super.afterInject();
	}

	@Background
	public void unzipApp() {

		updateCordovaJs();
		String path = URL.PACKAGEPATH + "/www";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		String assetFilePath = "www/www.zip";
		String zipFilePath = URL.PACKAGEPATH + "/www/www.zip";
		String dirPath = URL.PACKAGEPATH +"/www";
		File zipFile = new File(zipFilePath);
		// The zip's presence marks the bundle as already in place, so copying and unpacking happen
		// only when it is missing.
		if (!zipFile.exists()) {
			boolean copyFinish = FileCopeTool.CopyAssetsFile(context, assetFilePath, zipFilePath);
			if(copyFinish){
				try {
					ZipUtils.unZipFile(zipFilePath, dirPath);
				} catch (Exception e) {
					FxLog.e(e.getMessage());
				}
			}else {
				applicationBean.showToast(R.string.tips_initialize_fail);
			}

		}
		
	}
	 // 用assets中的cordova.js替换www目录下不一致的cordova.js，失败或不存在时删除www目录
	private void updateCordovaJs(){
		File path = new File(URL.PACKAGEPATH + "/www");
		boolean errorFlag =false;
		final String cordovaJsName ="cordova.js";
		final String copyCordovaPath = URL.PACKAGEPATH + "/cordova_v4.js";
		File orgCordovaJsFile = new File(path.getPath(),cordovaJsName);
		// Without a cordova.js in www, the whole folder is deleted so that unzipApp rebuilds it
		// from the packaged zip.
		if(orgCordovaJsFile.exists()){
			 FileCopeTool.CopyAssetsFile(context, cordovaJsName, copyCordovaPath);
			 String orgCordovaJsMd5 = MD5Util.getMd5(orgCordovaJsFile);
			 File copyCordovaJsFile = new File(copyCordovaPath);
			 String cordovaJsMd5 =MD5Util.getMd5(copyCordovaJsFile);
			 Log.i("orgCordovaJsMd5", orgCordovaJsMd5);
			 Log.i("cordovaJsMd5", cordovaJsMd5);

			 // On an MD5 mismatch, every cordova.js that CordovaJsFillter finds under www is
			 // overwritten with the packaged copy. The first IOException stops the loop and flags
			 // the folder for deletion.
			 if(!orgCordovaJsMd5.equals(cordovaJsMd5)){
				 File sourceCopyFile = new File(copyCordovaPath);
				 List<File> fileList = CordovaJsFillter.getCordovaJsFile(path);
				 for(int i=0;i<fileList.size();++i){
					 try {
						FileCopeTool.copyFile(sourceCopyFile, fileList.get(i));
					} catch (IOException e) {
						e.printStackTrace();
						errorFlag=true;
						break;
					}
				}
			}
			
		} else{
       FileCopeTool.delFolder(path.getPath());
		}
		if(errorFlag){
			FileCopeTool.delFolder(path.getPath());
		}
	}

	@Background(serial = "loadApp")
	public void loadApp() {
		// Without a user jid nothing is fetched, but the three events below are still posted.
		if (!TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {

			try {
				List<CategoryInfo> categorys = new ArrayList<CategoryInfo>();
				int loaded = 0;

				String userSessionkey = configBean.getConfiguration().getString("user_sessionkey");

				// 主应用
				AppResult appResult = getApplication().getRestClient()
						.getModule(getApplication().getUid(),
								base_appkey, URL.APP_VERSION,
								"android", userSessionkey);
				if (appResult != null && appResult.isResult()) {
					loaded++;
					FxLog.i("getModule:" + appResult.toString());
					List<CategoryInfo> appCategorys = appResult.getContent()
							.getCategory();
					for (CategoryInfo app : appCategorys) {
						// Categories from the main-app request are flagged non-native; those from
						// the plugin request below are flagged native.
						app.setIsNative(false);
					}
					categorys.addAll(appCategorys);
				}

				// 插件
				appResult = getApplication().getRestClient()
						.getPlugins(getApplication().getUid(),
								base_appkey, URL.APP_VERSION,
								"android", userSessionkey);
				if (appResult != null && appResult.isResult()) {
					loaded++;
					FxLog.i("getPlugins:" + appResult.toString());
					List<CategoryInfo> pluginCategorys = appResult
							.getContent().getCategory();
					for (CategoryInfo app : pluginCategorys) {
						app.setIsNative(true);
					}
					categorys.addAll(pluginCategorys);
				}

				// When either request fails, or both return nothing, the local database is left
				// unchanged, so a failed request does not delete the local modules of its group.
				if (loaded == 2 && categorys.size() > 0) {
					compareAndSetApp(categorys);
					handleModuleOpt();
				}
			} catch (Exception e) {
				FxLog.e(e.getMessage());
			}
		}
		// Posted on every run, whether the sync was skipped, failed or succeeded.
		EventBus.getDefault().post(new MdEvent.RefreshModuleLoadEvent());
		EventBus.getDefault().post(new MdEvent.RefreshModuleChangeEvent());
		EventBus.getDefault().post(new MdEvent.FilterModuleServiceEvent());
	}

	/**
	 * Runs the automatic download, update and favourite passes in that order, and runs the
	 * auto-show pass only for the MAP pack type.
	 */
	protected void handleModuleOpt() {
		// 自动下载
		moduleBean.getAutoDownloadModule();
		// 自动更新
		moduleBean.getAutoUpdateModule();
		// 收藏
		moduleBean.getAutoFavModule();
		switch (getApplication().getPackType()) {
		case MAP:
			// 自动显示
			moduleBean.getAutoShowModule();
			break;
		default:
			break;
		}
	}

	/**
	 * Flattens the stored categories into a new list on each call, skipping categories whose
	 * module list is null.
	 */
	public List<ModuleInfo> getModules() {
		List<ModuleInfo> modules = new ArrayList<ModuleInfo>();
		if (category != null) {
			for (CategoryInfo c : category) {
				if (c.getModules() != null) {
					modules.addAll(c.getModules());
				}
			}
		}
		return modules;
	}

	public AppBean compareAndSetApp(final AppResult result) throws SQLException {
		return compareAndSetApp(result.getContent().getCategory());
	}

	public AppBean compareAndSetApp(final List<CategoryInfo> categorysResult)
			throws SQLException {

		// Null categories and null module lists are skipped, so a null argument gives an empty
		// set, and every stored module is then deleted below while the categories are kept.
		List<ModuleInfo> modulesResult = new ArrayList<ModuleInfo>();
		if (categorysResult != null) {
			for (CategoryInfo c : categorysResult) {
				if (c != null && c.getModules() != null) {
					modulesResult.addAll(c.getModules());
				}
			}
		}

		// The set drops duplicates by ModuleInfo equality. The map keys the same modules by
		// identifier, and a later duplicate identifier replaces an earlier one.
		final Set<ModuleInfo> newSet = new HashSet<ModuleInfo>(modulesResult);
		final Map<String, ModuleInfo> newHash = bulidMap(newSet);

		// Every delete, update and insert below commits together; an exception inside rolls the
		// whole sync back and propagates out of this method.
		TransactionManager.callInTransaction(moduleDao.getDao()
				.getConnectionSource(), new Callable<Void>() {

			@Override
			public Void call() throws Exception {

				// 删除列表中的重复模块
				moduleDao.deleteSame();

				List<ModuleInfo> moduleLists = moduleDao.queryForAll();

				// Each stored module whose identifier matches a server module takes that module's
				// server fields plus the current uid, and is written back at once.
				for (ModuleInfo oldModule : moduleLists) {
					for (ModuleInfo newModule : newSet) {
						if (newModule.getIdentifier().equals(
								oldModule.getIdentifier())) {
							oldModule.setUser(getApplication().getUid());

							oldModule.setAutoDownload(newModule
									.isAutoDownload());
							oldModule.setAutoUpdate(newModule.isAutoUpdate());
							oldModule.setAutoShow(newModule.isAutoShow());
							oldModule.setAutoFav(newModule.isAutoFav());
							oldModule.setTimeUnit(newModule.getTimeUnit());

							oldModule.setName(newModule.getName());
							oldModule.setReleaseNote(newModule
									.getReleaseNote());
							oldModule.setShowIntervalTime(newModule
									.getShowIntervalTime());
							oldModule.setPrivileges(newModule
									.getPrivileges());
							oldModule.setHidden(newModule.isHidden());
							oldModule.setBundle(newModule.getBundle());
							oldModule.setSortingWeight(newModule
									.getSortingWeight());

							oldModule.setInstallIcon(newModule.getIcon());
							oldModule.setInstalled(newModule.isInstalled());
							oldModule.setIcon(newModule.getIcon());

							oldModule.setFavorited(newModule.isFavorited());
							oldModule.setFavSortNum(newModule
									.getFavSortNum());
							oldModule.setFavTime(newModule.getFavTime());

							oldModule.setPlatform(newModule.getPlatform());
							oldModule.setServiceNo(newModule.getServiceNo());
							oldModule.setGroupId(newModule.getGroupId());
							oldModule.setCategory(newModule.getCategory());

							oldModule.setSize(newModule.getSize());
							oldModule.setModifiedAt(newModule.getModifiedAt());
							oldModule.setFeDisplay(newModule.isFeDisplay());
							// set 更新网络数据
                            oldModule.setIsNative(newModule.isNative());
                            
							// Updatable whenever the server build differs from the stored one, in
							// either direction: stored 3 with server 4 gives true, and equal
							// builds give false.
							if (newModule.getBuild() != oldModule.getBuild()) {
								oldModule.setUpdatable(true);
							} else {
								oldModule.setUpdatable(false);
							}

							moduleDao.getDao().update(oldModule);
						}
					}
				}

				// 删除本地模块中不存在于服务器端的模块
				CopyOnWriteArraySet<ModuleInfo> set = new CopyOnWriteArraySet<ModuleInfo>(
						moduleLists);
				for (ModuleInfo module : set) {
					if (!newSet.contains(module))
						if (newHash.get(module.getIdentifier()) == null)
							moduleDao.deleteForIdentifier(module
									.getIdentifier());
				}

				// 删除分类
				if (categorysResult != null) {
					// Categories are rebuilt from scratch: all rows are deleted, then each
					// category with a non-empty id is recreated. Categories with an empty id are
					// dropped along with their modules.
					categoryDao.deleteAll();

					for (CategoryInfo c : categorysResult) {
						if (c != null && !TextUtils.isEmpty(c.getId())) {

							// 新增分类
							categoryDao.getDao().createIfNotExists(c);

							if (c.getModules() != null
									&& !c.getModules().isEmpty()) {
								// Each module of a kept category is passed to moduleDao.insert,
								// tagged with the current uid and that category's id, after the
								// update pass above has run.
								for (ModuleInfo m : c.getModules()) {
									m.setUser(getApplication().getUid());
									m.setCategory(c.getId());

									moduleDao.insert(m);
								}
							}
						}
					}
				}
				return null;
			}
		});

		// Assigned only after the transaction returns, so a rolled-back sync leaves the previous
		// list in place.
		this.category = categorysResult;

		modulesResult.clear();
		newSet.clear();

		return this;
	}

	/**
	 * 以identifier为键建立模块映射
	 * 
	 * @param list
	 * @return Map<String,ModuleInfo> 返回类型
	 */
	public static Map<String, ModuleInfo> bulidMap(Set<ModuleInfo> list) {
		// Null entries are skipped; when two modules share an identifier, the one iterated last
		// wins.
		Map<String, ModuleInfo> hash = new HashMap<String, ModuleInfo>();
		for (ModuleInfo moduleInfo : list) {
			if (moduleInfo != null) {
				hash.put(moduleInfo.getIdentifier(), moduleInfo);
			}
		}
		return hash;
	}

	/**
	 * @Title: getModuleByIdentifier
	 * @Description: 获得标识对应的模块
	 * @param identifier
	 * @return ModuleInfo 返回类型
	 */
	public ModuleInfo getModuleByIdentifier(String identifier) {
		// Linear search over a freshly flattened list. Returns the first module with that
		// identifier, or null when none matches or no sync has succeeded.
		for (ModuleInfo info : getModules()) {
			if (info.getIdentifier().equals(identifier)) {
				return info;
			}
		}
		return null;
	}
}
