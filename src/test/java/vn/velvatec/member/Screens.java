/*
 * Helpers for asserting on what a Robolectric screen did: the next activity it started and the
 * texts its dialogs show. nextStarted drains started-activity intents from the activity's shadow
 * first and then from the application's, returning the first one that names a component. The
 * intents it skips are consumed. The dialog helpers walk a dialog's view tree depth-first through
 * collectTexts, which skips views that are not VISIBLE along with all their children.
 */
package vn.velvatec.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a screen started next, skipping the framework's own intents (permission requests). */
public final class Screens {
    private Screens() {
    }

    public static Intent nextStarted(Activity activity) {
        Intent intent;
        // Intents without a component, such as the framework's permission requests, are dropped
        // here and cannot be read again.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
        }
        // Starts made through the application context land in the application's queue, so it is
        // read once the activity's queue is empty; null means neither queue held a named screen.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
        }
        return null;
    }

    public static String nextStartedClass(Activity activity) {
        Intent intent = nextStarted(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The texts the latest shown dialog displays, joined by newlines ("" when none is shown). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        // Only the latest dialog is read, and only while it shows; a dismissed dialog gives an
        // empty string.
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /** Whether a dialog that is showing (not only the latest) has this text. */
    public static boolean dialogShown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            StringBuilder texts = new StringBuilder();
            if (dialog.isShowing()) {
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
            // A substring match over one dialog's newline-joined texts, so text split across two
            // views only matches if it includes the newline.
            if (texts.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void collectTexts(View view, StringBuilder text) {
        // INVISIBLE and GONE views are skipped with their whole subtree, so hidden texts never
        // reach the result.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
