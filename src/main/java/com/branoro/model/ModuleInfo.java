/*
 * Persistent record of one downloadable module, mapped by ORMLite to the ModuleTable table: each
 * annotated field is a column, and many of the flag and ordering columns are indexed for filtered
 * queries. Extending BaseDaoEnabled lets an instance create or update its own row once a DAO is
 * attached, and Serializable lets it be passed between components. Identity in equals and hashCode
 * comes from identifier plus build, not from the database id. As a result, two rows for the same
 * module build compare equal even when they belong to different users. The privileges list has no
 * column and exists only in memory.
 */
package com.branoro.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模块信息
 */
@DatabaseTable(tableName = "ModuleTable")
public class ModuleInfo extends BaseDaoEnabled<ModuleInfo, Integer> implements Serializable{
	
	/**
	 * The database assigns this key when the row is inserted, and ORMLite writes it back into the
	 * field. Until then it holds the int default 0.
	 */
	@DatabaseField(generatedId = true,columnName = "module_id")
	private int id; // 模块id
	
	/**
	 * Indexed so that rows can be queried per owning user. The value is a plain string that the
	 * code here does not check.
	 */
	@DatabaseField(columnName = "user_id",index = true)
	private String user; // 所属用户
	
	/**
	 * 是否自动显示
	 */
	@DatabaseField(columnName = "isAutoShow",index = true)
	private boolean isAutoShow = false;

	/**
	 * ORMLite reads and writes the annotated fields directly, because useGetSet is not set. The
	 * irregular accessor names therefore have no effect on persistence.
	 */
	public boolean isNative() {
		return isNative;
	}

	public void setIsNative(boolean isNative) {
		this.isNative = isNative;
	}
	/**
	 * This setter and setAutoShow write the same field, so either one can be used.
	 */
	public void setIsAutoShow(boolean isAutoShow) {
		this.isAutoShow = isAutoShow;
	}

	/**
	 * 收藏排序
	 */
	@DatabaseField(columnName = "favSortNum",index = true)
	private int favSortNum = 99;

	/**
	 * New instances start at 99 until a sort number is assigned. Any index built on this column
	 * orders those rows together.
	 */
	public int getFavSortNum() {
		return favSortNum;
	}

	public void setFavSortNum(int favSortNum) {
		this.favSortNum = favSortNum;
	}

	public boolean isAutoFav() {
		return autoFav;
	}

	public void setAutoFav(boolean autoFav) {
		this.autoFav = autoFav;
	}

	/**
	 * 收藏时间
	 */
	@DatabaseField(columnName = "favTime",index = true)
	private long favTime;

	public long getFavTime() {
		return favTime;
	}

