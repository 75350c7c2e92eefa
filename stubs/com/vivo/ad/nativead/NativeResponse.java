// Stand-in for the vivo ad SDK (an ad service, not rebuilt here): one loaded native ad, read from
// the entries "<posId>.title", ".desc", ".icon", ".img" (","-separated), ".logo" and ".mode" of
// the inventory.
package com.vivo.ad.nativead;

import android.view.View;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class NativeResponse {
    private final Properties ad;
    private final String posId;
    private final NativeAdListener listener;

    public NativeResponse(Properties ad, String posId, NativeAdListener listener) {
        this.ad = ad;
        this.posId = posId;
        this.listener = listener;
    }

    private String get(String key) {
        return ad.getProperty(posId + "." + key);
    }

    public String getTitle() {
        return get("title");
    }

    public String getDesc() {
        return get("desc");
    }

    public String getIconUrl() {
        return get("icon");
    }

    public List<String> getImgUrl() {
        String img = get("img");
        return img == null ? new ArrayList<String>() : Arrays.asList(img.split(","));
    }

    public String getAdLogo() {
        return get("logo");
    }

    public int getMaterialMode() {
        return Integer.parseInt(ad.getProperty(posId + ".mode", "0"));
    }

    // Clicks on clickView are reported to the listener; registering counts as the ad being shown.
    public void registerView(VivoNativeAdContainer container, FrameLayout.LayoutParams logoParams, View clickView) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(NativeResponse.this);
            }
        });
        listener.onAdShow(this);
    }
}
