/*
 * Holds one fixed host activity reference; ActivityTask case 0 registers it as result handler 3.
 */
package app.activity;

import com.belrebex.framework.HostActivity;

public final class ActivityHolder
{
	public final HostActivity activity;

	public ActivityHolder(HostActivity activity) {
		this.activity = activity;
	}
}
