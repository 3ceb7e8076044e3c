/*
 * Performs one form-encoded HTTP POST per call on a blocking DefaultHttpClient and keeps the
 * response body, the last Set-Cookie value and any exception text on the instance for the caller
 * to read afterwards. createDataPairs builds the post fields from Store and adds credential pairs
 * only for the chosen type and only when they are filled. cancel is called from another thread
 * while http blocks; aborting the request makes execute throw, so http returns -1.
 * isNetworkAvailable is a separate connectivity check.
 */
package cz.calnora.oskarek.plus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class Communication {

	private static final String TAG= "Communication";
	private HttpClient httpclient;
	private HttpPost httppost;
	/**
	 * Null until the first reply with status 200 has been read.
	 */
	private byte[] data;
	private String cookies;
	/**
	 * Empty until an exception in http replaces it with the exception's text.
	 */
	private String errorMessage = "";
	
	/**
	 * Value of the last Set-Cookie header of the latest 200 reply, or null if that reply had none.
	 */
	public String getCookies() {
		return cookies;
	}
	
	public byte[] getData() {
		return data;
	}

	/**
	 * True as soon as any network reports CONNECTED; false when the service or the list is
	 * unavailable.
	 */
	public static boolean isNetworkAvailable(Context appContext) {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if(connectivityManager != null) {
	        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                {
	                    return true;
	                }
	            }
	        }
        }
        return false;
    }
	
	/**
	 * Always starts with the same six pairs, with typ sent as a decimal string. AUTO adds each
	 * credential group whose user and password are both non-empty; for example, AUTO with tus/tpw
	 * and vus/vpw filled gives 6 + 3 + 2 = 11 pairs. SLUZBA adds sus and spw without a length
	 * check.
	 */
	public static List<NameValuePair> createDataPairs() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(20);
        nameValuePairs.add(new BasicNameValuePair("ver", "7"));
        nameValuePairs.add(new BasicNameValuePair("cli", Store.VERSION + " " + Store.EDITION));
        nameValuePairs.add(new BasicNameValuePair("src", Store.src));
        nameValuePairs.add(new BasicNameValuePair("dst", Store.dst));
        nameValuePairs.add(new BasicNameValuePair("msg", Store.msg));
        nameValuePairs.add(new BasicNameValuePair("typ", "" + Store.typ));
        // pridam tmobil data je-li vybran tmobil
        if((Store.typ == Store.TYPE_SMS_AUTO ||Store.typ == Store.TYPE_SMS_TM)
        		&& Store.tus.length() > 0 
        		&& Store.tpw.length() > 0) {
    		nameValuePairs.add(new BasicNameValuePair("usr", Store.tus));
    		nameValuePairs.add(new BasicNameValuePair("psw", Store.tpw));
    		nameValuePairs.add(new BasicNameValuePair("cfm", "" + Store.tcf));
        }
        // pridam vodafone data je-li vybran vodafone
        if((Store.typ == Store.TYPE_SMS_AUTO || Store.typ == Store.TYPE_SMS_VF) 
        		&& Store.vus.length() > 0 
        		&& Store.vpw.length() > 0) {
    		nameValuePairs.add(new BasicNameValuePair("vus", Store.vus));
    		nameValuePairs.add(new BasicNameValuePair("vpw", Store.vpw));
        }
        // pridam o2 data je-li vybran o2
        if((Store.typ == Store.TYPE_SMS_AUTO || Store.typ == Store.TYPE_SMS_O2) 
        		&& Store.ous.length() > 0 
        		&& Store.opw.length() > 0) {
    		nameValuePairs.add(new BasicNameValuePair("ous", Store.ous));
    		nameValuePairs.add(new BasicNameValuePair("opw", Store.opw));
    		nameValuePairs.add(new BasicNameValuePair("odc", Store.odc ? "1" : "0" ));
        }
        // pridam sms gate data je-li vybran sms gate
        if(Store.typ == Store.TYPE_SMS_SLUZBA ) {
    		nameValuePairs.add(new BasicNameValuePair("sus", Store.sus));
    		nameValuePairs.add(new BasicNameValuePair("spw", Store.spw));
        }
        // pridam sgi a sgt jsou-li vyplneny
        if( Store.sgi > 0 && Store.sgt.length() > 0) {
    		nameValuePairs.add(new BasicNameValuePair("sgi", "" +  Store.sgi));
    		nameValuePairs.add(new BasicNameValuePair("sgt", Store.sgt));
        }        
		return nameValuePairs;
	}

	/**
	 * Can be called from another thread while http is blocked in execute.
	 */
	public void cancel() {
		// httppost is null until http() makes it.
		if (httppost != null)
			httppost.abort();
	}
	
	/**
	 * Returns 0 after a 200 reply whose body was read, the status code for any other reply, and -1
	 * on any exception; the fields are sent as UTF-8.
	 */
	public int http(String url, List<NameValuePair> dataPairs, String cookie) {
    	int err = -1;
    	
    	Log.d(TAG, "Communication.http() zacina...");    
		Log.d(TAG, "url    = " + url);    
		Log.d(TAG, "cookie = " + (cookie != null ? "***" : "null"));    
    	Log.d(TAG, "pocet post dat: " + dataPairs.size());
    	
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost(url);
		try {
	        httppost.setEntity(new UrlEncodedFormEntity(dataPairs, HTTP.UTF_8));
	       	if(cookie != null) {
	        	httppost.setHeader("Cookie", cookie);	       		
	       	}
	        Log.d(TAG, "zacina httpclient.execute...");
            HttpResponse response = httpclient.execute(httppost);
            int status = response.getStatusLine().getStatusCode();
            Log.d(TAG, "http status =" + status);
            long len = response.getEntity().getContentLength();
            Log.d(TAG, "content len =" + len);
            if(status == HttpStatus.SC_OK) {
            	// Cookies are reset on each 200 reply, and when there are several Set-Cookie
            	// headers the last one wins.
            	cookies = null;
            	Header[] headers = response.getAllHeaders();
            	for (int i = 0; i < headers.length; i++) {
            		if(headers[i].getName().compareToIgnoreCase("Set-Cookie") == 0) {
					  cookies = headers[i].getValue();
            		}
            	}
				Log.d(TAG, "cookie : " + (cookies != null ? "***" : "null"));
            	
                InputStream is = response.getEntity().getContent();
                BufferedInputStream bis = new BufferedInputStream(is, 1024);
                ByteArrayBuffer baf = new ByteArrayBuffer(1024);             
                int current;
                
                Log.d(TAG, "zacina cteni dat...");
                // Reads byte by byte into a growing buffer until the end of the stream, so a
                // reported content length of -1 (unknown) still works.
                while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                }
                data = baf.toByteArray();
                Log.d(TAG, "data              : " + data.toString());
                Log.d(TAG, "precteno bajtu dat: " + data.length);
                err = 0;
            } else {
            	err = status;
            }
        } catch (Exception e) {
        	errorMessage = e.toString();
        	Log.d(TAG, "chyba: " + e);
        }
        httpclient = null;
        Log.d(TAG, "Communication.http() konci. err=" + err);
        return err;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
