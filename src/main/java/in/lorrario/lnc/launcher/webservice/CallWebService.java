/*
 * Authenticates a user against a SOAP web service and logs each call. authenticateBiker logs the
 * inputs with the password masked. It then builds an AuthenticateUserNew request and passes it to
 * GetResult, which posts it and returns the reply text. Failures come back as the strings
 * "CONNECTION_TIMEOUT" or "ERROR : " rather than as exceptions. All logging goes through
 * appendLogs, which uses the application context held in a static field.
 */
package in.lorrario.lnc.launcher.webservice;

import android.content.Context;

import in.lorrario.lnc.launcher.application.LogiCloudApplication;
import in.lorrario.lnc.launcher.model.LoginInputModel;
import in.lorrario.lnc.launcher.utils.AppendLog;
import in.lorrario.lnc.launcher.utils.CommonMethodsClass;

import java.net.SocketException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallWebService {

    /**
     * Read once when the class loads; appendLogs passes it to AppendLog on every call.
     */
    private static Context context = LogiCloudApplication.getAppContext();
    private String NAMESPACE = "http://webxpress.in/";
    private String NAMESPACE_DROPSHIPMENT = "http://tempuri.org/";

    /**
     * Each logging block has its own try, so a logging failure cannot skip the service call or the
     * return. Callers tell a reply from a failure only by comparing the returned string.
     */
    public String authenticateBiker(LoginInputModel models) {
        String response = "";
        try {
            appendLogs("AuthenticateUserNew");
            appendLogs("Date " + CommonMethodsClass.getCurrentDateTime());
            appendLogs("input");
            appendLogs("Username :" + models.getUserName());
            appendLogs("Password :****");
            appendLogs("DeviceId :" + models.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The SOAP action is the namespace with the method name appended.
            String SOAP_ACTION = NAMESPACE + "AuthenticateUserNew";
            String METHOD_NAME = "AuthenticateUserNew";
            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty("userName", models.getUserName());
            Request.addProperty("password", models.getPassword());
            Request.addProperty("deviceid", models.getDeviceId());
            ArrayList<String> soapResult = GetResult(Request, SOAP_ACTION);
            // GetResult adds exactly one entry on every path, so index 0 is always present.
            response = soapResult.get(0);

        } catch (Exception e) {
            appendLogs("****** Service Call Exception ******");
            appendLogs(e.getMessage());
            response = "ERROR : ";
        }
        try {
            appendLogs("output ");
            appendLogs(response);
            appendLogs("--------------------------------------------");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Wraps the request in a SOAP 1.1 envelope, posts it and always returns a one-element list
     * holding the reply or an error marker.
     */
    private ArrayList<String> GetResult(SoapObject request, String SOAP_ACTION) {
        ArrayList<String> results = new ArrayList<String>();
        String SOAPResponse = "";
        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            // dotNet mode makes ksoap2 encode the envelope the way an ASP.NET .asmx service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The system property lnc.service.url points the app at another service, such as the stand-in of stubs/
            String URL = System.getProperty("lnc.service.url", "https://mobileapi.example/Service/MobileService.asmx");
            // The timeout is 120000 ms, which is two minutes.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 120000);

            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object obj = envelope.getResponse();

                // ksoap2 renders an empty element as "anyType{}", so that is treated like an empty
                // reply.
                if (obj != null && !obj.toString().equals("")
                        && !obj.toString().equals("anyType{}")) {
                    SOAPResponse = obj.toString();
                } else {
                    // Empty or null responses are passed back as they are; a null one ends up as an error below
                    results.add(obj.toString());
                    return results;
                }
            } catch (SocketException e) {
                // Any SocketException, not only a timeout, is reported as "CONNECTION_TIMEOUT".
                SOAPResponse = "CONNECTION_TIMEOUT";
                appendLogs("Service Call Exception");
                appendLogs(e.getMessage());
            } catch (Exception ex) {
                SOAPResponse = "ERROR : ";
                appendLogs(ex.getMessage());
            }

        } catch (Exception e) {
            appendLogs(e.getMessage());
            SOAPResponse = "ERROR : ";
        }
        results.add(SOAPResponse);

        return results;
    }


    /**
     * Exceptions are swallowed so that logging can never interrupt a service call.
     */
    private static void appendLogs(String key) {
        try {
            new AppendLog().appendLog(context, key, "LNC LAUNCHER.jpeg");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
