/*
 * Runs a vivo native ad shown as a full-screen interstitial-style overlay with a title, a
 * description, images and a custom close view. Like NativeBig, a singleton re-inflates a hidden
 * layout on every load, rotates through semicolon-separated position IDs and keeps the first
 * returned response. Unlike NativeBig, it has no in-flight guard or timer, and an empty result
 * does not move on to the next ID. showNativeAd binds the response and marks the interstitial as
 * showing in VivoAdSDK. Closing or clicking hides the overlay, reports result 101 to MARSDK and
 * starts the next load.
 */
package com.torlavio.sdk.gg.vivo.nv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import java.util.Random;

public class NativeMore {
    /**
     * Created lazily by getInstance without synchronization.
     */
    private static NativeMore instance;
    private Activity mActivity;
    private String nativeMorePosIDs;
    private AQuery mAQuery;
    /**
     * nativeIdsIndex survives initNative, so re-inflating the overlay does not restart the
     * rotation through nativeIds.
     */
    private String[] nativeIds;
    private int nativeIdsIndex = 0;

    private View nativeMoreView;
    private VivoNativeAdContainer nativeContentView;

    /**
     * Found in canvasView, not initNative, so it stays null until the first ad is drawn; onClick
     * checks it for null.
     */
    private View nativeMoreClose;  //自定义关闭按钮

    private VivoNativeAd vivoNativeAd;
    private NativeAdParams nativeAdParams;
    private NativeResponse nativeResponse;
    /**
     * Set by a successful load and cleared by showNativeAd, hideNativeAd and failed or empty
     * loads.
     */
    private boolean loadIsReady = false;

    public static NativeMore getInstance() {
        if (instance == null) {
            instance = new NativeMore();
        }
        return instance;
    }

