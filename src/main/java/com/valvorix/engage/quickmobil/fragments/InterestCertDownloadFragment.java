/*
 * Collects a from-date and a to-date, asks CertDownloadPresenter for a certificate of the type
 * given by filterCode, and offers to save the returned PDF into the public Downloads folder. The
 * path runs from the submit button to validateAndSubmit, then to presenter.downloadCertificate,
 * then back to onCertificatesLoaded. That callback takes the file name and Base64 content from the
 * returned pairs and opens showDownloadConfirm, whose Yes leads to saveCertificate and
 * saveToDownloads. Saving needs WRITE_EXTERNAL_STORAGE; when it is missing a request may be made,
 * and the answer arrives in onRequestPermissionsResult. Both date pickers share one Calendar, and
 * fileName and pdfBase64 carry the last loaded certificate from the callback to the save.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.presenters.CertDownloadContract;
import com.valvorix.engage.quickmobil.presenters.CertDownloadPresenter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class InterestCertDownloadFragment extends ToolbarFragment implements CertDownloadContract.View2 {

    /**
     * Shown as the toolbar header and passed to the presenter as its page name.
     */
    private String pageName;
    private CertDownloadContract.Presenter presenter;

    private TextInputEditText fromDateEdit;
    private TextInputEditText toDateEdit;
    private Button submitButton;

    /**
     * Sent unchanged as the third argument of downloadCertificate; CertDownloadFilterFragment
     * supplies values such as DNLD_TDA_CERT.
     */
    private String filterCode; // Certificate filter code

    /**
     * Both start empty and are set only by onCertificatesLoaded. A response that lacks one of the
     * keys leaves the value from an earlier response in place.
     */
    private String fileName = "";
    private String pdfBase64 = "";

    //------------ Calendar ------------//
    private Calendar calendar;
    /**
     * The from and to listeners write into the same calendar, so the next picker opens on the last
     * date chosen in either field. For example, after a from date is picked, the to-date picker
     * opens on that same day.
     */
    DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The picker's month is zero-based, as Calendar.MONTH is, so no adjustment is needed.
            // The field gets dd-MM-yyyy text with US digits, and that exact string is what the
            // presenter later receives.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            fromDateEdit.setText(sdf.format(calendar.getTime()));
        }
    };

    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            toDateEdit.setText(sdf.format(calendar.getTime()));
        }
    };


    //-----------------------------------------------------------//
    //------------------- Lifecycle methods ---------------------//
    //-----------------------------------------------------------//

    @SuppressLint("ValidFragment")
    public InterestCertDownloadFragment(String pageName, String filterCode) {
        this.pageName = pageName;
        this.filterCode = filterCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_einerest_cert_download, container, false);

        fromDateEdit = rootView.findViewById(R.id.txtiedt_from_dt);
        toDateEdit = rootView.findViewById(R.id.txtiedt_to_dt);
        submitButton = rootView.findViewById(R.id.btn_submit);

        // A new presenter is made on each onCreateView with this fragment as its view, so its
        // results come back through onCertificatesLoaded.
        presenter = new CertDownloadPresenter(this.pageName, this, getBaseActivity());
        // Starts at the current date, which is where the first picker opens.
        calendar = Calendar.getInstance();

        fromDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date held in the shared calendar, not on the text
                // already in the field.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), fromDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
            }
        });

        toDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), toDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterestCertDownloadFragment.this.validateAndSubmit();
            }
        });

        super.setupHeader(rootView, pageName);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both dates are cleared on every resume, so the user must pick them again before
        // validateAndSubmit lets a request through.
        fromDateEdit.setText("");
        toDateEdit.setText("");
    }

    //---------------------------------------------------//
    //------------------- Helpers -----------------------//
    //---------------------------------------------------//


    private void validateAndSubmit(){
        String fromDate = fromDateEdit.getText().toString();
        String toDate = toDateEdit.getText().toString();

        // Only emptiness is checked, and From is checked before To, so when both are empty the
        // missing from date is reported.
        if(fromDate == null || TextUtils.isEmpty(fromDate) || fromDate.equals("")){
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select From Date");
            return;
        }

        if(toDate == null || TextUtils.isEmpty(toDate) || toDate.equals("")){
            CommonUtils.showAlert(getBaseActivity(), "", "Please Select To Date");
            return;
        }

        Log.d("EInterestCerDnld", "checkValidation fromDate : " + fromDate);
        Log.d("EInterestCerDnld", "checkValidation toDate : " + toDate);

        // The result comes back asynchronously through onCertificatesLoaded rather than as a
        // return value.
        presenter.downloadCertificate(fromDate, toDate, filterCode);
    }

    @Override
    public void onCertificatesLoaded(List<KV> certs) {
        Log.d("EInterestCerDnld", " Inside downloadCertificate: ");
        // Scans every pair and ignores all keys other than the two below. Keys match regardless of
        // case, and if a key appears twice the later value wins.
        for(int i = 0; i < certs.size(); i++){
            String k = certs.get(i).getK();
            String v = certs.get(i).getV();
            if(k.equalsIgnoreCase("CERT_FILE_NAME")){
                fileName = v;
            }
            if(k.equalsIgnoreCase("CERT_FILE_BASE64")){
                pdfBase64 = v;
            }
        }

        // The confirm dialog opens after every load, whichever keys arrived.
        showDownloadConfirm();
    }

    private void showDownloadConfirm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through No or through Yes, which saves first
        // and then dismisses.
        builder.setTitle("")
                .setMessage("Do you want to download pdf?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InterestCertDownloadFragment.this.saveCertificate();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void saveCertificate() {
        // A save happens only when permission is already granted. A null from saveToDownloads
        // means nothing was written, and then no message is shown.
        if (hasStoragePermission()) {
            if(saveToDownloads(getBaseActivity(), fileName, pdfBase64) != null){
                showSavedMessage();
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Reached only when permission is missing and the system says a rationale should be
            // shown. In that case hasStoragePermission has not made its own request.
            com.gun0912.tedpermission.d.a(getBaseActivity())
                    .a(CommonUtils.createPermissionListener(getBaseActivity()))
                    .a("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .b();
        }
    }

    private void showSavedMessage(){
        CommonUtils.showAlert(getBaseActivity(), "", "PDF saved successfully.");
    }

    private boolean hasStoragePermission() {
        // Besides answering, this may request the permission. When it is missing and no rationale
        // is due, it asks with request code 201, whose answer goes to onRequestPermissionsResult,
        // and it still returns false so the current save stops.
        int permissionCheck = ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
            }
            return false;

        } else {
            return true;
        }
    }

    /**
     * Does not touch fragment state. It decodes the Base64 text and resolves fileName inside the
     * public Downloads folder, refusing a name that leads outside it. It then replaces any file
     * already there and returns the written File, or null on failure.
     */
    public static File saveToDownloads(Context context, String fileName, String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

        String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        Log.d("EInterestCerDnld", "download folder path : " + baseDir);

        File storageDir = new File(baseDir);

        if (!storageDir.exists()) {
            storageDir.mkdir();
        } else if (!storageDir.isDirectory()) {
            // there is a file with the same name, but it's not a directory
            if (storageDir.canWrite()) {
                // we could try to delete it
                storageDir.delete();
                storageDir.getParentFile().mkdirs();
            }
        }

        File pdfFile = new File(storageDir, fileName);

        try {
            // The trailing separator makes the prefix test strict. With a folder /a/Download, the
            // name ../x.pdf resolves to /a/x.pdf and is refused, and a sibling such as
            // /a/Downloads2 cannot match the prefix.
            String basePath = storageDir.getCanonicalPath() + File.separator;
            if (!pdfFile.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // An existing file of the same name is removed first, so the new bytes replace it
        // completely.
        if(pdfFile.exists()){
            pdfFile.delete();
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(pdfFile);
            output.write(bytes);
            output.flush();
            output.close();
            return pdfFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This close runs when opening, writing or flushing throws. After a successful close
            // in the try block, closing again has no effect.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 201, issued by hasStoragePermission, is handled, and the result only
        // shows a toast. The PDF is written only when the user taps Yes on a later download
        // confirmation.
        switch (requestCode) {
            case 201: {
                // An empty grantResults, as when the request is interrupted, is treated as a
                // refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), R.string.msg_permission_granted, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), R.string.msg_allow_permission_to_download_attachments, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
