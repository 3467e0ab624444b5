package com.branoro.plugin;

import com.branoro.plugin.aidl.IMideaBarcode;

import org.androidannotations.annotations.EBean;

/**
 * 条码接口实现
 */
@EBean
public class IMideaBarcodeImpl extends IMideaBarcode.Stub {}