	public void setFavTime(long time) {
		this.favTime = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	/**
	 * 是否为系统默认模块
	 */
	@DatabaseField(columnName = "isNative")
	private boolean isNative = false;
	
	/**
	 * 是否自动更新
	 */
	@DatabaseField(columnName = "autoUpdate",index = true)
	private boolean autoUpdate = false;
	
	/**
	 * 是否自动收藏
	 */
	@DatabaseField(columnName = "autoFav",index = true)
	private boolean autoFav = false;
	
	/**
	 * 是否可以更新
	 */
	@DatabaseField(columnName = "updatable")
	private boolean updatable = false;
	
	public boolean isUpdatable() {
		return updatable;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	/**
	 * 模块类型
	 */
	@DatabaseField(columnName = "moduleType")
	private int moduleType = 0;
	 
	/**
	 * 是否已收藏
	 */
	@DatabaseField(columnName = "favorited",index = true)
	private boolean favorited = false;
	
	/**
	 * 平台, iOS, Android
	 */
	@DatabaseField(columnName = "platform")
	private String platform = "";
	
	/**
	 * 已下载到本地
	 */
	@DatabaseField(columnName = "installed",index = true)
	private boolean installed = false;
	
	/**
	 * 安装图标
	 */
	@DatabaseField(columnName = "installIcon")
	private String installIcon = "";

	/**
	 * 时间单位
	 */
	@DatabaseField(columnName = "timeUnit")
	private String timeUnit;

	/**
	 * 展示区间时间
	 */
	@DatabaseField(columnName = "showIntervalTime")
	private String showIntervalTime;
	
	/**
	 * 手动排序值
	 */
	@DatabaseField(columnName = "sortingWeight")
	private int sortingWeight;
	
	/**
	 * 是否自动下载
	 */
	@DatabaseField(columnName = "autoDownload",index=true)
	private boolean autoDownload = false;
	
	/**
	 * 版本号
	 */
	@DatabaseField(columnName = "version")
	private String version;
	
	/**
	 * 名称
	 */
	@DatabaseField(columnName = "name")
	private String name;
	
	/**
	 * 编号
	 */
	@DatabaseField(columnName = "build")
	private int build;
	
	/**
	 * 包ID
	 */
	@DatabaseField(columnName = "identifier")
	private String identifier;
	
	/**
	 * 图标
	 */
	@DatabaseField(columnName = "icon")
	private String icon;
	
	/**
	 * 发布说明
	 */
	@DatabaseField(columnName = "releaseNote")
	private String releaseNote;
	
	/**
	 * 远程下载包名
	 */
	@DatabaseField(columnName = "bundle")
	private String bundle;
	
	/**
	 * 是否隐藏
	 */
	@DatabaseField(columnName = "hidden",index = true)
	private boolean hidden = false;
	
	/**
	 * 用户权限
	 */
	private List<String> privileges = new ArrayList<String>();
	
	/**
	 * 组id
	 */
	@DatabaseField(columnName = "groupId")
	private String groupId = "";
	
	/**
	 * 服务号
	 */
	@DatabaseField(columnName = "serviceNo")
	private String serviceNo = "";
	
	/**
	 * 分类id
	 */
	@DatabaseField(columnName = "category_id")
	private String category;
	
	/**
	 * 安装包大小
	 */
	@DatabaseField(columnName = "size")
	private int size = 0;
	
	/**
	 * 版本介绍
	 */
	@DatabaseField(columnName = "versionNote")
	private String versionNote ="";
	/**
	 * 最后修改时间
	 */
	@DatabaseField(columnName = "modifiedAt")
	private long modifiedAt = 0l;

	@DatabaseField(columnName = "feDisplay")
	private boolean feDisplay = false;

	public boolean isFeDisplay() {
		return feDisplay;
	}

	public void setFeDisplay(boolean feDisplay) {
		this.feDisplay = feDisplay;
	}

	/**
	 * ORMLite needs this no-argument constructor to build instances from query results. Field
	 * initializers then supply the defaults, such as an empty privileges list.
	 */
	public ModuleInfo() {
		
	}
	
	// Getters and Setters
	
	public String getInstallIcon() {
		return installIcon;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public void setInstallIcon(String installIcon) {
		this.installIcon = installIcon;
	}

	public int getModuleType() {
		return moduleType;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public String getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}

	public String getShowIntervalTime() {
		return showIntervalTime;
	}

	public void setShowIntervalTime(String showIntervalTime) {
		this.showIntervalTime = showIntervalTime;
	}

	public int getSortingWeight() {
		return sortingWeight;
	}

	public boolean isAutoShow() {
		return isAutoShow;
	}

	public void setAutoShow(boolean isAutoShow) {
		this.isAutoShow = isAutoShow;
	}

	public void setSortingWeight(int sortingWeight) {
		this.sortingWeight = sortingWeight;
	}

	public boolean isAutoDownload() {
		return autoDownload;
	}

	public void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}

	public String getBundle() {
		return bundle;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers are visible here. Because the
	 * list has no column, a module loaded from the database always starts with an empty list.
	 */
	public List<String> getPrivileges() {
		return privileges;
	}

	public void setPrivileges(List<String> privileges) {
		this.privileges = privileges;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getServiceNo() {
		return serviceNo;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	public String getVersionNote() {
		return versionNote;
	}

	public void setVersionNote(String versionNote) {
		this.versionNote = versionNote;
	}
	
	
	public long getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(long modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	/**
	 * Hashes the concatenation of identifier and build. For example, identifier "a" with build 3
	 * hashes "a3", and a null identifier becomes "null3". Different pairs may collide, such as
	 * "a1"/2 and "a"/12, which is allowed because equals still tells them apart.
	 */
	@Override
	public int hashCode() {
		return (identifier + build).hashCode();
	}

	/**
	 * Two modules are equal when the identifiers match, compared null-safely by TextUtils.equals,
	 * and the builds match. The id, user, version and flags are ignored, so a HashSet keeps only
	 * one entry per identifier and build.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ModuleInfo) {
			if (TextUtils.equals(((ModuleInfo) o).getIdentifier(), this.identifier)
					&& (((ModuleInfo) o).getBuild() == this.build)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prints identifier, version and build separated by spaces. For example, "a", "1.0" and 3 give
	 * "a 1.0 3", and a null field prints as "null".
	 */
	@Override
	public String toString() {
		return identifier + " " + version + " " + build;
	}

}
