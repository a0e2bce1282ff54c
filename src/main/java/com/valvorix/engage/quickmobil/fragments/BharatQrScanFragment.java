/*
 * Runs a Bharat QR scan-and-pay screen. Tapping the scan button builds a QR-only barcode detector
 * and a camera source. The source is started on the camera surface once camera permission is held.
 * The first code seen is parsed into a Bharat QR payload, and the result is posted to the UI
 * thread, which opens a review screen or shows an alert. The detector, camera source, permission
 * listener and parsed payload are fields set in startScanning and read later by callbacks on other
 * threads, so surfaceCreated and surfaceDestroyed depend on startScanning having run first.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrInvalidAmountException;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrInvalidChecksum;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrInvalidDataException;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrInvalidTagException;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrInvalidTagLengthException;
import com.valvorix.engage.quickmobil.QRcodeProcessing.BharatQrParser;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Acts as its own surface callback and click listener, so the camera lifecycle and the three
 * tappable views are all handled in this class.
 */
public class BharatQrScanFragment extends ToolbarFragment implements SurfaceHolder.Callback, View.OnClickListener {

    SurfaceView cameraView;
    TextView statusText;
    Button scanButton;
    ImageView statementButton;
    Group scanGroup;
    Camera camera;
    View rootView;

    /**
     * Raw text of the most recently detected code, written on the detector's thread just before
     * parsing.
     */
    String qrCodeValue;
    BarcodeDetector detector;
    CameraSource cameraSource;
    private static final String TAG = BharatQrScanFragment.class.getSimpleName();

    boolean scanned = false;
    /**
     * Parsed payload of the last scan. It is set on the detector's thread and read by the
     * UI-thread runnable in showScanResult to build the review screen.
     */
    private BharatQrParser bharatQr;
    /**
     * Created anew in each startScanning call. requestCameraPermission hands it to the permission
     * request, so that method must not run before the first scan has started.
     */
    private PermissionListener permissionListener;

    public BharatQrScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires the click targets. It registers this fragment on the
        // camera surface, so surfaceCreated fires whenever that surface comes into being.
        rootView = inflater.inflate(R.layout.fragment_ebharat_qrscan_pay, container, false);

        statusText = rootView.findViewById(R.id.txt_img_setting);
        scanButton = rootView.findViewById(R.id.btn_scan_n_pay);
        scanGroup = rootView.findViewById(R.id.group_scan_pay);

        cameraView = rootView.findViewById(R.id.camera_view);
        statementButton = rootView.findViewById(R.id.img_statement);
        cameraView.getHolder().addCallback(this);

        scanButton.setOnClickListener(this);
        statusText.setOnClickListener(this);
        statementButton.setOnClickListener(this);

