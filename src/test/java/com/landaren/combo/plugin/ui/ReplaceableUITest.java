/*
 * Runs one alert through ReplaceableUIManager from start to finish. The test registers a default
 * Common.Alert event whose show starts AlertActivity, then calls showAlertWithCheckBoxUI. The
 * start that follows names SdkActivity and carries the AlertActivity class name as MODEL_NAME.
 * Taps on the built screen reach the IAlertAction callbacks and the Common.Alert elements. Closing
 * the interface from the confirm callback finishes the screen and tells the UIStack close
 * listeners exactly once.
 */
package com.landaren.combo.plugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaren.combo.interf.INormalCallback;
import com.torvinor.module.platform.CommonUIManager;
import com.torvinor.module.platform.view.AlertActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ReplaceableUITest {

    @Test
    public void alertRunsInSdkActivityFiresItsElementsAndClosingItClosesTheStack() {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the listener lambda count. The listener is a Kotlin function
        // type, so it must return Unit.
        final int[] stackClosed = {0};
        UIStack.INSTANCE.registerCloseListener(() -> {
            stackClosed[0]++;
            return Unit.INSTANCE;
        });
        // Registered the way the SDK's own alerts are: a screen class started through the event.
        ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(
                new BaseActivityComboUIEvent<BaseInterfacePresenter>("Common.Alert") {
                    private final BaseInterfacePresenter presenter = new BaseInterfacePresenter("Common.Alert");

                    @Override
                    public BaseInterfacePresenter getLifecyclePresenter() {
                        return presenter;
                    }

                    @Override
                    public void show() {
                        // The manager reroutes this start: the intent read below names
                        // SdkActivity, with AlertActivity only in its extra.
                        startActivity(app, new Intent(app, AlertActivity.class));
                    }

                    @Override
                    public void closeActivity(Activity activity) {
                        activity.finish();
                    }
                });
        final List<String> actions = new ArrayList<>();
        CommonUIManager.INSTANCE.showAlertWithCheckBoxUI("Pay limit", "Continue", "Not today", true, true,
                new CommonUIManager.IAlertAction() {
                    @Override
                    public void onCloseButtonClick(JSONObject jsonData, INormalCallback callback) {
                        actions.add("close");
                    }

                    @Override
                    public void onConfirmButtonClick(JSONObject jsonData, INormalCallback callback) {
                        actions.add("confirm");
                        // Closing by name here is what finishes the screen and fires the stack
                        // listener, which the last asserts check.
                        ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Alert");
                    }

                    @Override
                    public void onBackPressed() {
                        actions.add("back");
                    }
                });

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AlertActivity.class.getName(), started.getStringExtra(SdkActivity.MODEL_NAME));
        // Robolectric only records starts, so the screen is built from the captured intent before
        // it can be tapped.
        SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, started).setup().get();
        View root = screen.getWindow().getDecorView();

        // Matching is by exact text, so this is the box labelled with the third argument. Its
        // click reaches the registered CheckBox element.
        find(root, CheckBox.class, "Not today").performClick();
        assertTrue(ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Alert").elementsManager()
                .getElement("Common.Alert.CheckBox").isChecked());
        // Back goes to the onBackPressed callback but does not finish the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        find(root, Button.class, "Continue").performClick();
        // Order matters: back came before confirm, and the close callback never ran.
        assertEquals(java.util.Arrays.asList("back", "confirm"), actions);
        assertTrue(screen.isFinishing());
        assertEquals(1, stackClosed[0]);
    }

    /**
     * Searches depth-first for the first view of the given type whose text equals the given
     * string, and returns null when nothing matches. contentEquals compares any CharSequence, such
     * as a styled label, character by character.
     */
    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
