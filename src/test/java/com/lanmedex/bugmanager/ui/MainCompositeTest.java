/*
 * Drives MainComposite on a real SWT display with the Spring beans of TestEnvironment. An unpaired
 * connected device should show the pairing screen and a paired one the download screen. A failing
 * download should send nothing, and a disconnect should return to the waiting screen and hide the
 * shell. The test thread creates the Display, so it is the UI thread and calls the composite's
 * handlers directly, while shownScreen runs pending events before each check.
 */
package com.lanmedex.bugmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmedex.bugmanager.TestEnvironment;
import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.devices.pe990.PE990Record;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.service.FileStorageService;
import com.lanmedex.bugmanager.ui.screens.DeviceDownloadScreen;
import com.lanmedex.bugmanager.ui.screens.DevicePairingScreen;
import com.lanmedex.bugmanager.ui.screens.ShowSerialNumberScreen;
import com.lanmedex.bugmanager.ui.screens.WaitingScreen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.configuration.Configuration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.MessageSource;

/**
 * Runs under the X display of DISPLAY (.ci/run starts Xvfb).
 */
public class MainCompositeTest {

	private TestEnvironment environment;

	private Display display;

	@Before
	public void setUp() throws Exception {
		environment = new TestEnvironment();
		display = new Display();
	}

	@After
	public void tearDown() {
		// The display is disposed before the environment closes.
		display.dispose();
		environment.close();
	}

	@Test
	public void connectedDeviceShowsPairingUntilPairedThenDownload() throws Exception {
		BugManagerService bugManagerService = environment.bean("bugManagerService");
		// Uses the same shell setup as BugManagerApp.main, so the screens lay out at the real
		// window size.
		Shell shell = new Shell(display);
		Image background = SWTResourceManager.getImage(ImageResource.SHELL_BG.getImageUrl());
		shell.setImage(SWTResourceManager.getImage(ImageResource.ICON_LOGO.getImageUrl()));
		shell.setBackgroundImage(background);
		shell.setSize(background.getBounds().width, background.getBounds().height);
		MainComposite mainComposite = new MainComposite(shell, SWT.NONE, bugManagerService,
				environment.<MessageSource>bean("messageSource"), environment.<Configuration>bean("configuration"));
		mainComposite.initGUI();
		shell.open();
		// The device is plugged after the shell opens, and deviceConnected is called by hand
		// because no polling thread runs here.
		TestEnvironment.plug(TestEnvironment.SERIAL, "1 1 1 1 1 1 1 1 1 1 1 1 1 1", "0 0 TODAY");

		mainComposite.deviceConnected();
		assertEquals(DevicePairingScreen.class, shownScreen(mainComposite).getClass());
		assertTrue(shell.isVisible());

		// After pairing, the same call is expected to choose the download screen.
		bugManagerService.pairDevice("demo", "demo123");
		mainComposite.deviceConnected();
		Composite downloadScreen = shownScreen(mainComposite);
		assertEquals(DeviceDownloadScreen.class, downloadScreen.getClass());

		// A download whose store fails shows its error and sends nothing, not even an earlier file.
		FileStorageService storage = environment.bean("fileStorageService");
		// Yesterday's record file exists before the send, so the checks below also show that it is
		// not uploaded.
		storage.storeRecordsToFile("PE990", Arrays.asList(new PE990Record(new DateTime().minusDays(1).toDate(), new byte[64])));
		// A directory takes the name of today's record file, so storing today's records fails.
		new File(TestEnvironment.RECORD_DIR, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".dat").mkdir();
		Button sendButton = button(downloadScreen, "Send data");
		// Posts an Enter press every 500 ms and re-arms itself, to close the modal error dialog;
		// the timers run inside the dialog's own event loop.
		final Runnable closeDialog = new Runnable() {
			public void run() {
				Event enter = new Event();
				enter.type = SWT.KeyDown;
				enter.keyCode = SWT.CR;
				display.post(enter);
				enter.type = SWT.KeyUp;
				display.post(enter);
				display.timerExec(500, this);
			}
		};
		display.timerExec(500, closeDialog);
		// Runs the button's selection handlers synchronously on this thread.
		sendButton.notifyListeners(SWT.Selection, new Event());
		// A delay of -1 cancels the timer, so no further Enter presses are posted.
		display.timerExec(-1, closeDialog);
		shownScreen(mainComposite);
		assertFalse(button(downloadScreen, "Login to Lanmedex").getVisible());
		// No upload log means the service received nothing.
		assertFalse(environment.service.getUploadLog().exists());

		ShowSerialNumberScreen serialNumberScreen = new ShowSerialNumberScreen(mainComposite, SWT.NONE,
				bugManagerService, environment.<MessageSource>bean("messageSource"), mainComposite);
		// A serial number screen is shown before the disconnect, which is still expected to switch
		// to the waiting screen.
		serialNumberScreen.show();

		mainComposite.deviceDisconnected();
		assertEquals(WaitingScreen.class, shownScreen(mainComposite).getClass());
		assertFalse(shell.isVisible());
	}

	private Composite shownScreen(MainComposite mainComposite) {
		// readAndDispatch returns false once no events are pending, so all queued work has run
		// before the screens are checked.
		while (display.readAndDispatch()) {
		}
		Composite shown = null;
		// Returns the last visible child, or null if none is visible.
		for (Control screen : mainComposite.getChildren()) {
			if (screen.getVisible()) {
				shown = (Composite) screen;
			}
		}
		return shown;
	}

	private static Button button(Composite screen, String text) {
		// Searches only direct children and returns null if no button has this text.
		for (Control control : screen.getChildren()) {
			if (control instanceof Button && text.equals(((Button) control).getText())) {
				return (Button) control;
			}
		}
		return null;
	}
}
