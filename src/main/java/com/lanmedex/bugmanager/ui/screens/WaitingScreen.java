/*
 * Builds a fixed waiting screen: a logo beside a "please wait" message, with a line of text about
 * connecting beneath it. Everything is set once in initGUI, and show() and hide() do nothing, so
 * the text stays the same while the screen is displayed.
 */
package com.lanmedex.bugmanager.ui.screens;

import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.ui.SWTResourceManager;
import com.lanmedex.bugmanager.ui.Screen;
import com.lanmedex.bugmanager.ui.ScreenManager;
import com.lanmedex.bugmanager.ui.widgets.ImagePanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.springframework.context.MessageSource;

/**
 * A waiting screen with the bug logo and a short text, shown while the user
 * waits for some action to complete.
 */
public class WaitingScreen extends Screen {

    public WaitingScreen(Composite parent, int style, BugManagerService bugManagerService, MessageSource messageSource, ScreenManager screenManager) {
        super(parent, style, bugManagerService, messageSource, screenManager);
    }

    @Override
    protected void initGUI() {
        super.initGUI();
        Color purple = SWTResourceManager.getColor(92, 48, 136);
        Color white = SWTResourceManager.getColor(255, 255, 255);
        Font controlFont = SWTResourceManager.getFont("Arial", 14, SWT.NONE);
        Font messageFont = SWTResourceManager.getFont("Arial", 16, SWT.NONE);

        setBackground(white);
        // Local variables are enough here because nothing is changed after initGUI.
        ImagePanel imagePanel = new ImagePanel(this, ImageResource.BUG_LOGO.getImageUrl());

        Label processingLabel = new Label(this, SWT.NONE);
        processingLabel.setText(resolveMessage("please_wait"));
        processingLabel.setFont(messageFont);
        processingLabel.setForeground(purple);
        processingLabel.setBackground(white);
        FormData processingLabelData = new FormData();
        processingLabelData.left = new FormAttachment(imagePanel, 15, SWT.RIGHT);
        // The top sits half the image height minus 30 below the image's top, the same rule
        // DeviceDownloadScreen uses: a 200-pixel image gives 70.
        processingLabelData.top = new FormAttachment(imagePanel, imagePanel.getImageData().height / 2 - 30, SWT.TOP);
        processingLabel.setLayoutData(processingLabelData);

        Label infoLabel = new Label(this, SWT.NONE);
        infoLabel.setText(resolveMessage("connecting_to_lanmedex"));
        infoLabel.setFont(controlFont);
        infoLabel.setForeground(purple);
        infoLabel.setBackground(white);
        FormData infoLabelData = new FormData();
        // Left-aligned with the message and 5 pixels below it.
        infoLabelData.left = new FormAttachment(processingLabel, 0, SWT.LEFT);
        infoLabelData.top = new FormAttachment(processingLabel, 5, SWT.BOTTOM);
        infoLabel.setLayoutData(infoLabelData);
        infoLabel.pack();

        layout();
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }
}
