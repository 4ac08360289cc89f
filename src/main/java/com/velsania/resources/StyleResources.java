/*
 * Declares eight fixed int style identifiers with consecutive, distinct values from 2131099653 to
 * 2131099660. As compile-time constants they can serve as switch case labels.
 */
package com.velsania.resources;

public final class StyleResources {

	public final static int AppBaseTheme = 2131099653;
	public final static int AppTheme = 2131099654;
	public final static int Theme_NoTitleBar = 2131099655;
	public final static int Theme_NoTitleBar_Fullscreen = 2131099656;
	public final static int Theme_Translucent = 2131099657;
	public final static int Theme_Translucent_NoTitleBar = 2131099658;
	public final static int Theme_Translucent_NoTitleBar_Fullscreen = 2131099659;

	public final static int Theme_Dialog_NoBackground = 2131099660;
}
