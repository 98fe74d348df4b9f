/*
 * Exception whose message is the app's localized server-error string, read at construction.
 */
package vn.velvatec.member.services.http;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class UnknownException extends Exception {
    public UnknownException() {
        super(MOVIMemberApp.getInstance().getString(R.string.server_error));
    }
}
