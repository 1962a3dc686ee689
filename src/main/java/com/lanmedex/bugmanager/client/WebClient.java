/*
 * Declares the device operations a client offers: checking a model and serial number, pairing with
 * a site account, uploading records and testing the connection. Each method may throw a timeout
 * exception or a general communication exception, and sendData may also report a rejected upload.
 */
package com.lanmedex.bugmanager.client;

import com.lanmedex.bugmanager.exceptions.CommunicationTimeoutException;
import com.lanmedex.bugmanager.exceptions.DataTransmissionFailedException;
import com.lanmedex.bugmanager.exceptions.LanmedexCommunicationException;
import com.lanmedex.bugmanager.model.Record;

import java.util.List;

public interface WebClient {
	boolean authenticate(String deviceModel, String serialNumber) throws LanmedexCommunicationException, CommunicationTimeoutException;
	
	boolean pair(int siteId, String deviceModel, String serialNumber, String userName, String password) throws LanmedexCommunicationException, CommunicationTimeoutException;
	
	void sendData(String deviceModel, String serialNumber, List<? extends Record> records) 
		throws LanmedexCommunicationException, DataTransmissionFailedException, CommunicationTimeoutException;
	
	boolean testConnection() throws LanmedexCommunicationException, CommunicationTimeoutException;
}
