/*
 * Declares the remote operations as a JAX-WS RPC-style SOAP interface, from which the runtime can
 * build a proxy. Each annotation fixes the wire operation name, SOAP action and part names. The
 * Java parameter names may change freely, but the partName values and the parameter order must
 * match the service. Every operation returns a single boolean part named result.
 */
package com.lanmedex.bugmanager.client.soap;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(targetNamespace = "http://ws.lanmedex.com/lanmedex4/web/", name = "devicePortType")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface DevicePortType {

    /**
     * Takes only the model and the serial number; no credentials or site are sent.
     */
    @WebMethod(operationName = "device_fBUnPairDevice", action = "http://ws.lanmedex.com/lanmedex4/web/device_fBUnPairDevice")
    @WebResult(name = "result", targetNamespace = "http://ws.lanmedex.com/lanmedex4/web/", partName = "result")
    public boolean deviceFBUnPairDevice(
        @WebParam(partName = "device_model_name", name = "device_model_name")
        String deviceModelName,
        @WebParam(partName = "serial_number", name = "serial_number")
        String serialNumber);

    /**
     * Parameters run site, username, password, model, serial, device name; SoapWebClient.pair
     * passes them in this order even though its own signature lists model and serial first.
     */
    @WebMethod(operationName = "device_fBPairDevice", action = "http://ws.lanmedex.com/device_fBPairDevice")
    @WebResult(name = "result", targetNamespace = "http://ws.lanmedex.com/", partName = "result")
    public boolean deviceFBPairDevice(
        @WebParam(partName = "site_id", name = "site_id")
        int siteId,
        @WebParam(partName = "username", name = "username")
        String username,
        @WebParam(partName = "password", name = "password")
        String password,
        @WebParam(partName = "device_model_name", name = "device_model_name")
        String deviceModelName,
        @WebParam(partName = "serial_number", name = "serial_number")
        String serialNumber,
        @WebParam(partName = "device_name", name = "device_name")
        String deviceName);

    /**
     * Carries its payload as one String part instead of the transport array that
     * deviceFBUploadDeciveData takes.
     */
    @WebMethod(operationName = "device_fBUploadDeciveData_omron", action = "http://ws.lanmedex.com/device_fBUploadDeciveData_omron")
    @WebResult(name = "result", targetNamespace = "http://ws.lanmedex.com/", partName = "result")
    public boolean deviceFBUploadDeciveDataOmron(
        @WebParam(partName = "serial_number", name = "serial_number")
        String serialNumber,
        @WebParam(partName = "device_model_name", name = "device_model_name")
        String deviceModelName,
        @WebParam(partName = "data", name = "data")
        String data);

    /**
     * The serial number comes before the model name here, the reverse of
     * deviceFBCheckDeviceSerialNumber; records travel as one array of per-day items.
     */
    @WebMethod(operationName = "device_fBUploadDeciveData", action = "http://ws.lanmedex.com/device_fBUploadDeciveData")
    @WebResult(name = "result", targetNamespace = "http://ws.lanmedex.com/", partName = "result")
    public boolean deviceFBUploadDeciveData(
        @WebParam(partName = "serial_number", name = "serial_number")
        String serialNumber,
        @WebParam(partName = "device_model_name", name = "device_model_name")
        String deviceModelName,
        @WebParam(partName = "device_data_record_transport", name = "device_data_record_transport")
        DeviceDataRecordTransportArray deviceDataRecordTransport);

    @WebMethod(operationName = "device_fBCheckDeviceSerialNumber", action = "http://ws.lanmedex.com/device_fBCheckDeviceSerialNumber")
    @WebResult(name = "result", targetNamespace = "http://ws.lanmedex.com/", partName = "result")
    public boolean deviceFBCheckDeviceSerialNumber(
        @WebParam(partName = "device_model_name", name = "device_model_name")
        String deviceModelName,
        @WebParam(partName = "serial_number", name = "serial_number")
        String serialNumber);

    /**
     * Takes no parameters; its only output is the boolean result part.
     */
    @WebMethod(operationName = "device_fBConnectionTest", action = "http://ws.lanmedex.com/device_fBConnectionTest")
    @WebResult(name = "result", targetNamespace = "http://ws.lanmedex.com/", partName = "result")
    public boolean deviceFBConnectionTest();
}
