/*
 * Checks how JoypleDialog and the older com.galvano.platform.common.JoypleDialog choose between
 * their one-button and two-button layouts, and which listener each button calls. setUp initializes
 * device utilities and the language data before any dialog is built. Each listener records the
 * which value it is given, so the clicks list shows both which button ran and in what order.
 */
package com.galvano.platform.common.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoypleDialogTest {
    private Activity activity;
    /**
     * In these tests, the negative listener receives 0 and the positive listener receives 1.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceUtilsManager.GetInstance().initialize(activity);
        LanguageDataAdapter.GetInstance().initialize();
    }

    private static boolean shown(Dialog dialog, String id) {
        return dialog.findViewById(JR.id(id)).getVisibility() == View.VISIBLE;
    }

    @Test
    public void confirmAndCancelEachCallTheirListener() {
        // Two listeners select the two-button layout; no text is given for the positive button, so
        // it shows "OK".
        JoypleDialog dialog = new JoypleDialog.Builder(activity).setTitle("Title").setMainContent("Main")
                .setPositiveButton((d, which) -> clicks.add(which))
                .setNegativeButton("No", (d, which) -> clicks.add(which)).create();
        dialog.show();
        assertTrue(shown(dialog, "joyple_dialog_confirm_2_layout"));
        assertFalse(shown(dialog, "joyple_dialog_confirm_1_layout"));
        assertEquals("OK", ((android.widget.TextView) dialog.findViewById(JR.id("joyple_dialog_confirm_2_text"))).getText().toString());

        // Cancel runs the negative listener with 0 and dismisses the dialog, which is then shown
        // again so that confirm can be clicked.
        dialog.findViewById(JR.id("joyple_dialog_cancel_2_btn")).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(JR.id("joyple_dialog_confirm_2_btn")).performClick();
        assertEquals(List.of(0, 1), clicks);
    }

    @Test
    public void oldDialogWithOneListenerShowsOneButtonAndStaysWhenNotCancelable() {
        // With only a positive listener, the older dialog uses the single-button layout.
        com.galvano.platform.common.JoypleDialog dialog = new com.galvano.platform.common.JoypleDialog.Builder(activity)
                .setMainContent("Main").setCancelable(false)
                .setPositiveButton((d, which) -> clicks.add(which)).create();
        dialog.show();
        assertTrue(shown(dialog, "joyple_dialog_confirm_1_layout"));
        assertFalse(shown(dialog, "joyple_dialog_confirm_2_layout"));

        dialog.findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        assertEquals(List.of(1), clicks);
        // Because the dialog is not cancelable, it stays showing after its listener runs.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withOnlyANegativeListenerTheOneButtonCallsIt() {
        new JoypleDialog.Builder(activity).setMainContent("Main").setNegativeButton((d, which) -> clicks.add(which)).create().show();
        // getLatestDialog finds the dialog that was built and shown inline; in both dialog
        // classes, a negative listener alone puts its call, with 0, on the single confirm button.
        ShadowDialog.getLatestDialog().findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        new com.galvano.platform.common.JoypleDialog.Builder(activity).setMainContent("Main").setNegativeButton((d, which) -> clicks.add(which)).create().show();
        ShadowDialog.getLatestDialog().findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        assertEquals(List.of(0, 0), clicks);
    }

    @Test
    public void withoutListenersTheButtonClosesEvenWhenNotCancelable() {
        JoypleDialog dialog = new JoypleDialog.Builder(activity).setMainContent("Main").setCancelable(false).create();
        dialog.show();
        // Without any listener, the single button dismisses the dialog, and setCancelable(false)
        // does not prevent that.
        dialog.findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        assertFalse(dialog.isShowing());
    }
}
