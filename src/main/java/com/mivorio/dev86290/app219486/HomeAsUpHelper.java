/*
 * Decides once per instance whether home-as-up applies: a buttonAction other than "none", or an up
 * target; later calls ignore their arguments.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;

public final class HomeAsUpHelper {
	private boolean checked;
	private boolean upEnabled;
	
	public final boolean shouldUseHomeAsUp(Activity activity, String buttonAction) {
    	if (!checked)
    	{
	    	upEnabled = (!"none".equals(buttonAction))
	    		|| (ActionBarHelper.getUpTarget(activity) != null);
	    	
	    	checked = true;
    	}
    	
    	return upEnabled;
	}	
}
