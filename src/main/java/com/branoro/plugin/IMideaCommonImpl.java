/*
 * Binder stub for the common-function interface in which every method does nothing. The void calls
 * return at once, getMessageUnread reports 0 for any identifier, and getExtra returns null.
 * Callers therefore get no effect and no data.
 */
package com.branoro.plugin;

import android.os.RemoteException;

import com.branoro.plugin.aidl.IMideaCommon;

import org.androidannotations.annotations.EBean;

/**
 * 常用功能接口实现
 */
@EBean
public class IMideaCommonImpl extends IMideaCommon.Stub {

	@Override
	public void showWidget(String widgetId, String showWidgetKey)
			throws RemoteException {
	}

	@Override
	public void selectWidget() throws RemoteException {
	}

	@Override
	public void getDeviceInfo() throws RemoteException {
	}

	@Override
	public int getMessageUnread(String identifier) throws RemoteException {
		return 0;
	}

	@Override
	public void startApp() throws RemoteException {
	}

	@Override
	public void showSetView() throws RemoteException {
	}

	@Override
	public void showMyView() throws RemoteException {
	}

	@Override
	public void authPassword() throws RemoteException {
	}

	@Override
	public String getExtra() throws RemoteException {
		return null;
	}

}
