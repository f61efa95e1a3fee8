package support;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class ResourceLookup {

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}
}
