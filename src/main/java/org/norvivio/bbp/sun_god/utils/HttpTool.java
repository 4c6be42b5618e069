/*
 * Performs HTTP calls for the app and keeps one JSESSIONID value in static state that every GET
 * and POST sends as a cookie. getRequest and postRequest each build a fresh DefaultHttpClient with
 * a new cookie store seeded from sessionid. After the response, postRequest reads the session id
 * back from that store, so a login POST updates the id used by later calls. setCookies and
 * setSessionId(String) take the id from a raw cookie header string instead, and clearSessionInfo
 * resets all of it along with the WebView session cookies. The two getFileLength methods probe a
 * URL with a plain HttpURLConnection and return the reported content length.
 */
package org.norvivio.bbp.sun_god.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP 请求工具，所有请求共用同一个 JSESSIONID 会话。
 */
public final class HttpTool {
    private static String TAG = HttpTool.class.getName();
    /**
     * Read once when the class is initialised, so a later change to the configured server is not
     * seen here.
     */
    public static final String BASE_URL = ConfigEntity.getInstance().server;
    public static final String ANDROIDSESSIONKEY = "Set-Cookie";
    public static final String SESSIONKEY = "JSESSIONID";
    /**
     * Shared by all requests in the process with no synchronisation. Both setSessionId overloads
     * write it; getRequest, postRequest and getSessionIdWithCookies read it; clearSessionInfo sets
     * it to null.
     */
    public static String sessionid;
    /**
     * After each postRequest, holds the last cookie in the client's store; reset by
     * clearSessionInfo.
     */
    public static Cookie myCookie;
    /**
     * Raw cookie string kept by setCookies; nothing in this class reads it back.
     */
    private static String cookies;

    
    /**
     * 获取文件大小，文件名部分会先做 URL 编码；失败或长度未知时返回 -1.
     */
    public static int getFileLength(String url, int waitTimes){
        int size = 0;
        try{
            String surl = url.substring(url.lastIndexOf("/") + 1);
            String baseurl = url.substring(0, url.lastIndexOf("/"));
            // substring drops the last slash, so it is normally appended again here.
            baseurl = baseurl.endsWith("/") ? baseurl : baseurl + "/";
            String encodeurlStr = baseurl + URLEncoder.encode(surl, "UTF-8");
            URL newurl = new URL(encodeurlStr);
            HttpURLConnection conn = (HttpURLConnection) newurl.openConnection();
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("contentType", "utf-8");
            // Only the connect phase is limited to 6000 ms.
            conn.setConnectTimeout(6000);
            conn.connect();
            int code = conn.getResponseCode();
            // A non-200 response leaves size at 0, so callers see 0 rather than -1 in that case.
            if (code == HttpURLConnection.HTTP_OK){
                size = conn.getContentLength();
                // getContentLength gives -1 when the header is absent, and 0 is also mapped to -1,
                // so a non-positive result means unknown.
                size = size > 0 ? size : -1;
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "无法获得文件大小:" + e.getMessage());
            e.printStackTrace();
            return -1;
        }
        return size;
    }
    
