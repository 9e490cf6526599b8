package com.mivorio.dev86290.app219486;

import android.app.Activity;

public final class HomeAsUpHelper {
	private boolean checked;
	private boolean upEnabled;
	
	/**
	 * Computed on the first call only. Later calls ignore both arguments. A null buttonAction is
	 * not "none", so it enables up.
	 */
	public final boolean shouldUseHomeAsUp(Activity a, String buttonAction) {
    	if (!checked)
    	{
			String msg = "shouldUseHomeAsUp called from " + a;

	    	upEnabled = (!"none".equals(buttonAction))
	    		|| (ActionBarHelper.getUpTarget(a) != null);
	    	
	    	checked = true;
    	}
    	
    	return upEnabled;
	}	
}
