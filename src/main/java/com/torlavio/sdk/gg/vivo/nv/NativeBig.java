/*
 * Runs one full-screen vivo native ad overlay. A singleton inflates a hidden layout onto the
 * current activity and loads an ad from a semicolon-separated list of position IDs. It binds the
 * first returned response into that layout, then shows or hides the layout on request. Loading
 * steps through the ID list by index: it advances after every load result and falls through to the
 * next ID on failure or an empty result until the list ends, and the next call wraps the index
 * back to zero. An isLoading flag, cleared by either callback or a ten-second timer, stops loads
 * from overlapping, and loadIsReady tells callers whether an unshown ad is bound.
 */
package com.torlavio.sdk.gg.vivo.nv;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.vivo.VivoAdSDK;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.ResourceHelper;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.List;

public class NativeBig {
    /**
     * Created lazily by getInstance without synchronization.
     */
    private static NativeBig instance;
    private Activity mActivity;
    private String nativeBigPosIDs;
    private AQuery mAQuery;

    /**
     * Position IDs split from nativeBigPosIDs. nativeIdsIndex picks the one the next load uses and
     * is not reset by initNative, so re-initialising keeps the rotation where it was.
     */
    private String[] nativeIds;
    private int nativeIdsIndex = 0;

    private View nativeBigView;
    private VivoNativeAdContainer nativeContentView;
    private Button btn_native_big_click;

    private VivoNativeAd vivoNativeAd;
    private NativeAdParams nativeAdParams;
    private NativeResponse nativeResponse;

    private boolean isCanShow = false;
    /**
     * True from a successful load until the next show or failed load. hideNativeAd reads it to
     * decide whether to fetch again.
     */
    private boolean loadIsReady = false;

    public static NativeBig getInstance() {
        if (instance == null) {
            instance = new NativeBig();
        }
        return instance;
    }

