/*
 * Turns an HTTP response into the full body as a byte array when the status is 200.
 */
package com.wellarel.commons.http;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

public class ByteArrayResponseHandler implements ResponseHandler<byte[]> {
    @Override
    public byte[] handleResponse(HttpResponse httpResponse) throws IOException {
        int status = httpResponse.getStatusLine().getStatusCode();
        if (status == HttpStatus.SC_OK) {
            HttpEntity responseBody = httpResponse.getEntity();
            return IOUtils.toByteArray(responseBody.getContent());
        } else if (status >= 400 && status != HttpStatus.SC_NOT_FOUND) {
            throw new HttpResponseException(status, String.format("Received status code %d", status));
        }
        return null;
    }
}
