package vn.velvatec.core.models.mifos;

/**
 * The "tx" object of a loan entry. Nothing in the app reads its content.
 */
public class Tx {
}
