/*
 * Downloads a PDF from a URL into a temporary file in the cache directory, moves it under
 * files/pdf at the URL's path, and opens it in an external viewer through a FileProvider content
 * URI. The constructor fixes the target file and the viewer intent, and executeIfIntentAvailable
 * starts the task only when some activity can show PDFs. onPreExecute shows a cancelable progress
 * dialog and doInBackground copies the stream. onPostExecute promotes or deletes the temporary
 * file, opens the PDF or shows an error toast, then finishes the owner activity. Cancelling the
 * dialog cancels the task, and onCancelled removes the temporary file and also finishes the owner.
 */
package jp.qualevel.procguide.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

import jp.qualevel.procguide.jsap2014s.R;
import jp.qualevel.procguide.util.AppSetting;
import jp.qualevel.procguide.util.StreamUtils;

public class AsyncPDFFileDownloadTask extends AsyncTask<String, Void, Boolean> implements DialogInterface.OnCancelListener {
    private final int UPDATE_INTERVAL = 0;
    private final String TAG = "AsyncFileDownload";
    /**
     * Timeouts in milliseconds, applied in connect(): 5 seconds for each read and 30 seconds to
     * connect.
     */
    private final int TIMEOUT_READ = 5000;
    private final int TIMEOUT_CONNECT = 30000;
    private final int BUFFER_SIZE = 1024;
    private URL url;
    private URLConnection urlConnection;
    private InputStream inputStream;
    private BufferedInputStream bufferedInputStream;
    private FileOutputStream fileOutputStream;
    /**
     * Read by getLoadedBytePercent; totalByte comes from the Content-Length and is -1 when the
     * server sends none.
     */
    private int totalByte = 0;
    private int currentByte = 0;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private String urlString;
    private File _tempFile;
    private File _outputFile;
    /**
     * Set when connect() fails; onPostExecute then leaves the temporary file alone and picks the
     * connection-failure toast.
     */
    private boolean _isConnectionError = false;
    private ProgressDialog _progressDialog;
    public Activity _owner;
    private Intent _pdfIntent;
    private static final String AUTHORITY = AppSetting.PACKAGE_NAME;
    /**
     * Static, so the missing-viewer alert appears at most once per process, however many tasks are
     * created.
     */
    private static boolean _isFirst = true;
    
