/*
 * Creates a composite whose background is a cached classpath image and whose FormData holds its
 * top and left attachments plus the image's size. setImage swaps the image and updates that same
 * FormData.
 */
package com.lanmedex.bugmanager.ui.widgets;

import com.lanmedex.bugmanager.ui.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows one image of the classpath inside a FormLayout parent, sized to the image.
 */
public class ImagePanel extends Composite {

	/**
	 * Kept so that setImage can later rewrite the width and height of the same layout data.
	 */
	private final FormData formData;

	public ImagePanel(Composite parent, String imageUrl) {
		this(parent, imageUrl, new FormAttachment(0, 0), new FormAttachment(0, 0));
	}

	public ImagePanel(Composite parent, String imageUrl, FormAttachment top, FormAttachment left) {
		super(parent, SWT.NONE);
		formData = new FormData();
		formData.top = top;
		formData.left = left;
		setLayoutData(formData);
		setImage(imageUrl);
	}

	public void setImage(String imageUrl) {
		Image image = SWTResourceManager.getImage(imageUrl);
		setBackgroundImage(image);
		formData.width = image.getBounds().width;
		formData.height = image.getBounds().height;
		// Re-lays out the parent so the new width and height take effect.
		getParent().layout();
	}

	public ImageData getImageData() {
		return getBackgroundImage().getImageData();
	}
}
