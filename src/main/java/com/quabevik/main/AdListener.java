/*
 * Callbacks a QuabevikBannerAd owner implements to hear about receiving, readiness, clicks,
 * receive failures with an error code, and rotation switches.
 */
package com.quabevik.main;

public  interface AdListener{
	/**
	 * 广告是否收到广告
	 */
    void onReceiveAd(QuabevikBannerAd ad);
    /**
     * 广告图片或者广告视频加载是否完成
     */
    void onReadyAd(QuabevikBannerAd ad);
    
    /**
     * 广告是否点击
     */
    boolean onClickAd(String string) ;
    
    /**
     * 广告接收失败
     */
    void onReceiveFailed(QuabevikBannerAd ad, int errorCode) ;
    
    /**
     * 广告轮播切换完成
     */
    void onSwitchAd(QuabevikBannerAd ad);
}
