package cz.calnora.girlfriend.free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Class is manager for HTTP communication with server. 
 * Contain HTTP client.
 */
public class Communication {
	private static final String TAG = "Communication";
	
	// client
	private HttpClient httpclient;
	// HTTP method POST
	private HttpPost httppost = null;
	// HTTP method GET
	private HttpGet httpget = null;
	// data returned from server
	private byte[] data;
	// cookie returned from server
	private String cookies;
	// error message  
	private String errorMessage = "";
	
	
	/** Returns byte array with data returned from server */
	public byte[] getData() {
		// This holds the body of the last successful request. A failed request leaves it
		// unchanged, and it is null before any success.
		return data;
	}

	/** Function returns true in case of Internet connection is available now */
  public static boolean isNetworkAvailable(Context context) {
      ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity != null) 
      {
          NetworkInfo[] info = connectivity.getAllNetworkInfo();
          if (info != null) 
              for (int i = 0; i < info.length; i++) 
                  if (info[i].getState() == NetworkInfo.State.CONNECTED)
                  {
                      return true;
                  }

      }
      return false;
	}

	/** Function returns Cookie last reveiced from server */
	public String getCookies() {
		return cookies;
	}
	
	/**
	 *  Function request cancel of current HTTP communication.
	 */
	public void cancel() {
		// Another thread may call this to abort a request in progress. Both request fields are
		// nulled when a call ends, so afterwards this does nothing.
		if (httppost != null)
			httppost.abort();
		if (httpget != null)
			httpget.abort();
	}
	
	/**
	 *  Function sends HTTP POST request to server with given URL address and postdata.
	 *  
	 *  @param url Destination URL address.
	 *  @param postData Data to send.
	 *  @param cookie Cookie to send. If null, no cookie is sent. 
	 *  @return HTTP response code or negative number if internal error occured.
	 *  Returned data can be obtained by getData(). 
	 */
	public int httpPost(String url, List<NameValuePair> postData, String cookie) {
		// err stays -1 when an exception is thrown, and errorMessage then holds its text.
		int err = -1;
		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(url);

		try {
			if (postData != null)
				httppost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
			if (cookie != null)
				httppost.setHeader("Cookie", cookie);

			
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			int status = response.getStatusLine().getStatusCode();

			if (status == 200) {
				// The cookie is reset on every 200 response. If there are several Set-Cookie
				// headers, the last one wins.
				cookies = null;
				// Store cookie
				Header[] headers = response.getAllHeaders();

				for (int i = 0; i < headers.length; i++) {

					if (headers[i].getName().compareToIgnoreCase("Set-Cookie") == 0)
						cookies = headers[i].getValue();

				}

				InputStream is = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(is, 1024);
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);

				// get data
				int current = 0;
				// The body is read one byte at a time from the 1024-byte buffered stream. The
				// ByteArrayBuffer grows as needed.
				while ((current = bis.read()) != -1)
					baf.append((byte) current);			

				data = baf.toByteArray();
				err = 0;
			} else
				err = status;
		} catch (Exception e) {
			errorMessage = e.toString();
		}
		httpclient = null;
		httppost = null;
		return err;
	}

	/**
	 *  Function sends HTTP GET request to server with given URL address.
	 *  
	 *  @param url Destination URL address.
	 *  @return HTTP response code or negative number if internal error occured.
	 *  Returned data can be obtained by getData(). 
	 */
	public int httpGet(String url) {
		int err = -1;

		httpclient = new DefaultHttpClient();
		httpget = new HttpGet();

		try {
			// URL encode only last part of the path (after the last "/" )
			int separator = url.lastIndexOf('/') + 1;
			String base = url.substring(0, separator);
		    String codedSuffix = URLEncoder.encode(url.substring(separator), "UTF-8");
		    URI uri = new URI(base + codedSuffix);
			httpget.setURI(uri);      
			
			// Execute HTTP Get Request
			HttpResponse response = httpclient.execute(httpget);

			int status = response.getStatusLine().getStatusCode();

			if (status == 200) {
				InputStream is = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(is, 1024);
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);

				// get data
				int current = 0;
				while ((current = bis.read()) != -1)
					baf.append((byte) current);

				data = baf.toByteArray();
				err = 0;
			} else
				err = status;
		} catch (Exception e) {
			errorMessage = e.toString();
		}
		httpclient = null;
		httpget = null;
		return err;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
