// Stand-in for the LeanCloud push SDK (com.avos.avoscloud, not served here): the callback of
// AVInstallation.saveInBackground.
package com.avos.avoscloud;

/**
 * Called on the main thread when a save has ended.
 */
public abstract class SaveCallback {

    /** e is null when the save succeeded. */
    public abstract void done(AVException e);
}
