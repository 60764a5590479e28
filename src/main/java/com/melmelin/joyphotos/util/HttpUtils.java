/*
 * Every public method builds a connection with open, sends its request and reads the whole reply
 * through readBody, which is also what carries out the exchange. The cookie variants call
 * sendCookies before any body is written, because request headers can't be changed once the output
 * stream is open. They call keepCookies after readBody, once the response headers have arrived.
 * The caller's CookieStore is the only state carried between calls, so passing the same store
 * keeps a session across requests.
 */
package com.melmelin.joyphotos.util;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Requests to the shop back end. Every method returns the reply body as text and throws on a
 * network failure; callers catch the exception.
 */
public class HttpUtils {
    private static final String CHARSET = "UTF-8";
    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET with the params URL-encoded as the query string (none: the bare URL).
     */
    public static String doGetResponse(String url, List<NameValuePair> params) throws IOException {
        // An empty params list formats to an empty string and leaves the URL as it is; otherwise
        // the separator depends on whether a query is already there, so a URL ending in "?x=1"
        // plus k=v gets "&k=v".
        String query = URLEncodedUtils.format(params, CHARSET);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        return readBody(conn);
    }

    /**
     * Form POST (application/x-www-form-urlencoded, UTF-8).
     */
    public static String doHttpsResponse(String url, List<NameValuePair> params) throws IOException {
        HttpURLConnection conn = open(url);
        // writeForm sets POST and sends the body; readBody then fetches the reply.
        writeForm(conn, params);
        return readBody(conn);
    }

    /**
     * Form POST that sends the cookies held in cookieStore and keeps the ones the server sets.
     */
    public static String doHttpsCookieResponse(String url, List<NameValuePair> params, CookieStore cookieStore) throws IOException {
        HttpURLConnection conn = open(url);
        sendCookies(conn, cookieStore);
        writeForm(conn, params);
        String body = readBody(conn);
        keepCookies(conn, cookieStore);
        return body;
    }

    /**
     * Multipart POST of the entity (its writeTo reports the upload progress), with the cookies of
     * cookieStore sent and the ones the server sets kept.
     */
    public static String doMultipartCookieResponse(String url, HttpEntity entity, CookieStore cookieStore) throws IOException {
        HttpURLConnection conn = open(url);
        sendCookies(conn, cookieStore);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // The entity's Content-Type carries the multipart boundary, so it is copied as it stands.
        conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
        // A known length allows fixed-length streaming; a negative length means the length is
        // unknown, so chunked mode is used, where 0 picks the default chunk size. Either way the
        // upload streams out and is not held whole in memory.
        if (entity.getContentLength() >= 0) {
            conn.setFixedLengthStreamingMode(entity.getContentLength());
        } else {
            conn.setChunkedStreamingMode(0);
        }
        OutputStream out = conn.getOutputStream();
        try {
            entity.writeTo(out);
        } finally {
            out.close();
        }
        String body = readBody(conn);
        keepCookies(conn, cookieStore);
        return body;
    }

    private static void sendCookies(HttpURLConnection conn, CookieStore cookieStore) {
        URL u = conn.getURL();
        StringBuilder cookieHeader = new StringBuilder();
        Date now = new Date();
        for (Cookie cookie : cookieStore.getCookies()) {
            // Expired cookies are left out, including those stored with a zero max-age.
            if (cookie.isExpired(now)) {
                continue;
            }
            // The host must end with the cookie's domain and the path must start with the cookie's
            // path; a null domain or path matches any request.
            if (cookie.getDomain() != null && !u.getHost().endsWith(cookie.getDomain())) {
                continue;
            }
            if (cookie.getPath() != null && !u.getPath().startsWith(cookie.getPath())) {
                continue;
            }
            if (cookieHeader.length() > 0) {
                cookieHeader.append("; ");
            }
            // Cookies are joined into one header, for example "a=1; b=2".
            cookieHeader.append(cookie.getName()).append("=").append(cookie.getValue());
        }
        if (cookieHeader.length() > 0) {
            conn.setRequestProperty("Cookie", cookieHeader.toString());
        }
    }

    private static void keepCookies(HttpURLConnection conn, CookieStore cookieStore) {
        URL u = conn.getURL();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // The status line sits under a null key in the header map, so it is skipped before
            // names are compared; the comparison ignores case.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String value : header.getValue()) {
                for (HttpCookie httpCookie : HttpCookie.parse(value)) {
                    BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
                    // A cookie with no Domain or Path attribute is scoped to the request host and
                    // to "/".
                    cookie.setDomain(httpCookie.getDomain() != null ? httpCookie.getDomain() : u.getHost());
                    cookie.setPath(httpCookie.getPath() != null ? httpCookie.getPath() : "/");
                    // A negative max-age means none was given, so the cookie gets no expiry date;
                    // 3600 becomes an expiry one hour from now.
                    if (httpCookie.getMaxAge() >= 0) {
                        cookie.setExpiryDate(new Date(System.currentTimeMillis() + httpCookie.getMaxAge() * 1000L));
                    }
                    cookieStore.addCookie(cookie);
                }
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static void writeForm(HttpURLConnection conn, List<NameValuePair> params) throws IOException {
        // The form is encoded to bytes once, so the fixed length matches exactly: params a=1 and
        // b="x y" become "a=1&b=x+y", 9 bytes.
        byte[] form = URLEncodedUtils.format(params, CHARSET).getBytes(CHARSET);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + CHARSET);
        conn.setFixedLengthStreamingMode(form.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(form);
        } finally {
            out.close();
        }
    }

    /**
     * The body is returned whatever the status code, so the server's own error reply reaches the
     * caller.
     */
    private static String readBody(HttpURLConnection conn) throws IOException {
        // Status 400 and above is read from the error stream, which is null when the server sent
        // no body; that case becomes an IOException naming the code and URL.
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + conn.getResponseCode() + " with no body: " + conn.getURL());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes whole.
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
