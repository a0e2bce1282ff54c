/*
 * Stand-in for the phone: under Robolectric it starts the app from its launcher intent with the
 * bank server stand-in running, and lets a person (DeviceRunner) or a test act on the screen as a
 * user would: type into a view, tap a view or a dialog button, press back, receive the bank's SMS,
 * receive a push message, wait. It keeps the activity stack as Android would (started activities
 * come up, finished ones go), and describes what the screen shows.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.d;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.roomdatabase.database.EAppDatabase;
import com.valvorix.engage.quickmobil.notification.FCMTokenReceiverService;
import com.valvorix.engage.quickmobil.notification.NotificationReceiverService;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import bank.BankServer;

public class Device {

    public final BankServer bank;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int toastsSeen;
    /** The intents the app handed on to other apps (dialer, mail, browser...), oldest first. */
    public final List<Intent> handedOn = new ArrayList<>();

    /** Starts the bank stand-in and points the app's client at it. */
    public Device() throws Exception {
        // A screen refreshes sixty times a second, as the phone's clock goes by.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        bank = new BankServer();
        bank.start();
        EApp.httpClient = EApp.httpClient.newBuilder().addInterceptor(bank.redirect()).build();
        // the app's picture loader, built on its client, goes there too
        forgetPicasso();
        Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new OkHttp3Downloader(EApp.httpClient)).build());
        // An installed app always carries its signing certificate.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("3082015c30820105a003020102")};
        // Its fingerprint sensor has one finger enrolled, behind a secure lock screen; the phone's
        // key store is there; USE_FINGERPRINT, a normal permission, is held from install.
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        PhoneKeyStore.install();
    }

    /** Opens the app as the launcher does. */
    public Device launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return this;
    }

    /**
     * A phone that was registered to this customer earlier, with its rooted-device consent given:
     * opens the app and logs in on the MPIN pad.
     */
    public Device signIn(String custId, String mpin) {
        bank.registerDevice(BankServer.formParams(DeviceInfo.getDeviceInfoParams(app)).get("D_ID"), custId, mpin);
        CommonUtils.savePreference(app, "RootPermission", "Y");
        launch();
        enterMpin(mpin);
        return this;
    }

    public void enterMpin(String mpin) {
        tap("edtPin1");
        for (char digit : mpin.toCharArray()) {
            tap("txtNo" + digit);
        }
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Types text into the view with this id name, as the keyboard would. */
    public void type(String idName, String text) {
        View view = find(idName);
        if (view instanceof NumberPicker) {
            // a number wheel (month, year): turned to the value
            ((NumberPicker) view).setValue(Integer.parseInt(text));
            settle();
            return;
        }
        if (!(view instanceof TextView)) {
            throw new AssertionError("No text field " + idName + " on the screen");
        }
        ((TextView) view).setText(text.replace("@otp", lastOtp()));
        settle();
    }

    /** Taps a dialog button or a view, found by id name or by its text; only a shown, enabled one of the top screen. */
    public void tap(String target) {
        Dialog dialog = topDialog();
        View view = dialog != null ? find(dialog.getWindow().getDecorView(), target) : null;
        if (view == null) {
            view = find(target);
        }
        if (view == null) {
            throw new AssertionError("Nothing to tap called " + target + " on the screen:\n" + screen());
        }
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                // a row of a list (a popup's, a dialog's): the list hands the tap to its item listener
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        if (!view.isEnabled() || !clickable.isEnabled()) {
            throw new AssertionError(target + " is disabled: a tap does nothing");
        }
        (clickable.isClickable() ? clickable : view).performClick();
        settle();
    }

    /** The back key: closes a dialog, else goes to the activity. */
    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        settle();
    }

    /** Hands the bank's last SMS to the app, as Play services' SMS retriever does. */
    public void sms() {
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, bank.lastSms());
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        settle();
    }

    /** The push service hands the app a new token, then a message with this title and body. */
    public void refreshToken() {
        Robolectric.setupService(FCMTokenReceiverService.class).a();
        settle();
    }

    public void push(String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        Robolectric.setupService(NotificationReceiverService.class).a(new d("bank", data, null));
        settle();
    }

    /** Taps the newest notification. */
    public void tapNotification() throws Exception {
        List<Notification> all = notifications();
        all.get(all.size() - 1).contentIntent.send();
        settle();
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Touches the fingerprint sensor with the enrolled finger (true) or another one (false). */
    public void touchSensor(boolean enrolledFinger) {
        if (enrolledFinger) {
            sensor().authenticationSucceeds();
        } else {
            sensor().authenticationFails();
        }
        settle();
    }

    public ShadowFingerprintManager sensor() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** Leaves the phone alone for a while. */
    public void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    public String lastOtp() {
        String sms = bank.lastSms();
        return sms == null ? "" : sms.replaceAll("^\\D*(\\d{6}).*$", "$1");
    }

    /** Turns the phone a quarter turn: Android re-creates the top screen in the other orientation. */
    public void rotate() {
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        stack.get(stack.size() - 1).configurationChange().visible();
        settle();
    }

    /**
     * Runs the app until it is quiet: no request in flight, nothing due on the main thread, and
     * two seconds of the app's time gone by. Brings up started activities and drops finished ones.
     */
    public void settle() {
        for (int quiet = 0, round = 0; quiet < 20 && round < 3000; round++) {
            if (EApp.httpClient.dispatcher().runningCallsCount() > 0 || cameraLooking()) {
                quiet = 0;
                sleep();
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                quiet++;
            }
            if (followActivities() | followSurfaces()) {
                quiet = 0;
            }
        }
    }

    private boolean followActivities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean top = i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                if (!activity.isDestroyed()) {
                    gone.pause().stop().destroy();
                }
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().start().resume().visible();
                }
                changed = true;
            }
        }
        return changed;
    }

    /** The files saved where the user finds downloads: the public Downloads folder and the app's own. */
    public List<java.io.File> downloads() {
        List<java.io.File> files = new ArrayList<>();
        for (java.io.File folder : new java.io.File[]{android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
                app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)}) {
            java.io.File[] saved = folder == null ? null : folder.listFiles();
            if (saved != null) {
                files.addAll(java.util.Arrays.asList(saved));
            }
        }
        return files;
    }

    /** The user answers the system's permission dialog with Allow. */
    public void allow() {
        answer(PackageManager.PERMISSION_GRANTED);
    }

    /** The user answers the system's permission dialog with Deny. */
    public void deny() {
        answer(PackageManager.PERMISSION_DENIED);
    }

    /** The permission dialog the user answered last: it is no longer up. */
    private Intent answered;

    /**
     * The system's permission dialog (the last one the app was handed on to; an activity has one up
     * at a time) answers as the system does: the activity, paused behind it, gets the answer as
     * that request's result and resumes.
     */
    private void answer(int result) {
        Intent shown = null;
        for (Intent intent : handedOn) {
            shown = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) ? intent : shown;
        }
        if (shown == null || shown == answered) {
            throw new AssertionError("No permission dialog is up");
        }
        answered = shown;
        String[] asked = shown.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(asked);
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause();
        shadowOf(activity()).receiveResult(shown, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        top.resume();
        settle();
    }

    /**
     * Holds the phone's camera over a picture (a PNG file): the camera stand-in reads its frames
     * from the file named by "vision.camera.picture". The user has allowed the app the camera.
     */
    public void camera(String picture) {
        System.setProperty("vision.camera.picture", new java.io.File(picture).getAbsolutePath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        settle();
    }

    /** The SurfaceViews whose surface exists: the window manager's part, which Robolectric leaves out. */
    private final Set<SurfaceView> surfaces = new HashSet<>();

    /** A SurfaceView that shows gets its surface (surfaceCreated), one that no longer shows loses it. */
    private boolean followSurfaces() {
        List<SurfaceView> shown = new ArrayList<>();
        if (activity() != null) {
            surfaceViews(activity().getWindow().getDecorView(), shown);
        }
        boolean changed = false;
        for (Iterator<SurfaceView> it = surfaces.iterator(); it.hasNext(); ) {
            SurfaceView view = it.next();
            if (!shown.contains(view)) {
                it.remove();
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceDestroyed(view.getHolder());
                }
                changed = true;
            }
        }
        for (SurfaceView view : shown) {
            if (surfaces.add(view)) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(view.getHolder());
                }
                changed = true;
            }
        }
        return changed;
    }

    private static void surfaceViews(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView && view.isShown()) {
            found.add((SurfaceView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The camera stand-in's threads, with the time until which the app may still be looking (0: it answered). */
    private static final Map<Thread, Long> cameras = new WeakHashMap<>();

    /**
     * True while a camera runs whose picture the app has not answered (no dialog, the camera not
     * stopped), for at most ten seconds: the camera works in real time, on a thread of its own.
     */
    private boolean cameraLooking() {
        boolean looking = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("CameraSource") && thread.isAlive()) {
                long until = cameras.computeIfAbsent(thread, t -> System.currentTimeMillis() + 10000);
                if (topDialog() != null || System.currentTimeMillis() > until) {
                    cameras.put(thread, 0L);
                } else {
                    looking = true;
                }
            }
        }
        return looking;
    }

    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            handedOn.add(intent);
            System.out.println("(hands on outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        int flags = intent.getFlags();
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.subList(0, i + 1).stream().anyMatch(c -> c.get().getClass() == type);
            if (!clearTask && !clearTop) {
                break;
            }
            stack.remove(i).pause().stop().destroy();
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The list of a drop-down popup (ListPopupWindow) while it shows, else null. */
    private View popupList() {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        return popup != null && popup.isShowing() ? popup.getListView() : null;
    }

    public View find(String target) {
        View found = popupList() == null ? null : find(popupList(), target);
        if (found != null) {
            return found;
        }
        Dialog dialog = topDialog();
        found = dialog == null ? null : find(dialog.getWindow().getDecorView(), target);
        return found != null ? found : find(activity().getWindow().getDecorView(), target);
    }

    private View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        if (target.equals(idName(view)) || (view instanceof TextView && target.equals(String.valueOf(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof EditText && idName(view).isEmpty() && target.equals(String.valueOf(((EditText) view).getHint()))) {
            // a field the app made without an id of its own, found by its hint
            return view;
        }
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            int first = firstInSight((ViewGroup) view);
            for (int i = first; i < count; i++) {
                // a FrameLayout stacks its children (the app adds each screen over the last): the top one first
                View found = find(((ViewGroup) view).getChildAt(view instanceof FrameLayout ? count - 1 - (i - first) : i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first child a user can see and reach: in a FrameLayout, the top screen that fills it and
     * takes its own taps hides the ones beneath it.
     */
    private static int firstInSight(ViewGroup group) {
        for (int i = group.getChildCount() - 1; group instanceof FrameLayout && i > 0; i--) {
            View child = group.getChildAt(i);
            if (child.isShown() && child.isClickable() && child.getWidth() >= group.getWidth() && child.getHeight() >= group.getHeight()) {
                return i;
            }
        }
        return 0;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** What the screen shows: the activity, its dialogs, new toasts, each visible view's id and text. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + (activity() == null ? "(no activity)" : activity().getClass().getSimpleName()) + " ==\n");
        if (activity() != null) {
            describe(activity().getWindow().getDecorView(), out, "");
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("-- dialog --\n");
                describe(dialog.getWindow().getDecorView(), out, "  ");
            }
        }
        if (popupList() != null) {
            out.append("-- popup --\n");
            describe(popupList(), out, "  ");
        }
        for (Notification n : notifications()) {
            out.append("-- notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" / ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = ShadowToast.shownToastCount();
        return out.toString();
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (view instanceof Switch && ((Switch) view).getShowText()) {
                // a switch that shows its state in words: the words of the side it is on
                Switch toggle = (Switch) view;
                text = text + " [" + (toggle.isChecked() ? toggle.getTextOn() : toggle.getTextOff()) + "]";
            }
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || !id.isEmpty() || (view instanceof EditText && hint != null)) {
                out.append(indent).append(id.isEmpty() ? "" : id + ": ").append(text);
                if (view instanceof EditText && text.length() == 0 && hint != null) {
                    out.append("(").append(hint).append(")");
                }
                out.append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = firstInSight((ViewGroup) view); i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    /** Writes a picture of the screen (needs Robolectric's native graphics mode). */
    public void png(String path) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = topDialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream file = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    private static void forgetPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Stops the bank; the next test's app starts as a new process would, with no Picasso yet. */
    public void close() throws Exception {
        bank.shutdown();
        // the phone is switched off: its surfaces go, its camera sees nothing
        for (SurfaceView view : new ArrayList<>(surfaces)) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
        System.clearProperty("vision.camera.picture");
        forgetPicasso();
        // nor its Room database open (the next test's app has new files)
        Field database = EAppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((EAppDatabase) database.get(null)).close();
            database.set(null, null);
        }
    }
}
