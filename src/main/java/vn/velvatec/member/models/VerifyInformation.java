package vn.velvatec.member.models;

import java.io.Serializable;

/**
 * One entry of VerifyInformationResponse "thongTin". Nothing reads its content, so it declares
 * no fields.
 */
public class VerifyInformation implements Serializable {
}
