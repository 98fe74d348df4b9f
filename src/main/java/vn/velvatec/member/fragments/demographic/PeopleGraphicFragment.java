/*
 * Household size step: a row of peopleNumber person icons. Clicking an icon fills it and every
 * icon before it, so the count picked is the clicked position plus one. The row is rebuilt from
 * the member body's count on each view state restore, the count is checked to be non-zero, and it
 * is saved back on Continue.
 */
package vn.velvatec.member.fragments.demographic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class PeopleGraphicFragment extends BaseGraphicFragment {

    /**
     * The number of icons drawn, which is also the largest count that can be picked.
     */
    private int peopleNumber = 9;
    private int peopleNumberSelected = 0;

    private LinearLayout layoutPeople;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            peopleNumberSelected = iCareMemberBody.getNumberPeopleInHouse();
        }

        // Clearing first keeps repeated restores from appending a second row. The first
        // peopleNumberSelected icons are drawn filled; for example, a stored 3 fills icons 0 to 2.
        layoutPeople.removeAllViews();
        for (int i = 0; i < peopleNumber; i++) {
            layoutPeople.addView(createPeopleView(peopleNumberSelected > i));
        }
    }

    private View createPeopleView(boolean isSelected) {
        ImageView imageView = new ImageView(getContext());
        // Dividing by one more than the icon count leaves spare width; for example, a
        // 1080-pixel-wide screen gives 108-pixel squares for 9 icons.
        int size = MOVIMemberApp.getInstance().getScreenWidth() / (peopleNumber + 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        imageView.setLayoutParams(params);
        imageView.setImageResource(isSelected ? R.drawable.ic_person_black_24dp : R.drawable.ic_person_outline_black_24dp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClickPeople(v);
            }
        });
        return imageView;
    }

    // Fills every icon up to and including the clicked one, outlines the rest.
    private void actionClickPeople(View v) {
        boolean unSelect = false;
        for (int i = 0; i < peopleNumber; i++) {
            // The cast assumes the layout holds exactly peopleNumber ImageViews, as built in
            // onViewStateRestored.
            ImageView people = (ImageView) layoutPeople.getChildAt(i);
            if (people.equals(v)) {
                // Clicking the fifth icon, at i 4, sets the count to 5.
                peopleNumberSelected = i + 1;
                people.setImageResource(R.drawable.ic_person_black_24dp);
                unSelect = true;
            } else {
                if (unSelect) {
                    people.setImageResource(R.drawable.ic_person_outline_black_24dp);
                } else {
                    people.setImageResource(R.drawable.ic_person_black_24dp);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        layoutPeople = findViewById(R.id.layout_people);
    }

    @Override
    protected boolean isValidateFields() {
        // A count of 0, from nothing stored and nothing clicked, blocks Continue.
        if (peopleNumberSelected == 0) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_people_in_hourse));
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_people_graphic;
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            iCareMemberBody.setNumberPeopleInHouse(peopleNumberSelected);
        }
        super.actionContinue();
    }
}