    public void initNative(Activity activity, String nativeId) {
        this.mActivity = activity;
        this.nativeBigPosIDs = nativeId;
        // For example "a;b;c" gives three IDs tried in order. A trailing ';' adds no empty entry,
        // because String.split drops trailing empty strings.
        nativeIds = nativeBigPosIDs.split(";"); //分割PosId

        // Detaches the overlay left by an earlier call, so repeated initialisation does not stack
        // copies in the content view.
        if (nativeBigView != null && nativeBigView.getParent() != null) {
            ((ViewGroup) nativeBigView.getParent()).removeView(nativeBigView);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The layout and view IDs are looked up by name at runtime, so the host app must define
        // them; getIdentifier returns 0 for a missing name.
        nativeBigView = inflater.inflate(mActivity.getResources().getIdentifier("activity_big_native", "layout", mActivity.getPackageName()), null);
        mActivity.addContentView(nativeBigView, params);

        nativeContentView = nativeBigView.findViewById(mActivity.getResources().getIdentifier("mar_paster_layout", "id", mActivity.getPackageName()));
        // Searched through the whole activity rather than nativeBigView; after addContentView this
        // search also reaches the overlay just added.
        btn_native_big_click = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_btn", "id", mActivity.getPackageName()));

        mAQuery = new AQuery(mActivity);
        // Ten-second guard, made once and restarted by each load: if neither load callback
        // arrives, onFinish clears isLoading so loading can start again.
        if (myCount == null) {
            myCount = new MyCount(10000, 1000);
        }
        // Starts hidden, even when an ad is already bound; only showNativeAd makes it visible.
        nativeBigView.setVisibility(View.GONE);

        Log.d("MARSDK", "vivo initNative big");
    }

    //启动加载原生ID
    public void loadNativeGg(String nativeId) {
        // Re-initialises from the current SDK context on every attempt, replacing the overlay.
        if (MARSDK.getInstance().getContext() != null && !TextUtils.isEmpty(nativeId)) {
            initNative(MARSDK.getInstance().getContext(), nativeId);
        } else {
            Log.e("MARSDK", "vivo big native param is empty");
            return;
        }

        if (nativeIds != null && nativeIds.length > 0) {
            // Wraps back to the first ID after a rotation ran past the end. For example, with two
            // IDs an index of 2 returns to 0.
            if (nativeIdsIndex >= nativeIds.length) {
                Log.e("MARSDK", "vivo nativeBig index is max");
                nativeIdsIndex = 0;
            }

            Log.d("MARSDK", "vivo load native paster index：" + nativeIdsIndex);

            // Refuses a second load while one is pending. The flag is cleared by either callback
            // through cancleCountDownTimer, or by the timer's onFinish after ten seconds.
            if (isLoading) {
                Log.e("MARSDK", "oppo native big isloading");
                return;
            }
            isLoading = true;
            if (myCount != null) {
                myCount.start();
            }

            //加载原生广告
            MARSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    //加载广告
                    nativeAdParams = new NativeAdParams.Builder(nativeIds[nativeIdsIndex]).build();
                    vivoNativeAd = new VivoNativeAd(mActivity, nativeAdParams, mNativeAdListener);
                    vivoNativeAd.loadAd();
                }
            });
        } else {
            Log.e("MARSDK", "vivo nativeBig param is empty");
            return;
        }
    }

    //加载结果监听
    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onADLoaded(List<NativeResponse> list) {
            Log.e("MARSDK", "Vivo big native load AD onADLoaded");
            // Clears isLoading before anything else, so the retry further down is not refused by
            // the guard in loadNativeGg.
            cancleCountDownTimer();

            if (VivoAdSDK.getInstance().getListener() != null) {
                // The same code, 6, is passed to every listener call in this class.
                VivoAdSDK.getInstance().getListener().onLoaded(6);
            }

            loadIsReady = false;
            // Advances even on success, so the next load asks for the following ID.
            nativeIdsIndex++;
            // Only the first response is used. An empty list is treated like a failure and moves
            // on to the next ID.
            if (!list.isEmpty() && list.size() > 0 && list.get(0) != null) {
                loadIsReady = true;
                nativeResponse = list.get(0);

                canvasView();  // 视图绘制
            } else {
                // Retries stop at the end of the list. For three IDs that all return nothing,
                // loads run at indexes 0, 1 and 2 and stop with the index at 3, which the next
                // load resets to 0.
                if (nativeIds != null && nativeIdsIndex < nativeIds.length) {
                    loadNativeGg(nativeBigPosIDs);  //递归重新加载
                }
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.e("MARSDK", "Vivo big native load AD error code：" + adError.getErrorCode() + " msg：" + adError.getErrorMsg());
            cancleCountDownTimer();

            if (VivoAdSDK.getInstance().getListener() != null) {
                VivoAdSDK.getInstance().getListener().onFailed(6, adError.getErrorCode(), adError.getErrorMsg());
            }

            loadIsReady = false;
            nativeIdsIndex++;
            // Same rotation and end-of-list stop as an empty load result.
            if (nativeIds != null && nativeIdsIndex < nativeIds.length) {
                loadNativeGg(nativeBigPosIDs);  //递归重新加载
            }
        }

        @Override
        public void onClick(NativeResponse nativeResponse) {
            Log.e("MARSDK", "Vivo big native load AD onClick");

            if (VivoAdSDK.getInstance().getListener() != null) {
                VivoAdSDK.getInstance().getListener().onClicked(6);
            }
        }

        @Override
        public void onAdShow(NativeResponse nativeResponse) {

        }
    };

    //展示原生广告
    public void canvasView() {
        // Needs both a response and an inflated overlay; it is reached right after a successful
        // load.
        if (nativeResponse == null || nativeBigView == null) {
            return;
        }

        //Video，Image or IconImage
        if (!TextUtils.isEmpty(nativeResponse.getIconUrl())) {
            // The icon and the main image both target mar_paster_img, so when both exist the main
            // image request is issued last.
            VivoAdSDK.getInstance().loadImage(mActivity, nativeResponse.getIconUrl(), mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_img", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity, "R.mipmap.ic_launcher"));
        }

        if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0 && !TextUtils.isEmpty(nativeResponse.getImgUrl().get(0))) {  //one image
            VivoAdSDK.getInstance().loadImage(mActivity, nativeResponse.getImgUrl().get(0), mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_img", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity, "R.mipmap.ic_launcher"));
        }

        // Made non-clickable here, then passed to registerView below as its button argument.
        btn_native_big_click.setClickable(false);

        if (nativeResponse.getAdLogo() != null) {
            VivoAdSDK.getInstance().loadImage(mActivity, nativeResponse.getAdLogo(), mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_logo", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity, "R.mipmap.mar_paster_logo"));
        }

        //关闭
        mAQuery.id(mActivity.getResources().getIdentifier("mar_paster_close", "id", mActivity.getPackageName())).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MARSDK", "vivo native big close");

                VivoAdSDK.getInstance().setShowPaster(false);
                VivoAdSDK.getInstance().setPasterIsShowing(false);   //修改原生展示状态为false

                VivoAdSDK.getInstance().showBannerOrPaster();  //app隐藏大原生后，系统自动显示banner或小图标
                hideNativeAd();
            }
        });

        // Binds on every successful load, so the response is already registered before
        // showNativeAd makes the view visible.
        nativeResponse.registerView(nativeContentView, null, btn_native_big_click);
    }

    //显示广告
    public void showNativeAd() {
        // Does nothing while the interstitial is showing, so the two overlays are not visible
        // together.
        if (VivoAdSDK.getInstance().isIntersIsShowing()) {
            return;
        }

        if (nativeBigView != null) {
            nativeBigView.setVisibility(View.VISIBLE);
            loadIsReady = false;  //广告展示后原生广告设置为false,广告重新拉取
            // 控制主屏的展示逻辑
            ImageView mar_paster_streamer = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_streamer", "id", mActivity.getPackageName()));
            if (mar_paster_streamer != null) {
                Log.e("MARSDK", "vivo sdk paster shownative mar_inters_click_btn ");
                AnimationDrawable mar_paster_streamerAnimation = (AnimationDrawable) mar_paster_streamer.getBackground();
                mar_paster_streamerAnimation.start();
            }

            if (VivoAdSDK.getInstance().getListener() != null) {
                VivoAdSDK.getInstance().getListener().onShow(6);
            }

            VivoAdSDK.getInstance().hideBannerOrNaitveBanner();  //显示原生广告隐藏banner

            VivoAdSDK.getInstance().setPasterIsShowing(true);  //修改原生广告展示状态为true
        }
    }

    //隐藏原生广告
    public void hideNativeAd() {
        if (nativeBigView != null) {
            // Hiding always comes first, whatever happens to the reload.
            nativeBigView.setVisibility(View.GONE);
        }

        // showNativeAd clears loadIsReady, so closing a shown ad starts a new load unless another
        // load has succeeded since.
        if (!loadIsReady) {
            loadNativeGg(nativeBigPosIDs);   //尝试重新拉取广告
        }

        if (VivoAdSDK.getInstance().getListener() != null) {
            VivoAdSDK.getInstance().getListener().onClosed(6);
        }

        VivoAdSDK.getInstance().setPasterIsShowing(false);
    }

    /**
     * Only shows a short no-ad toast on the UI thread; it neither checks nor loads anything.
     */
    public void checkBigNative() {
        if (MARSDK.getInstance().getContext() != null) {
            MARSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MARSDK.getInstance().getContext(), "暂无广告", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public boolean getNativeFlag() {
        // Callers poll this before showing; each check is logged.
        Log.d("MARSDK", "vivo native big is：" + loadIsReady);
        return loadIsReady;
    }

    /**
     * Set by loadNativeGg and cleared by both load callbacks and by the timer.
     */
    private boolean isLoading = false;
    private MyCount myCount;

    /**
     * Ticks are ignored; only expiry matters, releasing isLoading when neither load callback
     * arrives.
     */
    public class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            isLoading = false;
        }
    }

    public void cancleCountDownTimer() {
        // Called at the start of both load callbacks. The cancel is skipped only if initNative has
        // not yet created the timer.
        isLoading = false;
        if (myCount != null) {
            myCount.cancel();
        }
    }
}
