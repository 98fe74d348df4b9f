// Stands in for com.baoyachi:StepView (StepBean): a local stand-in, because the library is not
// served. Only the members the app calls.
package com.baoyachi.stepview.bean;

/**
 * One step of a step indicator: its label and its state (-1 not reached, 0 current, 1 done).
 */
public class StepBean {

    private final String name;
    private final int state;

    public StepBean(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
