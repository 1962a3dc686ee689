/*
 * Implements the device client over a SOAP port that must be injected through setPort before any
 * call. Each public method forwards its arguments to one port operation and returns or checks its
 * boolean result. A WebServiceException becomes a timeout exception when a ConnectException lies
 * in its cause chain, and a general communication exception otherwise. Uploads first regroup
 * records by day: each day's record bytes are concatenated, Base64-encoded and labelled with that
 * whole day as the time span.
 */
package com.lanmedex.bugmanager.client.impl;

import com.lanmedex.bugmanager.Utils;
import com.lanmedex.bugmanager.client.WebClient;
import com.lanmedex.bugmanager.client.soap.DeviceDataRecordTransport;
import com.lanmedex.bugmanager.client.soap.DeviceDataRecordTransportArray;
import com.lanmedex.bugmanager.client.soap.DevicePortType;
import com.lanmedex.bugmanager.exceptions.CommunicationTimeoutException;
import com.lanmedex.bugmanager.exceptions.DataTransmissionFailedException;
import com.lanmedex.bugmanager.exceptions.LanmedexCommunicationException;
import com.lanmedex.bugmanager.model.Record;

import java.net.ConnectException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.ws.WebServiceException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;

public class SoapWebClient implements WebClient {
	/**
	 * Every method dereferences this port, so calls made before setPort runs throw a
	 * NullPointerException.
	 */
	private DevicePortType port;
	private final static Logger logger = Logger.getLogger(SoapWebClient.class); 
	
	@Override
	public boolean authenticate(String deviceModel, String deviceSerialNumber) 
			throws LanmedexCommunicationException, CommunicationTimeoutException {
		try {
			return port.deviceFBCheckDeviceSerialNumber(deviceModel, deviceSerialNumber);
		} catch (WebServiceException e) {
			logger.error("SOAP error during authentication", e);
			// A service that can't be reached shows as a ConnectException somewhere in the cause
			// chain. Any other fault becomes LanmedexCommunicationException; the original is only
			// logged, not chained.
			if (ExceptionUtils.indexOfThrowable(e, ConnectException.class) != -1)
				throw new CommunicationTimeoutException();
			throw new LanmedexCommunicationException();
		}
	}
	
	@Override
	public boolean pair(int siteId, String deviceModel, String deviceSerialNumber, String userName, String password) 
			throws LanmedexCommunicationException, CommunicationTimeoutException {

		try {
			// The port takes credentials before model and serial, and also receives a device name
			// built from the model, so model "X1" is sent as "My X1".
			return port.deviceFBPairDevice(
				siteId, 
				userName, 
				password, 
				deviceModel, 
				deviceSerialNumber, 
				"My " + deviceModel
			);	
		} catch (WebServiceException e) {
			logger.error("SOAP error during pairing", e);
			if (ExceptionUtils.indexOfThrowable(e, ConnectException.class) != -1)
				throw new CommunicationTimeoutException();
			throw new LanmedexCommunicationException();
		}
	}

	@Override
	public void sendData(String deviceModel, String deviceSerialNumber, List<? extends Record> records)
			throws LanmedexCommunicationException, DataTransmissionFailedException, CommunicationTimeoutException {
		
		// getItem creates the list lazily and returns it live, so addAll fills the very object
		// passed to the port.
		DeviceDataRecordTransportArray items = new DeviceDataRecordTransportArray();
		items.getItem().addAll(toDeviceDataRecordTransportList(records));
		
		try {
			// This exception is not a WebServiceException, so the catch below does not translate it
			// and it reaches the caller unchanged.
			if (!port.deviceFBUploadDeciveData(deviceSerialNumber, deviceModel, items)) {
				throw new DataTransmissionFailedException();
			}
			
		} catch (WebServiceException e) {
			logger.error("SOAP error during transmission", e);
			if (ExceptionUtils.indexOfThrowable(e, ConnectException.class) != -1)
				throw new CommunicationTimeoutException();
			throw new LanmedexCommunicationException();
		}
	}
	
	private List<DeviceDataRecordTransport> toDeviceDataRecordTransportList(List<? extends Record> records) {
		// Formats in the default time zone, the same zone mapRecordsByDate used for its midnight
		// keys, so each key prints as its own day.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Sized to the record count, which is an upper bound because there is one item per
		// distinct day.
		ArrayList<DeviceDataRecordTransport> items = new ArrayList<DeviceDataRecordTransport>(records.size());
		
		// each day is represented as one item
		Map<Date /*day*/, List<Record>> recByDate = Utils.mapRecordsByDate(records);
		
		for (Map.Entry<Date /*day*/, List<Record> /*records*/> itemRecords : recByDate.entrySet()) {
			// first we need to know what is the size of single record
			int oneRecordSize = itemRecords.getValue().iterator().next().asBytes().length;
			
			int pos = 0;
	        // For a day with 3 records of 16 bytes, upData is 48 bytes and the copies land at
	        // offsets 0, 16 and 32; a shorter record makes arraycopy throw, a longer one is cut to
	        // oneRecordSize.
	        byte[] upData = new byte[oneRecordSize * itemRecords.getValue().size()];
	        
	        for (Record rec : itemRecords.getValue()) {
	        	System.arraycopy(rec.asBytes(), 0, upData, pos, oneRecordSize);
	        	pos += oneRecordSize;
	        }
	        
			// item data is a base64 encoded String
			DeviceDataRecordTransport item = new DeviceDataRecordTransport();
			item.setData(new String(Base64.encodeBase64(upData)));
			
			// item coverage is a whole day (from 00:00 to 23:59)
			item.setFromDate(dateFormat.format(itemRecords.getKey()) + " 00:00");
			item.setToDate(dateFormat.format(itemRecords.getKey()) + " 23:59");
			
			items.add(item);
		}
		logger.info("Number of items to send is: " + items.size());
		return items;
	} 

	@Override
	public boolean testConnection() throws LanmedexCommunicationException, CommunicationTimeoutException {
		try {
			return port.deviceFBConnectionTest();
			
		} catch (WebServiceException e) {
			logger.error("SOAP error during connection test", e);
			if (ExceptionUtils.indexOfThrowable(e, ConnectException.class) != -1)
				throw new CommunicationTimeoutException();
			throw new LanmedexCommunicationException();
		}
	}
	
	/**
	 * With Spring's required-annotation check active, a bean definition that leaves the port unset
	 * fails when the bean is created.
	 */
	@Required
	public void setPort(DevicePortType port) {
		this.port = port;
	}
}
