package com.lanmedex.bugmanager.service;

import com.lanmedex.bugmanager.exceptions.StorageException;
import com.lanmedex.bugmanager.model.Record;

import java.util.List;

public interface FileStorageService {

	/**
	 * Store records to a local file
	 * 
	 * @param deviceModel 
	 * 
	 * @param records
	 * @throws StorageException
	 */
	void storeRecordsToFile(String deviceModel, List<? extends Record> records)
			throws StorageException;

	/**
	 * Read all records from the working dir
	 * 
	 * @param deviceModel 
	 * 
	 * @throws StorageException
	 */
	List<? extends Record> readAllRecordsFromWorkingDir(String deviceModel)
			throws StorageException;

	/**
	 * Clear the working dir
	 * 
	 * @param deviceModel 
	 * 
	 * @throws StorageException
	 */
	void clearWorkingDir(String deviceModel)
			throws StorageException;

	/**
	 * Opens the working directory itself; unlike the other methods it takes no device model.
	 */
	void exploreWorkingDir() throws StorageException;

}
