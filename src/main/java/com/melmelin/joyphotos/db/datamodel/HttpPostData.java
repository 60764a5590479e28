/*
 * Bundles what one HTTP request needs: a target URL, form parameters as Apache HttpClient
 * NameValuePair entries, an optional CookieStore for session cookies, optional image bytes and a
 * method string. The constructor takes only the URL and the parameters. The cookie store, image
 * data and method stay null until set, so code reading them must handle null.
 */
package com.melmelin.joyphotos.db.datamodel;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;

public class HttpPostData {
    private String                   m_url;
    private List<NameValuePair>      m_params;
    private CookieStore              m_cookieStore;
    private ByteArrayImageData       byteArrayImageData;
    private String                   m_method;

    /**
     * The params list is kept by reference, so later changes to the caller's list show up here.
     */
    public HttpPostData(String url, List<NameValuePair> params) {
        m_url = url;
        m_params = params;
    }

    public String getUrl() {
        return m_url;
    }

    public void setUrl(String m_url) {
        this.m_url = m_url;
    }

    public List<NameValuePair> getParams() {
        return m_params;
    }

    public void setParams(List<NameValuePair> m_params) {
        this.m_params = m_params;
    }

    public CookieStore getCookieStore() {
        return m_cookieStore;
    }

    public void setCookieStore(CookieStore m_cookieStore) {
        this.m_cookieStore = m_cookieStore;
    }

    public ByteArrayImageData getByteArrayImageData() {
        return byteArrayImageData;
    }

    public void setByteArrayImageData(ByteArrayImageData byteArrayImageData) {
        this.byteArrayImageData = byteArrayImageData;
    }

    public String getMethod() {
        return m_method;
    }

    public void setMethod(String method) {
        this.m_method = method;
    }
}
