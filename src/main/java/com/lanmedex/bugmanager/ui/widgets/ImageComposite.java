/*
 * Shows an image as this composite's background and sizes the composite to match it; subclasses
 * call initBackground, whose form data only applies when the parent uses a FormLayout.
 */
package com.lanmedex.bugmanager.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ImageComposite extends Composite {

	public ImageComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * A 200x100 image yields a 200x100 composite, and the form data repeats that size so a later
	 * parent layout keeps it.
	 */
	protected void initBackground(Image background) {
		Shell shell = getShell();
		Rectangle area = background.getBounds();
		setBackgroundImage(background);
		setBounds(area);
		FormData formData = new FormData();
		// Both offsets are pixels from the shell's left and top edges.
		formData.left = new FormAttachment(shell, -13, SWT.LEFT);
		formData.top = new FormAttachment(shell, 48, SWT.TOP);
		formData.height = area.height;
		formData.width = area.width;
		setLayoutData(formData);
		layout();
	}
}
