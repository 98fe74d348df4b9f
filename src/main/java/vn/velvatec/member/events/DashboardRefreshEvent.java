/*
 * An event that carries a Fragment reference, given at construction and returned unchanged by its
 * getter.
 */
package vn.velvatec.member.events;

import androidx.fragment.app.Fragment;

public class DashboardRefreshEvent {
    private Fragment fragment;

    public DashboardRefreshEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
