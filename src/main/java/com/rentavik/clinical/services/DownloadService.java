/*
 * Downloads one URL into a timestamp-named temporary file in the public Downloads folder, then
 * renames it to the requested path. Start, per-chunk progress and finish codes go to the
 * application's shared ResultReceiver, all carrying the same bundle with url and fileName. When
 * both extras are present it also broadcasts "open_pdf", carrying the final path under "pdf" only
 * if the move succeeded.
 */
package com.rentavik.clinical.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.util.broadcast.BroadcastHelper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService  extends IntentService {

    /**
     * Set to the service itself in the constructor and used only for its application context.
     */
    Context hostContext;

    public DownloadService() {
        super(DownloadService.class.getName());
        hostContext = this;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        String url = workIntent.getStringExtra("url");
        String pdfPath = workIntent.getStringExtra("fileName");
        DailyRoundApplication application = (DailyRoundApplication) hostContext.getApplicationContext();
        // Creates a fallback receiver on the application's main handler when none is registered,
        // so the send calls below always have a target.
        if(application.serviceHelper == null){
            application.serviceHelper =
                    new EmptyResultReceiver(application.mainHandler);

        }
        ResultReceiver receiver = application.serviceHelper;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("fileName", pdfPath);
        // Download started
        receiver.send(8341, bundle);
        OutputStream output = null;
        InputStream input = null;
        File output2 = null;
        if(url!=null&&pdfPath!=null) {

           File target = new File(pdfPath);
           // The timestamp name keeps the partial file apart from the target until the download
           // completes.
           String fileName = System.currentTimeMillis()+"temp";
             output2 = new File(Environment.getExternalStoragePublicDirectory
              (Environment.DIRECTORY_DOWNLOADS), fileName);
             if(output2.exists()){
                 output2.delete();
             }
            try {
                URL url1 = new URL(url);
                URLConnection conection = url1.openConnection();
                conection.connect();
                // Content length is -1 when the server does not report it, and then no progress is
                // sent.
                final int length = conection.getContentLength();
                // download the file
                input = new BufferedInputStream(conection.getInputStream());
                output = new FileOutputStream(output2
                        .getAbsolutePath());

                byte data[] = new byte[1024];
                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (length > 0) {
                        // Percent is computed in long math so total*100 cannot overflow int; for
                        // example, 512 of 2048 bytes gives 25.
                        bundle.putInt("progress", (int)((total*100)/length));
                        receiver.send(8343, bundle);
                    }

                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (IOException e) {
                closeQuietly(output);
                closeQuietly(input);
                // On failure the partial file is removed and output2 is nulled, so the broadcast
                // offers no path to open.
                if(output2.exists()){
                    output2.delete();
                }
                e.printStackTrace();

                output2 = null;
            }
            Bundle opener = new Bundle();
            if(output2!=null) {

               if(output2.exists()){

                   // renameTo can fail, for example across storage volumes; the broadcast then
                   // carries no pdf entry.
                   if (output2.renameTo(target)) {
                       opener.putString("pdf", target.getAbsolutePath() );
                   }
               }

            }
            BroadcastHelper.sendBroadcast(this, "open_pdf", opener);
        }
        // Download finished
        receiver.send(8342, bundle);
    }

    /**
     * Closes while ignoring close errors, so cleanup after a failed download cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
