/*
 * Builds the Spring context, takes the service, message, configuration and polling beans from it,
 * and builds a shell holding a MainComposite. Connection changes that
 * DeviceConnectionPollingService reports on its own thread are forwarded to the composite on the
 * UI thread. When the SWT event loop ends with the shell disposed, polling stops, the context
 * closes and the display is disposed, in that order.
 */
package com.lanmedex.bugmanager;

import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.service.DeviceConnectionListener;
import com.lanmedex.bugmanager.service.impl.DeviceConnectionPollingService;
import com.lanmedex.bugmanager.ui.MainComposite;
import com.lanmedex.bugmanager.ui.SWTResourceManager;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts BugManager: joins the services, opens the main window and follows the device's
 * connection until the window is closed through the Exit menu item.
 */
public class BugManagerApp {

	/**
	 * Written into the log line on exit.
	 */
	public static final String APPLICATION_VERSION = "1.0";

	private static final Logger logger = Logger.getLogger(BugManagerApp.class);

	public static void main(String[] args) {
		// Every bean below is looked up by name from springConfig.xml on the classpath, so a
		// missing name or a bean of another type fails at startup.
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("classpath:springConfig.xml");
		BugManagerService bugManagerService = (BugManagerService) context.getBean("bugManagerService");
		MessageSource messageSource = (MessageSource) context.getBean("messageSource");
		Configuration configuration = (Configuration) context.getBean("configuration");
		DeviceConnectionPollingService pollingService = (DeviceConnectionPollingService) context
				.getBean("deviceConnectionPollingService");

		final Display display = new Display();
		Shell shell = new Shell(display);
		Image background = SWTResourceManager.getImage(ImageResource.SHELL_BG.getImageUrl());
		shell.setImage(SWTResourceManager.getImage(ImageResource.ICON_LOGO.getImageUrl()));
		shell.setBackgroundImage(background);
		// The shell takes the exact pixel size of the background image, so a different image
		// resizes the window.
		shell.setSize(background.getBounds().width, background.getBounds().height);

		final MainComposite mainComposite = new MainComposite(shell, SWT.NONE, bugManagerService, messageSource,
				configuration);
		// initGUI runs before the listener is added below, so the composite's screens exist before
		// the first connection callback can reach it.
		mainComposite.initGUI();

		// The polling service calls its listeners on its own thread; the window is changed on the
		// UI thread.
		pollingService.addListener(new DeviceConnectionListener() {
			public void deviceConnected() {
				// asyncExec queues the call and returns at once, so the UI never blocks the
				// polling thread.
				display.asyncExec(new Runnable() {
					public void run() {
						mainComposite.deviceConnected();
					}
				});
			}

			public void deviceDisconnected() {
				display.asyncExec(new Runnable() {
					public void run() {
						mainComposite.deviceDisconnected();
					}
				});
			}
		});
		// The thread starts only after the listener is registered, so the first connection report
		// has a listener to reach.
		new Thread(pollingService, "device-polling").start();

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		logger.info("Exiting BugManager " + APPLICATION_VERSION);
		// Polling stops before the display is disposed because its callbacks post to that display,
		// and asyncExec on a disposed display throws SWTException.
		pollingService.shutdown();
		context.close();
		display.dispose();
	}
}
