/*
 * Robolectric tests of the splash screen. They cover the storage permission request, the ad flags,
 * the single launch of the main screen, a failed config fetch, cached ad ids, the logo animation,
 * a denied permission, the installer check and the helpers that scale the design. configHost
 * starts a TLS MockWebServer and routes HTTPS through it as a tunnelling proxy, using the JDK's
 * standard trust store and proxy properties. noConfigHost runs after each test to stop the server
 * and clear those properties, so later tests are not routed.
 */
package com.almevik.videorecorderforwhatscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** Job 1: the start, from the launcher to the main screen, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    MockWebServer web;

    /** The config host's part: this machine answers for it, through the proxy setting, with the given response. */
    void configHost(MockResponse answer) throws Exception {
        // The certificate names config-host.example, so a TLS handshake for that host name
        // verifies against it.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("config-host.example").build();
        web = new MockWebServer();
        // With tunnelling on, the server expects a plain CONNECT request before any TLS traffic.
        web.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
        // This first response answers the CONNECT and then upgrades the socket to TLS. The second
        // queued response answers the actual fetch.
        web.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        web.enqueue(answer);
        web.start();
        // A PKCS12 store holding only this certificate is written to a temp file and named as the
        // default trust store.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("config-host", cert.certificate());
        File store = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(store)) {
            trust.store(out, "trust".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trust");
        System.setProperty("https.proxyHost", web.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(web.getPort()));
    }

    @After
    public void noConfigHost() throws Exception {
        if (web != null) web.shutdown();
        for (String key : new String[]{"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void launcherAsksForStorageAndEndsOnMainScreenWithNoAd() throws Exception {
        // isLoaded is static and outlives a single test, so it is reset to make the later true
        // check meaningful.
        COM_ALMEVIK_SplashActivity.isLoaded = false;
        Activity splash = Host.launchAndRunSplash();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The request uses code 100 and asks first for WRITE_EXTERNAL_STORAGE.
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(COM_ALMEVIK_SplashActivity.isLoaded);
        // The stub ad library fails every load, so no interstitial is flagged to show.
        assertFalse("no interstitial was shown", AppOpenManager.needToShow);
        // the 9 s fallback finds the ad already answered, so the main screen opens once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Every started intent is drained, and exactly one must be the main screen, even though 10
        // s of idling passes the 9 s fallback.
        int mainScreens = 0;
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(COM_ALMEVIK_RecorderActivity.class.getName())) mainScreens++;
        }
        assertEquals(1, mainScreens);

        // an ad network that answers after the splash has moved on opens nothing more and shows no ad
        AdListener late = ReflectionHelpers.getField(((COM_ALMEVIK_SplashActivity) splash).interstitialAd, "adListener");
        late.onAdLoaded();
        late.onAdFailedToLoad(new LoadAdError());
        assertFalse(AppOpenManager.needToShow);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aConfigServerErrorStillEndsOnTheMainScreen() throws Exception {
        configHost(new MockResponse().setResponseCode(404));
        Activity splash = Host.launchAndRunSplash();
        // The first request recorded is the tunnel's CONNECT.
        web.takeRequest(); // the tunnel
        // The fetch asks for the file named after the app's package, in the form "/" + package +
        // ".txt".
        assertEquals("/" + splash.getPackageName() + ".txt", web.takeRequest().getPath());
        assertEquals(COM_ALMEVIK_RecorderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cachedAdIdsStayInForceWhenTheFetchFails() throws Exception {
        // The values are committed synchronously into "bdcPref" before launch. With no config host
        // set up, the splash must fall back to these cached ids.
        RuntimeEnvironment.getApplication().getSharedPreferences("bdcPref", Context.MODE_PRIVATE).edit()
                .putString("banner", "b1").putString("fullscreen", "f1").putString("native", "n1")
                .putString("appopen", "a1").putString("pubid", "p1").commit();
        Host.launchAndRunSplash();
        assertEquals("b1", COM_ALMEVIK_SplashActivity.banner);
        assertEquals("f1", COM_ALMEVIK_SplashActivity.fullscreen);
        assertEquals("n1", COM_ALMEVIK_SplashActivity.nativeid);
        assertEquals("a1", COM_ALMEVIK_SplashActivity.appopen);
        assertEquals("p1", COM_ALMEVIK_SplashActivity.pubid);
    }

    @Test
    public void theLogoCyclesThroughP1ToP4AndWraps() throws Exception {
        // the splash stays while the config host has not answered
        configHost(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        COM_ALMEVIK_SplashActivity splash = Robolectric.buildActivity(COM_ALMEVIK_SplashActivity.class).setup().get();
        // Each second of idling moves the logo one step: p1, p2, p3, p4, then back to p1.
        for (int expected : new int[]{R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p1}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(expected, Host.shown(splash.findViewById(R.id.txtlogo)));
        }
    }

    @Test
    public void aDeniedStoragePermissionClosesTheSplash() {
        COM_ALMEVIK_SplashActivity splash = Robolectric.buildActivity(COM_ALMEVIK_SplashActivity.class).setup().get();
        // Request code 100 comes back with the first result granted and the second denied, and
        // that single denial is enough to finish the splash.
        splash.onRequestPermissionsResult(100, new String[]{"w", "r"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void isStoreVersionAcceptsOnlyTheStoreInstallers() {
        Context app = RuntimeEnvironment.getApplication();
        // No installer recorded means false. "com.android.vending" means true. Any other installer
        // means false.
        assertFalse(COM_ALMEVIK_SplashActivity.isStoreVersion(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(COM_ALMEVIK_SplashActivity.isStoreVersion(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.other.store");
        assertFalse(COM_ALMEVIK_SplashActivity.isStoreVersion(app));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sizesScaleFromThe1080x1920Design() {
        Context c = RuntimeEnvironment.getApplication();
        View v = new View(c);
        // At w360dp-h640dp-xhdpi the screen is 720 × 1280 px, two thirds of the 1080 × 1920
        // design. So 210 becomes 140, 30 becomes 20 and 540 becomes 360, and the expected 333 is
        // 500 × 2/3 rounded down.
        COM_ALMEVIK_Utl.SetUIRelative(c, v, 210, 30);
        assertEquals(140, v.getLayoutParams().width);
        assertEquals(20, v.getLayoutParams().height);
        COM_ALMEVIK_Utl.SetUILinearVivo(c, v, 540, 540);
        assertEquals(360, v.getLayoutParams().height);
        Bitmap thumb = COM_ALMEVIK_Utl.createThumb(c, Bitmap.createBitmap(100, 500, Bitmap.Config.ARGB_8888));
        assertEquals(333, thumb.getWidth());
        assertEquals(333, thumb.getHeight());
    }
}
