// Stand-in for the store app's login-check AIDL interface; the store app itself is not part of this project.
package com.farsitel.bazaar;

interface ILoginCheckService {
    boolean isLoggedIn();
}
