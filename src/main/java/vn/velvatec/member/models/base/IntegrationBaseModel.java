/*
 * Empty Serializable base type with no fields or behavior of its own.
 */
package vn.velvatec.member.models.base;

import java.io.Serializable;

public class IntegrationBaseModel implements Serializable {
}
