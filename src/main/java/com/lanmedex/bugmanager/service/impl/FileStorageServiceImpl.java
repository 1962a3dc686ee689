/*
 * Persists device records as encrypted, serialized files under a working directory, with one
 * subdirectory per device model and one file per day. storeRecordsToFile groups records by day,
 * serializes each day's list and encrypts it; readAllRecordsFromWorkingDir reverses this for every
 * .dat file and concatenates the results. Files must be read with the same encryptor setup that
 * wrote them, and setWorkingDir needs the configuration injected first to resolve the base
 * directory.
 */
package com.lanmedex.bugmanager.service.impl;

import com.lanmedex.bugmanager.Utils;
import com.lanmedex.bugmanager.exceptions.StorageException;
import com.lanmedex.bugmanager.model.Record;
import com.lanmedex.bugmanager.service.FileStorageService;
import com.lanmedex.bugmanager.service.Platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jasypt.util.binary.BinaryEncryptor;
import org.springframework.beans.factory.annotation.Required;

public class FileStorageServiceImpl implements FileStorageService {

    private static final Logger logger = Logger
            .getLogger(FileStorageServiceImpl.class);

    private String workingDir;
    private BinaryEncryptor encryptor;
    private Platform platform;

    private Configuration configuration;

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeRecordsToFile(String deviceModel, List<? extends Record> records)
            throws StorageException {

        // Each map key is one day's midnight and becomes one file named by that day.
        Map<Date, List<Record>> data = Utils.mapRecordsByDate(records);

        // create working directory if necessary
        File dir = new File(workingDir + "/" + deviceModel);
        // forceMkdir also creates missing parents and succeeds if the directory already exists.
        try {
            FileUtils.forceMkdir(dir);
        } catch (IOException e) {
            logger.error("error creating directory " + dir.getAbsolutePath(), e);
            throw new StorageException();
        }

        // the records of each date go to a separate file, named after that
        // date
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Each key yields an eight-digit year-month-day name plus .dat, formatted in the JVM
        // default time zone.
        for (Iterator<Date> it = data.keySet().iterator(); it.hasNext();) {
            Date date = it.next();
            String fileName = workingDir + "/" + deviceModel + "/" + dateFormat.format(date) + ".dat";
            FileOutputStream fos = null;
            ByteArrayOutputStream baos = null;
            ObjectOutputStream out = null;
            try {
                logger.debug("Storing records " + data.get(date)
                        + " to file " + fileName);
                baos = new ByteArrayOutputStream();
                out = new ObjectOutputStream(baos);
                // The whole day list is serialized as one object, then encrypted as a single blob,
                // so a file can only be read back in full.
                out.writeObject(data.get(date));
                out.flush();
                byte[] encrypted = encryptor.encrypt(baos.toByteArray());
                // append is false, so a file already present for that day is replaced by this
                // batch's records rather than extended.
                fos = new FileOutputStream(fileName, false);
                fos.write(encrypted);
                fos.flush();
            } catch (IOException e) {
                logger.error("Error creating file " + fileName, e);
                // A failure stops the loop; files written for earlier days in this call remain on
                // disk.
                throw new StorageException();
            } finally {
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends Record> readAllRecordsFromWorkingDir(String deviceModel)
            throws StorageException {
        // read all .dat files in directory
        File dir = new File(workingDir + "/" + deviceModel);
        logger.debug("Reading files in directory " + dir.getAbsolutePath());
        // A missing directory is an error, but an existing empty one yields an empty list.
        if (!dir.isDirectory()) {
            logger.error("No directory " + dir.getAbsolutePath());
            throw new StorageException();
        }
        // Non-recursive and limited to the dat extension, matching the names storeRecordsToFile
        // writes.
        Iterator<File> it = FileUtils.iterateFiles(dir, new String[]{"dat"},
                false);
        List<Record> records = new ArrayList<Record>();
        ByteArrayInputStream bis = null;
        ObjectInputStream in = null;
        while (it.hasNext()) {
            File file = it.next();
            logger.debug("Reading file " + file.getAbsolutePath());
            try {
                byte[] encrypted = FileUtils.readFileToByteArray(file);
                bis = new ByteArrayInputStream(encryptor.decrypt(encrypted));
                in = new ObjectInputStream(bis);
                // The cast is unchecked; a file decoding to a non-list throws ClassCastException,
                // which is not turned into StorageException.
                records.addAll((List<Record>) in.readObject());
            } catch (IOException e) {
                logger.error(
                        "Error reading file " + file.getAbsolutePath(),
                        e);
                // Any unreadable file aborts the whole read, discarding records gathered from
                // earlier files.
                throw new StorageException();
            } catch (ClassNotFoundException e) {
                logger.error(
                        "Wrong data format encountered reading file "
                                + file.getAbsolutePath(),
                        e);
                throw new StorageException();
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return records;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearWorkingDir(String deviceModel) throws StorageException {
        File dir = new File(workingDir + "/" + deviceModel);
        logger.debug("Deleting all files from directory "
                + dir.getAbsolutePath());
        try {
            // Removes the directory's contents but keeps the directory, so later stores and reads
            // still find it.
            FileUtils.cleanDirectory(dir);
        } catch (IOException e) {
            logger.error("Error cleaning directory " + dir.getAbsolutePath(),
                    e);
            throw new StorageException();
        }
    }

    /**
     * Open the file browser
     */
    @Override
    public void exploreWorkingDir() throws StorageException {
        try {
            // Opens the base working directory, not a device-model subdirectory.
            platform.openFileBrowser(workingDir);
        } catch (IOException e) {
            logger.error("Error browsing directory " + workingDir, e);
            throw new StorageException();
        }
    }

    @Required
    public void setWorkingDir(String workingDir) {
        // configuration must be injected before this setter runs, or this line throws
        // NullPointerException.
        String baseDir = configuration.getString("LOCALAPPDATA");
        // Falls back from LOCALAPPDATA to APPDATA to user.dir, taking the first non-blank value.
        if (StringUtils.isBlank(baseDir)) {
            baseDir = configuration.getString("APPDATA");
            if (StringUtils.isBlank(baseDir)) {
                baseDir = configuration.getString("user.dir");
            }
        }
        if (StringUtils.isBlank(baseDir)){
            throw new IllegalArgumentException("Cannot set working dir!");
        }
        // Joined without a separator, so the injected value must begin with one: base directory B
        // and value /data give B/data.
        this.workingDir = baseDir + workingDir;
    }

    @Required
    public void setEncryptor(BinaryEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

}
