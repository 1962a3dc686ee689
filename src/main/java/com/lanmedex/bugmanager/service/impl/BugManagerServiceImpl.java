/*
 * Coordinates a device service, a file storage service and a web client around one configured
 * device model. Data moves in two steps: readFromDeviceAndWriteToLocalFiles pulls pending records
 * from the device on a pool thread and stores them locally, then
 * readLocalFilesAndSendToLanmedexWeb loads the stored records, sends them with the device serial
 * number, and may then clear the local files and purge the device. A non-empty serial number is
 * required before sending, authenticating or pairing, and the collaborators arrive through setters
 * before use.
 */
package com.lanmedex.bugmanager.service.impl;

import com.lanmedex.bugmanager.client.WebClient;
import com.lanmedex.bugmanager.exceptions.ApplicativeException;
import com.lanmedex.bugmanager.exceptions.AuthenticationException;
import com.lanmedex.bugmanager.exceptions.BugIdException;
import com.lanmedex.bugmanager.model.Record;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.service.DeviceService;
import com.lanmedex.bugmanager.service.FileStorageService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class BugManagerServiceImpl implements BugManagerService {

    /**
     * Not marked required, but readFromDeviceAndWriteToLocalFiles dereferences it, so it must be
     * set before that call.
     */
    private ThreadPoolTaskExecutor executor;
    private DeviceService deviceService;
    private WebClient webClient;
    private FileStorageService fileStorageService;
    private Configuration configuration;
    private String deviceModel;
    /**
     * Stays 0 unless setSiteId is called; only pairDevice uses it.
     */
    private int siteId;
    /**
     * Both flags default to false, so by default sent files stay on disk and the device is not
     * purged.
     */
    private boolean purgeDataAfterSend;
    private boolean deleteRecordsAfterSend;

    private static final Logger logger = Logger
            .getLogger(BugManagerServiceImpl.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public double getCurrentOperationProgress() {
        return deviceService.getCurrentOperationProgress();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDeviceReachable() {
        return deviceService.isReachable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Boolean> readFromDeviceAndWriteToLocalFiles() {
        // reset the progress counter
        deviceService.resetCurrentOperationProgress();

        logger.info("About to read pending data from the device");
        // Submits straight to the underlying pool; the returned future completes with true only
        // after the records are stored, and any failure surfaces through get() as an
        // ExecutionException instead.
        return this.executor.getThreadPoolExecutor().submit(
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        Future<List<? extends Record>> result = deviceService
                                .readPendingDataAsync();
                        // Blocks the worker thread, not the caller; device exceptions reach the
                        // caller as the cause of the ExecutionException from the returned future.
                        List<? extends Record> records;
                        try {
                            records = result.get();
                        } catch (ExecutionException e) {
                            // Rethrowing the cause unwrapped means the caller's ExecutionException
                            // carries the ApplicativeException itself as its cause, not a nested
                            // ExecutionException.
                            if (e.getCause() instanceof ApplicativeException) {
                                throw (ApplicativeException) e.getCause();
                            }
                            throw e;
                        }
                        logger.debug("Got "
                                + records.size()
                                + " records. Storing them to local disk.");
                        // Records are written under the configured device model, the same key
                        // readLocalFilesAndSendToLanmedexWeb reads back from.
                        fileStorageService.storeRecordsToFile(
                                deviceModel, records);
                        logger.debug("Stored " + records.size() + " records.");
                        return true;
                    }
                });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readLocalFilesAndSendToLanmedexWeb() throws ApplicativeException {
        logger.info("Reading records from local disk");
        List<? extends Record> records = fileStorageService
                .readAllRecordsFromWorkingDir(deviceModel);
        // Fetched before sending, so a missing serial number aborts the upload without touching
        // local files or the device.
        String serialNumber = getSerialNumber();
        logger.info("Sending " + records.size() + " records to Lanmedex");
        // The cleanup below runs only after sendData returns normally; if it throws, the files and
        // device data remain for a later retry.
        webClient.sendData(deviceModel, serialNumber, records);
        if (deleteRecordsAfterSend) {
            fileStorageService.clearWorkingDir(deviceModel);
        }
        if (purgeDataAfterSend) {
            // Purges the records read from local files, not a fresh device read; it is skipped if
            // clearing the directory threw first.
            deviceService.purge(records);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSerialNumber() throws ApplicativeException {
        String serialNumber = deviceService.getSerialNumber();
        // isEmpty treats both null and a zero-length string as missing, so either yields
        // BugIdException.
        if (StringUtils.isEmpty(serialNumber)) {
            throw new BugIdException();
        }
        return serialNumber;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void authenticateDevice() throws ApplicativeException {
        String serialNumber = getSerialNumber();
        logger.info("Authenticating serial number " + serialNumber
                + " against the Lanmedex core");
        // A false answer becomes an AuthenticationException, so returning normally means the core
        // accepted this model and serial number.
        boolean result = webClient.authenticate(deviceModel, serialNumber);
        logger.info("Authentication result is " + result);

        if (!result) {
            throw new AuthenticationException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pairDevice(String username, String password)
            throws ApplicativeException {
        String serialNumber = getSerialNumber();
        logger.info("Pairing serial number " + serialNumber
                + " against the Lanmedex core");
        // Sends the configured siteId, which is 0 if never set, with the given credentials; a
        // false result is turned into AuthenticationException.
        boolean result = webClient.pair(siteId, deviceModel, serialNumber, username,
                password);
        if (result) {
            logger.info("Authenticated successfully");
        } else {
            logger.info("Authentication failed for the specified credentials");
            throw new AuthenticationException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showLanmedexDirectory() throws ApplicativeException {
        fileStorageService.exploreWorkingDir();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void testConnection() throws ApplicativeException {
        webClient.testConnection();
    }

    @Required
    public void setDeviceService(DeviceService device) {
        deviceService = device;
    }

    @Required
    public void setWebClient(WebClient webClient) {
        this.webClient = webClient;
    }

    @Required
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Required
    public void setFileStorageService(FileStorageService fileStorageService) {
        this.fileStorageService = fileStorageService;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setExecutor(ThreadPoolTaskExecutor executor) {
        this.executor = executor;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Only stored and handed back by getConfiguration; nothing else in this class reads it.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public boolean isPurgeDataAfterSend() {
        return purgeDataAfterSend;
    }

    public void setPurgeDataAfterSend(boolean purgeDataAfterSend) {
        this.purgeDataAfterSend = purgeDataAfterSend;
    }

    public boolean isDeleteRecordsAfterSend() {
        return deleteRecordsAfterSend;
    }

    public void setDeleteRecordsAfterSend(boolean deleteRecordsAfterSend) {
        this.deleteRecordsAfterSend = deleteRecordsAfterSend;
    }

}
