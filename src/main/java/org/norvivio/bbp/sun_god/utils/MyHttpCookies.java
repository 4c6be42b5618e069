/*
 * Holds an HttpClient CookieStore, a cached default header set and a raw cookie string, and copies
 * the store's cookies into the WebView CookieManager. A caller sets the store with setuCookie,
 * then calls syncCookies with a CookieSyncManager so WebView pages send the same cookies as the
 * HTTP client. Its cookie string and session handling are separate from HttpTool's own fields;
 * only the JSESSIONID name is shared.
 */
package org.norvivio.bbp.sun_god.utils;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

public class MyHttpCookies
{
    /**
     * Evaluated once, at class initialisation.
     */
    public static String baseurl = ConfigEntity.getInstance().server;
    /**
     * Null until setuCookie is called; syncCookies does nothing while it is null.
     */
    private static CookieStore uCookie = null;
    private static Header[] httpHeader = null;
    private static String httpProxyStr = null; // 代理
    private static String cookies;

    public static CookieStore getuCookie()
    {
        return uCookie;
    }

    public static void setuCookie(CookieStore ucookie)
    {
        MyHttpCookies.uCookie = ucookie;
    }

    public static Header[] getHttpHeader()
    {
        // Built on the first call and cached; the array holds only a User-Agent header.
        if (httpHeader == null)
        {
            Header[] head =
            { new BasicHeader(HTTP.USER_AGENT,
                    "Mozilla/5.0 (Linux; U; Android 3.0; en-us; zh-CN;)AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13") };
            httpHeader = head;
        }
        return httpHeader;
    }

    public static String getHttpProxyStr()
    {
        return httpProxyStr;
    }

    /**
     * syncCookies:sync cookies from httpclient to webview. <br/>
     *
     * @param syncManager 需要同步的CookieSyncManager
     */
    public static void syncCookies(CookieSyncManager syncManager)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        if (MyHttpCookies.uCookie != null)
        {
            cookieManager.setAcceptCookie(true);
            List<Cookie> cookies = MyHttpCookies.uCookie.getCookies();
            for (Cookie myCookie : cookies)
            {
                // For example, cookie JSESSIONID=abc for domain example.org becomes
                // "JSESSIONID=abc; domain=example.org", stored under that domain.
                String cookieString = myCookie.getName() + "=" + myCookie.getValue() + "; domain=" + myCookie.getDomain();
                cookieManager.setCookie(myCookie.getDomain(), cookieString);
                setSessionId(cookieString);
                // Flushes after every cookie rather than once at the end.
                syncManager.sync(); // 很重要
                System.out.println("------cookie synced: " + myCookie.getName() + "; domain=" + myCookie.getDomain());
            }
        }
    }

    public static String getCookiesAsStr()
    {
        if (StringUtil.isValid(cookies))
        {
            // Appends to the stored field itself, so the returned string grows across repeated
            // calls while a semicolon is present.
            if (cookies.indexOf(";") != -1)
            {
                cookies += ";";
            }
            return cookies;
        }
        return "";
    }

    /**
     * 
     * setCookies:save cookies. <br/>
     * 
     * @param cookiesv
     */
    public static void setCookies(String cookiesv)
    {
        if (StringUtil.isValid(cookiesv))
        {
            cookies = cookiesv;
            setSessionId(cookiesv);
        }
    }

    /**
     * 
     * setSessionId:saveSessionId. <br/>
     * 
     * @param cookies
     */
    public static void setSessionId(String cookies)
    {
        if (StringUtil.isValid(cookies))
        {
            if (cookies.indexOf(";") != -1)
            {
                cookies += ";";
            }
            String[] tempstrs = cookies.split(";");
            for (String temp : tempstrs)
            {
                String[] tempproperty = temp.split("=");
                // Only logs when a segment's key is exactly JSESSIONID; this method stores no
                // value.
                if (HttpTool.SESSIONKEY.equals(tempproperty[0]))
                {
                    System.err.println("My http cookies update");
                    break;
                }
            }
        }
    }
}
