/*
 * Keeps the remote login-check interface from onServiceConnected until onServiceDisconnected
 * clears it; IsLoggedIn returns false while not connected or when the remote call throws
 * RemoteException.
 */
package com.obreno.androidutility;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.farsitel.bazaar.ILoginCheckService;

public class LoginCheckServiceConnection implements ServiceConnection 
{
	/**
	 * Null before connection and after disconnection.
	 */
	private ILoginCheckService _LoginCheckService;

	public boolean IsLoggedIn()
	{
		boolean isloggedin = false;

		if(_LoginCheckService != null)
		{
			try
			{
				isloggedin = _LoginCheckService.isLoggedIn();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

		return isloggedin;
	}

	public void onServiceConnected(ComponentName className, IBinder boundService ) 
	{
		// asInterface wraps the raw binder in a proxy for the login-check calls.
		_LoginCheckService = ILoginCheckService.Stub.asInterface(boundService);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) 
	{
		_LoginCheckService = null;
	}
}
