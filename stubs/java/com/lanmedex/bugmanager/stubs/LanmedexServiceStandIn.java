package com.lanmedex.bugmanager.stubs;

import com.lanmedex.bugmanager.client.soap.DeviceDataRecordTransport;
import com.lanmedex.bugmanager.client.soap.DeviceDataRecordTransportArray;
import com.lanmedex.bugmanager.client.soap.DevicePortType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Stand-in for the Lanmedex device web service, which can't be had here. It answers the program's
 * DevicePortType calls over SOAP at the address of the setting lanmedex.ws.url (a -D system
 * property, else bugmanager.properties): pairs devices for the accounts of a properties file
 * (user name=password), keeps the pairings while it runs and appends every uploaded item, its
 * data decoded, to uploads.log in its data folder.
 * Arguments: [accounts file, default stubs/accounts.properties] [data folder, default
 * target/lanmedex-service].
 */
@WebService(endpointInterface = "com.lanmedex.bugmanager.client.soap.DevicePortType",
		targetNamespace = "http://ws.lanmedex.com/lanmedex4/web/", serviceName = "deviceService")
public class LanmedexServiceStandIn implements DevicePortType {

	private final Properties accounts;
	private final File uploadLog;
	private final Set<String> pairedDevices = new HashSet<String>();

	public LanmedexServiceStandIn(Properties accounts, File dataDir) {
		this.accounts = accounts;
		this.uploadLog = new File(dataDir, "uploads.log");
	}

	public static void main(String[] args) throws IOException {
		Properties accounts = load(new FileInputStream(args.length > 0 ? args[0] : "stubs/accounts.properties"));
		File dataDir = new File(args.length > 1 ? args[1] : "target/lanmedex-service");
		String address = System.getProperty("lanmedex.ws.url",
				load(LanmedexServiceStandIn.class.getResourceAsStream("/bugmanager.properties")).getProperty("lanmedex.ws.url"));
		Endpoint.publish(address, new LanmedexServiceStandIn(accounts, dataDir));
		System.out.println("Lanmedex service stand-in at " + address + ", uploads go to " + dataDir.getAbsolutePath());
	}

	private static Properties load(InputStream in) throws IOException {
		Properties properties = new Properties();
		try {
			properties.load(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		return properties;
	}

	public File getUploadLog() {
		return uploadLog;
	}

	public synchronized boolean deviceFBUnPairDevice(String deviceModelName, String serialNumber) {
		boolean result = pairedDevices.remove(deviceModelName + "/" + serialNumber);
		System.out.println("device_fBUnPairDevice(" + deviceModelName + ", " + serialNumber + ") -> " + result);
		return result;
	}

	public synchronized boolean deviceFBPairDevice(int siteId, String username, String password, String deviceModelName,
			String serialNumber, String deviceName) {
		boolean result = password != null && password.equals(accounts.getProperty(username));
		if (result) {
			pairedDevices.add(deviceModelName + "/" + serialNumber);
		}
		System.out.println("device_fBPairDevice(" + siteId + ", " + username + ", " + deviceModelName + ", "
				+ serialNumber + ", " + deviceName + ") -> " + result);
		return result;
	}

	public synchronized boolean deviceFBUploadDeciveDataOmron(String serialNumber, String deviceModelName, String data) {
		boolean result = pairedDevices.contains(deviceModelName + "/" + serialNumber);
		if (result) {
			log(serialNumber + " " + deviceModelName + " omron: " + data);
		}
		System.out.println("device_fBUploadDeciveData_omron(" + serialNumber + ", " + deviceModelName + ") -> " + result);
		return result;
	}

	public synchronized boolean deviceFBUploadDeciveData(String serialNumber, String deviceModelName,
			DeviceDataRecordTransportArray deviceDataRecordTransport) {
		boolean result = pairedDevices.contains(deviceModelName + "/" + serialNumber);
		if (result) {
			for (DeviceDataRecordTransport item : deviceDataRecordTransport.getItem()) {
				// the records are zero-padded text; the zeros are left out of the log
				String data = StringUtils.newStringIso8859_1(Base64.decodeBase64(item.getData())).replace("\u0000", "");
				log(serialNumber + " " + deviceModelName + " " + item.getFromDate() + " - " + item.getToDate() + ": " + data);
			}
		}
		System.out.println("device_fBUploadDeciveData(" + serialNumber + ", " + deviceModelName + ", "
				+ deviceDataRecordTransport.getItem().size() + " items) -> " + result);
		return result;
	}

	public synchronized boolean deviceFBCheckDeviceSerialNumber(String deviceModelName, String serialNumber) {
		boolean result = pairedDevices.contains(deviceModelName + "/" + serialNumber);
		System.out.println("device_fBCheckDeviceSerialNumber(" + deviceModelName + ", " + serialNumber + ") -> " + result);
		return result;
	}

	public boolean deviceFBConnectionTest() {
		System.out.println("device_fBConnectionTest() -> true");
		return true;
	}

	private void log(String line) {
		try {
			FileUtils.writeStringToFile(uploadLog, line + "\n", "UTF-8", true);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