        super.setupHeader(rootView, "Bharat QR");
        return rootView;
    }

    @Override
    public void onClick(View view) {

        // Three targets: the scan button starts the camera, the status text opens the QR settings
        // menu, and the statement image opens the transaction history list.
        switch (view.getId()) {
            case R.id.btn_scan_n_pay:
                startScanning();
                break;
            case R.id.txt_img_setting:
                MenuListFragment menuListFragment = new MenuListFragment();
                Navigate.setFragmentData(menuListFragment, "bharatQRSetting");
                Navigate.replaceFragment(getBaseActivity(),menuListFragment,R.id.fragContent,"bharaQRsetting");
                break;
            case R.id.img_statement:
                Log.d(TAG, "onClick img_statement:" );
                BharatQrTransactionHistoryFragment transactionHistoryFragment = new BharatQrTransactionHistoryFragment("Bharat QR Transaction History", "BQR_TX_LST");
                Navigate.replaceFragment(getBaseActivity(), transactionHistoryFragment, R.id.fragContent, "Bharat QR Transaction History");
                break;
        }
    }

    /**
     * Builds a fresh detector and camera source on each call and replaces the fields. This matters
     * because the previous detector is released as soon as a code is found.
     */
    private void startScanning() {
        cameraView.setVisibility(View.VISIBLE);
        scanGroup.setVisibility(View.GONE);
        // Restricting the detector to QR codes means other barcode types in view produce no
        // detections.
        detector = new BarcodeDetector.Builder(getBaseActivity())
                .setBarcodeFormats(Barcode.QR_CODE) // specify a particular format for improved performance
                .build();
        // A detector that is not operational is only logged. Scanning goes on, and detections
        // simply do not arrive until its dependencies are ready.
        if (!detector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Zero sentinels for the size check below. For example, a display reporting 0 by 0 pixels
        // is replaced with a 720 by 1280 preview request.
        int w = 0;
        int h = 0;

        // fall back to a default preview size when the display reports no size
        if (screenWidth == w | screenHeight == h) {
            screenWidth = 720;
            screenHeight = 1280;
        }
        Log.d(TAG, "openCamera: " + screenWidth + " h = " + screenHeight);
        // Asks for a preview the size of the screen. The camera source settles on a supported size
        // near this request.
        CameraSource.Builder builder = new CameraSource.Builder(getBaseActivity(), detector)
                .setRequestedPreviewSize(screenWidth, screenHeight);

        // Autofocus is requested only on API level 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            builder = builder.setAutoFocusEnabled(true);
        }
        cameraSource = builder.build();
        // Camera.open holds the device exclusively. Releasing it straight away leaves the camera
        // free for the camera source, which opens it again when started.
        camera = openCamera();
        if (camera != null) {
            Log.d(TAG, "openCamera: not null");
            Camera.Parameters params = camera.getParameters();
            params.setZoom(5);
            camera.release();
            camera = null;
        }

        // When permission is granted, this calls requestCameraPermission again. That call now
        // passes the permission check and starts the camera source on the surface.
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Toast.makeText(getBaseActivity(), "Permission Granted", Toast.LENGTH_SHORT).show();
                requestCameraPermission();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(getBaseActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // Detections arrive on the detector's own thread, not the UI thread, which is why
        // showScanResult posts its work with runOnUiThread.
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Empty frames are ignored. On the first frame with a code, the detector is
                // released, so later frames produce no second result, and only the first item
                // (valueAt(0)) is used.
                if (barcodes.size() != 0) {
                    detector.release();
                    Barcode barcode = barcodes.valueAt(0);

                    if (barcode != null) {
                        qrCodeValue = barcode.c;
                        Log.d(TAG, "receiveDetections: " + qrCodeValue);

                        try {
                            // The parser constructor either throws one of the five exceptions
                            // caught below, or returns with its parsed flag set.
                            bharatQr = new BharatQrParser(qrCodeValue);

                            Log.v(TAG, "receiveDetections: BharatQr:: " + bharatQr.toString());
                            Log.v(TAG, "receiveDetections: BharatQr PrettyPrinted:: " + bharatQr.getBreakdown());
                            Log.v(TAG, "receiveDetections: BharatQr Unknown Tags :: " + bharatQr.getUnknownTags());
                            Log.v(TAG, "receiveDetections: BharatQr key values   :: " + bharatQr.getFields());
                            Log.v(TAG, "receiveDetections: BharatQr Enter Field  :: " + bharatQr.getMissingFields());
                            Log.v(TAG, "receiveDetections: BharatQr Process  :: " + bharatQr.parsed);
                            // parsed can be false without an exception. showScanResult then shows
                            // the generic "Invalid QR" alert, because the exception is null.
                            showScanResult(bharatQr.parsed, null);
                        } catch (BharatQrInvalidDataException | BharatQrInvalidChecksum | BharatQrInvalidTagException | BharatQrInvalidTagLengthException | BharatQrInvalidAmountException exception) {
                            Log.d(TAG, "receiveDetections catch : " + exception.getMessage() + " " + exception);
                            exception.printStackTrace();
                            Log.e(TAG, "onCreate: Bharat QR: " + exception.getMessage());
                            showScanResult(false, exception);
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs on the UI thread. If the scan succeeded, it replaces the screen with the review
     * fragment built from bharatQr. If it failed, it shows either the invalid-amount dialog, which
     * restarts scanning, or the generic "Invalid QR" alert.
     */
    private void showScanResult(final boolean status, final Exception exception) {

        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    Log.d(TAG, "receiveDetections check if...");
                    ReviewFragment reviewFragment = new ReviewFragment(bharatQr);
                    Navigate.replaceFragment(getBaseActivity(), reviewFragment, R.id.fragContent, "reviewBharatQR");
                    cameraSource.a();
                } else {
                    Log.d(TAG, "receiveDetections check else... ");
                    if (exception != null) {
                        // The exception message is compared with "Invalid Amount", ignoring case.
                        // Only that message gets the dialog that offers a rescan.
                        if(exception.getMessage().equalsIgnoreCase("Invalid Amount")) {

                            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                    .setTitle("")
                                    .setMessage("Invalid Amount...")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            cameraSource.a();
                                            // startScanning builds a fresh detector and camera
                                            // source, because the previous detector was released
                                            // when the code was detected. The surface is already
                                            // there, so no surfaceCreated starts the new source.
                                            startScanning();
                                            // Starts the new camera source on the existing holder,
                                            // or asks for permission first if it is not yet
                                            // granted.
                                            requestCameraPermission();
                                        }
                                    })
                                    .create();
                            alertDialog.show();

                        } else {
                            CommonUtils.showAlert(getBaseActivity(), "", "Invalid QR");
                        }
                    } else {
                        CommonUtils.showAlert(getBaseActivity(), "", "Invalid QR");
                    }
                }
            }
        });

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Starting the camera here waits until the surface exists, which
        // cameraSource.start(holder) needs.
        requestCameraPermission();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        cameraSource.a();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * If CAMERA is not granted, it asks through TedPermission and the answer comes to
     * permissionListener. If it is granted, the camera source starts on the surface straight away.
     */
    private void requestCameraPermission() {
        try {
            // Any failure, including one thrown while starting the camera source, is logged and
            // reported to the user with a short message.
            if (ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                TedPermission.with(getBaseActivity())
                        .setPermissionListener(permissionListener)
                        .a("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.CAMERA)
                        .check();
            } else {
                cameraSource.start(cameraView.getHolder());
            }
        } catch (Exception e) {
            Logger.logError("Exception " + e.getMessage());
            Logger.logException(e);
            Toast.makeText(getBaseActivity(), "Unable to start camera", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when Camera.open throws, for example when the camera is busy. Camera.open with
     * no argument also returns null on a device without a back-facing camera.
     */
    private Camera openCamera() {
        Camera camera;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        return camera;
    }
}
