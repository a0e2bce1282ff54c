// Stand-in for TedPermission's PermissionListener under its shrunk name, as ELogin declares it.
// PermissionListener (the real name) extends it, so a listener of either name fits.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface b {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
