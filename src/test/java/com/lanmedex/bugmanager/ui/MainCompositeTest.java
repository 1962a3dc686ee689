package com.lanmedex.bugmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmedex.bugmanager.TestEnvironment;
import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.ui.screens.DeviceDownloadScreen;
import com.lanmedex.bugmanager.ui.screens.DevicePairingScreen;
import com.lanmedex.bugmanager.ui.screens.ShowSerialNumberScreen;
import com.lanmedex.bugmanager.ui.screens.WaitingScreen;

import org.apache.commons.configuration.Configuration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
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
		display.dispose();
		environment.close();
	}

	@Test
	public void connectedDeviceShowsPairingUntilPairedThenDownload() throws Exception {
		BugManagerService bugManagerService = environment.bean("bugManagerService");
		Shell shell = new Shell(display);
		Image background = SWTResourceManager.getImage(ImageResource.SHELL_BG.getImageUrl());
		shell.setImage(SWTResourceManager.getImage(ImageResource.ICON_LOGO.getImageUrl()));
		shell.setBackgroundImage(background);
		shell.setSize(background.getBounds().width, background.getBounds().height);
		MainComposite mainComposite = new MainComposite(shell, SWT.NONE, bugManagerService,
				environment.<MessageSource>bean("messageSource"), environment.<Configuration>bean("configuration"));
		mainComposite.initGUI();
		shell.open();
		TestEnvironment.plug(TestEnvironment.SERIAL, "1 1 1 1 1 1 1 1 1 1 1 1 1 1", "0 0 TODAY");

		mainComposite.deviceConnected();
		assertEquals(DevicePairingScreen.class, shownScreen(mainComposite));
		assertTrue(shell.isVisible());

		bugManagerService.pairDevice("demo", "demo123");
		mainComposite.deviceConnected();
		assertEquals(DeviceDownloadScreen.class, shownScreen(mainComposite));

		ShowSerialNumberScreen serialNumberScreen = new ShowSerialNumberScreen(mainComposite, SWT.NONE,
				bugManagerService, environment.<MessageSource>bean("messageSource"), mainComposite);
		serialNumberScreen.show();

		mainComposite.deviceDisconnected();
		assertEquals(WaitingScreen.class, shownScreen(mainComposite));
		assertFalse(shell.isVisible());
	}

	private Class<?> shownScreen(MainComposite mainComposite) {
		while (display.readAndDispatch()) {
		}
		Class<?> shown = null;
		for (Control screen : mainComposite.getChildren()) {
			if (screen.getVisible()) {
				shown = screen.getClass();
			}
		}
		return shown;
	}
}
