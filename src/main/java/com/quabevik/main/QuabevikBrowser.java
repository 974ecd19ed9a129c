/*
 * Shows an ad landing page in an AdWebView above a bottom toolbar of five image buttons: back,
 * forward, refresh, open in browser and close. onCreate builds the whole layout in code, reads the
 * page address from the launching intent's URLADDRESS extra and loads it. Every button, and the
 * web view itself, reports clicks to this activity's onClick, which tells them apart by identity.
 * The activity's pause and resume are forwarded to the web view by reflection. The back key walks
 * the web view's history before leaving the activity.
 */
package com.quabevik.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.xxx.banner.AdWebView;
import com.xxx.banner.AsyncImageView;
import com.xxx.resource.DeviceUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 用于展示AdsameBanner 深度浏览的web页面
 */
public class QuabevikBrowser extends Activity implements OnClickListener, OnTouchListener {

    /** 展示网页 */
    AdWebView webView;
    /** 网页展示的URL地址 */
    private String url = "http://www.sdk-vendor.example/product/product.html";
    /** 当前页面的URL地址 */
    String currentUrl = null;
    /** 页面加载进度 */
    public ProgressBar progressBar;
    /** 页面后退、前进按钮 */
    AsyncImageView goBackButton,goForwardButton;
    /** 页面刷新 */
    private AsyncImageView refreshButton;
    /** 打开浏览器 */
    private AsyncImageView browserButton;
    /**关闭*/
    private AsyncImageView closeButton;
    /** 容纳操作按钮 */
    private LinearLayout toolbar;

