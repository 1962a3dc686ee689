/*
 * Hosts the application's screens in a stack layout and builds the window's toolbar, tray icon and
 * shared menus. It also reacts to device connect and disconnect callbacks. Every screen switch
 * goes through requestScreenChange, which queues the swap on the UI thread, so several changes
 * requested in a row take effect in call order. The three screens are built once in the
 * constructor, and later calls only choose between them. initGUI must run after construction and
 * before either device callback, since it creates the tray item, icons and menu item those
 * callbacks update. Service failures end in a message box whose text is looked up from the error's
 * code.
 */
package com.lanmedex.bugmanager.ui;

import com.lanmedex.bugmanager.BugManagerApp;
import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.exceptions.ApplicativeException;
import com.lanmedex.bugmanager.exceptions.AuthenticationException;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.ui.screens.DeviceDownloadScreen;
import com.lanmedex.bugmanager.ui.screens.DevicePairingScreen;
import com.lanmedex.bugmanager.ui.screens.WaitingScreen;
import com.lanmedex.bugmanager.ui.widgets.ImageComposite;

import java.util.Enumeration;
import java.util.Locale;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.springframework.context.MessageSource;

/**
 * Main composite of the application, displays the other screens.
 * 
 * Contains and manages the body of the application.
 * 
 */
public class MainComposite extends ImageComposite implements ScreenManager {

	// Current layout management.
	private StackLayout stackLayout;

	// Configuration.
	private Configuration config;

	// Reference to the current screen displayed.
	private Screen currentScreen;

	// SWT tray icon related elements.
	private TrayItem trayItem;
	/**
	 * Tray images for the connected and disconnected states, loaded in setTray and swapped by the
	 * device callbacks.
	 */
	private Image deviceConnectedIcon;
	private Image deviceDisconnectedIcon;
	/**
	 * The tray menu's show entry, which the device callbacks enable on connect and disable on
	 * disconnect.
	 */
	private MenuItem showAppMenuItem;

	// Service used to communicate with the server.
	private BugManagerService bugManagerService;

	// Allows internationalization.
	private MessageSource messageSource;

	// If a device is currently connected.
	private boolean deviceConnected;

	// Logger for this class.
	private static final Logger logger = Logger.getLogger(MainComposite.class);

	// Reference to the different screens that get displayed.
	private final Screen deviceDownloadScreen;
	private final Screen devicePairingScreen;
	private final Screen waitingScreen;

	/**
	 * Stores the collaborators and creates the three screens as children of this composite, each
	 * given this object as its ScreenManager. No layout or widgets of its own are built here, so
	 * initGUI must be called before the composite is usable.
	 */
	public MainComposite(final Composite parent, int style, BugManagerService bugManagerService, MessageSource messageSource,
	        Configuration config) {

		super(parent, style);
		this.config = config;
		this.bugManagerService = bugManagerService;
		this.messageSource = messageSource;
		SWTResourceManager.registerResourceUser(this);

		// All three screens are children of this composite; once the stack layout is applied, only
		// the top one stays visible.
		deviceDownloadScreen = new DeviceDownloadScreen(this, SWT.NONE, this.bugManagerService, messageSource, this);
		devicePairingScreen = new DevicePairingScreen(this, SWT.NONE, this.bugManagerService, messageSource, this);
		waitingScreen = new WaitingScreen(this, SWT.NONE, this.bugManagerService, messageSource, this);
	}

