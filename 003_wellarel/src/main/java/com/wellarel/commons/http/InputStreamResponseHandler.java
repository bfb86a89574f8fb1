/*
 * Supplies an HTTP response handler that returns the body of a 200 response as an in-memory
 * stream, with the same status handling as ByteArrayResponseHandler.
 */
package com.wellarel.commons.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Hands back the entity content of a 200 response as a buffered stream, so the caller reads and closes it.
 */
public class InputStreamResponseHandler implements ResponseHandler<InputStream> {
    @Override
    public InputStream handleResponse(HttpResponse httpResponse) throws IOException {
        int status = httpResponse.getStatusLine().getStatusCode();
        if (status == HttpStatus.SC_OK) {
            HttpEntity responseBody = httpResponse.getEntity();
            // EntityUtils reads the whole entity into memory first, so the returned stream no
            // longer depends on the connection and holds the full body.
            return new ByteArrayInputStream(EntityUtils.toByteArray(responseBody));
        } else if (status >= 400 && status != HttpStatus.SC_NOT_FOUND) {
            throw new HttpResponseException(status, String.format("Received status code %d", status));
        }
        return null;
    }
}
