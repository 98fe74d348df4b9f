/*
 * Base fragment for registration steps that keeps no saved instance state of its own.
 */
package vn.velvatec.member.fragments.registeraccount;

import android.os.Bundle;

import vn.velvatec.member.fragments.BaseFragment;

public class BaseRegisterAccountFragment extends BaseFragment {

    public BaseRegisterAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
