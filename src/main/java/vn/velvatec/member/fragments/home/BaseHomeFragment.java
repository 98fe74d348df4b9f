/*
 * Base for the home tabs. Every hook here has an empty body, so a subclass overrides only the ones
 * it needs, and onSaveInstanceState saves nothing and skips the superclass call.
 */
package vn.velvatec.member.fragments.home;

import android.os.Bundle;

import androidx.annotation.NonNull;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.fragments.BaseFragment;

public class BaseHomeFragment extends BaseFragment {

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    public void showPopUp() {}

    public void refresh(){}

    public void setReworkNotification(boolean isShow, String remainTime){}

    public void showPushNotification(){}

    public void clearPushNotification(){}

    public void showMOVIForm(){}

    public void showOrderDetail(Order order){}
}
