/*
 * Wraps the one bound binder as two remote interfaces, login check and update check, set together
 * on connect and cleared together on disconnect. IsLoggedIn answers false and GetVersionCode
 * answers -999999999 while not connected or when the remote call fails, so callers must treat
 * those values as no answer.
 */
package com.obreno.androidutility;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.farsitel.bazaar.ILoginCheckService;
import com.farsitel.bazaar.IUpdateCheckService;

public class UpdateServiceConnection implements ServiceConnection 
{
	private ILoginCheckService _LoginCheckService;
	private IUpdateCheckService _UpdateCheckService;

	public boolean IsLoggedIn()
	{
		boolean isloggedin = false;

		if(_LoginCheckService != null)
		{
			try
			{
				isloggedin = _LoginCheckService.isLoggedIn();
			}
			// A binder that does not answer the login-check interface refuses the call.
			catch (RemoteException | SecurityException e)
			{
				e.printStackTrace();
			}
		}

		return isloggedin;
	}

	public long GetVersionCode(String fullpackagename)
	{
		// -999999999 is returned when not connected or when the remote call throws.
		long ret = -999999999;
		if(_UpdateCheckService != null)
		{
			try
			{
				ret = _UpdateCheckService.getVersionCode(fullpackagename);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

		return ret;
	}

	public void onServiceConnected(ComponentName className, IBinder boundService ) 
	{
		// Both proxies wrap the same binder; each works only if the remote object answers that
		// interface.
		_LoginCheckService = ILoginCheckService.Stub.asInterface(boundService);
		_UpdateCheckService = IUpdateCheckService.Stub.asInterface(boundService);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) 
	{
		_LoginCheckService = null;
		_UpdateCheckService = null;
	}
}
