/*
 * Tests HttpUtils against an HTTP server started on the loopback interface. Its one handler
 * replies with the request method, the decoded query or form body and the received Cookie header,
 * so each assertion reads exactly what the client sent. A /login request also sets a session
 * cookie, which lets a shared CookieStore be checked across two calls.
 */
package com.melmelin.joyphotos.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HttpUtilsTest {
    private static HttpServer server;
    private static String base;

    /** Echoes the method, decoded query or form body and the Cookie header; /login sets a session cookie. */
    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", HttpUtilsTest::echo);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void echo(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // The body is read until read returns -1 at end of stream, or 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        // For GET the raw query is decoded; a request with no query gives String.valueOf(null),
        // the text null. The whole string is decoded at once, so an encoded '&' or '=' inside a
        // value shows up in the reply unescaped.
        String sent = URLDecoder.decode(exchange.getRequestMethod().equals("GET") ? String.valueOf(query) : body.toString("UTF-8"), "UTF-8");
        if (exchange.getRequestURI().getPath().equals("/login")) {
            // Only /login sets the cookie, so a later call carries it only if the client kept it.
            exchange.getResponseHeaders().add("Set-Cookie", "pwg_id=s42; path=/");
        }
        // getFirst returns null when no Cookie header arrived, which the replies show as
        // cookie=null.
        byte[] reply = (exchange.getRequestMethod() + " " + sent + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static List<NameValuePair> params(String... pairs) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Arguments are taken as name, value pairs; an odd count would read past the end and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return list;
    }

    @Test
    public void getAndPostSendTheParams() throws IOException {
        // The value with a space and the value a&b must both arrive intact through the query
        // string.
        assertEquals("GET username=王 小明&x=a&b cookie=null",
                HttpUtils.doGetResponse(base + "orders", params("username", "王 小明", "x", "a&b")));
        // The POST body keeps parameter order and carries a value that itself contains '='.
        assertEquals("POST method=pwg.session.login&password=p=1 cookie=null",
                HttpUtils.doHttpsResponse(base + "ws", params("method", "pwg.session.login", "password", "p=1")));
    }

    @Test
    public void cookieStoreKeepsTheSessionBetweenCalls() throws IOException {
        CookieStore cookieStore = new BasicCookieStore();
        // The login reply is ignored; this call only stores the server's cookie in cookieStore.
        HttpUtils.doHttpsCookieResponse(base + "login", params("username", "amy"), cookieStore);
        assertEquals("POST method=pwg.session.getStatus cookie=pwg_id=s42",
                HttpUtils.doHttpsCookieResponse(base + "ws", params("method", "pwg.session.getStatus"), cookieStore));
    }
}
