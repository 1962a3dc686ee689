/*
 * Keeps one static cache of images, colours and fonts. Images are keyed by classpath path, the
 * others by "color:r,g,b" or "font:name,size,style", and each getter returns the cached object or
 * creates it on the current display and stores it. registerResourceUser counts live controls and,
 * when that count falls back to zero, disposes and clears every cached resource.
 * Display.getCurrent() is null off the UI thread and the map is unsynchronized, so all calls
 * belong on the UI thread.
 */
package com.lanmedex.bugmanager.ui;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Caches the images, colours and fonts of the UI, one per path or value. They are disposed when
 * the last registered control using them is disposed.
 */
public class SWTResourceManager {

	private static final Map<String, Resource> resources = new HashMap<String, Resource>();

	/**
	 * Counts registered controls not yet disposed; it reaches zero only once every registration is
	 * matched by a dispose.
	 */
	private static int users;

	public static void registerResourceUser(Control control) {
		users++;
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				users--;
				if (users == 0) {
					for (Resource resource : resources.values()) {
						resource.dispose();
					}
					resources.clear();
				}
			}
		});
	}

	/**
	 * Loads the image at the given classpath path, e.g. "/res/en_us/bug_ok.gif".
	 */
	public static Image getImage(String path) {
		Image image = (Image) resources.get(path);
		if (image == null) {
			InputStream in = SWTResourceManager.class.getResourceAsStream(path);
			try {
				image = new Image(Display.getCurrent(), in);
			} finally {
				IOUtils.closeQuietly(in);
			}
			// The image is stored only after it is built, so a failed load leaves no entry and the
			// next call tries again.
			resources.put(path, image);
		}
		return image;
	}

	public static Color getColor(int r, int g, int b) {
		// The prefix keeps colour keys apart from image paths, so getColor(255, 0, 0) uses the key
		// "color:255,0,0".
		String key = "color:" + r + "," + g + "," + b;
		Color color = (Color) resources.get(key);
		if (color == null) {
			color = new Color(Display.getCurrent(), r, g, b);
			resources.put(key, color);
		}
		return color;
	}

	public static Font getFont(String name, int size, int style) {
		String key = "font:" + name + "," + size + "," + style;
		Font font = (Font) resources.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, size, style);
			resources.put(key, font);
		}
		return font;
	}
}
