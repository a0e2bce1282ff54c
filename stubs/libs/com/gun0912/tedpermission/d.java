// Stand-in for TedPermission (shrunk name d; d.a(Context) = TedPermission.with). The builder
// carries both the real and the shrunk member names its callers use. check() reports granted at
// once when all the permissions are held. Otherwise a headless fragment added to the calling
// activity (the callers all pass their support FragmentActivity) asks the system for the missing
// ones and reports only once the user has answered: granted, or denied with the denied message
// shown, as TedPermission does. The fragment then removes itself.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class d {

    /**
     * with.
     */
    public static Builder a(Context context) {
        return new Builder(context);
    }

    private static ArrayList<String> missing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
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
            if (missing(context, permissions).isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            Request request = new Request();
            request.listener = listener;
            request.deniedMessage = deniedMessage;
            request.permissions = permissions;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(request, "TedPermission").commitAllowingStateLoss();
        }
    }

    /**
     * The headless fragment that asks the system and hears the user's answer. It asks when it
     * resumes: the system keeps one permission request of an activity up at a time and cancels
     * any other at once (empty arrays), so when the activity's own request is up, the fragment
     * asks again after that dialog closes and the activity resumes, unless it was allowed.
     */
    public static class Request extends Fragment {
        private b listener;
        private String deniedMessage;
        private String[] permissions;
        private boolean answered;

        @Override
        public void onResume() {
            super.onResume();
            if (answered) {
                return;
            }
            if (permissions == null) {
                // brought back by the system without its request: nothing to ask
                answered = true;
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            ArrayList<String> missing = missing(getActivity(), permissions);
            if (missing.isEmpty()) {
                answer(missing);
            } else {
                requestPermissions(missing.toArray(new String[0]), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            if (asked.length == 0) {
                return; // cancelled, not answered
            }
            ArrayList<String> denied = new ArrayList<>(Arrays.asList(asked));
            for (int i = 0; i < results.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    denied.remove(asked[i]);
                }
            }
            answer(denied);
        }

        private void answer(ArrayList<String> denied) {
            answered = true;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!denied.isEmpty() && deniedMessage != null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(deniedMessage)
                        .setPositiveButton("OK", null)
                        .show();
            }
            if (listener == null) {
                return;
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
