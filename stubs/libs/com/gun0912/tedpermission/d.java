// Stand-in for TedPermission (shrunk name d; d.a(Context) = TedPermission.with). The builder
// carries both the real and the shrunk member names its callers use. check() asks the system for
// the permissions not yet granted and reports to the listener at once: granted when all are held,
// else denied (with the denied message shown, as TedPermission does).
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class d {

    /**
     * with.
     */
    public static Builder a(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private b listener;
        private String deniedMessage;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * setPermissionListener.
         */
        public Builder a(b listener) {
            this.listener = listener;
            return this;
        }

        /**
         * setDeniedMessage.
         */
        public Builder a(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * setPermissions.
         */
        public Builder a(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * check.
         */
        public void b() {
            check();
        }

        public void check() {
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), 0);
                if (deniedMessage != null) {
                    new AlertDialog.Builder(context)
                            .setMessage(deniedMessage)
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
            if (listener != null) {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
