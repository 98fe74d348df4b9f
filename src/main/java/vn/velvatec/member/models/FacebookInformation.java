package vn.velvatec.member.models;

import java.io.Serializable;

/**
 * The "facebook" part of VerifyInformationResponse. Nothing reads its content, so it declares no
 * fields.
 */
public class FacebookInformation implements Serializable {
}
