/*
 * Callback that receives the chosen date range, with or without the selected filter types.
 */
package vn.velvatec.member.dialogs;

import java.util.ArrayList;
import java.util.Calendar;

public interface OrderFilterDialogListener {
    void onApplyFilter(Calendar selectedFromDateCalender, Calendar selectedToDateCalender, ArrayList<String> selectedFilterTypes);

    void onApplyFilter(Calendar selectedFromDateCalender, Calendar selectedToDateCalender);
}