    /**
     * The whole body sits in one try whose catch is empty, so any failure leaves the activity
     * showing whatever was built up to that point, with no error reported.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            RelativeLayout rl = new RelativeLayout(this);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            rl.setLayoutParams(rllp);
            setContentView(rl);
            // 按钮尺寸
            int W = DeviceUtil.dpToPx(this, 40.0F);

            // 容纳一组操作按钮
            toolbar = new LinearLayout(this);
            // Id 3 is the id the web view's ABOVE rule points to, which keeps the page clear of
            // the toolbar.
            toolbar.setId(3);
            RelativeLayout.LayoutParams innerLp = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // Pinning the toolbar to the bottom of the RelativeLayout lets the web view fill the
            // space above it.
            innerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            toolbar.setLayoutParams(innerLp);
            toolbar.setBackgroundColor(0xFFAAAAAA);
            rl.addView(toolbar);

            // 页面返回按钮
            goBackButton = new AsyncImageView(this);
            goBackButton.setPadding(5, 5, 5, 5);
            LinearLayout.LayoutParams goBackButtonLp = new LinearLayout.LayoutParams(
                        W, W);
            // Each button asks for a square of 40 dp converted to pixels, and weight 1 on all five
            // makes them share the toolbar's width equally.
            goBackButtonLp.weight = 1;
            goBackButton.setLayoutParams(goBackButtonLp);
            
            // 页面前进按钮
            goForwardButton = new AsyncImageView(this);
            goForwardButton.setPadding(5, 5, 5, 5);
            LinearLayout.LayoutParams goForwardButtonLp = new LinearLayout.LayoutParams(
                        W, W);
            goForwardButtonLp.weight = 1;
            goForwardButton.setLayoutParams(goForwardButtonLp);

            // 页面刷新按钮
            refreshButton = new AsyncImageView(this);
            refreshButton.setPadding(5, 5, 5, 5);
            LinearLayout.LayoutParams refreshButtonLp = new LinearLayout.LayoutParams(
                        W, W);
            refreshButtonLp.weight = 1;
            refreshButton.setLayoutParams(refreshButtonLp);

            // 浏览器打开按钮
            browserButton = new AsyncImageView(this);
            browserButton.setPadding(5, 5, 5, 5);
            LinearLayout.LayoutParams systemBrowserButtonLp = new LinearLayout.LayoutParams(
                        W, W);
            systemBrowserButtonLp.weight = 1;
            browserButton.setLayoutParams(systemBrowserButtonLp);
            
            // 关闭加载
            closeButton = new AsyncImageView(this);
            closeButton.setPadding(5, 5, 5, 5);
            LinearLayout.LayoutParams closeButtonLp = new LinearLayout.LayoutParams(
                        W, W);
            closeButtonLp.weight = 1;
            closeButton.setLayoutParams(closeButtonLp);
            
            // 为按钮添加资源
            try {
                // Images load in their own try, so a missing asset only prints a stack trace and
                // the buttons are still added, possibly without images; back and forward get a
                // single bitmap, and the other three get a pair through setStateBitmaps.
                goBackButton.setImageBitmap(DeviceUtil.loadAssetBitmap(this, "quabevik_goback1.png"));
                goForwardButton.setImageBitmap(DeviceUtil.loadAssetBitmap(this, "quabevik_forward1.png"));;
                refreshButton.setStateBitmaps(DeviceUtil.loadAssetBitmap(this, "quabevik_refresh.png"), DeviceUtil.loadAssetBitmap(this, "quabevik_refresh1.png"));
                browserButton.setStateBitmaps(DeviceUtil.loadAssetBitmap(this, "quabevik_browser.png"), DeviceUtil.loadAssetBitmap(this, "quabevik_browser1.png"));
                closeButton.setStateBitmaps(DeviceUtil.loadAssetBitmap(this, "quabevik_close.png"), DeviceUtil.loadAssetBitmap(this, "quabevik_close1.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
            
            // The order of these addView calls is the left-to-right order of the buttons.
            toolbar.addView(goBackButton);
            toolbar.addView(goForwardButton);
            toolbar.addView(refreshButton);
            toolbar.addView(browserButton);
            toolbar.addView(closeButton);
            goBackButton.setOnClickListener(this);
            goForwardButton.setOnClickListener(this);
            refreshButton.setOnClickListener(this);
            browserButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            // 进度条与容器相对居中
            progressBar = new ProgressBar(this);
            RelativeLayout.LayoutParams completeImageLp = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            completeImageLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The progress bar is centred over the whole layout, not over the toolbar.
            progressBar.setLayoutParams(completeImageLp);
            // 初始化WebView
            webView = new AdWebView(this);
            RelativeLayout.LayoutParams wLp = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            wLp.addRule(RelativeLayout.BELOW, 1);
            // The web view fills the parent but stays above view id 3, the toolbar.
            wLp.addRule(RelativeLayout.ABOVE, 3);
            webView.setLayoutParams(wLp);
            rl.addView(webView);
            // Adding the progress bar after the web view makes it draw over the page.
            rl.addView(progressBar);

            // onTouch below returns false, so touches still reach the web view's own scrolling and
            // link handling.
            webView.setOnTouchListener(this);
            webView.setOnClickListener(this);
            webView.getSettings().setDomStorageEnabled(true);

            // If the intent carries no extras, getExtras() is null and this line throws; the outer
            // catch swallows it, so no page loads and the two clients below are never set. If
            // there are extras but no URLADDRESS, url becomes null.
            url = this.getIntent().getExtras().getString("URLADDRESS");
            webView.loadPage(this, url, false);
            // The chrome and view clients are attached only after loadPage has been called.
            webView.setWebChromeClient(new BrowserChromeClient(this));
            webView.setWebViewClient(new BrowserWebViewClient(this));

        } catch (Exception e) {
        }
    }

    /**
     * 回调WebView对象的相关方法
     * 
     * @param singleMethodName
     *            WebView对象的具体方法
     */
    private void invokeWebViewMethod(final String singleMethodName) {
        // Looks the name up as a public no-argument WebView method and calls it on webView, which
        // is how onPause and onResume below reach the web view's methods of the same name. A
        // missing method, an access error or a throw inside the method is only logged, and any
        // other exception is dropped.
        if (webView != null) {
            try {
                Method method;
                method = WebView.class.getMethod(singleMethodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                Log.i("No such method: " + singleMethodName, e.toString());
            } catch (IllegalAccessException e) {
                Log.i("Illegal Access: " + singleMethodName, e.toString());
            } catch (InvocationTargetException e) {
                Log.d("Invocation Target Exception: " + singleMethodName,
                            e.toString());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history, the back key goes back one page and consumes the event. Otherwise the
        // key goes to the default handling, which for back leads to onBackPressed below.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity's pause to the web view's onPause through reflection.
        invokeWebViewMethod("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
    }

    @Override
    public void onBackPressed() {
        // When there is no history left, loadUrl is called with an empty string before the default
        // back handling finishes the activity.
        if (!webView.canGoBack()) {
            webView.loadUrl("");
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        if (v == goBackButton) {
            // 回到上一次访问页面
            if (webView.canGoBack()) {
            		webView.goBack();
                
            }
        } else if(v==goForwardButton){
        	 // Forward moves only if there is history ahead; unlike refresh, it does not show the
        	 // progress bar.
        	 if (webView.canGoForward()) {
             	webView.goForward();
             }
		} else if (v == refreshButton) {
            // 在当前页面从新加载
            webView.reload();
            // Refresh shows the progress bar again and returns at once.
            progressBar.setVisibility(ProgressBar.VISIBLE);
            return;
        }else if(v==closeButton){
        	//关闭加载
        	webView.loadUrl("");
        	// Close calls loadUrl with an empty string and finishes the activity, even when page
        	// history remains.
        	finish();
        } else if (v == browserButton) {
            // 检查当前加载页面的URL地址
            currentUrl = webView.getUrl();
            // If the web view reports no URL, currentUrl falls back to the url read from the
            // intent.
            if (currentUrl == null || currentUrl.length() == 0) {
                currentUrl = url;
            }
            // This is still null when url was set to null from extras without URLADDRESS; the
            // confirm dialog is then skipped.
            if (currentUrl != null) {
                // 询问是否使用系统浏览器打开
                DeviceUtil.showAlertDialog(this, new String[] { "确定", "取消" },
                            null, "是否使用浏览器打开?",
                            new ExternalOpenListener(this), 0);
            }
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returning false leaves every touch for the web view to handle normally.
        return false;
    }
}
