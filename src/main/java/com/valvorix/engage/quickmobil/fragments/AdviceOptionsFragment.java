/*
 * Lets a user view, email or download the advice for one term deposit account. onCreateView asks
 * the presenter for the advice using the account's AC_IDX. The view callbacks receive the results:
 * showAdviceDetails fills the holder and deposit fields and keeps the rows, and showDownloadList
 * stores the PDF name and Base64 body. Viewing passes the kept rows to AdviceDetailsFragment.
 * Downloading asks the presenter for the file, then lets the user write the decoded PDF to the
 * cache and open it, or write it to the app's Downloads folder. Both write paths keep the file
 * name inside their folder through resolveInFolder.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.d;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.presenters.TDAdviceContract;
import com.valvorix.engage.quickmobil.presenters.TDAdvicePresenterImpl;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.TDAccounts;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class AdviceOptionsFragment extends ToolbarFragment implements TDAdviceContract.TDAdviceView {
    TDAdviceContract.TDAdvicePresenter presenter;
    /**
     * Holds the account's AC_IDX, not a list position. openAdviceDetails maps it to a position.
     */
    private int accountIndex;
    private List<TDAccounts> tdAccounts;
    private LinearLayout nameContainer;
    private Button viewAdviceButton;
    private Button emailAdviceButton;
    private Button downloadAdviceButton;
    private TextView nameText;
    private TextView depositNoText;
    /**
     * Stays null until showAdviceDetails runs; openAdviceDetails passes whatever is here to the
     * details screen.
     */
    private KV[] kvArray;
    /**
     * Both fields are replaced only when showDownloadList sees the matching keys. The dialog
     * buttons use whatever values are present at the moment they are tapped.
     */
    private String pdfFileName = "";
    private String pdfBase64 = "";

    public AdviceOptionsFragment(int pos, List<TDAccounts> tdAccList) {
        this.accountIndex = pos;
        this.tdAccounts = tdAccList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_etd_advice_options, container, false);
        presenter = new TDAdvicePresenterImpl(this, getBaseActivity());
        // The id is sent in string form, so an AC_IDX of 7 is sent as "7".
        presenter.fetchAdviceDetails(String.valueOf(accountIndex));
        nameContainer = view.findViewById(R.id.ll_name);
        nameText = view.findViewById(R.id.txt_name);
        depositNoText = view.findViewById(R.id.txt_depst_no);
        viewAdviceButton = view.findViewById(R.id.btn_vw_advice);
        viewAdviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ETDAccOptionsFragment", "onClick view advice: ");
                openAdviceDetails();
            }
        });
        emailAdviceButton = view.findViewById(R.id.btn_email_advice);
        emailAdviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ETDAccOptionsFragment", "onClick email advice: ");
                emailAdvice();
            }
        });
        downloadAdviceButton = view.findViewById(R.id.btn_dnld_advice);
        downloadAdviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ETDAccOptionsFragment", "onClick download advice: ");
                // When the permission is already granted, the download starts at once.
                if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downloadAdvice();
                } else {
                    // This runs whenever the storage permission is missing, and the flow below
                    // raises the permission request.
                    d.a(getBaseActivity())
                            .a(CommonUtils.createPermissionListener(getBaseActivity()))
                            .a("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                            .a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .b();
                }
            }
        });
        super.setupHeader(view, "Advice Details");
        return view;
    }

    private void openAdviceDetails() {
        Log.d("ETDAccOptionsFragment", "Inside viewTDAdvice: ");
        Log.d("ETDAccOptionsFragment", "Inside viewTDAdvice tdAccList: " + tdAccounts.toString());
        Log.d("ETDAccOptionsFragment", "Inside viewTDAdvice kvArray: " + Arrays.toString(kvArray));
        // accountIndex is the account's AC_IDX; the details screen takes its position in tdAccounts.
        int position = 0;
        // Scans the whole list, so with duplicate AC_IDX values the last match wins; with no match
        // the position stays 0.
        for (int i = 0; i < tdAccounts.size(); i++) {
            if (tdAccounts.get(i).getAC_IDX().equals(String.valueOf(accountIndex))) position = i;
        }
        AdviceDetailsFragment adviceDetailsFragment = new AdviceDetailsFragment(position, tdAccounts, kvArray);
        Navigate.replaceFragment(getBaseActivity(), adviceDetailsFragment, R.id.fragContent, "tdAdviceDetails");
    }

    private void emailAdvice() {
        Log.d("ETDAccOptionsFragment", "Inside emailTDAdvice: ");
        presenter.emailAdvice();
    }

    private void downloadAdvice() {
        Log.d("ETDAccOptionsFragment", "downloadTDAdvice: ");
        // The dialog opens as soon as this call returns. The PDF fields are read only later, when
        // a dialog button is tapped.
        presenter.downloadAdvice();
        showDownloadOrViewDialog();
    }

    private void showDownloadOrViewDialog() {
        // The dialog is not cancelable, so the user must pick View or Download to close it.
        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage("Do you want to download or view pdf?")
                .setCancelable(false)
                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        viewAdvicePdf();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveAdviceToDownloads();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void viewAdvicePdf() {
        Log.d("ETDAccOptionsFragment", "Inside vieAdvicePDF: ");
        try {
            // A null result means the name failed the folder check or the write failed, and
            // nothing is opened.
            File file = saveAdvicePdfToCache(pdfFileName,pdfBase64);
            if (file != null) {
                openAdvicePdf(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveAdviceToDownloads() {
        // When the permission is missing, hasStoragePermission may raise its own request, and the
        // request flow in the else branch below also runs.
        if (hasStoragePermission()) {
            try {
                File file = AdviceOptionsFragment.saveAdvicePdfToDownloads(getBaseActivity(), pdfFileName, pdfBase64);
                if (file != null) {
                    showSavedMessage();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            d.a(getBaseActivity())
                    .a(CommonUtils.createPermissionListener(getBaseActivity()))
                    .a("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .b();
        }
    }

    private void showSavedMessage() throws IOException {
        CommonUtils.showAlert(getBaseActivity(), "", "PDF saved successfully,\nPlease enter your PAN in capital letters as password");
    }

    private boolean hasStoragePermission() {
        // A system request with code 201 is raised only when no rationale should be shown.
        // Whenever the permission is missing, the method returns false and the caller does not
        // write.
        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        201);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Decodes the Base64 body and writes it under the app's external Downloads directory,
     * replacing any file of the same name. Returns null when the name resolves outside that folder
     * or the write throws. Because it is static, the Context is passed in explicitly.
     */
    public static File saveAdvicePdfToDownloads(Context context, String pdfFileName, String pdfBase64) {
        String extStorageDirectory;
        File folder;
        // Decoding happens before any file work, so malformed Base64 throws from here rather than
        // producing a null return.
        byte[] pdfAsBytes = Base64.decode(pdfBase64, Base64.DEFAULT);
        extStorageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        Log.d("ETDAccOptionsFragment", "download folder path : " + extStorageDirectory);
        folder = new File(extStorageDirectory);

        if (!folder.exists()) {
            folder.mkdir();
        } else {
            // If a non-directory file sits at the folder's path and is writable, it is removed and
            // the parent directories are recreated.
            if (!folder.isDirectory() && folder.canWrite()) {
                Log.d("ETDAccOptionsFragment", "savePDFInDownload Inside folder delete");
                folder.delete();
                folder.getParentFile().mkdirs();
            }
        }
        File file;
        try {
            file = resolveInFolder(folder, pdfFileName);
        } catch (IOException e) {
            Log.d("ETDAccOptionsFragment", "savePDFInDownload Exception: " + e.getMessage());
            return null;
        }
        Log.d("ETDAccOptionsFragment", "savePDFInDownload file.exists()" + file.exists());
        // Deleting first makes the new bytes fully replace an older file of the same name.
        if (file.exists()) {
            Log.d("ETDAccOptionsFragment", "savePDFInDownload file.exists()if");
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(pdfAsBytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("ETDAccOptionsFragment", "savePDFInDownload Exception: " + e.getMessage());
            e.printStackTrace();
            // Any exception, not just IOException, yields null, so callers skip the success
            // message.
            file = null;
        } finally {
            // Runs in every case; calling close again after a successful close has no further
            // effect on the stream.
            closeQuietly(fos);
        }
        return file;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in hasStoragePermission. Only a toast is shown here;
            // the download is not started again.
            case 201: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), R.string.msg_permission_granted,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.msg_allow_permission_to_download_attachments,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void showAdviceDetails(KV[] kvArrayObj) {
        kvArray = kvArrayObj;
        String holderName = "";
        String depositNo = "";
        Log.d("ETDAccOptionsFragment", "showTDDetails kvArray: " + Arrays.toString(kvArray));
        List<String> jointHoldersList = new ArrayList<>();
        // Later rows with the same key override earlier ones, so the name, deposit number and
        // joint-holder list each keep their last match.
        for (int i = 0; i < kvArray.length; i++) {
            String key = kvArray[i].getK();
            String value = kvArray[i].getV();
            if (key.equalsIgnoreCase("Name")) {
                holderName = value;
            }
            if (key.equalsIgnoreCase("Joint Holder Name") && value != null && !value.isEmpty() && !value.equals("")) {
                // Splits on commas without trimming, so "A, B" gives "A" and " B", and each
                // becomes its own line.
                jointHoldersList = Arrays.asList(value.split(","));
            }
            if (key.equalsIgnoreCase("Deposit Number")) {
                depositNo = value;
            }
        }
        Log.d("ETDAccOptionsFragment", "showTDDetails name: " + holderName);
        Log.d("ETDAccOptionsFragment", "showTDDetails depositNo: " + depositNo);

        TextView tv[] = null;
        // An empty value leaves the layout's existing text unchanged.
        if (holderName != null && !holderName.isEmpty()) {
            nameText.setText(holderName.trim());
        }
        if (jointHoldersList != null && !jointHoldersList.isEmpty()) {
            tv = new TextView[jointHoldersList.size()];
            for (int cnt = 0; cnt < jointHoldersList.size(); cnt++) {
                TextView textView = new TextView(getBaseActivity());
                textView.setText(jointHoldersList.get(cnt));
                textView.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.roboto_regular));
                textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                textView.setTextSize(16);
                textView.setTextColor(Color.parseColor("#4a4a4a"));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                // Added to nameContainer without removing earlier children, including any added by
                // a previous call.
                nameContainer.addView(textView);
                tv[cnt] = textView;
            }
        }

        if (depositNo != null && !depositNo.isEmpty()) {
            depositNoText.setText(depositNo.trim());
        }
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.showAlert(getBaseActivity(), "", message);
    }

    @Override
    public void showDownloadList(List<KV> list) {
        Log.d("ETDAccOptionsFragment", "downloadTDAdvicePDF: ");
        // Keys are compared without regard to case, and any other keys are skipped.
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i).getK();
            String value = list.get(i).getV();
            if (key.equalsIgnoreCase("ADVICE_FILE_NAME")) {
                pdfFileName = value;
            }
            if (key.equalsIgnoreCase("ADVICE_FILE_BASE64")) {
                pdfBase64 = value;
            }
        }
        Log.d("ETDAccOptionsFragment", "downloadTDAdvicePDF pdfFileName: " + pdfFileName);
    }

    /**
     * Writes into an AdvicePDF folder under the app cache directory. A failed write is logged,
     * and null is returned.
     */
    public File saveAdvicePdfToCache(String pdfFileName, String pdfBase64) {
        byte[] pdfAsBytes;
        String cacheDirectory;
        Log.d("ETDAccOptionsFragment", "savePDFInCache: ");
        File file = null;
        pdfAsBytes = Base64.decode(pdfBase64, Base64.DEFAULT);
        cacheDirectory = this.getBaseActivity().getCacheDir().getAbsolutePath();
        Log.d("ETDAccOptionsFragment", "savePDFInCache: extStorageDirectory : " + cacheDirectory);
        File folder = new File(cacheDirectory, "AdvicePDF");
        Log.d("ETDAccOptionsFragment", "savePDFInCache: folder.exists() : " + folder.exists());
        if (!folder.exists()) {
            Log.d("ETDAccOptionsFragment", "savePDFInCache Inside folder exists");
            folder.mkdir();
        } else {
            if (!folder.isDirectory() && folder.canWrite()) {
                Log.d("ETDAccOptionsFragment", "savePDFInCache Inside folder delete");
                folder.delete();
                folder.getParentFile().mkdirs();
            }
        }
        try {
            file = resolveInFolder(folder, pdfFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Any earlier copy with the same name is removed before the new bytes are written.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(pdfAsBytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            closeQuietly(fos);
        }
        return file;
    }

    /**
     * Swallows close failures so the finally block cannot replace the method's return value with
     * an exception.
     */
    private static void closeQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Rejects names that resolve outside the folder by comparing canonical paths. With folder
     * /cache/AdvicePDF, the name "../x.pdf" resolves to /cache/x.pdf and throws. The added
     * separator also keeps a sibling such as /cache/AdvicePDF2 from passing the prefix test.
     */
    private static File resolveInFolder(File folder, String name) throws IOException {
        File file = new File(folder, name);
        String basePath = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private void openAdvicePdf(File f) throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the receiving viewer read the content URI without holding storage permission
        // itself.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared for the app, and the file must lie in
        // one of its configured paths, or getUriForFile throws.
        Uri pdfUri = FileProvider.getUriForFile(getBaseActivity(), "com.valvorix.engage.quickmobil.provider", f);
        intent.setDataAndType(pdfUri, "application/pdf");
        // If no installed app can open a PDF, nothing starts and no message is shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
