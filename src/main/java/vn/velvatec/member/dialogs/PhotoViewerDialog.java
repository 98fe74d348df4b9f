/*
 * Shows a full-screen pager of photos, given as strings, opened at a chosen position. newInstance
 * writes the list and position both into fields and into arguments. onCreate reads them back from
 * the arguments, so they survive the fragment being recreated. onCreateView builds the pager with
 * PhotoViewerAdapter on the child fragment manager.
 */
package vn.velvatec.member.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.views.ViewPagerFixed;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PhotoViewerAdapter;

public class PhotoViewerDialog extends DialogFragment {
    private List<String> data;
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle args = getArguments();
        if (args != null) {
            data = args.getStringArrayList("data");
            currentPosition = args.getInt("current_position");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_photo_viewer, container, false);
        ViewPagerFixed viewPagerFixed = view.findViewById(R.id.view_pager);
        viewPagerFixed.setAdapter(new PhotoViewerAdapter(getChildFragmentManager(), data));
        // Follows setAdapter because the pager has no pages to move to before an adapter is set.
        viewPagerFixed.setCurrentItem(currentPosition);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the back button close the viewer even after the
                // activity has saved its state.
                PhotoViewerDialog.this.dismissAllowingStateLoss();
            }
        });
        return view;
    }

    public static PhotoViewerDialog newInstance(List<String> data, int currentPosition) {
        PhotoViewerDialog dialog = new PhotoViewerDialog();
        dialog.data = data;
        dialog.currentPosition = currentPosition;
        Bundle args = new Bundle();
        // Copied into an ArrayList because putStringArrayList needs one. A null list stays null
        // and reaches the adapter as null.
        args.putStringArrayList("data", data == null ? null : new ArrayList<>(data));
        args.putInt("current_position", currentPosition);
        dialog.setArguments(args);
        return dialog;
    }
}
