package vn.velvatec.core.models.b2b;

/**
 * Body and answer of the B2B sale note calls, items of SaleOpportunityList. Nothing in the app
 * builds or reads one.
 */
public class SaleOpportunity {
}
