/*
 * Fetches the manual over HTTP in a background AsyncTask and hands the response stream to PDFView
 * on the main thread. The address comes from the manual.url system property and falls back to a
 * built-in default. Whatever doInBackground returns goes to showPdf, including null after a
 * non-200 code or an exception. The loading dialog shown in init is ended only by PDFView's load
 * or error callback.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.DialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Downloads the PDF manual and displays it. The loading dialog stays up until PDFView reports a
 * completed load or an error.
 */
public class ManualActivity extends BaseActivity {

    final String TAG = "ManualActivity";

    Context context;
    WebView webView;

    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        init();
    }

    public void init() {
        // Shown before the download starts; only the listeners in showPdf dismiss it.
        dialog = DialogUtils.createLoadingDialog_(this);
        dialog.show();

        new MyAsyncTask().execute(System.getProperty("manual.url", "https://manual.example/upload/file/contents/2020/01/5e159db678b5a.pdf"));


    }

    class MyAsyncTask extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(strings[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(10 * 1000);
                httpURLConnection.setReadTimeout(10 * 1000);
                httpURLConnection.connect();


                // Only a 200 response yields a stream. The connection is left open so PDFView can
                // keep reading from it, and every other outcome ends in null.
                if (httpURLConnection.getResponseCode() == 200) {
                    return httpURLConnection.getInputStream();
                }
                httpURLConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(InputStream inputStream) {
            super.onPostExecute(inputStream);
            // Runs on the main thread, so the view can be touched here.
            showPdf(inputStream);
        }
    }


    /**
     * Sets up vertical scrolling with double-tap enabled, starting at page 0, with no password and
     * no scroll handle.
     */
    public void showPdf(InputStream inputStream) {
        PDFView pdfView = findViewById(R.id.pdfView);
        pdfView.fromStream(inputStream).enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // The dialog is dismissed on failure as well, so a failed load does not
                        // leave it showing.
                        DialogUtils.dismiss(dialog);
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // The dialog is dismissed here on a completed load, or in onError.
                        DialogUtils.dismiss(dialog);
                    }
                })
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .load();
    }


    public void back(View v) {
        finish();
    }


}
