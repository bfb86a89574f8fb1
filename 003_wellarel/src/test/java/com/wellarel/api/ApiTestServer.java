package com.wellarel.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.simpleframework.xml.core.Persister;

/**
 * In-process HTTP server for the web-API client tests: answers each action with the XML simple-xml
 * writes for the response object given for it, or with the status set by refuse().
 */
public class ApiTestServer {

    private final HttpServer server;
    private final Map<String, Object> answers = new HashMap<String, Object>();
    private final Map<String, String> params = new HashMap<String, String>();
    private int refusal;

    public ApiTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public ApiTestServer answer(String action, Object response) {
        answers.put(action, response);
        return this;
    }

    public void refuse(int status) {
        refusal = status;
    }

    /** A parameter of the last request, its path under "path". */
    public String param(String name) {
        return params.get(name);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
        params.clear();
        params.put("path", exchange.getRequestURI().getPath());
        for (NameValuePair pair : URLEncodedUtils.parse(query != null ? query : body, StandardCharsets.UTF_8)) {
            params.put(pair.getName(), pair.getValue());
        }
        Object answer = answers.get(params.get("action"));
        byte[] xml = new byte[0];
        int status = refusal != 0 ? refusal : answer == null ? 400 : 200;
        if (status == 200) {
            StringWriter writer = new StringWriter();
            try {
                new Persister().write(answer, writer);
            } catch (Exception e) {
                throw new IOException(e);
            }
            xml = writer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, xml.length == 0 ? -1 : xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }
}
