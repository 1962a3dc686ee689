/*
 * Shows the connected device's serial number in a read-only text widget and copies it to the
 * system clipboard on request. The value is fetched from the service each time show() runs, while
 * initGUI only builds the widgets and the clipboard once. The copy handler reads the displayed
 * text at click time and uses the clipboard held in the field for the screen's lifetime.
 */
package com.lanmedex.bugmanager.ui.screens;

import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.exceptions.ApplicativeException;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.ui.SWTResourceManager;
import com.lanmedex.bugmanager.ui.Screen;
import com.lanmedex.bugmanager.ui.ScreenManager;
import com.lanmedex.bugmanager.ui.widgets.ImagePanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.springframework.context.MessageSource;

/**
 * Shows the serial number of the connected device and lets the user copy it
 * to the OS clipboard.
 */
@Deprecated
public class ShowSerialNumberScreen extends Screen {

    private StyledText serialNumber;
    private Clipboard clipboard;

    public ShowSerialNumberScreen(Composite parent, int style, BugManagerService bugManagerService, MessageSource messageSource, ScreenManager screenManager) {
        super(parent, style, bugManagerService, messageSource, screenManager);
    }

    @Override
    protected void initGUI() {
        super.initGUI();
        // One clipboard is created per screen, bound to this screen's display, and released with it.
        clipboard = new Clipboard(getDisplay());
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                clipboard.dispose();
            }
        });
        Color turquoise = SWTResourceManager.getColor(29, 182, 202);
        Color purple = SWTResourceManager.getColor(92, 48, 136);
        Color white = SWTResourceManager.getColor(255, 255, 255);
        Font controlFont = SWTResourceManager.getFont("Arial", 14, SWT.NONE);
        Font messageFont = SWTResourceManager.getFont("Arial", 16, SWT.NONE);
        final int marginLeft = 15;

        setBackground(white);

        ImagePanel bugImage = new ImagePanel(this, ImageResource.BUG_LOGO.getImageUrl());

        Label serialNumberLabel = new Label(this, SWT.NONE);
        FormData serialNumberLabelData = new FormData();
        // Placed 30 pixels right of the image and top-aligned with it; the serial number and the
        // button stack beneath this label.
        serialNumberLabelData.left = new FormAttachment(bugImage, 30, SWT.RIGHT);
        serialNumberLabelData.top = new FormAttachment(bugImage, 0, SWT.TOP);
        serialNumberLabel.setLayoutData(serialNumberLabelData);
        serialNumberLabel.setText(resolveMessage("serial_number"));
        serialNumberLabel.setFont(controlFont);
        serialNumberLabel.setForeground(purple);
        serialNumberLabel.setBackground(white);

        // Show the Serial Number String.
        serialNumber = new StyledText(this, SWT.NONE);
        serialNumber.setFont(messageFont);
        // Read-only, so what the copy button sends is the value loaded by show(), not user input.
        serialNumber.setEditable(false);

        FormData serialNumberData = new FormData();
        // Only the height is fixed, at 30 pixels; the width follows the text.
        serialNumberData.height = 30;
        serialNumberData.left = new FormAttachment(serialNumberLabel, 0, SWT.LEFT);
        serialNumberData.top = new FormAttachment(serialNumberLabel, 5, SWT.BOTTOM);
        serialNumber.setLayoutData(serialNumberData);
        serialNumber.setForeground(purple);
        serialNumber.setBackground(white);

        Button copyToClipboardButton = new Button(this, SWT.FLAT);
        FormData copyToClipboardButtonData = new FormData(120, 24);
        copyToClipboardButtonData.left = new FormAttachment(serialNumber, 0, SWT.LEFT);
        copyToClipboardButtonData.top = new FormAttachment(serialNumber, 5, SWT.BOTTOM);
        copyToClipboardButton.setLayoutData(copyToClipboardButtonData);
        copyToClipboardButton.setText(resolveMessage("copy_to_clipboard"));

        copyToClipboardButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Read at click time, so this is whatever show() loaded last, or empty if nothing
                // was loaded.
                String data = serialNumber.getText();

                // TextTransfer rejects an empty string, so an empty serial number is never passed
                // to the clipboard, nor told as copied.
                if (data.length() > 0) {
                    clipboard.setContents(new Object[]{data}, new Transfer[]{TextTransfer.getInstance()});
                    // The user is told only after setContents has returned.
                    alert(resolveMessage("copy_to_clipboard"), resolveMessage("serial_number_copied"));
                }
            }
        });

        layout();
    }

    @Override
    public void show() {
        try {
            // Fetched anew on every show(); if the service throws, the previous text stays on
            // screen and the error goes to handleError.
            serialNumber.setText(getBugManagerService().getSerialNumber());
        } catch (ApplicativeException e) {
            handleError(e);
        }
        layout();
    }

    @Override
    public void hide() {
    }
}
