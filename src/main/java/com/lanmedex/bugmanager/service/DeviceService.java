package com.lanmedex.bugmanager.service;

import com.lanmedex.bugmanager.exceptions.DeviceCommunicationException;
import com.lanmedex.bugmanager.exceptions.DeviceNotConnectedException;
import com.lanmedex.bugmanager.model.Record;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * BugManagerServiceImpl resets progress before each asynchronous read and then waits on the
 * returned future from its own worker thread, so the async read may block that thread as long as
 * needed. When purging after an upload, it passes records deserialized from the local files, not
 * the objects returned by the read, so purge must identify records from their stored state alone.
 * Records read but never purged are expected to come back on the next read, which is what keeps
 * data that was stored but not yet uploaded recoverable from the device.
 */
public interface DeviceService {

    /**
     * Return true iff the physical device is connected to the machine
     *
     * @return
     */
    boolean isReachable();

    /**
     * Return the serial number of the device
     *
     * @return
     * @throws DeviceCommunicationException
     * @throws DeviceNotConnectedException
     */
    String getSerialNumber() throws DeviceCommunicationException, DeviceNotConnectedException;

    /**
     * Set the serial number of the device. <b>Do not</b> use this method unless
     * you really know what you are doing.
     *
     * @param serialNumber
     * @throws DeviceCommunicationException
     * @throws DeviceNotConnectedException
     */
    void setSerialNumber(String serialNumber)
            throws DeviceCommunicationException, DeviceNotConnectedException;

    /**
     * Read data from the physical device: this method <b>must</b> return the
     * pending data, that is data that haven't been read by a previous
     * read request.
     *
     * @return
     * @throws DeviceCommunicationException
     * @throws DeviceNotConnectedException
     */
    List<? extends Record> readPendingData()
            throws DeviceCommunicationException, DeviceNotConnectedException;

    /**
     * Same as {@link #readPendingData()}, but returns immediately
     *
     * @return
     * @throws DeviceCommunicationException
     * @throws DeviceNotConnectedException
     */
    Future<List<? extends Record>> readPendingDataAsync()
            throws DeviceCommunicationException, DeviceNotConnectedException;

    /**
     * Flag some data read from the device as deleted: typically the device
     * stores the list of records it has returned to a client and prevent IDs of
     * successfully read records to be re-used in successive reads. In some
     * devices, this method should be called to flag some records as read so
     * they are not returned anymore on subsequent reads.
     *
     * @param rec
     * @throws DeviceCommunicationException
     * @throws DeviceNotConnectedException
     */
    void purge(List<? extends Record> rec)
            throws DeviceCommunicationException, DeviceNotConnectedException;

    /**
     * Old records that have been successfully purged from the device can be
     * reloaded using this method. This can happen in rare situations in which
     * records are sent incorrectly to BUG core and the sysadmin wants to
     * re-send it.
     * <p>
     * This method is NOT guaranteed to work for every device: some devices just
     * throw an {@link UnsupportedOperationException}<br/>
     * <p>
     * <b>This method should NEVER be called automatically, only via manual
     * sysadmin intervention.</b>
     *
     * @param rec
     * @throws DeviceCommunicationException
     * @throws DeviceNotConnectedException
     */
    void unpurge(List<? extends Record> rec)
            throws DeviceCommunicationException, DeviceNotConnectedException;

    /**
     * Gets the set of operations which are supported by this device.
     *
     * @return The set of supported operations.
     */
    Set<DeviceOperations> getSupportedOperations();

    /**
     * Gets the completion progress of the current operation.
     *
     * @return the progress of the current operation.
     */
    double getCurrentOperationProgress();

    /**
     * Resets the current operation's progress tracking.
     *
     */
    void resetCurrentOperationProgress();

}
