/*
 * Immutable event carrying one boolean free-delivery flag, set once in the constructor.
 */
package vn.velvatec.member.events;

public class FreeDeliveryEvent {
    private final boolean isFreeDelivery;
    public FreeDeliveryEvent(boolean isFreeDelivery){
        this.isFreeDelivery = isFreeDelivery;
    }

    public boolean isFreeDelivery() {
        return isFreeDelivery;
    }
}
