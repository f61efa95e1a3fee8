/*
 * Looks up a view id by name in the app's package, giving 0 when it is missing.
 */
package support;

import android.content.Context;

public class ResourceLookup {

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}
}