    public AsyncPDFFileDownloadTask(Activity owner, String urlString) {
        //コンストラクタ
        super();
        this._owner = owner;
        this.urlString = urlString;
        File pdfDir = new File(this._owner.getFilesDir(), "pdf");
        // The URL's whole path, not just its file name, is appended under files/pdf, so a URL
        // ending in /docs/a.pdf maps to files/pdf/docs/a.pdf.
        this._outputFile = new File(pdfDir, Uri.parse(this.urlString).getPath());
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths configured for this authority, so construction itself fails in that case.
        Uri myPdfUri = FileProvider.getUriForFile(_owner, AUTHORITY, this._outputFile);
        // This intent only serves the package-manager query for a PDF viewer; showPDF builds its
        // own identical intent.
        this._pdfIntent = new Intent(Intent.ACTION_VIEW);
        this._pdfIntent.setDataAndType(myPdfUri, "application/pdf");
        this._pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    
    /**
     * When no viewer is found the task never runs, so onPostExecute never finishes the owner
     * activity on this path.
     */
    public boolean executeIfIntentAvailable() {
        boolean result = false;
        
        if (isIntentAvailable()) {
            this.execute();
            result = true;
        } else {
            this._owner.setTheme(R.style.CustomTheme);
        }
        
        return result;
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        this._isConnectionError = false;
        
        if (needDownload()) {
            try {
                // Writing to a fresh temporary file first keeps a half-written download from
                // replacing the copy already in files/pdf.
                this._tempFile = File.createTempFile("downloadingTempFile", null, this._owner.getCacheDir());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            try {
                connect();
            } catch (IOException e1) {
                Log.d(TAG, "ConnectError:" + e1.toString());
                _isConnectionError = true;
                // Returns true, not false; onPostExecute uses _isConnectionError rather than this
                // result to recognise a connection failure.
                return true;
            }
            
            // After cancel(), AsyncTask calls onCancelled instead of onPostExecute, so the value
            // returned here is discarded and only the streams need closing.
            if (isCancelled()) {
                StreamUtils.close(fileOutputStream);
                StreamUtils.close(bufferedInputStream);
                return false;
            }
            
            int readByte = 0;
            
            // InputStreamから読み込んで、OutputStreamに書き出す
            if (bufferedInputStream != null) {
                try {
                    // read returns -1 at end of stream; each chunk of up to BUFFER_SIZE bytes is
                    // written at once and added to currentByte.
                    while ((readByte = bufferedInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readByte);
                        currentByte += readByte;
                        
                        if (isCancelled()) {
                            // Breaking out still falls through to close(); the partial temporary
                            // file is deleted later by onCancelled.
                            break;
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, e.toString());
                    StreamUtils.close(fileOutputStream);
                    StreamUtils.close(bufferedInputStream);
                    
                    return false;
                }
            } else {
                Log.d(TAG, "bufferedInputStream == null");
            }
            
            try {
                // A close failure is only logged; the method still returns true and the temporary
                // file is moved into place.
                close();
            } catch (IOException e1) {
                Log.d(TAG, "CloseError:" + e1.toString());
            }
        }
        return true;
    }
    
    private boolean needDownload() {
        // True when the file is missing or its last-modified time lies before the current time.
        if (!this._outputFile.exists() || (Calendar.getInstance().getTimeInMillis() - this._outputFile.lastModified() > 0)) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void onPreExecute() {
        this._progressDialog = new ProgressDialog(this._owner);
        this._progressDialog.setMessage(this._owner.getResources().getText(R.string.label_download));
        // Indeterminate because no progress is ever published; onProgressUpdate is empty.
        this._progressDialog.setIndeterminate(true);
        this._progressDialog.setCancelable(true);
        // Back-press or touch outside cancels the dialog, which calls onCancel and so
        // cancel(true).
        this._progressDialog.setOnCancelListener(this);
        this._progressDialog.show();
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        this._progressDialog.dismiss();
        this._progressDialog = null;
        
        if ((this._tempFile != null) && !this._isConnectionError) {
            // A download that failed midway (false) is dropped, so no partial file is kept.
            if (result && isInsidePdfDir(this._outputFile)) {
                // Folders from the URL path, such as files/pdf/docs, may not exist yet, so they
                // are created before the rename.
                this._outputFile.getParentFile().mkdirs();
                this._tempFile.renameTo(this._outputFile);
            } else {
                this._tempFile.delete();
            }
        }
        
        // An older copy already in place is shown even when this run could not connect.
        if (this._outputFile.exists()) {
            showPDF();
        } else {
            if (this._isConnectionError) {
                Toast.makeText(this._owner, R.string.msg_fail_connect, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this._owner, R.string.msg_cannot_download_file, Toast.LENGTH_LONG).show();
            }
        }
        // The owner activity is finished whether or not a PDF was opened.
        this._owner.finish();
        
    }
    
    @Override
    protected void onProgressUpdate(Void... values) {
    }
    
    private void connect() throws IOException {
        url = new URL(urlString);
        
        //コネクションオープン
        urlConnection = url.openConnection();
        urlConnection.setReadTimeout(TIMEOUT_READ);
        urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
        
        // ストリーム取得
        inputStream = urlConnection.getInputStream();
        bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
        fileOutputStream = new FileOutputStream(_tempFile);
        
        // Counters restart here for the one download this task performs.
        totalByte = urlConnection.getContentLength();
        currentByte = 0;
    }
    
    private void close() throws IOException {
        fileOutputStream.flush();
        fileOutputStream.close();
        
        // Closing the buffered stream also closes the connection's input stream it wraps.
        bufferedInputStream.close();
    }
    
    public int getLoadedBytePercent() {
        if (totalByte <= 0) {
            return 0;
        } else {
            // Example: 524288 of 2097152 bytes gives 52428800 / 2097152 = 25; the long cast keeps
            // currentByte * 100 from overflowing int once more than about 21 MB have been read.
            return (int) Math.floor((long) currentByte * 100 / totalByte);
        }
    }
    
    private boolean isInsidePdfDir(File file) {
        try {
            // The trailing separator makes the prefix test require a real child path, so a ".."
            // path escaping the folder or a sibling such as pdfx fails it.
            String base = new File(this._owner.getFilesDir(), "pdf").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    private void showPDF() {
        Uri myPdfUri = FileProvider.getUriForFile(_owner, AUTHORITY, this._outputFile);
        Intent myPdfIntent = new Intent(Intent.ACTION_VIEW);
        myPdfIntent.setDataAndType(myPdfUri, "application/pdf");
        myPdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this._owner.startActivity(myPdfIntent);
    }
    
    private boolean isIntentAvailable() {
        boolean result = isIntentAvailable(this._owner, this._pdfIntent);
        // isFirst() runs only when no viewer is found, so the one-time flag is consumed by the
        // first failed check, not the first check.
        if (!result && isFirst()) {
            new AlertDialog.Builder(this._owner).setMessage(R.string.msg_pdf_viewer_not_found).setPositiveButton(android.R.string.ok, null).show();
        }
        
        return result;
    }
    
    private static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager pm = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities accepting CATEGORY_DEFAULT, which are
        // the ones startActivity can reach with an implicit intent.
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    private static boolean isFirst() {
        // Read-and-clear: returns true once, then false for every later call.
        boolean tmp = _isFirst;
        _isFirst = false;
        return tmp;
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // _tempFile is still null when cancellation comes before doInBackground created it.
        if (this._tempFile != null && this._tempFile.exists()) {
            this._tempFile.delete();
        }
        this._progressDialog.dismiss();
        this._progressDialog = null;
        this._owner.finish();
    }
    
    public void onCancel(DialogInterface dialog) {
        // Task をキャンセルさせます。
        this.cancel(true);
    }
    
}
