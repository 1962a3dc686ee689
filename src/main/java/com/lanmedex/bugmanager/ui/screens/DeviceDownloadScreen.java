/*
 * Runs a two-phase transfer on one screen. First a background read from the device into local
 * files is polled from the UI thread to move a progress bar, then an upload of those files is
 * queued to run later on the UI thread. initGUI builds the widgets once and keeps them in fields.
 * downloadFromDevice and sendData then change their texts, images and visibility, and show() puts
 * them back to the idle state so the screen can be used again. The send button starts the chain,
 * and the login button takes its place only after an upload that succeeded.
 */
package com.lanmedex.bugmanager.ui.screens;

import com.lanmedex.bugmanager.configuration.ImageResource;
import com.lanmedex.bugmanager.exceptions.ApplicativeException;
import com.lanmedex.bugmanager.service.BugManagerService;
import com.lanmedex.bugmanager.ui.SWTResourceManager;
import com.lanmedex.bugmanager.ui.Screen;
import com.lanmedex.bugmanager.ui.ScreenManager;
import com.lanmedex.bugmanager.ui.widgets.ImagePanel;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.springframework.context.MessageSource;

/**
 * Allows the application to download the device data and send it to the
 * web application. It shows progress bar, and messages in the process.
 */
public class DeviceDownloadScreen extends Screen {

    /**
     * Shares the bottom-right spot with loginButton. show() makes this one visible and hides
     * loginButton, and a successful upload does the reverse.
     */
    private Button sendDataButton;
    private Label percentCompleteLabel;
    private Label infoLabel;
    private Label processingLabel;
    private ImagePanel imagePanel;
    private ProgressBar progressBar;
    private Link link;
    private Button loginButton;

    public DeviceDownloadScreen(Composite parent, int style, BugManagerService bugManagerService, MessageSource messageSource, ScreenManager screenManager) {
        super(parent, style, bugManagerService, messageSource, screenManager);
    }

