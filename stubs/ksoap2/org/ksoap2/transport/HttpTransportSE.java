/*
 * Stand-in for ksoap2-android's HttpTransportSE: posts the envelope's SOAP 1.1 request over HTTP
 * and hands the answer back to it (see README.md, "Stand-ins").
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * A refused or timed-out connection is thrown as a SocketException; an HTTP error without a
     * SOAP fault in it, as an IOException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            try {
                envelope.parseResponse(in);
            } catch (IOException e) {
                // An HTTP error answer is still parsed so that a SOAP fault inside it is rethrown.
                // A fault is recognised only by its "SOAP fault" message prefix, whereas ksoap2
                // throws a SoapFault.
                if (status < 400 || e.getMessage().startsWith("SOAP fault")) {
                    throw e;
                }
            } finally {
                in.close();
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
        } catch (SocketTimeoutException e) {
            throw new SocketException("Timed out: " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }
}
