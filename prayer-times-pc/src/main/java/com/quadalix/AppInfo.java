/*
 * Application-wide constants: a title looked up once in the default-locale StringResource bundle
 * when the class loads, plus the version, a city limit and a basic-edition flag.
 */
package com.quadalix;

import java.util.Locale;
import java.util.ResourceBundle;

public class AppInfo {
	
	static ResourceBundle bundle = ResourceBundle.getBundle("resources.StringResource", //$NON-NLS-1$
			Locale.getDefault());

	
	public static final String title = bundle.getString("Prayer_Times_PC_Pro"); //$NON-NLS-1$
	public static final String version = "1.22"; //$NON-NLS-1$
	public static final int cityLimit = 2;	
	public static final boolean isBasic = true;
}
