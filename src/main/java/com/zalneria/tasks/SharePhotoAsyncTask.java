/*
 * Uploads one file to a URL as a hand-built multipart/form-data POST and maps the server's reply
 * to responseClass. onPreExecute sizes the progress bar to the file. doInBackground then streams a
 * part header, the bytes of multipartEntity, the file and a closing boundary while publishing byte
 * counts, and stores the first reply line in mLineRes. onPostExecute routes that line through
 * ZoMapper to the listener, and mLineRes is the only field written on the background thread.
 */
package com.zalneria.tasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.ImageUploadListener;
import com.zalneria.mapper.ZoMapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Class for uploading the image to the server
 *
 * @param <T>
 */

public class SharePhotoAsyncTask<T> extends AsyncTask<Void, Integer, Void>
{
    /**
     * Sentinel progress value; file byte counts are never negative, so onProgressUpdate can tell
     * it apart from real progress.
     */
    private static final int CANCELLED = -1;
    private static final String TAG = SharePhotoAsyncTask.class.getSimpleName();

    private File mFile;

    /**
     * Stays null unless a reply line is read, and onPostExecute treats null as a failed upload.
     */
    private String mLineRes = null;

    private Context mContext;
    private ImageUploadListener imageUploadListener;

    private ProgressBar mProgressBar;
    private String url;
    private String msgId;
    private Dialog dialog;
    /**
     * Written between the file part header and the file bytes; its getContentLength is added to
     * the fixed request length, so it has to report its exact size.
     */
    private MultipartEntity multipartEntity;

    protected Class<T> responseClass;

    /**
     * Constructor.
     *
     * @param context
     * @param url
     * @param file
     * @param imageUploadedResponseListener
     * @param progressBar
     * @param msgId
     * @param responseClass
     * @param multipartEntity
     */

    public SharePhotoAsyncTask(Context context, String url, File file,
                               ImageUploadListener imageUploadedResponseListener,
                               ProgressBar progressBar, String msgId,
                               Class<T> responseClass, MultipartEntity multipartEntity)
    {
        this.mContext = context;
        this.mFile = file;
        this.imageUploadListener = imageUploadedResponseListener;
        this.mProgressBar = progressBar;
        this.msgId = msgId;
        this.url = url;
        this.responseClass = responseClass;
        this.multipartEntity = multipartEntity;
    }

    @Override
    public void onPreExecute()
    {
        if(mProgressBar != null)
        {
            mProgressBar.setVisibility(View.VISIBLE);
            // The maximum is the file size alone, which matches the progress counts because they
            // add only file bytes.
            mProgressBar.setMax((int) mFile.length());
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        HttpURLConnection connection = null;
        String fileName = mFile.getName();
        try
        {
            URL conurl = new URL(url);
            connection = (HttpURLConnection) conurl.openConnection();
            // Set HTTP method to POST
            connection.setRequestMethod("POST");
            // The same boundary opens the part in metadataPart and closes the body in tail.
            String boundary = "---------------------------boundary";
            String tail = "\r\n--" + boundary + "--\r\n";
            // Set some headers
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            connection.setDoOutput(true);
            String metadataPart = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n"
                    + "Content-Transfer-Encoding: binary\r\n";

            // The declared length adds up header, entity, file and tail. For a 1000-byte file, a
            // 200-byte header and an empty entity, it is 1200 plus the entity and tail lengths.
            long fileLength = mFile.length() + tail.length();
            String lengthOfFile = "Content-length: " + fileLength + "\r\n";
            String headerString = metadataPart + lengthOfFile + "\r\n";
            StringBuilder headerStringBuilder = new StringBuilder();
            headerStringBuilder.append(headerString);
            // The header length counts chars, and writeBytes writes one byte per char, so the two
            // agree.
            fileLength = headerStringBuilder.length() + multipartEntity.getContentLength() + fileLength;
            String contentLength = "" + fileLength;
            connection.setRequestProperty("Content-length", contentLength);
            // Fixed-length streaming sends without buffering the whole body, so the header,
            // entity, file and tail written below must add up to exactly fileLength, or the
            // connection raises an IOException.
            connection.setFixedLengthStreamingMode((int) fileLength);

            // A task cancelled before connecting publishes CANCELLED so onProgressUpdate can close
            // the dialog, and nothing is sent.
            if(isCancelled())
            {
                publishProgress(CANCELLED);
                return null;
            }

            connection.connect();
            OutputStream os = connection.getOutputStream();
            DataOutputStream output = new DataOutputStream(os);
            output.writeBytes(headerStringBuilder.toString());
            // The entity writes straight to os; DataOutputStream passes its writes through to os
            // without a buffer, so the header bytes already precede it.
            multipartEntity.writeTo(os);
            output.flush();
            int progress = 0;
            int bytesRead = 0;
            byte[] buf = new byte[1024];
            BufferedInputStream bufInput = new BufferedInputStream(new FileInputStream(mFile));

            // Copies the file in 1024-byte chunks, flushing and publishing the running total after
            // each one; for example, a 2500-byte file reports 1024, 2048, then 2500.
            while((bytesRead = bufInput.read(buf)) != -1)
            {
                // write output
                output.write(buf, 0, bytesRead);
                output.flush();
                progress += bytesRead;
                publishProgress(progress);

                if(isCancelled())
                {
                    break;
                }
            }

            // After a cancel during the copy, the tail and the reply are skipped, so mLineRes
            // stays null.
            if(isCancelled())
            {
                return null;
            }

            output.writeBytes(tail);
            // clean up
            output.flush();
            os.close();
            output.close();
            bufInput.close();

            // getInputStream waits for the server's reply; a status of 400 or above throws here,
            // which leaves mLineRes null.
            InputStream inputStream = connection.getInputStream();
            // Sets the bar to full once the server has answered.
            publishProgress((int) mFile.length());
            // Reads the response from the inputStream
            BufferedReader serverResponseReader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line of the reply is kept, so the JSON has to fit on one line to map.
            mLineRes = serverResponseReader.readLine();

        }
        catch (Exception ex)
        {
            // Any failure, from a malformed URL to a write error, is only printed, and the task
            // completes with mLineRes still null.
            ex.printStackTrace();
        }
        finally
        {
            // Disconnect runs on every path, including the early returns for cancellation.
            if(connection != null)
            {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        switch(progress[0])
        {
            case CANCELLED:
                if(null != dialog)
                {
                    dialog.cancel();
                }
                break;
            default:
                if(null != mProgressBar)
                {
                    // Real progress values are file byte counts, within the maximum set in
                    // onPreExecute.
                    mProgressBar.setProgress(progress[0]);
                }
                break;
        }
    }

    @Override
    protected void onPostExecute(Void responseReturn)
    {
        if(null != mProgressBar)
        {
            mProgressBar.setVisibility(View.GONE);
        }
        if(imageUploadListener != null)
        {
            // A missing reply goes to onRequestFailed, while a reply that cannot be mapped to
            // responseClass goes to onRequestError.
            if(mLineRes != null)
            {
                try
                {
                    // Mapping runs on the main thread here, and its result or failure goes to the
                    // listener along with the stored context.
                    imageUploadListener.onRequestCompleted(mContext, ZoMapper.getInstance().map(mLineRes, responseClass));
                }
                catch (MapperException e)
                {
                    imageUploadListener.onRequestError(mContext, e);
                }
            }
            else
            {
                imageUploadListener.onRequestFailed(mContext);
            }
        }

    }

    @Override
    protected void onCancelled()
    {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the listener hears
        // nothing about a cancelled upload.
        super.onCancelled();
    }
}
