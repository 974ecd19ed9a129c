package com.xxx.resource;

/**
 * 用于资源文件加载完以后的回调，这里是默认的回调接口定义
 *
 */
public interface ResultCallback {

    /**
     * Called when the resource has been processed.
     *
     * @param result The processing result
     */
    void onResult(Object result);
}
