// Stand-in for the vivo ad SDK (an ad service, not rebuilt here): serves the ad of a position ID
// from the inventory, a properties file named by the system property vivo.ads (see
// stubs/ads.properties), and answers later on the main thread.
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

public class VivoNativeAd {
    private static final int NO_AD = 404;

    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        final Properties ads = new Properties();
        String file = System.getProperty("vivo.ads");
        if (file != null) {
            try (Reader in = Files.newBufferedReader(Paths.get(file))) {
                ads.load(in);
            } catch (IOException e) {
                android.util.Log.e("VivoNativeAd", "inventory not read: " + e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String key : ads.stringPropertyNames()) {
                    if (key.startsWith(params.posId + ".")) {
                        listener.onADLoaded(Collections.singletonList(new NativeResponse(ads, params.posId, listener)));
                        return;
                    }
                }
                listener.onNoAD(new AdError(NO_AD, "no ad for position ID '" + params.posId + "'"));
            }
        });
    }
}
