/*
 * For each test, picks a free port and clears the service's data folder, the record folder and the
 * device file. It then publishes LanmedexServiceStandIn on that port and points lanmedex.ws.url at
 * it before creating the Spring context. Static helpers write and read the device state file as
 * key=value lines. close stops the endpoint and its Jetty port, closes the context and removes the
 * device file.
 */
package com.lanmedex.bugmanager;

import com.lanmedex.bugmanager.stubs.LanmedexServiceStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.xml.ws.Endpoint;

import org.apache.commons.io.FileUtils;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The program's Spring context, joined to the service stand-in on a free loopback port, with the
 * device stand-in's state file and the working directory under target/.
 */
public class TestEnvironment {

	public static final String SERIAL = "PE990-TEST0001";

	/**
	 * PE990_DEVICE must be set in the environment, since new File(null) throws
	 * NullPointerException when the class loads.
	 */
	public static final File DEVICE = new File(System.getenv("PE990_DEVICE"));

	/**
	 * storage.workingDir is appended to user.dir as plain text, so it needs its own leading
	 * separator.
	 */
	public static final File RECORD_DIR = new File(System.getProperty("user.dir")
			+ System.getProperty("storage.workingDir"), "PE990");

	public final LanmedexServiceStandIn service;

	public final ClassPathXmlApplicationContext context;

	private final Endpoint endpoint;

	private final int port;

	public TestEnvironment() throws IOException {
		// Port 0 lets the system choose a free port, and the socket is closed so the endpoint can
		// bind that port.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		String address = "http://localhost:" + port + "/lanmedex/device";
		Properties accounts = new Properties();
		accounts.load(new FileInputStream("stubs/accounts.properties"));
		File serviceDir = new File("target/lanmedex-test-service");
		FileUtils.deleteQuietly(serviceDir);
		FileUtils.deleteQuietly(RECORD_DIR);
		DEVICE.delete();
		service = new LanmedexServiceStandIn(accounts, serviceDir);
		endpoint = Endpoint.publish(address, service);
		// Set before the context is created, so the context starts with the published address.
		System.setProperty("lanmedex.ws.url", address);
		context = new ClassPathXmlApplicationContext("classpath:springConfig.xml");
	}

	public <T> T bean(String name) {
		// Casts unchecked to whatever type the caller assigns to, so a wrong type fails there with
		// ClassCastException.
		return (T) context.getBean(name);
	}

	public void stopService() {
		endpoint.stop();
		JettyHTTPServerEngineFactory.destroyForPort(port);
	}

	public void close() {
		stopService();
		context.close();
		DEVICE.delete();
	}

	/**
	 * Plugs the device stand-in in with the given flags line and "day slot text" blocks.
	 */
	public static void plug(String serial, String flags, String... blocks) throws IOException {
		// plug("S", "1 1", "0 0 X") writes "serial=S\nflags=1 1\nblock=0 0 X\n", replacing the
		// whole file.
		StringBuilder state = new StringBuilder("serial=" + serial + "\nflags=" + flags + "\n");
		for (String block : blocks) {
			state.append("block=").append(block).append('\n');
		}
		FileUtils.writeStringToFile(DEVICE, state.toString(), "UTF-8");
	}

	public static List<String> flags() throws IOException {
		for (String line : FileUtils.readLines(DEVICE, "UTF-8")) {
			if (line.startsWith("flags=")) {
				// Drops the six characters of "flags=" and splits on single spaces; the method
				// returns null if the file has no flags line.
				return Arrays.asList(line.substring(6).split(" "));
			}
		}
		return null;
	}
}
