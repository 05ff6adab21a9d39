/*
 * Background service whose onCreate fills in the app version name and a device id that is kept
 * across launches, and whose onBind hands every client the same ConnectionServiceBinder built
 * around this instance. The binder is created as a field initializer, so it exists before onCreate
 * runs. The fields are package-private, so classes in this package, such as the binder, can read
 * and set them.
 */
package com.telbero.android.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;

import com.telbero.android.controller.image.Cacheable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectionServiceImpl extends Service implements Cacheable
{
    String customerId = "";
    String customerKey = "";
    String appVersion = "";
    String shopNumber;
    DefaultHttpClient httpClient;
    String deviceId;
    /** Base URL of the shop API; set by ConnectionServiceBinder.configureUrls. */
    String apiUrl;
    /** apiUrl before the last configureUrls; a change there makes a new HTTP client. */
    String previousApiUrl;
    /** Key of the last login (saved from the login answer), sent with app_start. */
    String autologinKey;

    private final IBinder binder = new ConnectionServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // ###### App version ######
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();

        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // A failed package lookup leaves the version as "0".
            appVersion = "0";
        }
        // #############################

        // ###### the deviceId manager ######
        SharedPreferences prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
        // packageName holds the stored device id here, or null on the first run.
        String packageName = prefs.getString("deviceID", null);

        if(packageName == null)
        {
            // A new id is the ANDROID_ID followed by a dot and an MD5 hex of the current date
            // text.
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            try
            {
                Date date = new Date();
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(date.toString().getBytes());

                byte[] messageDigest = digest.digest();
                StringBuffer hexString = new StringBuffer();

                for (int i = 0; i < messageDigest.length; i++)
                {
                    // Bytes are not zero-padded, so 0x0a becomes a, and the suffix can be shorter
                    // than 32 characters.
                    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
                deviceId += "."+hexString.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
                // Without MD5 the id stays the bare ANDROID_ID with no dot suffix.
                e.printStackTrace();
            }

            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("deviceID", deviceId);
            // commit writes synchronously, so later reads of these preferences in this process see
            // the new id.
            prefEditor.commit();
        }
        else
        {
            // Reusing the stored id keeps it the same across restarts.
            deviceId = packageName;
        }

        String result = "onCreate(): trust me, I know what I'm doing... (deviceID:" + deviceId + ")";
    }

}
