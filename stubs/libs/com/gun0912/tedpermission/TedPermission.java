// Stand-in for TedPermission under its real name: with(Context) gives the same builder as the
// shrunk d.a(Context).
package com.gun0912.tedpermission;

import android.content.Context;

public class TedPermission extends d {

    public static Builder with(Context context) {
        return new Builder(context);
    }
}
