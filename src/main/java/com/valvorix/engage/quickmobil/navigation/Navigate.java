/*
 * Static helpers that move between screens and fragments. Activity starts pass an optional String
 * under the extra key "data", which getIntentData reads back; fragments get the same key through
 * setFragmentData and getFragmentData. addFragment and replaceFragment share one pattern: if a
 * fragment with the tag exists, the back stack is popped to that tag's entry, found by
 * findFragmentIndex; otherwise a new fragment is added and pushed. The fragment helpers cast the
 * activity to FragmentActivity, so any other Activity throws ClassCastException.
 */
package com.valvorix.engage.quickmobil.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.fragments.ToolbarFragment;

public class Navigate {

    private static final String TAG = "a";

    //Start new Intent Screen
    public static void startScreen(Activity act, Class screen, String data) {
        Intent intent = new Intent(act, screen);
        // Null or empty data adds no extra, so getIntentData on the new screen returns null in
        // that case.
        if (data != null && !data.equals("")) {
            intent.putExtra("data", data + "");
        }
        act.startActivity(intent);
        // This is called right after startActivity so that the custom enter and exit animations
        // apply to this switch.
        act.overridePendingTransition(R.anim.left_in, R.anim.left_out);

    }

    //Start new Intent Screen
    public static void startScreenWithMessage(Activity act, Class screen, String data, String serverMessage) {
        Intent intent = new Intent(act, screen);
        if (data != null && !data.equals("")) {
            intent.putExtra("data", data + "");
            // serverMessage is attached only inside this check, so with null or empty data the
            // message is not attached either.
            intent.putExtra("serverMessage",serverMessage);
        }
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.left_in, R.anim.left_out);

    }

    //Start new Intent Screen and finish current Screen
    public static void startScreenAndFinish(Activity act, Class screen, String data) {
        Intent intent = new Intent(act, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (data != null && !data.equals("")) {
            intent.putExtra("data", data + "");
        }
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        // Finishing after the start removes the calling screen, so Back from the new screen does
        // not return to it.
        act.finish();
    }

    //Start new Intent Screen and finish current Screen
    public static void startScreenClearTask(Activity act, Class screen, String data) {
        Intent intent = new Intent(act, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK together with CLEAR_TASK clears the whole task before the new activity starts,
        // which leaves it as the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data != null && !data.equals("")) {
            intent.putExtra("data", data + "");
        }
        act.startActivity(intent);
        // Comparing from the constant side avoids a NullPointerException when data is null; only
        // the exact string RegistrationSuccess selects the right-side animation pair.
        if("RegistrationSuccess".equals(data)) {
            act.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }else {
            act.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        act.finish();
    }

    //Get Current Intent
    public static String getIntentData(Activity act) {
        String data = "";
        try {
            // getStringExtra returns null when the extra is missing, so callers can receive null;
            // the empty default remains only if reading the intent throws.
            data = act.getIntent().getStringExtra("data");
        } catch (Exception e) {
        }
        return data;
    }

    //Get data Fragment data
    public static String getFragmentData(ToolbarFragment fm) {

        Bundle arguments = fm.getArguments();
        Log.d("TAG", "Navigate.getFragmentData bundle: " + arguments);

        if (arguments != null) {
            // Bundle.getString with a default also returns "" when the key holds null, so together
            // with the check above this method never returns null.
            return arguments.getString("data", "");
        }

        return "";
    }

    public static ToolbarFragment setFragmentData(ToolbarFragment fm, String data) {

        // Replaces any arguments already set with a new bundle that holds only data, and returns
        // the same fragment so it can be passed straight to addFragment or replaceFragment.
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        fm.setArguments(bundle);
        return fm;
    }

    //ADD Fragment
    public static void addFragment(Activity activity, ToolbarFragment fragment, int layoutId, String tag) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        android.support.v4.app.Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction t = fragmentManager.beginTransaction();
        if (existingFragment != null) {
            Log.d(TAG, "addFragment: if  " + tag);
            Log.d(TAG, "addFragment: if  " + fragmentManager.getBackStackEntryCount());

            // Example: with a back stack named A, B, C and tag B, the index is 1; popping to that
            // entry's id with flag 0 removes C and leaves B on top, so no second copy is added.
            int fragIndex = findFragmentIndex(tag, activity);
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(fragIndex).getId(), 0);
        } else {
            Log.d(TAG, "addFragment: else  " + tag);
            // add places the new fragment over the container instead of replacing what is there,
            // so earlier fragments stay beneath it; the tag both finds the fragment later and
            // names its back stack entry.
            t.add(layoutId, fragment, tag);
            t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            t.addToBackStack(tag);
            t.commit();
        }
    }


    public static int findFragmentIndex(String fragTag, Activity activity) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

        // Scans from the bottom of the stack, compares names without regard to case and returns
        // the first match. When nothing matches, including entries pushed with a null name, it
        // returns 0, the bottom entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            String tag = fragmentManager.getBackStackEntryAt(i).getName();
            if (tag != null && tag.equalsIgnoreCase(fragTag)) {
                return i;
            }
        }
        return 0;
    }


    public static void clearBackStack(Activity activity) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        int backStackEntry = fragmentManager.getBackStackEntryCount();
        Log.d(TAG, "clearStack backStackEntry : " + backStackEntry);
        if (backStackEntry > 0) {
            // Popping the bottom entry's name with POP_BACK_STACK_INCLUSIVE removes that entry and
            // every entry above it.
            String name = fragmentManager.getBackStackEntryAt(0).getName();
            fragmentManager.popBackStack(name, fragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    //Add Fragment; OTP and success screens go on the back stack without a name
    public static void replaceFragment(Activity activity, ToolbarFragment fragment, int layoutId, String tag) {
        Log.d(TAG, "replaceFragment: activity:  " + activity);
        Log.d(TAG, "replaceFragment: fragment:  " + fragment);
        Log.d(TAG, "replaceFragment: layoutID:  " + layoutId);
        Log.d(TAG, "replaceFragment: tag:  " + tag);

        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        android.support.v4.app.Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction t = fragmentManager.beginTransaction();
        if (existingFragment != null) {
            Log.d(TAG, "addFragment: if  " + tag);
            Log.d(TAG, "addFragment: if  " + fragmentManager.getBackStackEntryCount());

            int fragIndex = findFragmentIndex(tag, activity);
            // popBackStack takes the entry's id, which is not its position once ids are reused
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(fragIndex).getId(), 0);
        } else {
            Log.d(TAG, "addFragment: else  " + tag);
            t.add(layoutId, fragment, tag);
            t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // tag must not be null here, because equals is called on it.
            if(tag.equals("OTP") || tag.equals("success")){
                // Entries pushed without a name never match in findFragmentIndex, so a later call
                // with tag OTP or success that finds the fragment resolves to index 0.
                t.addToBackStack(null);
            }else {
                t.addToBackStack(tag);
            }
            t.commit();
        }
    }
}
