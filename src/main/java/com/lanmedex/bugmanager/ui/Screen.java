/*
 * Base class for the application's screens. The constructor stores the service, message source and
 * screen manager, then builds the shared look: a form layout, the background image and a grey
 * version label at the bottom left. Subclasses implement show and hide, which the screen manager
 * calls when swapping screens. They can use the helpers here for a one-pixel coloured frame around
 * a control, message boxes, localized messages and error display.
 */
package com.lanmedex.bugmanager.ui;

import com.lanmedex.bugmanager.BugManagerApp;
import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.exceptions.ApplicativeException;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.ui.screens.DeviceDownloadScreen;
import com.lanmedex.bugmanager.ui.widgets.ImageComposite;

import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.springframework.context.MessageSource;

/**
 * Displays one of the app views.
 * 
 * Contains and manages the layout of the application.
 * 
 */
public abstract class Screen extends ImageComposite {

	// Services and utility classes.
	private final BugManagerService bugManagerService;
	private final MessageSource messageSource;
	private final ScreenManager screenManager;

	// Logger related items.
	private static final Logger logger = Logger.getLogger(DeviceDownloadScreen.class);

	/**
	 * The constructor calls initGUI, which subclasses may override, before any subclass field
	 * initializers have run, so an override must not rely on its own fields being set.
	 */
	public Screen(final Composite parent, int style, BugManagerService bugManagerService, MessageSource messageSource, final ScreenManager screenManager) {

		super(parent, style);
		SWTResourceManager.registerResourceUser(this);
		this.bugManagerService = bugManagerService;
		this.messageSource = messageSource;
		this.screenManager = screenManager;
		initGUI();
	}

	/**
	 * Called when the screen is made visible.
	 */
	public abstract void show();

	/**
	 * Called when the screen is hidden.
	 */
	public abstract void hide();

	protected void initGUI() {
		// Sets FormLayout and background.
		FormLayout layout = new FormLayout();
		// Only left and top margins are set; the right and bottom keep the FormLayout defaults.
		layout.marginLeft = 10;
		layout.marginTop = 10;
		this.setLayout(layout);
		initBackground(SWTResourceManager.getImage(ImageResource.SCREEN_BG.getImageUrl()));

		Label versionLabel = new Label(this, SWT.NONE);
		versionLabel.setForeground(SWTResourceManager.getColor(130, 130, 130));
		versionLabel.setBackground(SWTResourceManager.getColor(255, 255, 255));
		versionLabel.setText(resolveMessage("version", BugManagerApp.APPLICATION_VERSION));
		versionLabel.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));

		FormData versionLabelData = new FormData();
		versionLabelData.left = new FormAttachment(this, 5, SWT.LEFT);
		// The label's bottom is attached at 100 of 100, which pins it to the bottom edge, and it
		// sits 5 pixels in from the left edge.
		versionLabelData.bottom = new FormAttachment(100, 100, 0);
		versionLabel.setLayoutData(versionLabelData);
	}

	public BugManagerService getBugManagerService() {
		return bugManagerService;
	}

	/**
	 * Paints a one-pixel frame by filling, in the parent's paint listener, a rectangle one pixel
	 * larger on every side in the control's foreground colour; the control itself covers the
	 * middle, so bounds of (10, 10, 50, 20) fill (9, 9, 52, 22). Each call adds another listener.
	 */
	protected void addColoredBorder(final Control control) {
		control.getParent().addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				gc.setBackground(control.getForeground());
				Rectangle rect = control.getBounds();
				gc.fillRectangle(new Rectangle(rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2));
			}
		});
	}

	protected void alert(String title, String message) {
		final MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
		messageBox.setText(title);
		messageBox.setMessage(message);
		messageBox.open();
	}

	/**
	 * The icon flag, for example SWT.ICON_WARNING, is OR-ed with OK, so the box always has a
	 * single OK button.
	 */
	protected void alert(String title, String message, int icon) {
		final MessageBox messageBox = new MessageBox(getShell(), icon | SWT.OK);
		messageBox.setText(title);
		messageBox.setMessage(message);
		messageBox.open();
	}

	public ScreenManager getScreenManager() {
		return screenManager;
	}

	/**
	 * Returns a message specified in the MessageSource corresponding to the
	 * given key.
	 */
	protected String resolveMessage(String key, Object... args) {
		// The default JVM locale picks the language; Spring's getMessage throws
		// NoSuchMessageException for an unknown key.
		return messageSource.getMessage(key, args, Locale.getDefault());
	}

	/**
	 * Handle an exception by displaying the associate error message in an
	 * alert.
	 */
	protected void handleError(ApplicativeException e) {
		// Every subclass logs here through the shared logger named after DeviceDownloadScreen. The
		// box text key is "error" plus the code, so a code of 3 reads error3.
		logger.error(e);

		final MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
		messageBox.setText(resolveMessage("error"));
		messageBox.setMessage(resolveMessage("error" + e.getCode()));
		messageBox.open();
	}
}
