/*
 * Shows a screen with two buttons for a customer's 15G/15H form: one opens the form details, and
 * the other saves the form PDF to the public Downloads folder. On creation it asks a presenter for
 * the details. These come back through onObjectLoaded and set formType plus the customer and
 * account KV arrays, and formType then decides what each button does. A download runs
 * presenter.downloadForm; onKvListLoaded then stores the file name and Base64 content, a dialog
 * asks for confirmation, and savePdfIfPermitted checks storage permission before
 * savePdfToDownloads decodes and writes the file. Permission results come back through
 * onRequestPermissionsResult and only show a toast.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.d;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.presenters.Form15GhPresenter;
import com.valvorix.engage.quickmobil.presenters.Form15GhContract;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's check on fragments with constructor arguments is turned off here, since the header
 * identifier is passed in through the constructor.
 */
@SuppressLint("ValidFragment")
public class Form15GHOptionsFragment extends ToolbarFragment implements Form15GhContract.Form15GhView {

    private static final String TAG = "E15GHOptionsFragment";

    /**
     * Created in onCreateView. Every fetch of details or of the form goes through it, and results
     * come back through the Form15GhView callbacks below.
     */
    Form15GhContract.Form15GhActions presenter;
    private Button displayFormBtn, downloadButton;
    private KV[] custDetails, accDetails;
    /**
     * Starts empty and is set only by onObjectLoaded from FORM_TYPE. Both button handlers branch
     * on it, so until details arrive the display button reports Not Allowed.
     */
    private String formType = "";
    /**
     * The file name and the Base64 content below stay empty until onKvListLoaded finds
     * CERT_FILE_NAME and CERT_FILE_BASE64. savePdfIfPermitted writes whatever the two fields hold
     * at that moment.
     */
    private String pdfFileName = "";
    private String pdfFileBase64 = "";

    private String formIdentifier;

