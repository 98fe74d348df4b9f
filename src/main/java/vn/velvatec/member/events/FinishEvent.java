/*
 * An event holding an optional Class value, which stays null when built with the no-argument
 * constructor.
 */
package vn.velvatec.member.events;

public class FinishEvent {
    private Class cls;

    public FinishEvent() {
    }

    public FinishEvent(Class cls) {
        this.cls = cls;
    }

    public Class getCls() {
        return cls;
    }
}
