/*
 * Shows a one-off greeting for an ICare member, a birthday or a work anniversary chosen by the
 * Type intent extra, and records in DatabaseService that it was shown.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.HappyAnniversaryFragment;
import vn.velvatec.member.fragments.HappyBirthdayFragment;
import vn.velvatec.member.services.DatabaseService;

public class HappyMilestoneActivity extends BaseActivity {

    private ICareMember iCareMember;

    private int type;

    public static final int TYPE_HAPPY_BIRTHDAY = 0;
    public static final int TYPE_WORK_ANNIVERSARY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happy_milestone);

        iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
        type = getIntent().getIntExtra("Type", TYPE_HAPPY_BIRTHDAY);
        // With no member the activity closes before any flag is recorded.
        if (iCareMember == null) {
            finish();
            return;
        }

        // A Type other than the two constants leaves this null, so the activity closes; a missing
        // extra defaults to the birthday.
        BaseFragment fragment = null;
        switch (type) {
            case TYPE_HAPPY_BIRTHDAY:
                fragment = HappyBirthdayFragment.newInstance(iCareMember);
                DatabaseService.getInstance().setHappyBirthday();
                break;
            case TYPE_WORK_ANNIVERSARY:
                fragment = HappyAnniversaryFragment.newInstance(iCareMember);
                DatabaseService.getInstance().setHappyWorkAnniversary();
                break;
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commit();
        }
        else {
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "HappyMilestoneScreen";
    }
}
