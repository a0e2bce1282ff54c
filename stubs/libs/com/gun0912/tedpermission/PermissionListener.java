// Stand-in for TedPermission's PermissionListener (real name), as CommonUtils and
// BharatQrScanFragment implement it. Its methods are those of the shrunk b.
package com.gun0912.tedpermission;

public interface PermissionListener extends b {
}