    @Override
    protected void initGUI() {
        super.initGUI();
        final int marginLeft = 15;
        Color turquoise = SWTResourceManager.getColor(29, 182, 202);
        Color purple = SWTResourceManager.getColor(92, 48, 136);
        Color white = SWTResourceManager.getColor(255, 255, 255);
        Font controlFont = SWTResourceManager.getFont("Arial", 12, SWT.NONE);
        Font messageFont = SWTResourceManager.getFont("Arial", 16, SWT.NONE);

        setBackground(white);

        imagePanel = new ImagePanel(this, ImageResource.BUG_OK.getImageUrl());

        processingLabel = new Label(this, SWT.NONE);
        processingLabel.setText(resolveMessage("processing"));
        processingLabel.setFont(messageFont);
        processingLabel.setForeground(purple);
        processingLabel.setBackground(white);
        FormData processingLabelData = new FormData();
        processingLabelData.left = new FormAttachment(imagePanel, marginLeft, SWT.RIGHT);
        // Places the label relative to the image's vertical middle: for an image 200 pixels high,
        // the label's top sits 200 / 2 - 30 = 70 pixels below the image's top.
        processingLabelData.top = new FormAttachment(imagePanel,imagePanel.getImageData().height / 2 - 30, SWT.TOP);
        processingLabel.setLayoutData(processingLabelData);

        percentCompleteLabel = new Label(this, SWT.NONE);
        percentCompleteLabel.setText(resolveMessage("completed"));
        percentCompleteLabel.setFont(messageFont);
        percentCompleteLabel.setForeground(turquoise);
        percentCompleteLabel.setBackground(white);
        FormData percentCompleteLabelData = new FormData();
        percentCompleteLabelData.left = new FormAttachment(processingLabel, 5, SWT.RIGHT);
        percentCompleteLabelData.top = new FormAttachment(processingLabel, 0, SWT.TOP);
        percentCompleteLabel.setLayoutData(percentCompleteLabelData);

        infoLabel = new Label(this, SWT.NONE);
        infoLabel.setText(resolveMessage("click_start"));
        infoLabel.setFont(controlFont);
        infoLabel.setForeground(purple);
        infoLabel.setBackground(white);
        FormData infoLabelData = new FormData();
        infoLabelData.left = new FormAttachment(processingLabel, 0, SWT.LEFT);
        infoLabelData.top = new FormAttachment(processingLabel, 5, SWT.BOTTOM);
        infoLabel.setLayoutData(infoLabelData);
        // Packed here so its width is known when the progress bar below copies it.
        infoLabel.pack();

        progressBar = new ProgressBar(this, SWT.NONE);
        progressBar.setSelection(0);
        FormData progressBarData = new FormData();
        // The bar's width is read once, from the label sized for the initial "click_start" text,
        // so later text changes do not resize the bar.
        progressBarData.width = infoLabel.getBounds().width;
        progressBarData.left = new FormAttachment(infoLabel, 0, SWT.LEFT);
        progressBarData.top = new FormAttachment(infoLabel, 5, SWT.BOTTOM);
        progressBar.setLayoutData(progressBarData);

        loginButton = new Button(this, SWT.CENTER);
        loginButton.setText(resolveMessage("login_to_lanmedex"));
        FormData loginButtonData = new FormData(150, 24);
        // Same bottom-right anchor as the send button below, so the two overlap and visibility
        // decides which one is seen.
        loginButtonData.right = new FormAttachment(100, -15);
        loginButtonData.bottom = new FormAttachment(100, 0);
        loginButton.setLayoutData(loginButtonData);
        loginButton.setVisible(false);

        loginButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                System.out.println("*** button pressed ***");
                // Opens the configured "lanmedex.web.url" with the operating system's default
                // handler.
                Program.launch(getBugManagerService().getConfiguration().getString("lanmedex.web.url"));
            }
        });

        sendDataButton = new Button(this, SWT.CENTER);
        sendDataButton.setText(resolveMessage("send_stats"));
        FormData sendButtonData = new FormData(140, 24);
        sendButtonData.right = new FormAttachment(100, -15);
        sendButtonData.bottom = new FormAttachment(100, 0);
        sendDataButton.setLayoutData(sendButtonData);

        sendDataButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent evt) {
                downloadAndSendData();
            }
        });

        layout();
    }

    /**
     * Runs entirely on the UI thread. The download blocks until it finishes. Only after a download
     * that succeeded is the upload queued with asyncExec, so it starts after this selection handler
     * returns.
     */
    private void downloadAndSendData() {
        if (downloadFromDevice()) {
            sendData();
        }
    }

    /**
     * Switches the screen to its busy state, then polls the background read until it completes. No
     * events are dispatched during the loop, so only repaints forced by update() reach the screen.
     * Returns false when the read or the store failed.
     */
    private boolean downloadFromDevice() {
        // After a failed download the button stays disabled, and only show() enables it again.
        sendDataButton.setEnabled(false);
        imagePanel.setImage(ImageResource.BUG_PROCESSING.getImageUrl());
        infoLabel.setText(resolveMessage("do_not_disconnect"));
        processingLabel.setText(resolveMessage("sending"));
        layout();
        // update() paints pending changes at once, because the polling loop below keeps the event
        // loop from running.
        Display.getCurrent().update();
        //here we need to write to files
        try {
            Future<Boolean> future = getBugManagerService().readFromDeviceAndWriteToLocalFiles();
            while (!future.isDone()) {
                // Scales the service's progress into 0..90 of the bar's default 0..100 range: a
                // reported 0.5 gives 45, and the cast truncates, so 0.999 gives 89.
                int progress = (int) (getBugManagerService().getCurrentOperationProgress() * 90.0);
                percentCompleteLabel.setText(resolveMessage("percent_complete", progress));
                // pack(true) resizes the label to its new text so a longer percentage is not
                // clipped.
                percentCompleteLabel.pack(true);
                progressBar.setSelection(progress);
                layout();
                Display.getCurrent().update();
                Thread.sleep(100);
            }
            //either this will return or we will have and exception here
            future.get();
        } catch (ExecutionException e) {
            //reading from device or writing to file failed
            if (!(e.getCause() instanceof ApplicativeException)) {
                // Any other cause is rethrown unchecked, with no error message shown and the
                // screen left in its busy state with the send button disabled.
                throw new RuntimeException(e.getCause());
            }
            // Expected failures are reported to the user, the bar is emptied, and nothing is sent.
            handleError((ApplicativeException) e.getCause());
            progressBar.setSelection(0);
            return false;

        } catch (InterruptedException e) {
            // An interrupted sleep is rethrown unchecked as well, leaving the busy state in place.
            throw new RuntimeException(e);
        }
        // Reached only when the future finished without an exception; the bar keeps the last
        // polled value and is not moved to the end.
        return true;
    }

    /**
     * Lays out and repaints before queueing the upload, so the busy state is on screen while the
     * upload waits to run.
     */
    private void sendData() {
        layout();
        Display.getCurrent().update();
        // asyncExec returns at once; the runnable runs on the UI thread during a later pass of the
        // event loop, so the upload itself also holds the UI thread while it runs.
        Display.getCurrent().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this throws, none of the success changes below are made: the busy image
                    // and the disabled send button stay until show() runs again.
                    getBugManagerService().readLocalFilesAndSendToLanmedexWeb();
                    percentCompleteLabel.setText(resolveMessage("completed"));
                    percentCompleteLabel.pack(true);
                    imagePanel.setImage(ImageResource.BUG_OK.getImageUrl());
                    sendDataButton.setVisible(false);
                    layout();
                    Display.getCurrent().update();
                    infoLabel.setVisible(false);
                    loginButton.setVisible(true);
                    progressBar.setVisible(false);
                } catch (ApplicativeException e) {
                    handleError(e);
                } finally {
                    // Runs on success and failure alike, emptying the bar (which is hidden on
                    // success) and laying the screen out again.
                    progressBar.setSelection(0);
                    layout();
                    Display.getCurrent().update();
                }
            }
        });
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
        //Clean/reset progress bar.
        loginButton.setVisible(false);
        infoLabel.setVisible(true);
        progressBar.setVisible(true);
        if (imagePanel != null) {
            imagePanel.setImage(ImageResource.BUG_OK.getImageUrl());
        }
        progressBar.setSelection(0);
        // Restores the texts set in initGUI, packing each label so its size fits the restored text
        // again.
        processingLabel.setText(resolveMessage("processing"));
        processingLabel.pack();
        percentCompleteLabel.setText(resolveMessage("completed"));
        percentCompleteLabel.pack();
        //set send data button to enabled
        sendDataButton.setEnabled(true);
        sendDataButton.setVisible(true);
        // pack() sizes the screen to its children before layout() positions them.
        pack();
        layout();
    }
}
