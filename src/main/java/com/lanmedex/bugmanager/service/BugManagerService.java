/*
 * Operations offered over a single device: checking reachability, reading pending data into local
 * files in the background, uploading the stored files, reading its serial number, authenticating
 * and pairing it, testing the connection, and opening the local directory.
 */
package com.lanmedex.bugmanager.service;

import com.lanmedex.bugmanager.exceptions.ApplicativeException;

import java.util.concurrent.Future;

import org.apache.commons.configuration.Configuration;

public interface BugManagerService {

	boolean isDeviceReachable();

	Future<Boolean> readFromDeviceAndWriteToLocalFiles();

	void readLocalFilesAndSendToLanmedexWeb() throws ApplicativeException;

	String getSerialNumber() throws ApplicativeException;

	double getCurrentOperationProgress();

	void authenticateDevice() throws ApplicativeException;

	void pairDevice(String username, String password) throws ApplicativeException;

	void showLanmedexDirectory() throws ApplicativeException;

	void testConnection() throws ApplicativeException;

	public Configuration getConfiguration();
}
