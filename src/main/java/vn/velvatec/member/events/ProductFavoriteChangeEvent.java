/*
 * An event that holds a Fragment reference passed in at construction and exposed through a single
 * getter.
 */
package vn.velvatec.member.events;

import androidx.fragment.app.Fragment;

public class ProductFavoriteChangeEvent {
    private Fragment fragment;

    public ProductFavoriteChangeEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
