/*
 * Stand-in for Google Drive's Play services API (play-services-drive is not served): only the scope
 * of the app's own folder, which cloud saves request.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
