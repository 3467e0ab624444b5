/*
 * Sets up shared image loading and toasts for the app. afterInject creates the storage directory
 * and initialises the global Universal Image Loader with a disk cache, a decoder, display defaults
 * and an HTTPS downloader, and every load method relies on that set-up. The int-resource
 * loadUrlImage overloads all end in the four-argument one. That method shows a placeholder, caches
 * in memory and on disk, and rounds corners when a radius is given.
 */
package com.branoro.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.branoro.common.util.ScreenUtil;
import com.branoro.core.R;
import com.branoro.helper.HttpsImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannonix.unicorn.storage.impl.RyDirectoryImpl;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import java.io.File;
import java.io.IOException;

@EBean(scope = EBean.Scope.Singleton)
public class ApplicationBean extends BaseBean {

	/**
	 * Created in afterInject and null until it runs.
	 */
	RyDirectory directory ;

	@AfterInject
	protected void afterInject() {
		super.afterInject();
		directory = new RyDirectoryImpl(context);
		ImageLoaderConfiguration.Builder imageLoaderconfig = new ImageLoaderConfiguration.Builder(
				context);
		// 配置线程池大小 默认为3
		imageLoaderconfig.threadPoolSize(3);
		// 配置线程优先级
		imageLoaderconfig.threadPriority(Thread.NORM_PRIORITY - 2);
		// 配置任务处理顺序及硬盘存储路径
		imageLoaderconfig.tasksProcessingOrder(QueueProcessingType.LIFO);
		// Uses the directory's cache dir when it has one, otherwise the app's own cache dir; the
		// cache keeps the size and file count below, dropping the least recently used images.
		File cacheDir = directory.getCacheDir() != null ? directory.getCacheDir() : context.getCacheDir();
		try {
			// The limits are 100 * 1024 * 1024 = 104,857,600 bytes and 1000 files, the same values
			// given to the builder below.
			imageLoaderconfig.diskCache(new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 100 * 1024 * 1024, 1000));
		} catch (IOException e) {
			// Not opened there: the builder makes its own cache with the limits below.
		}
		// 配置硬盘存储大小
		imageLoaderconfig.diskCacheSize(100 * 1024 * 1024);
		// 配置硬盘存储文件个数
		imageLoaderconfig.diskCacheFileCount(1000);
		imageLoaderconfig.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
		// 配置图片解码的类
		imageLoaderconfig.imageDecoder(new BaseImageDecoder(false));
		// 配置图片默认显示项
		imageLoaderconfig.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
		imageLoaderconfig.imageDownloader(new HttpsImageDownloader(context));
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialises the process-wide ImageLoader that getImageLoader returns; every display call
		// below depends on it.
		imageLoader.init(imageLoaderconfig.build());
	}
	
	public RyDirectory getDirectory(){
		return directory;
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public void loadUrlImageRound(ImageView imageView, String url,
			int defaultImageRid) {
		// The radius is half the view width, so a view 120 px wide gives 60. A view not yet laid
		// out reports 0 and gets 90 dp converted to pixels instead.
		int radius = imageView.getWidth() / 2;
		if (radius == 0) {
			// 说明没有设置ImageView的宽，做一个默认值
			radius = ScreenUtil.dip2px(imageView.getContext(), 90);
		}
		loadUrlImage(imageView, url, defaultImageRid, radius);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void loadUrlImage(ImageView imageView, String url,
			int defaultImageRid, int radius) {
		// 0 means no placeholder was given, so the app icon is used.
		if (defaultImageRid == 0) {
			defaultImageRid = R.drawable.appicon;
		}
		// Set before loading so the view shows the placeholder at once instead of any earlier
		// bitmap.
		imageView.setImageResource(defaultImageRid);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(defaultImageRid);
		builder.showImageForEmptyUri(defaultImageRid);
		builder.showImageOnFail(defaultImageRid);
		builder.cacheInMemory(true);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		// A radius of 0 or less leaves the builder's default displayer in place.
		if (radius > 0){
			builder.displayer(new RoundedBitmapDisplayer(radius));
		}
		getImageLoader().displayImage(url, imageView, builder.build());
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void loadUrlImage(ImageView imageView, String url,
			Drawable defaultImageDrawable,
			ImageLoadingListener imageLoadingListener) {
		// A null placeholder becomes transparent, so the view shows nothing until the image
		// arrives.
		if (defaultImageDrawable == null) {
			defaultImageDrawable = new ColorDrawable(Color.TRANSPARENT);
		}
		imageView.setImageDrawable(defaultImageDrawable);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(defaultImageDrawable);
		builder.showImageForEmptyUri(defaultImageDrawable);
		builder.showImageOnFail(defaultImageDrawable);
		builder.cacheInMemory(true);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		getImageLoader().displayImage(url, imageView, builder.build(),
				imageLoadingListener);
	}

	/**
	 * Passes 0 for both, giving the app-icon placeholder and no rounding.
	 */
	public void loadUrlImage(ImageView imageView, String url) {
		loadUrlImage(imageView, url, 0, 0);
	}

	public void loadUrlImage(ImageView imageView, String url,
			int defaultImageRid) {
		loadUrlImage(imageView, url, defaultImageRid, 0);
	}

	/**
	 * Unlike loadUrlImage, this sets no placeholder and runs on the calling thread instead of
	 * being posted to the UI thread.
	 */
	public void loadImage(ImageView imageView, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		getImageLoader().displayImage(url, imageView, options);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showToast(String str) {
		// Shown briefly with the bean's context; the annotation moves the call to the UI thread
		// when it is made from another thread.
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showToast(int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}
}
