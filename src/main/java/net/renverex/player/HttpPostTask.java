/*
 * Runs one HTTP POST with no request body to the first URL passed to execute, on the AsyncTask
 * background thread, and returns the response body as text with "\r\n" after each line. An empty
 * string comes back when no URL is given or when the request or read throws. onPostExecute is
 * empty, so the text reaches a caller only through the task's own result, such as AsyncTask.get().
 */
package net.renverex.player;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpPostTask extends AsyncTask<String, Void, String>
{
    String requestUrl="", statusText="";

    @Override
    protected final String doInBackground(String... params)
    {

        return getOutputFromUrl(params);
    }
    private static String getOutputFromUrl(String... url)
    {
        String output = "";
        if (url.length != 0) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url[0]);
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                // The buffered entity holds the whole body in memory before it is read.
                HttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
                InputStream is = bufHttpEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                // readLine drops line ends and each line gets "\r\n", so the body "a\nb" becomes
                // "a\r\nb\r\n".
                while ((output = reader.readLine()) != null)
                    sb.append(output).append("\r\n");
                output = sb.toString();
            } catch (Exception localException) {
                Log.e("Zeno", "Task get data error [" + url[0] + "]");
                localException.printStackTrace();
                output = "";
            }
            // Each task has its own client, so its connections are closed once it is done.
            httpClient.getConnectionManager().shutdown();
        }
        return output;
    }

    @Override
    protected final void onPostExecute(String result) {}
}
