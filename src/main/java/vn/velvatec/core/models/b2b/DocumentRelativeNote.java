package vn.velvatec.core.models.b2b;

import java.io.Serializable;

/**
 * Note attached to a document description. It is held by the Serializable DocumentDescription,
 * so it is Serializable too. Nothing in the app reads its content.
 */
public class DocumentRelativeNote implements Serializable {
}
