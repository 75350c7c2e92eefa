/*
 * Keeps one shared listener and three flags that gate the big native ad. The flags are plain
 * fields changed only through their setters, so whoever shows or hides an ad must keep them
 * current. showBannerOrPaster reads them together with NativeBig's loaded flag, and
 * hideBannerOrPaster goes by pasterIsShowing alone.
 */
package com.torlavio.sdk.gg.vivo;

import android.app.Activity;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.torlavio.sdk.gg.vivo.nv.NativeBig;
import com.torlavio.sdk.log.Log;

/**
 * Singleton holding the game's ad listener and the state that the vivo ads share: whether the
 * paster (the big native ad) may show and whether it or the interstitial is showing.
 */
public class VivoAdSDK {
    private static VivoAdSDK instance;
    private AdListener listener;

    /**
     * False until setShowPaster(true) is called, so showBannerOrPaster shows nothing before then.
     */
    private boolean showPaster = false;
    private boolean pasterIsShowing = false;
    private boolean intersIsShowing = false;

    public interface AdListener {
        void onLoaded(int type);

        void onFailed(int type, int code, String msg);

        void onClicked(int type);

        void onShow(int type);

        void onClosed(int type);
    }

    public static VivoAdSDK getInstance() {
        if (instance == null) {
            instance = new VivoAdSDK();
        }
        return instance;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    //加载图片，失败时显示默认图
    public void loadImage(Activity activity, String url, ImageView imageView, int defaultResId) {
        // Memory and file caching are both on, and a target width of 0 keeps the full image size;
        // AQuery fetches off the main thread, so the view fills in later.
        new AQuery(activity).id(imageView).image(url, true, true, 0, defaultResId);
    }

    public void setShowPaster(boolean showPaster) {
        this.showPaster = showPaster;
    }

    public void setPasterIsShowing(boolean pasterIsShowing) {
        this.pasterIsShowing = pasterIsShowing;
    }

    public void setIntersIsShowing(boolean intersIsShowing) {
        this.intersIsShowing = intersIsShowing;
    }

    public boolean isIntersIsShowing() {
        return intersIsShowing;
    }

    //展示大原生（贴片）
    public void showBannerOrPaster() {
        // All three must hold: paster enabled, not already showing, and a big ad loaded; otherwise
        // only a debug line is logged.
        if (showPaster && !pasterIsShowing && NativeBig.getInstance().getNativeFlag()) {
            NativeBig.getInstance().showNativeAd();
        } else {
            Log.d("MARSDK", "vivo no paster to show and no banner in this module");
        }
    }

    //隐藏正在展示的大原生
    public void hideBannerOrPaster() {
        if (pasterIsShowing) {
            NativeBig.getInstance().hideNativeAd();
        }
    }

    public void hideBannerOrNaitveBanner() {
        Log.d("MARSDK", "vivo no banner in this module to hide");
    }
}
