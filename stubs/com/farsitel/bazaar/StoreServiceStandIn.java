// Stand-in for the store app's service: the store app is not rebuilt here. One binder answers both
// service interfaces. It says "not logged in" until its caller sets otherwise, and it knows only
// the version codes that its caller lists.
package com.farsitel.bazaar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.HashMap;
import java.util.Map;

public class StoreServiceStandIn extends Binder implements ILoginCheckService, IUpdateCheckService {
    /** The answer for a package that the store does not list. */
    public static final long NOT_LISTED = -1;

    private final Map<String, Long> listed = new HashMap<>();
    private boolean loggedIn;

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void list(String packageName, long versionCode) {
        listed.put(packageName, versionCode);
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public long getVersionCode(String packageName) {
        Long versionCode = listed.get(packageName);
        return versionCode != null ? versionCode : NOT_LISTED;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        boolean answered = ILoginCheckService.class.getName().equals(descriptor)
                || IUpdateCheckService.class.getName().equals(descriptor);
        return answered ? this : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
