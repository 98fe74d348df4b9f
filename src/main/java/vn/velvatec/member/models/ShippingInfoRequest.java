package vn.velvatec.member.models;

import java.io.Serializable;

/**
 * Body of MagentoService.newAddress. No screen builds one yet, so it declares no fields.
 */
public class ShippingInfoRequest implements Serializable {
}