    /**
     * Same probe as getFileLength, but the URL is sent exactly as given, with browser-style
     * headers and the URL as its own Referer. Returns the length on 200, 0 on any other status,
     * and -1 when an exception is thrown.
     */
    public static int getFileLengthNoEcodeUrl(String url, int waitTimes){
        InputStream is = null;
        try{
            final URL downUrl =  new URL(url);
            HttpURLConnection conn = (HttpURLConnection) downUrl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", url);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.connect();
            int size = 0;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
            {
                size = conn.getContentLength();
                // When the standard length is unknown, falls back to parsing the header of that
                // exact name; a non-numeric value throws and ends in the -1 path.
                if(size < 0){
                    String lengthHeader = conn.getHeaderField("Content_Length");
                    if(StringUtil.isValid(lengthHeader)){
                        size = Integer.parseInt(lengthHeader);
                    }
                }
            }
            return size;// 根据响应获取文件大小  
        } catch (Exception e) {
            Log.w(TAG, "无法获得文件大小:" + e.getMessage());
            e.printStackTrace();
        }finally{
            if(is != null){
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }
    
    public static String getRequest(String url) throws Exception {
        // A new client per call, so no connection or cookie survives between requests except the
        // static sessionid.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = null;
        System.out.println(">>>GET = " + url);
        try {
            httpget = new HttpGet(url);
            CookieStore cookieStore = new BasicCookieStore();
            // Sends the current static session id, whatever it holds, including null.
            Cookie cookie = new UCookies(SESSIONKEY, sessionid);
            cookieStore.addCookie(cookie);
            ((DefaultHttpClient) httpclient).setCookieStore(cookieStore);
            /* 设置浏览器 */
            setUserAgent(httpget);          
            System.out.println("---"+SESSIONKEY+" getRequest");
            HttpResponse response = httpclient.execute(httpget);
            // Body lines are joined with no separators, so line breaks are lost; a non-200 status
            // returns null.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) 
            {
                StringBuilder sb = new StringBuilder();
                String s;
                BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                s = br.readLine();
                while (s != null) 
                {
                    sb.append(s);
                    s = br.readLine();
                }
                String result = sb.toString();
                System.out.println("<<< GET RESULT " + url + " = " + result);
                return result;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the result string has been built, so shutting the client down does not
            // cut off the body already read.
            httpclient.getConnectionManager().shutdown();
        }
        // Reached only when an exception was caught, so callers get this fixed message rather than
        // null.
        return "获取数据失败！";
    }

    /**
     * Sends rawParams as a UTF-8 form body with the current session cookie, then updates sessionid
     * and myCookie from the client's cookie store. Returns the body on 200, and null on any other
     * status or on an exception. A null or empty map posts an empty form.
     */
    public static String postRequest(String url, Map<String, String> rawParams) 
    {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = null;
            try {
                httppost = new HttpPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                StringBuffer paramsStr = new StringBuffer();
                if (rawParams != null && !rawParams.isEmpty()){
                    for (String key : rawParams.keySet()) 
                    {
                        params.add(new BasicNameValuePair(key, rawParams.get(key)));
                        // paramsStr only feeds the log line and is not URL-encoded.
                        paramsStr.append("&");
                        paramsStr.append(key +"="+rawParams.get(key));
                    }
                }
                httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                CookieStore cookieStore = new BasicCookieStore();
                Cookie cookie = new UCookies(SESSIONKEY, sessionid);
                cookieStore.addCookie(cookie);
                ((DefaultHttpClient) httpclient).setCookieStore(cookieStore);
                
                setUserAgent(httppost);
                HttpResponse response = httpclient.execute(httppost);
                // The store handed to the client also receives cookies from the response, so this
                // list holds the sent cookie plus those the server set.
                List<Cookie> cookies = ((DefaultHttpClient) httpclient).getCookieStore().getCookies();
                if (!cookies.isEmpty()) 
                {
                    // Only the last cookie in the list remains in myCookie.
                    for (int i = 0; i < cookies.size(); i++)
                    {
                        myCookie = cookies.get(i);
                    }
                }
                // 取出jessionid
                setSessionId(cookieStore.getCookies());
                System.out.println(" --- post "+SESSIONKEY+" updated");
                myCookie.getDomain();
                System.out.println("myCookie.getDomain() = "+myCookie.getDomain());
                
                System.out.println("name = " + myCookie.getName());
                
                System.out.println(">>> POST : " + url+"?" + paramsStr.toString());
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder sb = new StringBuilder();
                    String s;
                    BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    s = br.readLine();
                    while (s != null) {
                        sb.append(s);
                        s = br.readLine();
                    }
                    String result = sb.toString();
                    System.out.println("<<< POST " + url + " result: " + result);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                httpclient.getConnectionManager().shutdown();
            }
        return null;
    }
    
    /**
     * 
     * setCookies:保存cookies. <br/>
     *
     * @param cookiesv
     */
    public static void setCookies(String cookiesv) {
		// Invalid input leaves both the stored cookie string and sessionid unchanged.
		if(StringUtil.isValid(cookiesv)){
			cookies = cookiesv;
			setSessionId(cookiesv);
		}
	}

    /**
     * setSessionId:保存sessionid. <br/>
     *
     * @param respCookieList
     */
    public static void setSessionId(List<Cookie> respCookieList) {
        // Stops at the first JSESSIONID cookie. If that cookie's value is null, sessionid keeps
        // its old value and later cookies are not checked.
        if (respCookieList != null && !respCookieList.isEmpty()) {
            for (Cookie ck : respCookieList) {
                if (SESSIONKEY.equals(ck.getName())) {
                    if (ck.getValue() != null) {
                        sessionid = ck.getValue();
                        System.out.println("---"+SESSIONKEY+" postRequest  update");
                    }
                    break;
                }
            }
        }
    }
	
	/**
	 * For example, sessionid "abc" gives "JSESSIONID=abc", the form of a Cookie header entry; an
	 * invalid id gives "".
	 */
	public static String getSessionIdWithCookies(){
        if (!StringUtil.isValid(sessionid)) {
            return "";
        }
        return SESSIONKEY + "=" + sessionid;
    }

    public static void setSessionId(String cookies) {
        if (StringUtil.isValid(cookies)) {
            if (cookies.indexOf(";") != -1) {
                cookies += ";";
            }
            String[] tempstrs = cookies.split(";");
            for (String temp :tempstrs) {
                String[] tempproperty = temp.split("=");
                // Keys are compared without trimming, so only a segment starting exactly with
                // "JSESSIONID" matches. In "a=1; JSESSIONID=x" the second segment begins with a
                // space and is skipped.
                if(SESSIONKEY.equals(tempproperty[0])){
                    // Keeps everything after "JSESSIONID=", including any later "="; for example,
                    // "JSESSIONID=ab=c" gives "ab=c".
                    sessionid = temp.substring(SESSIONKEY.length() + 1);
                    break;
                }
            }
        }
    }
   
    /**
     * Same User-Agent string that MyHttpCookies.getHttpHeader builds, so both request paths
     * identify alike.
     */
    private static void setUserAgent(HttpRequestBase req) {
        req.setHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 3.0; en-us; zh-CN;)AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
    }
    
    /**
     * clearSessionInfo:清除会话信息. <br/>
     *
     * @param c
     */
    public static void clearSessionInfo(Context c){
        // The in-memory session is cleared first, so the next request sends no stored session id.
        cookies = null;
        sessionid = null;
        myCookie = null;
        // The sync manager is created before CookieManager is used, as older WebView versions
        // require. removeSessionCookie then drops only cookies without an expiry.
        CookieSyncManager.createInstance(c);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
    }
    
    /**
     * Same value as getSessionIdWithCookies: "JSESSIONID=<id>" or "".
     */
    public static String getCookes(){
    	return getSessionIdWithCookies();
    }
    
}
