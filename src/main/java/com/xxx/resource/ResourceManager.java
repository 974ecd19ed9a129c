package com.xxx.resource;

import android.os.Handler;

/**
 * 资源下载和加载的管理，使用单例模式，来保证只有一个实例存在
 *
 */
public final class ResourceManager {

    private static ResourceManager instance;

    /**
     * Lazy creation is unsynchronized, so calls from two threads at once can build two instances.
     */
    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    private ResourceManager() {}

    /**
     * 异步下载一个zip格式的压缩文件，保存到文件系统缓存中
     * @param url    下载的路径
     * @param dirParam           保存的目录
     * @param newDirName 保存压缩文件到文件系统，返回其最终解压的目录名
     */
    public final void downloadAsync(final String url, final String dirParam,
    		final String newDirName) {
        // Each call starts a new thread, so repeated calls for the same URL run concurrently and
        // write the same cache file.
        final DownloadThread thread = new DownloadThread(this, url, dirParam, newDirName);
        thread.start();
    }

    /**
     * 异步方式从缓存系统中加载指定的zip文件（先删除旧的解压目录），如果系统中不存在该文件则调用{@link #downloadAsync(String, String, String)}进行下载
     * @param url        下载的路径
     * @param dirParam   保存的目录
     * @param newDirName 解压后的目录名
     */
    public final void loadAsync(final String url, final String dirParam, final String newDirName) {
        final CacheLoadThread thread = new CacheLoadThread(this, dirParam, newDirName, url);
        thread.start();
    }

    /**
     * Read on the main thread by CallbackHandler; null means results are dropped.
     */
    ResultCallback callback;

    /**
     * 设置或重写对下载后的zip文件的回调函数
     * @param callback
     */
    public final void setCallback(final ResultCallback callback) {
    	this.callback = callback;
    }

    /**
     * Created when the manager is built, so it binds to the looper of the thread that first calls
     * getInstance, and results are delivered there.
     */
    Handler handler = new CallbackHandler(this);
}
