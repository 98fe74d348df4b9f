/*
 * Base for the steps of a demographic form hosted by GraphicActivity. Each subclass supplies a
 * layout and initViews, and the shared Continue button runs isValidateFields and then
 * actionContinue. Subclasses override the validation to block empty answers. They override
 * actionContinue to copy their answer into the activity's ICareMemberBody before calling super,
 * which asks the activity for the next fragment.
 */
package vn.velvatec.member.fragments.demographic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.ui.GraphicActivity;

public abstract class BaseGraphicFragment extends BaseFragment implements View.OnClickListener {

    CircularProgressButton btnContinue;

    // Intentionally saves no state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept when the view is recreated. It is detached from its old parent
        // first because a view that has a parent can't be added to another one, so initViews runs
        // only once per fragment instance.
        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        } else {
            root = inflater.inflate(getContentView(), container, false);
            btnContinue = findViewById(R.id.btn_continue);
            if (btnContinue != null) {
                btnContinue.setOnClickListener(this);
            }
            initViews();
        }
        return root;
    }

    @Override
    protected abstract void initViews();

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            if (isValidateFields()) {
                actionContinue();
            }
        }
    }

    protected boolean isValidateFields() {
        return true;
    }

    protected void actionContinue() {
        if (getActivity() instanceof GraphicActivity) {
            ((GraphicActivity) getActivity()).nextFragment();
        }
    }

    @Override
    protected abstract int getContentView();

    /**
     * Returns null when the host is not a GraphicActivity, so every caller checks for null.
     */
    protected ICareMemberBody getICareMemberBody() {
        if (getActivity() instanceof GraphicActivity) {
            return ((GraphicActivity) getActivity()).getICareMemberBody();
        }
        return null;
    }
}