    public void initNative(Activity activity, String nativeId) {
        this.mActivity = activity;
        this.nativeMorePosIDs = nativeId;
        // For example "a;b" gives two IDs tried in order. Trailing empty entries are dropped by
        // String.split.
        nativeIds = nativeMorePosIDs.split(";"); //分割PosId

        mAQuery = new AQuery(mActivity);
        // Removes the previous overlay so each load leaves exactly one copy attached.
        if (nativeMoreView != null && nativeMoreView.getParent() != null) {
            ((ViewGroup) nativeMoreView.getParent()).removeView(nativeMoreView);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        nativeMoreView = inflater.inflate(activity.getResources().getIdentifier("activity_more_native", "layout", mActivity.getPackageName()), null);
        mActivity.addContentView(nativeMoreView, params);

        nativeContentView = nativeMoreView.findViewById(mActivity.getResources().getIdentifier("mar_inters_layout", "id", mActivity.getPackageName()));
        // Looked up through the activity after the overlay is added; showNativeAd animates its
        // background when it is found.
        mar_inters_click_img = mActivity.findViewById(activity.getResources().getIdentifier("mar_inters_btn_bg", "id", mActivity.getPackageName()));

        nativeMoreView.setVisibility(View.GONE);
        // A clickable overlay consumes touches, so they do not reach the views beneath it while it
        // is visible.
        nativeMoreView.setClickable(true);

        Log.d("MARSDK", "Vivo init Native more");
    }

    public void loadNativeGg(String nativeId) {
        // Every load re-inflates the overlay from the current SDK context, replacing any earlier
        // overlay with a hidden one.
        if (MARSDK.getInstance().getContext() != null && !TextUtils.isEmpty(nativeId)) {
            initNative(MARSDK.getInstance().getContext(), nativeId);
        } else {
            Log.e("MARSDK", "vivo inters native param is empty");
            return;
        }

        if (nativeIds != null && nativeIds.length > 0) {
            // Wraps to 0 after a rotation ran past the end. For example, with two IDs an index of
            // 2 returns to the first ID.
            if (nativeIdsIndex >= nativeIds.length) {
                Log.e("MARSDK", "vivo native more index is max");
                nativeIdsIndex = 0;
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
            Log.e("MARSDK", "vivo native more param is empty");
            return;
        }
    }

    //加载结果监听
    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onADLoaded(List<NativeResponse> list) {
            Log.e("MARSDK", " vivo native more load AD onADLoaded");

            if (VivoAdSDK.getInstance().getListener() != null) {
                // The same code, 7, is passed to every listener call in this class.
                VivoAdSDK.getInstance().getListener().onLoaded(7);
            }

            loadIsReady = false;
            // Advances even on success, so the next load asks for the following ID.
            nativeIdsIndex++;
            // An empty list leaves loadIsReady false and, unlike onNoAD, does not try the next ID.
            if (!list.isEmpty() && list.size() > 0 && list.get(0) != null) {
                nativeResponse = list.get(0);
                loadIsReady = true;

                canvasView();  // 视图绘制
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.e("MARSDK", " vivo native more load AD error code：" + adError.getErrorCode() + " msg：" + adError.getErrorMsg());

            if (VivoAdSDK.getInstance().getListener() != null) {
                VivoAdSDK.getInstance().getListener().onFailed(7, adError.getErrorCode(), adError.getErrorMsg());
            }

            loadIsReady = false;
            nativeIdsIndex++;
            // Retries stop at the list end. With two failing IDs, loads run at indexes 0 and 1 and
            // stop with the index at 2, which the next load resets to 0.
            if (nativeIds != null && nativeIdsIndex < nativeIds.length) {
                loadNativeGg(nativeMorePosIDs);  //递归重新加载
            }
        }

        @Override
        public void onClick(NativeResponse nativeResponse) {
            Log.e("MARSDK", " vivo native more load AD onClick");

            if (VivoAdSDK.getInstance().getListener() != null) {
                VivoAdSDK.getInstance().getListener().onClicked(7);
            }

            // An ad click shows and enables the close view, then closes the overlay, which also
            // starts the next load.
            if (nativeMoreClose != null) {
                nativeMoreClose.setClickable(true);
                nativeMoreClose.setVisibility(View.VISIBLE);
            }

            hideNativeAd();
        }

        @Override
        public void onAdShow(NativeResponse nativeResponse) {

        }
    };

    ImageView mar_inters_click_img;

    //展示原生广告
    public void canvasView() {
        // Needs a response plus the activity and AQuery that initNative sets.
        if (nativeResponse == null || mActivity == null || mAQuery == null) {
            return;
        }
        Log.d("MARSDK", " vivo native more============ showAD:" + nativeResponse.getMaterialMode() + " " + nativeResponse.getDesc());
        //Video，Image or IconImage
        if (!TextUtils.isEmpty(nativeResponse.getIconUrl())) {
            // The icon and the main image go to separate views, mar_inters_icon_img and
            // mar_inters_big_img.
            VivoAdSDK.getInstance().loadImage(mActivity, nativeResponse.getIconUrl(), mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_icon_img", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity, "R.mipmap.ic_launcher"));
        }

        if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0 && !TextUtils.isEmpty(nativeResponse.getImgUrl().get(0))) {
            VivoAdSDK.getInstance().loadImage(mActivity, nativeResponse.getImgUrl().get(0), mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_big_img", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity, "R.mipmap.ic_launcher"));
        }

        if (nativeResponse.getTitle() != null) {
            // Title and description are set only when present; otherwise the views keep what the
            // layout holds.
            mAQuery.id(mActivity.getResources().getIdentifier("mar_inters_title", "id", mActivity.getPackageName())).text(nativeResponse.getTitle());
        }

        if (nativeResponse.getDesc() != null) {
            mAQuery.id(mActivity.getResources().getIdentifier("mar_inters_desc", "id", mActivity.getPackageName())).text(nativeResponse.getDesc());
        }

        if (nativeResponse.getAdLogo() != null) {
            VivoAdSDK.getInstance().loadImage(mActivity, nativeResponse.getAdLogo(), mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_ad_logo", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity, "R.mipmap.mar_paster_logo"));
        }

        // Found here but registered with the SDK only in showNativeAd.
        install_btn = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_click_btn", "id", mActivity.getPackageName()));
        nativeMoreClose = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_close", "id", mActivity.getPackageName()));

        // The close view must exist in the layout, or this call throws. A new listener replaces
        // the old one on each draw.
        nativeMoreClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MARSDK", " vivo native more onClick native_close");
                hideNativeAd();
            }
        });
    }

    private View install_btn;

    //显示广告
    public void showNativeAd() {
        // Requires a drawn response; binding happens at show time here, whereas NativeBig binds on
        // load.
        if (nativeResponse == null || nativeContentView == null) {
            return;
        }

        nativeResponse.registerView(nativeContentView, null, install_btn);

        nativeMoreView.setVisibility(View.VISIBLE);
        // Cleared at show time so getNativeFlag reports no unshown ad until the next load
        // succeeds.
        loadIsReady = false;

        // 控制主屏的展示逻辑
        if (mar_inters_click_img != null) {
            Log.e("MARSDK", "xiaomi inter show native anim ");
            // The background must be an AnimationDrawable, or the cast throws.
            AnimationDrawable mar_inters_click_btnAnimation = (AnimationDrawable) mar_inters_click_img.getBackground();
            mar_inters_click_btnAnimation.start();
        }

        VivoAdSDK.getInstance().hideBannerOrPaster(); //隐藏banner

        VivoAdSDK.getInstance().setIntersIsShowing(true);  //设置插屏广告展示状态
    }

    //隐藏广告
    public void hideNativeAd() {
        // Both the close view and an ad click pass through here, so result 101 with "0" is
        // reported for either.
        MARSDK.getInstance().onResult(101, "0");
        if (nativeMoreView != null) {
            nativeMoreView.setVisibility(View.GONE);
        }

        loadIsReady = false;
        // Unlike NativeBig, this fetches again on every hide, whatever loadIsReady was.
        loadNativeGg(nativeMorePosIDs);   //重新拉取广告

        if (VivoAdSDK.getInstance().getListener() != null) {
            VivoAdSDK.getInstance().getListener().onClosed(7);
        }

        VivoAdSDK.getInstance().setIntersIsShowing(false);

        // Marking the interstitial as not showing comes before the banner request.
        VivoAdSDK.getInstance().showBannerOrPaster(); //展示banner
    }

    public boolean getNativeFlag() {
        Log.d("MARSDK", " vivo native more getNativeFlag ================= " + loadIsReady);
        return loadIsReady;
    }

    Random random = null;

    //获取0~99随机值
    public int getRadomClose() {
        // One Random is created on first use and reused for later calls.
        if (random == null) {
            random = new Random();
        }
        // Returns 0 to 99 inclusive.
        int n = random.nextInt(100);
        Log.e("MARSDK", " oppo native more getRadomClose n：" + n);
        return n;
    }

    //view设置大小
    public void setViewWidthOrHeight(View view, float width, float height) {
        // The view must already have layout params, or this throws. Both sizes use the MARSDK
        // context's density.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = dp2px(MARSDK.getInstance().getContext(), width);
        layoutParams.height = dp2px(MARSDK.getInstance().getContext(), height);
        view.setLayoutParams(layoutParams);
    }

    //根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

}
