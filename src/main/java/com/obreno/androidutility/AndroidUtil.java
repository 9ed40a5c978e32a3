/*
 * Helpers, called on an instance, that look up the current activity through
 * UnityPlayer.currentActivity on every call. They report the app's package, label and version,
 * open a URI with a VIEW or EDIT intent, register image or video files with the media store, check
 * whether packages are installed, and bind a login-check service through
 * LoginCheckServiceConnection. The binding lives in one field: InitLoginCheckService creates it
 * once, IsBazzarLoggedIn answers through it and returns false while unbound, and
 * ReleaseLoginCheckService unbinds and clears it so a later init can bind again.
 */
package com.obreno.androidutility;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class AndroidUtil 
{

    /**
     * Null means no bind has been made since construction or the last release.
     */
    private LoginCheckServiceConnection _LoginCheckServiceConnection;
	private Resources res = null;
	private String name = null;
	/// Get the package name of running application
	public String GetPackageName()
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		return currentActivity.getPackageName();
	}

	/// Get the App name 
	public String GetAppName()
	{
		Activity currentActivity = UnityPlayer.currentActivity;

		int stringId = currentActivity.getApplicationInfo().labelRes;
		return currentActivity.getString(stringId);
	}
	/// Get the version of current application
	public String GetAppVersion()
	{
		Activity currentActivity = UnityPlayer.currentActivity;

		// "?" is returned, and logged, if the package lookup fails.
		String versionName = "?";

		try 
		{
			PackageManager manager = currentActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					currentActivity.getPackageName(), 0);
			versionName = info.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}

		Log.d("UniRate", versionName);
		return versionName;
	}
	/// Open url with default browser 
	/// \params url The URL string to open in default browser
	public void OpenRatePage(String url) 
	{       
		Activity currentActivity = UnityPlayer.currentActivity;
		// The string is handed to whatever activity handles the VIEW action for its scheme;
		// startActivity throws ActivityNotFoundException if none does.
		Uri uri = Uri.parse(url);

		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		currentActivity.startActivity(goToMarket);
	}
	public void OpenRatePageEdit(String url) 
	{       
		Activity currentActivity = UnityPlayer.currentActivity;
		Uri uri = Uri.parse(url);

		Intent goToMarket = new Intent(Intent.ACTION_EDIT, uri);
		currentActivity.startActivity(goToMarket);
	}
	public void AddImageToGallery(String filePath) 
	{
		Activity currentActivity = UnityPlayer.currentActivity;
		ContentValues values = new ContentValues();

		// The row always records the current time as date taken and image/jpeg as type, whatever
		// the file holds.
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.DATA, filePath);

        Uri uri = currentActivity.getBaseContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The URI returned by the insert becomes the scan intent's data.
        currentActivity.getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
    public void AddVideoToGallery(String filePath, String mimeType)
    {
        Activity currentActivity = UnityPlayer.currentActivity;
        ContentValues values = new ContentValues();

        // Unlike the image case, the caller supplies the MIME type.
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATA, filePath);

        Uri uri = currentActivity.getBaseContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        currentActivity.getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
	public boolean CheckPatcher3()
	{
		try
		{
			Activity currentActivity = UnityPlayer.currentActivity;
            PackageManager pm = currentActivity.getBaseContext().getPackageManager();
			// Looks up five fixed package names one by one; any exception, such as a null current
			// activity, yields false.
			if(PackageExists(pm, "com.dimonvideo.luckypatcher") || PackageExists(pm, "com.chelpus.lackypatch") || PackageExists(pm, "cc.cz.madkite.freedom") || PackageExists(pm, "com.xmodgame") || PackageExists(pm, "org.creeplays.hack"))
				return true;
		}
		catch(Exception e)
		{

		}
		return false;
	}
    public boolean CheckPatcher()
    {
        Activity currentActivity = UnityPlayer.currentActivity;
        try
        {
            final PackageManager pm = currentActivity.getBaseContext().getPackageManager();
            // Scans every installed app; one substring test plus five exact names, and the first
            // match returns true.
            List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (int i = 0; i < appList.size(); i++)
            {
                ApplicationInfo ai = appList.get(i);

                if(ai.packageName.contains("InAppBillingService.LUCK") ||
                        ai.packageName.equals("com.dimonvideo.luckypatcher") ||
                        ai.packageName.equals("com.chelpus.lackypatch") ||
                        ai.packageName.equals("cc.cz.madkite.freedom") ||
                        ai.packageName.equals("com.xmodgame") ||
                        ai.packageName.equals("org.creeplays.hack"))
                    return true;
            }
        }
        catch(Exception e)
        {

        }

        return false;
    }
	private boolean PackageExists(PackageManager pm, String targetPackage)
	{ 
		try 
		{ 
			// An absent package makes getApplicationInfo throw NameNotFoundException, which is
			// caught and gives false.
			ApplicationInfo info = pm.getApplicationInfo(targetPackage,0); 
			if( info != null) 
			{
				return true;
			} 
		} 
		catch(Exception e)
		{ 
			return false;
		} 
		return false; 
	}
	public boolean PackageExists(String targetPackage)
	{
		try 
		{
			Activity currentActivity = UnityPlayer.currentActivity;
            PackageManager pm = currentActivity.getBaseContext().getPackageManager();
			return PackageExists(pm, targetPackage);
		}
		catch(Exception e)
		{ 
			return false;
		} 
	}
	public String GetAppVersionName(String packagename)
	{
		// "" is returned when the package is not installed.
		String versionName = "";
		try 
		{
			Activity currentActivity = UnityPlayer.currentActivity;
			PackageInfo pInfo = currentActivity.getBaseContext().getPackageManager().getPackageInfo(packagename, 0);
			versionName = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}

		return versionName;
	}

	public int GetAppVersionCode(String packagename)
	{
		// -9999999 is returned when the package is not installed.
		int versionCode = -9999999;
		try 
		{
			Activity currentActivity = UnityPlayer.currentActivity;
			PackageInfo pInfo = currentActivity.getBaseContext().getPackageManager().getPackageInfo(packagename, 0);
			versionCode = pInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}

		return versionCode;
	}

    public void InitLoginCheckService()
    {
        // The guard keeps a second call from binding again while a connection is held.
        if(_LoginCheckServiceConnection == null)
        {
            Activity currentActivity = UnityPlayer.currentActivity;
            Log.i("LoginCheck", "initService()");
            _LoginCheckServiceConnection = new LoginCheckServiceConnection();

            // The action string plus setPackage make this an explicit intent to one package;
            // BIND_AUTO_CREATE creates the service if it is not running.
            Intent i = new Intent("com.farsitel.bazaar.service.LoginCheckService.BIND");
            i.setPackage("com.farsitel.bazaar");
            // The field stays set even if bind returns false; IsLoggedIn then answers false
            // because the service never connects.
            boolean ret = currentActivity.bindService(i, _LoginCheckServiceConnection, Context.BIND_AUTO_CREATE);
            Log.e("LoginCheck", "initService() bound value: " + ret);
        }
    }

    public void ReleaseLoginCheckService()
    {
        if(_LoginCheckServiceConnection != null)
        {
            Activity currentActivity = UnityPlayer.currentActivity;
            currentActivity.unbindService(_LoginCheckServiceConnection);
            _LoginCheckServiceConnection = null;
            Log.d("LoginCheck", "releaseService(): unbound.");
        }
    }

    public boolean IsBazzarLoggedIn()
    {
        // False both when no bind was made and when the bound service has not yet connected.
        return (_LoginCheckServiceConnection != null) ? _LoginCheckServiceConnection.IsLoggedIn() : false;
    }

}
