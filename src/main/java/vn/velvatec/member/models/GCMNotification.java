package vn.velvatec.member.models;

import java.io.Serializable;

/**
 * The "notification" part of a GCMMessage. Nothing reads its content (the "data" part carries
 * what the app shows), so it declares no fields.
 */
public class GCMNotification implements Serializable {
}
