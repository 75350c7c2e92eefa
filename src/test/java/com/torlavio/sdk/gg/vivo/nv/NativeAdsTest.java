/*
 * Tests the big native ad, reported as type 6, and the interstitial, type 7, through their public
 * calls. Each test resets the singletons, writes a small inventory to a temporary file named by
 * vivo.ads, and records every listener and result callback as a string in events. Assertions
 * therefore check both content and order. Ad answers are posted to the main looper and arrive only
 * on idle(); the load-guard tests also move the Robolectric clock with ShadowSystemClock.
 */
package com.torlavio.sdk.gg.vivo.nv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.gg.vivo.VivoAdSDK;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drives the two native ads as a game does, against a small inventory of the vivo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    /**
     * Position ID a has no inventory entry, so every big-ad load that tries it yields this 404
     * failure.
     */
    private static final String NO_A = "onFailed 6 404 no ad for position ID 'a'";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private NativeBig big;
    private NativeMore more;
    private VivoAdSDK vivo;

    @Before
    public void setUp() throws Exception {
        // each test starts with new singletons, as a new game process does
        for (Class<?> c : Arrays.asList(MARSDK.class, VivoAdSDK.class, NativeBig.class, NativeMore.class)) {
            // Each class must keep a static field named instance; renaming it makes setUp throw
            // NoSuchFieldException.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        big = NativeBig.getInstance();
        more = NativeMore.getInstance();
        vivo = VivoAdSDK.getInstance();
        File ads = tmp.newFile("ads.properties");
        // b and m have titles, m also a description, c has only a logo URL on localhost port 9,
        // and a is absent, so loads of a fail while b, c and m succeed.
        Files.write(ads.toPath(), "b.title=Big\nc.logo=http://localhost:9/c.png\nm.title=Gems\nm.desc=Match three\n".getBytes(UTF_8));
        // VivoNativeAd reads this file on every loadAd, so the property must be set before any
        // load.
        System.setProperty("vivo.ads", ads.getPath());
        activity = Robolectric.setupActivity(Activity.class);
        MARSDK.getInstance().setContext(activity);
        MARSDK.getInstance().setResultListener((code, msg) -> events.add("onResult " + code + " " + msg));
        vivo.setListener(new VivoAdSDK.AdListener() {
            public void onLoaded(int type) { events.add("onLoaded " + type); }
            public void onFailed(int type, int code, String msg) { events.add("onFailed " + type + " " + code + " " + msg); }
            public void onClicked(int type) { events.add("onClicked " + type); }
            public void onShow(int type) { events.add("onShow " + type); }
            public void onClosed(int type) { events.add("onClosed " + type); }
        });
    }

    private View view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper, which is where ad answers are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadAndShowBig() {
        big.loadNativeGg("b");
        idle();
        vivo.setShowPaster(true);
        big.showNativeAd();
        // Cleared after the show so each test sees only the events its own later steps cause.
        events.clear();
    }

    @Test
    public void bigLoadFallsThroughToTheNextIdAndDrawsTheAd() throws InterruptedException {
        big.loadNativeGg("a;c");
        idle();
        // With a;c the ID a fails first and c then loads: one onFailed, then one onLoaded.
        assertEquals(Arrays.asList(NO_A, "onLoaded 6"), events);
        assertTrue(big.getNativeFlag());
        // AQuery fetches on its own threads (only this test asks for c's logo, so no other test's
        // unfinished fetch holds it); the URL can't be fetched, so the default shows
        ImageView logo = (ImageView) view("mar_paster_logo");
        // Polls up to 100 times at 50 ms, about 5 s, idling each round so AQuery's result can
        // reach the view.
        for (int i = 0; i < 100 && logo.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // The fallback is the mipmap resource named mar_paster_logo, checked by the id the
        // drawable was created from.
        assertEquals(activity.getResources().getIdentifier("mar_paster_logo", "mipmap", activity.getPackageName()),
                shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showingTheBigAdStartsTheStreamer() {
        loadAndShowBig();
        assertEquals(View.VISIBLE, view("mar_paster_layout").getVisibility());
        // The streamer's background must be an AnimationDrawable, or the cast fails.
        assertTrue(((AnimationDrawable) view("mar_paster_streamer").getBackground()).isRunning());
        // Showing the ad uses it up: the loaded flag turns false.
        assertFalse(big.getNativeFlag());
    }

    @Test
    public void clickingTheBigAdReportsTheClick() {
        loadAndShowBig();
        view("mar_paster_btn").performClick();
        assertEquals(Arrays.asList("onClicked 6"), events);
    }

    @Test
    public void closingTheBigAdReloadsWrappingToTheFirstIdAndClearsThePaster() {
        big.loadNativeGg("a;b");
        idle();
        vivo.setShowPaster(true);
        big.showNativeAd();
        View overlay = view("mar_paster_layout");
        events.clear();
        view("mar_paster_close").performClick();
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        // Closing reports onClosed, then reloads from the first ID: a fails again and b loads.
        assertEquals(Arrays.asList("onClosed 6", NO_A, "onLoaded 6"), events);
        // Even with b reloaded, asking VivoAdSDK to show the paster leaves the overlay gone.
        vivo.showBannerOrPaster();
        assertEquals(View.GONE, view("mar_paster_layout").getVisibility());
    }

    @Test
    public void askingForTheBigAdWithNoneReadyShowsTheToast() {
        big.checkBigNative();
        idle();
        assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondLoadIsDroppedWhilePendingUntilTheGuardRunsOut() {
        big.loadNativeGg("a;b");
        big.loadNativeGg("a;b");
        idle();
        // The repeat call made while the first is pending adds nothing: one failure and one load
        // in total.
        assertEquals(Arrays.asList(NO_A, "onLoaded 6"), events);

        events.clear();
        // The repeat is posted to the main looper and runs only during idle, after the clock has
        // moved 10 s.
        big.loadNativeGg("b;a");
        // a load that comes after the pending one's answer was due: dropped unless the guard ran out
        new Handler(Looper.getMainLooper()).post(() -> big.loadNativeGg("b;a"));
        // Together with the next test, this expects the guard to still hold after 6 s and to have
        // run out by 10 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        idle();
        // Both calls ran: the first load's onLoaded, then a NO_A failure from the accepted repeat.
        assertEquals(Arrays.asList("onLoaded 6", NO_A), events);
    }

    @Test
    public void aDroppedLoadLeavesNoGuardThatRunsOutDuringTheNextLoad() {
        big.loadNativeGg("a;b");
        big.loadNativeGg("a;b");
        idle();
        events.clear();
        // The dropped call came at 0 s; starting the next load at 5 s means a guard left by that
        // call would run out during this load.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        big.loadNativeGg("b;a");
        // 11 s after the first load but 6 s into this one, whose guard still holds
        new Handler(Looper.getMainLooper()).post(() -> big.loadNativeGg("b;a"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        idle();
        // Only the pending load's answer appears, so the posted repeat at 11 s was dropped.
        assertEquals(Arrays.asList("onLoaded 6"), events);
    }

    @Test
    public void interstitialLoadFallsThroughAndFillsItsViews() {
        more.loadNativeGg("a;m");
        idle();
        // Same fall-through as the big ad, reported as type 7.
        assertEquals(Arrays.asList("onFailed 7 404 no ad for position ID 'a'", "onLoaded 7"), events);
        assertTrue(more.getNativeFlag());
        // Title and description are filled in on load, before any show.
        assertEquals("Gems", ((TextView) view("mar_inters_title")).getText().toString());
        assertEquals("Match three", ((TextView) view("mar_inters_desc")).getText().toString());
    }

    @Test
    public void showingTheInterstitialHidesThePasterAndKeepsTheBigAdAway() {
        loadAndShowBig();
        more.loadNativeGg("m");
        idle();
        more.showNativeAd();
        assertEquals(View.VISIBLE, view("mar_inters_layout").getVisibility());
        assertTrue(((AnimationDrawable) view("mar_inters_btn_bg").getBackground()).isRunning());
        assertTrue(vivo.isIntersIsShowing());
        // Showing the interstitial closes the paster, reported as onClosed 6.
        assertTrue(events.contains("onClosed 6"));
        idle();
        // A later direct show of the big ad must leave the overlay gone and report no onShow 6.
        big.showNativeAd();
        assertEquals(View.GONE, view("mar_paster_layout").getVisibility());
        assertFalse(events.contains("onShow 6"));
    }

    @Test
    public void clickingTheInterstitialReportsTheClickAndClosesIt() {
        more.loadNativeGg("m");
        idle();
        more.showNativeAd();
        View overlay = view("mar_inters_layout");
        events.clear();
        view("mar_inters_click_btn").performClick();
        // One click reports onClicked, hands result code 101 with message 0 to the game, then
        // reports onClosed, in that order.
        assertEquals(Arrays.asList("onClicked 7", "onResult 101 0", "onClosed 7"), events);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void closingTheInterstitialHands101ToTheGameAndBringsBackThePaster() {
        big.loadNativeGg("b");
        more.loadNativeGg("m");
        idle();
        vivo.setShowPaster(true);
        more.showNativeAd();
        events.clear();
        view("mar_inters_close").performClick();
        // With the paster enabled and b loaded, closing also brings the paster back, reported last
        // as onShow 6.
        assertEquals(Arrays.asList("onResult 101 0", "onClosed 7", "onShow 6"), events);
        assertFalse(vivo.isIntersIsShowing());
        assertEquals(View.VISIBLE, view("mar_paster_layout").getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void randomCloseStaysBelow100AndViewsAreSizedInDp() {
        // 200 draws, each expected to fall in 0 to 99.
        for (int i = 0; i < 200; i++) {
            int n = more.getRadomClose();
            assertTrue(n >= 0 && n < 100);
        }
        View logo = new View(activity);
        logo.setLayoutParams(new android.view.ViewGroup.LayoutParams(1, 1));
        // At xhdpi a dp is 2 px: 10 dp gives 20 px, and 20.4 dp gives 40.8, expected as 41.
        more.setViewWidthOrHeight(logo, 10, 20.4f);
        assertEquals(20, logo.getLayoutParams().width);
        assertEquals(41, logo.getLayoutParams().height);
    }
}
