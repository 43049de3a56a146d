/*
 * Shows a full-screen splash that cycles through four images, asks for storage permissions, loads
 * the ad ids and then opens COM_ALMEVIK_RecorderActivity. onCreate calls onSuccess, which starts
 * the image loop and then getOnlineIds. getOnlineIds reads the cached ids, tries to refresh them
 * over the network, and then calls next() on the UI thread. next() shows the consent form when it
 * is needed and then calls goToMain, which loads an interstitial and posts a 9-second fallback.
 * The public static id fields and isLoaded are written here and, being static, keep their values
 * for the whole process.
 */
package com.almevik.videorecorderforwhatscall;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class COM_ALMEVIK_SplashActivity extends Activity {

    ImageView proimg;
    InterstitialAd interstitialAd;
    /**
     * Each id starts as "11", the same default that getOnlineIds uses when a preference key is
     * missing.
     */
    public static String appopen = "11", banner = "11", fullscreen = "11", nativeid = "11", pubid = "11";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor myEdit;
    /**
     * Every ad callback in loadInterstitial sets this to true, and the 9-second fallback in
     * goToMain opens the recorder only while it is still false.
     */
    public static boolean isLoaded = false;
    public static boolean isFromPlayStore = false;
    private ConsentSDK consentSDK;
    int[] imageArray = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_almevik_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        proimg = findViewById(R.id.txtlogo);
        COM_ALMEVIK_Utl.SetUIRelative(this, proimg, 210, 30);
        // The request code 100 is the one onRequestPermissionsResult checks. onSuccess runs
        // straight after this call without waiting for the user's answer.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        onSuccess();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            for (int i = 0; i < grantResults.length; i++) {
                Log.e("Pr", permissions[i] + "  " + grantResults[i]);
                // 0 is PackageManager.PERMISSION_GRANTED, so the first permission that is not
                // granted finishes the splash and ends the loop.
                if (grantResults[i] != 0) {
                    finish();
                    break;
                }
            }
        }
    }

    public void onSuccess() {
        isFromPlayStore = isStoreVersion(COM_ALMEVIK_SplashActivity.this);
        isFromPlayStore = true;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // i indexes imageArray. With four images it goes 0, 1, 2, 3 and then wraps to 0, so
            // each image stays up for one second.
            int i = 0;

            @Override
            public void run() {
                proimg.setImageResource(imageArray[i]);
                i++;
                if (i > imageArray.length - 1) {
                    i = 0;
                }
                // Reposts itself every second until the splash is finishing.
                if (!isFinishing()) handler.postDelayed(this, 1000);
            }
        }, 1000);
        getOnlineIds();
    }

    /**
     * Returns true only when the installer name is non-empty and equals one of the two listed
     * package names. Any exception thrown while looking it up gives false.
     */
    public static boolean isStoreVersion(Context context) {
        boolean result = false;
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        try {
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            result = !TextUtils.isEmpty(installer) && validInstallers.contains(installer);
        } catch (Exception e) {
        }
        return result;
    }

    private void getOnlineIds() {
        // The cached ids come from "bdcPref", and a missing key gives "11". These values stay in
        // use when the fetch fails or returns fewer than five parts.
        sharedPreferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        banner = sharedPreferences.getString("banner", "11");
        fullscreen = sharedPreferences.getString("fullscreen", "11");
        nativeid = sharedPreferences.getString("native", "11");
        appopen = sharedPreferences.getString("appopen", "11");
        pubid = sharedPreferences.getString("pubid", "11");
        if (isNetworkAvailable()) {
            try {
                OkHttpClient client = new OkHttpClient();
                String url = "https://config-host.example/" + getPackageName() + ".txt";
                Request request = new Request.Builder().url(url).build();
                // enqueue runs the request on OkHttp's background thread, so both callbacks switch
                // back with runOnUiThread before next(), which builds dialogs and starts
                // activities.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            // A non-2xx response is closed and handled like a failed fetch, so
                            // next() still runs with the cached ids.
                            response.close();
                            onFailure(call, new IOException("Unexpected code " + response));
                            return;
                        }
                        Headers responseHeaders = response.headers();
                        for (int i = 0; i < responseHeaders.size(); i++) {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }
                        String responseText = response.body().string();
                        responseText=responseText.trim();
                        // The response holds the ad ids separated by '#'
                        String[] split = responseText.split("#");
                        // For example, "a#b#c#d#e#f" sets the five ids from "a" to "e" and ignores
                        // "f", while "a#b" leaves the cached ids unchanged. commit writes
                        // synchronously, which here happens on the background thread.
                        if (split.length >= 5) {
                            banner = split[0];
                            fullscreen = split[1];
                            nativeid = split[2];
                            appopen = split[3];
                            pubid = split[4];
                            myEdit.putString("banner", banner);
                            myEdit.putString("fullscreen", fullscreen);
                            myEdit.putString("native", nativeid);
                            myEdit.putString("appopen", appopen);
                            myEdit.putString("pubid", pubid);
                            myEdit.commit();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                next();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                next();
            }
        } else
            next();
    }

    /**
     * initConsentSDK must run first because it reads pubid, which getOnlineIds has just set. The
     * consent form appears only when consent is not stored as done, a network is up, and the user
     * is in the EEA; otherwise the code goes straight to goToMain.
     */
    void next() {
        initConsentSDK(getApplicationContext());
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext()))
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        else goToMain();
    }

    /**
     * The fallback fires after 9000 ms and opens the recorder only if no ad callback has set
     * isLoaded. The ad load starts right after the fallback is posted.
     */
    public void goToMain() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLoaded) {
                    Intent i = new Intent(COM_ALMEVIK_SplashActivity.this, COM_ALMEVIK_RecorderActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, 9000);
        loadInterstitial();
    }

    /**
     * The fullscreen id is used as the ad unit. After a load the ad is shown and the recorder
     * opens from onAdClosed; after a failed load the recorder opens at once.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(fullscreen);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // needToShow is set to true when the ad is shown and back to false once it closes.
                AppOpenManager.needToShow = false;
                isLoaded = true;
                Intent i = new Intent(COM_ALMEVIK_SplashActivity.this, COM_ALMEVIK_RecorderActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // An answer that comes after the 9-second fallback has opened the recorder is
                // ignored.
                if (isFinishing()) return;
                isLoaded = true;
                Intent i = new Intent(COM_ALMEVIK_SplashActivity.this, COM_ALMEVIK_RecorderActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onAdLoaded() {
                if (isFinishing()) return;
                isLoaded = true;
                AppOpenManager.needToShow = true;
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Returns false when there is no active network at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(pubid)
                .build();
    }

    /**
     * Marks consent as done in "consentpreff", so later launches skip the form in next().
     */
    void setPref() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putBoolean("isDone", true);
        myEdit.apply();
    }

    boolean isConsentDone() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isDone", false);
    }
}
