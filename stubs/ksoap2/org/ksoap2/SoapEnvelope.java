/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry here serves: only what the app
 * calls, written from its callers (see README.md, "Stand-ins").
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Only SOAP 1.1 is written, so the version asked for is not kept. */
    public SoapEnvelope(int version) {
    }
}
