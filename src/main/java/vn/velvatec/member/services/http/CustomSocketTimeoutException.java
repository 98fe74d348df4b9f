/*
 * A checked exception whose message is the app's localized error_socket_timeout string, read from
 * the app instance when the exception is constructed.
 */
package vn.velvatec.member.services.http;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class CustomSocketTimeoutException extends Exception {
    public CustomSocketTimeoutException() {
        super(MOVIMemberApp.getInstance().getString(R.string.error_socket_timeout));
    }
}
