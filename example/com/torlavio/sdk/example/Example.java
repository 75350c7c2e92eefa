/*
 * Runs a scripted play session as a program: main executes the single JUnit test under Robolectric
 * and exits with its outcome. The test registers listeners that print every module callback and
 * starts both ad loads. It then shows, clicks and closes the ads, printing overlay state after
 * each step. Between steps settle() pumps the main looper, where posted work is delivered, so each
 * printout shows the finished step.
 */
package com.torlavio.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.vivo.VivoAdSDK;
import com.torlavio.sdk.gg.vivo.nv.NativeBig;
import com.torlavio.sdk.gg.vivo.nv.NativeMore;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game's part under Robolectric: loads the big native ad and the native interstitial,
 * then shows, clicks and closes them as a player would, printing what the module reports. Input,
 * as system properties: big and more, each ad's position IDs (";"-separated), and vivo.ads, the
 * stand-in's inventory.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private Activity activity;

    public static void main(String[] args) {
        // JUnitCore runs the Robolectric test outside a build tool; each failure's stack trace is
        // printed and the exit status is 1 if any test failed, 0 otherwise.
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws InterruptedException {
        activity = Robolectric.setupActivity(Activity.class);
        MARSDK.getInstance().setContext(activity);
        // Callback lines are indented two spaces so they read as results of the numbered step
        // above them.
        MARSDK.getInstance().setResultListener((code, msg) -> System.out.println("  onResult " + code + " " + msg));
        VivoAdSDK.getInstance().setListener(new VivoAdSDK.AdListener() {
            public void onLoaded(int type) { System.out.println("  onLoaded " + type); }
            public void onFailed(int type, int code, String msg) { System.out.println("  onFailed " + type + " " + code + " " + msg); }
            public void onClicked(int type) { System.out.println("  onClicked " + type); }
            public void onShow(int type) { System.out.println("  onShow " + type); }
            public void onClosed(int type) { System.out.println("  onClosed " + type); }
        });
        NativeBig big = NativeBig.getInstance();
        NativeMore more = NativeMore.getInstance();

        // Both loads start before one settle(), so both answers come in during that settle.
        System.out.println("load the big native ad (" + System.getProperty("big") + ") and the interstitial (" + System.getProperty("more") + ")");
        big.loadNativeGg(System.getProperty("big"));
        more.loadNativeGg(System.getProperty("more"));
        settle();

        System.out.println("1. ask for the big native ad");
        // Turns on the paster flag in VivoAdSDK, one of the conditions showBannerOrPaster checks.
        VivoAdSDK.getInstance().setShowPaster(true);
        if (big.getNativeFlag()) {
            big.showNativeAd();
        } else {
            // With no big ad ready, the module is asked to check instead, and the latest toast
            // text is printed after settling.
            big.checkBigNative();
            settle();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        overlays();

        System.out.println("2. click the big ad's button, then its close control");
        // click ignores a missing view, so this step still runs and prints overlay state when
        // nothing was shown.
        click("mar_paster_btn");
        click("mar_paster_close");
        overlays();

        System.out.println("3. show the interstitial, then close it");
        if (more.getNativeFlag()) {
            more.showNativeAd();
            System.out.println("  title: " + ((TextView) find("mar_inters_title")).getText() + ", description: " + ((TextView) find("mar_inters_desc")).getText());
            overlays();
            click("mar_inters_close");
        } else {
            System.out.println("  no interstitial loaded");
        }
        overlays();
    }

    // lets the main thread run, with time for the images that AQuery fetches on its own threads
    private void settle() throws InterruptedException {
        // Ten rounds of idle plus a 50 ms sleep give other threads about half a second of real
        // time to finish.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private View find(String name) {
        // Views are found by resource name in the app package, so these names must match the ids
        // in the ad layouts.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private void click(String name) throws InterruptedException {
        View view = find(name);
        if (view != null) {
            view.performClick();
        }
        settle();
    }

    private void overlays() {
        for (String name : new String[]{"mar_paster_layout", "mar_inters_layout"}) {
            View overlay = find(name);
            // hidden covers both INVISIBLE and GONE; none means no view with that id is in the
            // activity.
            System.out.println("  " + name + ": " + (overlay == null ? "none" : overlay.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
    }
}
