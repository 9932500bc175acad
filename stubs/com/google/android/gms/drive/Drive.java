// Stand-in for Google Play services (not on Maven Central): the Drive entry points.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
	public static final Api<?> API = new Api<Void>("Drive.API");
	public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
	public static final DriveApi DriveApi = new DriveApi();
}
