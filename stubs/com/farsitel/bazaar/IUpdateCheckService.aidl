// Stand-in for the store app's update-check AIDL interface; the store app itself is not part of this project.
package com.farsitel.bazaar;

interface IUpdateCheckService {
    long getVersionCode(String packageName);
}
