package com.lanmedex.bugmanager.devices.pe990;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * An interface denoting communication with a USB/HID device.
 *
 */
public interface PEDLL extends Library {

    /**
     * Sets the VID and PID of the USB chip in the device.
     * 
     * @param vid USB chip VID.
     * @param pid USB chip PID.
     */
    public void USB_SetPVID(short vid, short pid);

    /**
     * Initializes the device.
     * 
     * @param vid pointer argument; callers pass null.
     * @return true if successful, false otherwise.
     */
    public boolean tDeviceIni(Pointer vid);

    /**
     * Sends a command to the device.
     * 
     * @param command
     *            command to be sent.
     * @param params
     *            command parameters.
     * @param paramsLen
     *            params length in bytes.
     * @param results
     *            pointer to call results.
     * @param resultsLen
     *            expected results length in bytes.
     * @return actual results length in bytes.
     */
    public int SendCommand(byte command, byte[] params, int paramsLen,
            byte[] results, int resultsLen);

}
