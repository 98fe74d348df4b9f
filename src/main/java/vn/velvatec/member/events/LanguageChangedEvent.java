/*
 * An event with no fields; its type is the only information it conveys.
 */
package vn.velvatec.member.events;

public class LanguageChangedEvent {

    public LanguageChangedEvent() {
    }
}
