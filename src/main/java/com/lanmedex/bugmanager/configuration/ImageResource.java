/*
 * Lists image files and resolves each one to a path under a folder named after the default locale,
 * so every locale folder needs its own copy of each image.
 */
package com.lanmedex.bugmanager.configuration;

import java.util.Locale;

public enum ImageResource {
	BUG_OK				("bug_ok.gif"),
	BUG_PROCESSING		("bug_processing.gif"),
	BUG_QUESTION_MARK   ("bug_question_mark.gif"),
	BUG_LOGO            ("bug_logo.gif"),
	
	SCREEN_BG			("screen_bg.gif"),
    B_CLOSE				("b_close.gif"),
    B_CLOSE_HOVER		("b_close_hover.gif"),
    ICON_ON				("icon_on.gif"),
    ICON_OFF			("icon_off.gif"),
    CIRCLE				("circle.gif"),
    SHELL_BG			("shell_bg.gif"),
    ICON_LOGO			("bm_icon.gif");

    ImageResource(String imageName) {
        this.imageName = imageName;
    }
    
    private String baseDir = "/res/";
    private String imageName;

    /**
     * The locale is read on each call; with en_US as the default locale, ICON_ON resolves to
     * "/res/en_us/icon_on.gif".
     */
    public String getImageUrl() {
        return baseDir + Locale.getDefault().toString().toLowerCase()
                + "/" + imageName;
    }
}