    public Form15GHOptionsFragment(String formIdentifier) {
        this.formIdentifier = formIdentifier;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eoptions_15gh,
                container, false);
        // Built before fetchDetails below, because that fetch and the later downloadForm call both
        // go through it.
        presenter = new Form15GhPresenter(this, getBaseActivity());
        // Requests the 15G/15H details, which arrive in onObjectLoaded.
        presenter.fetchDetails();
        displayFormBtn = view.findViewById(R.id.btn_manage_15GH);
        displayFormBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick view 15GH Details: ");
                // Case is ignored, so g or h also open the details. Any other non-empty FORM_TYPE
                // value becomes the alert text itself; a server value of Form Already Submitted,
                // for example, appears as that message.
                if(formType.equalsIgnoreCase("G") || formType.equalsIgnoreCase("H")){
                    Form15DetailsFragment fragment = new Form15DetailsFragment("15G/15H Details", custDetails, accDetails, formType);
                    Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "15GHDetails");
                }else if(formType.equalsIgnoreCase("")){
                    showNotAllowed();
                }else {
                    showMessage(formType);
                }
            }
        });
        downloadButton = view.findViewById(R.id.btn_dnld_15GH_form);
        downloadButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick download 15GH: ");
                // Download accepts more states than the display button: G, H, Form Already
                // Submitted and the initial empty value all proceed, while any other value is
                // shown as an alert.
                if(formType.equalsIgnoreCase("G") || formType.equalsIgnoreCase("H") || formType.equalsIgnoreCase("Form Already Submitted") || formType.equalsIgnoreCase("")){
                    if (hasStoragePermission()) {
                        downloadPdf();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        d.a(getBaseActivity())
                                .a(CommonUtils.createPermissionListener(getBaseActivity()))
                                .a("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                                .a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                                .b();
                    }
                }else{
                    showMessage(formType);
                }
            }
        });
        // Header setup runs after both listeners are attached and uses the identifier passed to
        // the constructor.
        super.setupHeader(view, formIdentifier);
        return view;
    }

    private void showNotAllowed(){
        CommonUtils.showAlert(getBaseActivity(), "", "Not Allowed.");
    }

    /**
     * Fills the fields both buttons depend on. Gson turns each JSON array into a KV array through
     * the TypeToken.
     */
    @Override
    public void onObjectLoaded(JSONObject kvPairs) {
        Log.d(TAG, "Inside show15GHDetails: ");

        JSONArray custDetailsJson = null;
        JSONArray accDetailsJson = null;
        // The three reads run in order, so if any key is missing the method returns before
        // formType changes. The earlier values, initially empty and null, then remain.
        try {
            custDetailsJson = kvPairs.getJSONArray("CUST_DTLS");
            accDetailsJson = kvPairs.getJSONArray("ACC_DTLS");
            formType = kvPairs.getString("FORM_TYPE");
            Log.d(TAG, "show15GHDetails formType : " + formType);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Log.d(TAG, "show15GHDetails kvArrayfromServ : " + custDetailsJson.toString());
        Log.d(TAG, "show15GHDetails accDetailsfromServ : " + accDetailsJson.toString());

        Gson gson = new Gson();
        custDetails = gson.fromJson(custDetailsJson.toString(), new TypeToken<KV[]>(){}.getType());
        accDetails = gson.fromJson(accDetailsJson.toString(), new TypeToken<KV[]>(){}.getType());

    }

    private void downloadPdf(){
        Log.d(TAG, "download15GHPdf: ");
        Log.d(TAG, "TESTSEQ: 1 ");
        // This only requests the form file. The file is written only through
        // savePdfIfPermitted after the user confirms.
        presenter.downloadForm();
    }


    @Override
    public void onKvListLoaded(List<KV> responseKv) {
        Log.d(TAG, "download15GHPdf: ");
        Log.d(TAG, "TESTSEQ: 4 ");
        // Every pair is checked against both keys, ignoring case. If a key repeats, the last value
        // wins; a missing key leaves its field unchanged.
        for (int i=0; i<responseKv.size(); i++){
            String key = responseKv.get(i).getK();
            String value = responseKv.get(i).getV();

            if (key.equalsIgnoreCase("CERT_FILE_NAME")) {
                pdfFileName = value;
                Log.d(TAG, "download15GHPdf pdfFileName: " + pdfFileName);
            }

            if (key.equalsIgnoreCase("CERT_FILE_BASE64")) {
                pdfFileBase64 = value;
                Log.d(TAG, "pdfFileBase64 length: " + pdfFileBase64.length());
            }
        }

        // The dialog opens after every response, even when neither key was found.
        showDownloadConfirm();
    }


    private void showDownloadConfirm(){
        Log.d(TAG, "TESTSEQ: 5 ");
        // The No label sits on the positive button and only dismisses. Yes sits on the negative
        // button, which runs the permission check and the save.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage("Do you want to download pdf?")
                .setCancelable(false)
                .setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                int which) {
                                savePdfIfPermitted();
                                dialog.dismiss();

                            }
                        });



        AlertDialog downloadDialog = alert.create();
        downloadDialog.show();
    }

    /**
     * Permission is checked again at save time because it may have changed since the download
     * click.
     */
    private void savePdfIfPermitted(){
        Log.d(TAG, "TESTSEQ: 6 ");
        if(hasStoragePermission())
        {
            try {
                File file = savePdfToDownloads(getBaseActivity(), pdfFileName, pdfFileBase64);
                // A null result, from a rejected name or a failed write, shows no message. An
                // IOException from resolving canonical paths is only logged.
                if (file != null) {
                    showSaveSuccess();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            d.a(getBaseActivity())
                    .a(CommonUtils.createPermissionListener(getBaseActivity()))
                    .a("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .b();
        }
    }


    private void showSaveSuccess(){
        CommonUtils.showAlert(getBaseActivity(), "", "PDF saved successfully.");
    }


    private void showMessage(String msg){
        // Concatenating with an empty string turns a null message into the text null rather than
        // passing null on.
        msg = "" + msg;
        CommonUtils.showAlert(getBaseActivity(), "", msg);
    }

    /**
     * Returns true only when the permission is granted. When it is missing and Android wants no
     * rationale, it also requests it with code 201, whose answer arrives in
     * onRequestPermissionsResult. In every missing case the caller gets false, and the user must
     * tap again after granting.
     */
    private boolean hasStoragePermission() {
        int storagePermissionCheck = ContextCompat.checkSelfPermission(getBaseActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(),  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
            }
            return false;
        } else {
            return true;
        }
    }

    // Returns the saved file, or null if writing failed.
    public static File savePdfToDownloads(Context context, String fileName, String base64Data) throws IOException
    {
        Log.d(TAG, "TESTSEQ: 7 "+fileName);

        // The whole payload is decoded into memory before the folder is touched.
        byte[] pdfAsBytes = Base64.decode(base64Data, Base64.DEFAULT);
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        Log.d(TAG, "download folder path : "+root);
        File pdfFile = null;

        File myDir = new File(root);
        // Creates the Downloads folder when absent. If a writable non-directory file occupies that
        // path, it is deleted and only its parent is created.
        if(!myDir.exists())
        {  myDir.mkdirs(); }
        else if(!myDir.isDirectory())
        {
            if(myDir.canWrite())
            {
                myDir.delete();
                myDir.getParentFile().mkdirs();
            }
        }

        pdfFile = new File(myDir, fileName);
        String basePath = myDir.getCanonicalPath();
        // Rejects names that resolve outside the folder. With root /x/Download, a name of ../a.pdf
        // resolves to /x/a.pdf, which lacks the /x/Download/ prefix, so null is returned and
        // nothing is written.
        if(!pdfFile.getCanonicalPath().startsWith(basePath + File.separator))
        {
            Log.d(TAG, "savePDFInDownload: file name outside download folder : "+fileName);
            return null;
        }
        // Removing an older file of the same name makes the new PDF replace it.
        if(pdfFile.exists())
        {
            pdfFile.delete();
        }

        FileOutputStream os = null;

        // Any exception while creating or writing the file makes the method return null. The
        // finally block closes the stream whenever it was opened.
        try
        {
            boolean created = pdfFile.createNewFile();
            Log.d(TAG, "savePDFInDownload: Saving @ "+ pdfFile.getAbsolutePath() + " status:  "+created);
            os = new FileOutputStream(pdfFile);
            os.write(pdfAsBytes);
            os.flush();
            os.close();
        } catch (Exception e) { e.printStackTrace(); return null; }
        finally { if (os != null) { try { os.close(); } catch (IOException ignored) { } } }

        return pdfFile;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            // Matches the request code used in hasStoragePermission. The user is only informed
            // here, and the download is not retried automatically.
            case 201: {

                // An empty grantResults array, as Android returns when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getActivity(), R.string.msg_permission_granted, Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(getActivity(), R.string.msg_allow_permission_to_download_attachments, Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
    }


}