	public void initGUI() {
		initBackground(SWTResourceManager.getImage(ImageResource.SCREEN_BG.getImageUrl()));

		final Shell shell = getShell();

		// This layout goes on the shell, not on this composite, so it places the toolbar and this
		// composite inside the window with 13-pixel margins.
		FormLayout layout = new FormLayout();
		layout.marginWidth = 13;
		layout.marginHeight = 13;
		shell.setLayout(layout);

		// The client area is read once here, and its width is used to position the toolbar.
		Rectangle shellArea = shell.getClientArea();

		// Current screen display.
		stackLayout = new StackLayout();
		setLayout(stackLayout);

		Font menuFont = SWTResourceManager.getFont("Arial", 14, SWT.NORMAL);

		final ToolBar toolBar = new ToolBar(shell, SWT.DROP_DOWN | SWT.RIGHT);
		// The toolbar colour is set only when red, green and blue are all configured; otherwise
		// the toolbar keeps its default background.
		if (config.getString("ui.toolbarcolor.red") != null && config.getString("ui.toolbarcolor.green") != null && config.getString("ui.toolbarcolor.blue") != null) {
			toolBar.setBackground(SWTResourceManager.getColor(
					config.getInt("ui.toolbarcolor.red", 246), 
					config.getInt("ui.toolbarcolor.green", 240), 
					config.getInt("ui.toolbarcolor.blue", 252)));
		}
		toolBar.setFont(menuFont);
		// The menu drop-down item is added before the close item, so it sits to its left in the
		// toolbar.
		setMainMenu(toolBar);

		ToolItem closeItem = new ToolItem(toolBar, SWT.PUSH);
		closeItem.setImage(SWTResourceManager.getImage(ImageResource.B_CLOSE.getImageUrl()));
		closeItem.setHotImage(SWTResourceManager.getImage(ImageResource.B_CLOSE_HOVER.getImageUrl()));
		// Pack sizes the toolbar to fit its two items before it is attached to the form.
		toolBar.pack();

		FormData toolBarFormData = new FormData();
		// The right edge is attached with an offset of the client width minus 30; a 400-pixel
		// client area gives an offset of 370.
		toolBarFormData.right = new FormAttachment(shell, shellArea.width - 30, SWT.RIGHT);
		toolBarFormData.top = new FormAttachment(shell, 0, SWT.TOP);
		toolBar.setLayoutData(toolBarFormData);

		closeItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Close only hides the window, so the application keeps running in the tray; the
				// exit menu entry is what closes the shell.
				shell.setVisible(false);
			}
		});

		// The tray must exist before any device callback, because those callbacks set the tray
		// image and enable the show item.
		setTray();

		// Set shell initial parameters.
		shell.setText(resolveMessage("app_title"));

		// The initial screen swap is only queued here; the layout call below runs first, and the
		// swap happens on a later pass of the event loop.
		requestScreenChange(Screens.WAITING);
		layout();
	}

	/**
	 * Callback method. Called when a device is connected to the computer.
	 */
	public void deviceConnected() {
		// The waiting screen is queued first, while authentication runs; the queued changes run in
		// order, so the screen chosen below ends up on top.
		requestScreenChange(Screens.WAITING);

		// Update UI.
		getShell().setVisible(true);
		getShell().setFocus();
		getShell().forceActive();

		try {
			// Authentication runs synchronously on the calling UI thread. Success leads to the
			// download screen, and an AuthenticationException leads to pairing. Any other
			// ApplicativeException shows an error box and leaves the waiting screen in place.
			bugManagerService.authenticateDevice();
			requestScreenChange(Screens.DEVICE_DOWNLOAD);
		} catch (AuthenticationException e) {
			requestScreenChange(Screens.DEVICE_PAIRING);
		} catch (ApplicativeException e) {
			handleError(e);
		}

		// The tray state is updated whatever the authentication outcome, so it reflects that a
		// device is attached even after an error.
		showAppMenuItem.setEnabled(true);
		trayItem.setImage(deviceConnectedIcon);
		deviceConnected = true;
	}

	/**
	 * Callback method. Called when a device is disconnected from the computer.
	 */
	public void deviceDisconnected() {
		// Returns to the waiting screen before hiding the window, so the next connection starts
		// from it.
		requestScreenChange(Screens.WAITING);

		// Update UI.
		showAppMenuItem.setEnabled(false);
		trayItem.setImage(deviceDisconnectedIcon);
		// Only hides the shell; the tray icon remains and shows the disconnected image.
		getShell().setVisible(false);
		deviceConnected = false;
	}

	/**
	 * Sets tray icon and its menu.
	 */
	private void setTray() {
		final Shell shell = getShell();

		deviceConnectedIcon = SWTResourceManager.getImage(ImageResource.ICON_ON.getImageUrl());
		deviceDisconnectedIcon = SWTResourceManager.getImage(ImageResource.ICON_OFF.getImageUrl());

		// Tray items belong to the display's system tray rather than to the shell.
		final Tray tray = shell.getDisplay().getSystemTray();
		trayItem = new TrayItem(tray, SWT.NONE);

		trayItem.setToolTipText(resolveMessage("app_name", BugManagerApp.APPLICATION_VERSION));
		trayItem.setImage(deviceDisconnectedIcon);

		// Displays main window when the tray is clicked.
		trayItem.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				// A default selection, such as a double-click on the icon, reopens the window only
				// while a device is connected, in line with the show item being disabled
				// otherwise.
				if (deviceConnected) {
					shell.setVisible(true);
					shell.setFocus();
				}
			}
		});

		// The tray gets its own popup menu; fillMenu is called again for the toolbar, so both
		// menus carry the same entries as separate MenuItem objects.
		final Menu menu = new Menu(shell, SWT.POP_UP);

		showAppMenuItem = new MenuItem(menu, SWT.PUSH);
		showAppMenuItem.setText(resolveMessage("show"));
		showAppMenuItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.setVisible(true);
				shell.setFocus();
			}
		});
		// Marks the show entry as the menu's default item.
		menu.setDefaultItem(showAppMenuItem);

		new MenuItem(menu, SWT.SEPARATOR);

		fillMenu(menu);

		// A menu-detect event on the icon, such as a right-click, pops up the tray menu.
		trayItem.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				menu.setVisible(true);
			}
		});
		// The tray item is not a child of the shell, so it is disposed here when the shell goes
		// away, which removes the icon.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				trayItem.dispose();
			}
		});
	}

	/**
	 * Fills a menu with the content of the menu (no tray related elements).
	 */
	private void fillMenu(final Menu menu) {
		MenuItem openDir = new MenuItem(menu, SWT.PUSH);
		openDir.setText(resolveMessage("open_lanmedex_directory"));
		openDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Opens the user.dir value from the service's configuration, not from this class's
				// config field, with the system's default program.
				Program.launch(bugManagerService.getConfiguration().getString("user.dir"));
			}
		});

		MenuItem connectionTest = new MenuItem(menu, SWT.PUSH);
		connectionTest.setText(resolveMessage("connection_test"));
		connectionTest.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MainComposite.this.testConnection();
			}
		});

		final MenuItem showSerialNumberMenuItem = new MenuItem(menu, SWT.PUSH);
		showSerialNumberMenuItem.setText(resolveMessage("serial_number"));
		showSerialNumberMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				showSerialNumber();
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem contactUs = new MenuItem(menu, SWT.PUSH);
		contactUs.setText(resolveMessage("contact_us"));
		contactUs.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				MainComposite.this.showContactUs();
			}
		});

		final MenuItem traceMenuItem = new MenuItem(menu, SWT.CASCADE);
		traceMenuItem.setText(resolveMessage("trace"));
		traceMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				traceMenuItemWidgetSelected(evt);
			}
		});

		final MenuItem aboutMenuItem = new MenuItem(menu, SWT.CASCADE);
		aboutMenuItem.setText(resolveMessage("about"));
		aboutMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				aboutMenuItemWidgetSelected(evt);
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem quit = new MenuItem(menu, SWT.PUSH);
		quit.setText(resolveMessage("exit"));
		quit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Closing the shell disposes it, which also triggers the dispose listener from
				// setTray that removes the tray icon.
				getShell().close();
			}
		});
	}

	/**
	 * Sets application menu in the top right corner.
	 */
	private void setMainMenu(final ToolBar toolBar) {

		final Shell shell = getShell();

		// Each call builds its own popup menu filled with the full set of entries.
		final Menu menu = new Menu(shell, SWT.POP_UP);

		fillMenu(menu);

		final ToolItem appMenu = new ToolItem(toolBar, SWT.DROP_DOWN);
		appMenu.setText(resolveMessage("menu"));

		appMenu.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// Places the menu just under the drop-down item by converting the item's
				// bottom-left corner from toolbar to screen coordinates; bounds of (40, 0, 60, 24)
				// give the toolbar point (40, 24).
				Rectangle rect = appMenu.getBounds();
				Point pt = new Point(rect.x, rect.y + rect.height);
				pt = toolBar.toDisplay(pt);
				menu.setLocation(pt.x, pt.y);
				menu.setVisible(true);
			}
		});
	}

	/**
	 * traceMenuItemWidgetSelected, activated trace mode.
	 */
	private void traceMenuItemWidgetSelected(SelectionEvent evt) {
		// Raises every logger log4j currently knows to TRACE. The root logger is not part of this
		// enumeration and keeps its level, and loggers created later are not changed.
		final Enumeration<Logger> currentLoggers = LogManager.getCurrentLoggers();
		while (currentLoggers.hasMoreElements()) {
			final Logger log = currentLoggers.nextElement();
			log.setLevel(Level.TRACE);
		}

		final MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
		messageBox.setText(resolveMessage("trace"));
		messageBox.setMessage(resolveMessage("trace_message"));
		messageBox.open();
	}

	/**
	 * aboutMenuItemWidgetSelected, display an about message.
	 */
	private void aboutMenuItemWidgetSelected(SelectionEvent evt) {
		final MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
		messageBox.setText(resolveMessage("about"));
		messageBox.setMessage(resolveMessage("about_message", BugManagerApp.APPLICATION_VERSION));
		messageBox.open();
	}

	/**
	 * Request a change to the active screen.
	 */
	public void requestScreenChange(Screens screenEnum) {
		// The screen change is run asynchronously in the UI thread.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				// currentScreen is null only before the first change, so there is nothing to hide
				// then.
				if (currentScreen != null) {
					currentScreen.hide();
				}
				// Every current Screens value has a case in getScreenByEnum, so a screen is always
				// found here.
				Screen screen = getScreenByEnum(screenEnum);
				// Setting topControl has no effect until layout() runs, which shows this screen
				// and hides the others.
				stackLayout.topControl = screen;
				screen.show();
				currentScreen = screen;
				layout();
				redraw();
				// Update forces pending paint events to run now, so the new screen is drawn before
				// the next event is handled.
				Display.getCurrent().update();
			}
		});
	}

	/**
	 * Tests the connection.
	 */
	private void testConnection() {
		try {
			// Runs on the UI thread while the menu handler waits; success shows a confirmation
			// box, and failure goes to handleError with its code.
			bugManagerService.testConnection();

			final MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setText(resolveMessage("success"));
			messageBox.setMessage(resolveMessage("successfully_connected"));
			messageBox.open();
		} catch (ApplicativeException e) {
			handleError(e);
		}
	}

	/**
	 * Displays the serial number.
	 */
	private void showSerialNumber() {
		try {
			// The service supplies the serial number, which is passed as the argument of the
			// your_serial_number message.
			final String serial = bugManagerService.getSerialNumber();
			final MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setText(resolveMessage("serial_number"));
			messageBox.setMessage(resolveMessage("your_serial_number", serial));
			messageBox.open();
		} catch (ApplicativeException e) {
			handleError(e);
		}
	}

	private void showContactUs() {
		// An application-modal child of the main window with a fixed position and size. Shell.open
		// does not block, so this method returns while the dialog is still showing.
		final Shell dialog = new Shell(getShell(), SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER);

		dialog.setLocation(300, 300);
		dialog.setText(resolveMessage("contact_us"));
		dialog.setSize(450, 150);

		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 10;
		formLayout.marginHeight = 10;
		formLayout.spacing = 10;
		dialog.setLayout(formLayout);

		// First part of the message.
		Label firstPart = new Label(dialog, SWT.NONE);
		firstPart.setText(resolveMessage("contact_us_details1"));
		FormData firstPartData = new FormData();
		// Empty form data leaves the first label at the top-left corner inside the margins.
		firstPart.setLayoutData(firstPartData);

		// Second part of the message and the e-mail link.
		Label secondPart = new Label(dialog, SWT.NONE);
		secondPart.setText(resolveMessage("contact_us_details3"));
		FormData secondPartData = new FormData();
		// The second label is attached 25 pixels below the dialog's top, putting it on the line
		// under the first label.
		secondPartData.top = new FormAttachment(dialog, 25, SWT.TOP);
		secondPart.setLayoutData(secondPartData);
		// The contact_us_details2 text is used both as the link label and in the mailto URI.
		final String mailTo = resolveMessage("contact_us_details2");
		final Link link = new Link(dialog, SWT.NONE);
		link.setText("<a>" + mailTo + "</a>");
		FormData linkData = new FormData();
		// The link is offset 190 pixels from the first label's left edge and has no top
		// attachment, so it shares the first label's line.
		linkData.left = new FormAttachment(firstPart, 190, SWT.LEFT);
		link.setLayoutData(linkData);
		link.setVisible(true);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Program.launch("mailto:" + mailTo);
			}
		});

		// OK button.
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		FormData okData = new FormData();
		okData.width = 60;
		// The button's left edge sits at 40 percent of the dialog's client width, and its bottom
		// is anchored 90 pixels from the second label.
		okData.left = new FormAttachment(40, 0);
		okData.bottom = new FormAttachment(secondPart, 90);
		ok.setLayoutData(okData);
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialog.close();
			}
		});
		ok.setFocus();
		// Pressing Enter in the dialog triggers OK, which closes it.
		dialog.setDefaultButton(ok);

		dialog.open();
	}

	/**
	 * Logs the exception, then shows an error box whose text key is "error" followed by the
	 * exception's code; a code of 3 looks up error3, so each code needs an entry in the message
	 * source.
	 */
	protected void handleError(ApplicativeException e) {
		logger.error(e);

		final MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
		messageBox.setText(resolveMessage("error"));
		messageBox.setMessage(resolveMessage("error" + e.getCode()));
		messageBox.open();
	}

	private String resolveMessage(String key, Object... args) {
		// Arguments fill the message's placeholders, and the default JVM locale picks the
		// language; Spring's getMessage throws NoSuchMessageException for an unknown key.
		return messageSource.getMessage(key, args, Locale.getDefault());
	}

	/**
	 * Maps each enum value to its screen instance built in the constructor; the default branch
	 * returns null.
	 */
	private Screen getScreenByEnum(Screens screenEnum) {
		switch (screenEnum) {
		case DEVICE_PAIRING:
			return devicePairingScreen;
		case DEVICE_DOWNLOAD:
			return deviceDownloadScreen;
		case WAITING:
			return waitingScreen;

		default:
			return null;
		}
	}
}
