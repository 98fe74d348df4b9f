/*
 * Exception whose message is the app's localized no-internet string, read at construction.
 */
package vn.velvatec.member.services.http;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class NetworkException extends Exception {
    public NetworkException() {
        super(MOVIMemberApp.getInstance().getString(R.string.error_no_internet_connection));
    }
}
