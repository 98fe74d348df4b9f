/*
 * Base for rework fragments: its empty onSaveInstanceState writes nothing to the outgoing Bundle
 * and does not call the superclass.
 */
package vn.velvatec.member.fragments.rework;

import android.os.Bundle;

import androidx.annotation.NonNull;

import vn.velvatec.member.fragments.BaseFragment;

public class BaseReworkFragment extends BaseFragment {
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }
}
