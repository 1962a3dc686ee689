/*
 * Collects a username and password and, when both are given, asks the service to pair the device
 * and then switches to the device download screen. initGUI builds the form once and keeps only the
 * two text fields in fields, because the button handler and show() reach them later. Failures from
 * the service go to the inherited error handler and leave the user on this screen.
 */
package com.lanmedex.bugmanager.ui.screens;

import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.exceptions.ApplicativeException;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.ui.SWTResourceManager;
import com.lanmedex.bugmanager.ui.Screen;
import com.lanmedex.bugmanager.ui.ScreenManager;
import com.lanmedex.bugmanager.ui.Screens;
import com.lanmedex.bugmanager.ui.widgets.ImagePanel;

import org.apache.cxf.common.util.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.springframework.context.MessageSource;

public class DevicePairingScreen extends Screen {

    private Text usernameField;
    private Text passwordField;

    public DevicePairingScreen(Composite parent, int style, BugManagerService bugManagerService, MessageSource messageSource, ScreenManager screenManager) {
        super(parent, style, bugManagerService, messageSource, screenManager);
        SWTResourceManager.registerResourceUser(this);
    }

    @Override
    public void hide() {
        //Do nothing
    }

    @Override
    public void show() {
        //Clear the text selection in the username and password fields.
        usernameField.clearSelection();
        passwordField.clearSelection();
    }

    @Override
    protected void initGUI() {
        super.initGUI();
        Color turquoise = SWTResourceManager.getColor(29, 182, 202);
        Color black = SWTResourceManager.getColor(1, 1, 1);
        Color purple = SWTResourceManager.getColor(92, 48, 136);
        Color white = SWTResourceManager.getColor(255, 255, 255);
        Font controlFont = SWTResourceManager.getFont("Arial", 14, SWT.NONE);
        setBackground(white);
        // Pinned 5 pixels from the screen's top and left edges; the other widgets are placed
        // relative to this image.
        ImagePanel bugImage = new ImagePanel(this, ImageResource.BUG_QUESTION_MARK.getImageUrl(), new FormAttachment(this, 5, SWT.TOP), new FormAttachment(this, 5, SWT.LEFT));

        Label infoLabel = new Label(this, SWT.WRAP);
        infoLabel.setText(resolveMessage("pairing_message"));
        infoLabel.setFont(controlFont);
        infoLabel.setBackground(white);
        // A fixed 300 by 40 box: with SWT.WRAP, longer text breaks into lines inside it, and the
        // label does not grow to fit.
        FormData infoLabelData = new FormData(300, 40);
        infoLabelData.left = new FormAttachment(bugImage, 3, SWT.RIGHT);
        // The top is the image's top plus half its height minus 10, so an image 120 pixels high
        // puts the label 50 pixels down.
        infoLabelData.top = new FormAttachment(bugImage, bugImage.getImageData().height / 2 - 10, SWT.TOP);
        infoLabel.setLayoutData(infoLabelData);

        Label usernameLabel = new Label(this, SWT.NONE);
        usernameLabel.setText(resolveMessage("username"));
        usernameLabel.setFont(controlFont);
        usernameLabel.setForeground(purple);
        usernameLabel.setBackground(white);

        FormData usernameLabelData = new FormData();
        // Indented 30 pixels from the image's left edge and 3 pixels below its bottom.
        usernameLabelData.left = new FormAttachment(bugImage, 30, SWT.LEFT);
        usernameLabelData.top = new FormAttachment(bugImage, 3, SWT.BOTTOM);
        usernameLabel.setLayoutData(usernameLabelData);

        usernameField = new Text(this, SWT.NONE);
        usernameField.setForeground(black);
        usernameField.setFont(controlFont);
        addColoredBorder(usernameField);

        FormData usernameFieldData = new FormData(185, 20);
        usernameFieldData.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
        usernameFieldData.top = new FormAttachment(usernameLabel, 5, SWT.BOTTOM);
        usernameField.setLayoutData(usernameFieldData);

        // SWT.PASSWORD masks the typed characters.
        passwordField = new Text(this, SWT.PASSWORD);
        passwordField.setForeground(black);
        passwordField.setFont(controlFont);
        addColoredBorder(passwordField);

        FormData passwordFieldData = new FormData(185, 20);
        // Placed 16 pixels right of the username field and top-aligned with it, so the two fields
        // form one row.
        passwordFieldData.left = new FormAttachment(usernameField, 16, SWT.RIGHT);
        passwordFieldData.top = new FormAttachment(usernameField, 0, SWT.TOP);
        passwordField.setLayoutData(passwordFieldData);

        Label passwordLabel = new Label(this, SWT.NONE);
        passwordLabel.setText(resolveMessage("password"));
        passwordLabel.setFont(controlFont);
        passwordLabel.setForeground(purple);
        passwordLabel.setBackground(white);

        FormData passwordLabelData = new FormData();
        passwordLabelData.left = new FormAttachment(passwordField, 0, SWT.LEFT);
        // Takes its left edge from the password field but its top from the username label, so both
        // labels line up in a row above their fields.
        passwordLabelData.top = new FormAttachment(usernameLabel, 0, SWT.TOP);
        passwordLabel.setLayoutData(passwordLabelData);

        Button registerButton = new Button(this, SWT.CENTER);
        registerButton.setText(resolveMessage("register"));
        FormData registerButtonData = new FormData(95, 24);
        // Right-aligned with the password field and 32 pixels below it.
        registerButtonData.right = new FormAttachment(passwordField, 0, SWT.RIGHT);
        registerButtonData.top = new FormAttachment(passwordField, 32, SWT.BOTTOM);
        registerButton.setLayoutData(registerButtonData);

        //Add the functionality to the button
        registerButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Both fields are read at click time, not when the screen is built.
                register(usernameField.getText(), passwordField.getText());
            }
        });

        layout();
    }

    private void register(final String username, final String password) {
        try {
            // Both values must pass StringUtils.isEmpty as non-empty; otherwise no service call is
            // made and an error dialog asks for both.
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                this.getBugManagerService().pairDevice(username, password);
                // Only reached if pairDevice returned without throwing, so a failed pairing never
                // switches screens.
                this.getScreenManager().requestScreenChange(Screens.DEVICE_DOWNLOAD);
            } else {
                alert(resolveMessage("error"), resolveMessage("username_and_password_required"), SWT.ICON_ERROR);
            }
        } catch (ApplicativeException e) {
            // Covers failures from both pairing and the screen change; the typed values stay in
            // the fields for another try.
            handleError(e);
        }
    }
}
