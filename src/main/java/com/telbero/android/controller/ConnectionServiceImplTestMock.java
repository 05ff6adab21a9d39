/*
 * Service variant that binds clients to a TestModeConnectionBinder instead of the parent's binder,
 * and can load JSON from files bundled as assets. onCreate first runs the parent's onCreate, which
 * sets the version and stores the device id. It then repeats the device-id lookup into its own
 * private deviceId2 field, which is separate from the inherited deviceId.
 */
package com.telbero.android.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.telbero.android.controller.image.Cacheable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionServiceImplTestMock extends ConnectionServiceImpl implements Cacheable {

	private final IBinder binder2 = new TestModeConnectionBinder(this);
	private String deviceId2;

	/**
	 * Reads the named asset line by line, joins the lines with no separator and parses the text as
	 * one JSON object. A read error is only logged and parsing goes on with whatever was read. A
	 * missing file therefore leaves an empty string, and the JSONObject constructor throws
	 * JSONException on it.
	 */
	final JSONObject loadJsonFromAssets(String fileName) throws JSONException {
		BasicResponseHandler handler = new BasicResponseHandler();
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(getAssets().open(fileName)));
            String line = reader.readLine();
            while (line != null) {
                stringBuilder.append(line);
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
        Log.e("its an IO", "exception"); }
        Log.e("response", stringBuilder.toString());
		JSONObject shopData = new JSONObject(stringBuilder.toString());
		return shopData;
	}

	@Override
    public IBinder onBind(Intent intent) {
        // Returned for every bind in place of the parent's binder.
        return binder2;
    }

    @Override
    public void onCreate()
    {
        // By the time this returns, the parent has stored the device id under the same preference
        // key.
        super.onCreate();

        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        // ###### the deviceId manager ######
        SharedPreferences prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
        // Because the parent has just committed the id, this lookup finds it, and deviceId2 takes
        // the stored value through the else branch.
        String packageName = prefs.getString("deviceID", null);
        
        if(packageName == null)
        {
            // Builds an id the same way as the parent: ANDROID_ID, a dot and an unpadded MD5 hex
            // of the date text.
            deviceId2 = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            try
            {
                Date date = new Date();      
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(date.toString().getBytes());
                
                byte[] messageDigest = digest.digest();
                StringBuffer hexString = new StringBuffer();
                
                for (int i = 0; i < messageDigest.length; i++)
                {
                    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
                deviceId2 += "."+hexString.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("deviceID", deviceId2);
            prefEditor.commit();
        }
        else
        {
            deviceId2 = packageName;
        }
        
        String result = "onCreate(): trust me, I know what I'm doing... (deviceID:" + deviceId2 + ")";
    }
	
}
