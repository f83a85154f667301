/*
 * Sends a form-encoded POST with Apache HttpClient and returns the response body as a UTF-8
 * string. It returns an empty string when an encoding, protocol or I/O error occurs.
 */
package com.xj.gamesir.sdk.bluetooth;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class HttpUtil {

    /**
     * Both timeouts are given in seconds and converted to milliseconds; for example, 5 and 10
     * become 5000 and 10000. The body is returned whatever the HTTP status is.
     */
    public static String Post(String path, List<NameValuePair> params, int connectionTimeout, int readTimeout) {
        HttpPost request = new HttpPost(path);
        request.setHeader("User-Agent", "xjappstore");
        String result = "";
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpClient client = null;

        try {
            // A null params list sends the POST with no body.
            if (params != null) {
                request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            }
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, readTimeout * 1000);
            client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(request);

            // The body is read one byte at a time into a buffer that starts at 50 bytes and grows.
            // It is decoded only after the whole stream is read.
            InputStream in = response.getEntity().getContent();
            BufferedInputStream bis = new BufferedInputStream(in);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int read = 0;
            while ((read = bis.read()) != -1) {
                baf.append(read);
            }
            result = EncodingUtils.getString(baf.toByteArray(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the response stream and the connection, whether or not the read finished.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }
}
