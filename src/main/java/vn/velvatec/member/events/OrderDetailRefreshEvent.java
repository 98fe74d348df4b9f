/*
 * An event carrying an Order; the repayment fragment's subscriber adopts it as its current order
 * and reloads.
 */
package vn.velvatec.member.events;

import vn.velvatec.member.models.Order;

public class OrderDetailRefreshEvent {
    private Order order;

    public OrderDetailRefreshEvent(Order order) {
        this.order = order;
    }

    public Order getOrder() {
        return order;
    }
}
