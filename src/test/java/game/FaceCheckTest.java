/*
 * Takes one login through every branch of the face-check screen: the agreement and
 * camera-permission gates, a failed and a cancelled check, two real-name changes each behind a
 * phone code, a ticket that runs out while waiting, and a passing check that finishes the login. A
 * second account with neither phone nor e-mail shows a real-name change that needs no code. The
 * screens are built by hand and results are handed back between them, since nothing here runs
 * Android's activity stack.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.shiren.WaitResultActivity;
import com.landaRen.sdk.platform.module.shiren.modify.ModifyRealPeopleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Face check: a login the server wants a face check for goes through the face-check screen. */
public class FaceCheckTest extends GameTestBase {

    @Test
    public void theLoginFinishesOnceTheFaceCheckPasses() throws Exception {
        startGame();
        String uid = server.store().addAccount("13800000004", "secret-4");
        server.store().setRealName(uid, "赵六", "110101199001011234");
        server.store().requireFaceCheck(uid);
        loginOnAccountScreen("13800000004", "secret-4");
        SdkActivity face = nextScreen();
        TextView start = view(face, TextView.class, "开始人脸验证");

        start.performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // content is the start button's parent; the agreement checkbox is the first child of the
        // view that follows the button in it.
        ViewGroup content = (ViewGroup) start.getParent();
        ((ViewGroup) content.getChildAt(content.indexOfChild(start) + 1)).getChildAt(0).performClick();
        start.performClick();
        // the camera permission: the system asks (its own screen), the player allows
        ShadowActivity.PermissionsRequest ask = shadowOf(face).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // Taking the system's permission screen off the queue keeps the next nextScreen from
        // finding it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Permission results are not delivered on their own here, so the test grants the
        // permission and calls the screen's callback with the request's own code.
        face.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // a face that does not match, then a check the player leaves: each a toast, the screen stays
        faceCheck(AlertDialog.BUTTON_NEUTRAL);
        await(() -> "人脸验证失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        start.performClick();
        faceCheck(AlertDialog.BUTTON_NEGATIVE);
        // the button's listener runs on the main thread; then the check asks whether to leave
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "已取消人脸验证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(face.isFinishing());

        // each change of the real name goes after a code to the phone, the second one too
        for (String name : new String[] {"钱七", "孙八"}) {
            click(face, "修改实名信息");
            SdkActivity modify = nextScreen();
            fill(modify, name, "110101199202021234");
            view(modify, TextView.class, "完成").performClick();
            // The safety screen finishes after a code sent to the account's phone; its result goes
            // to the change screen, which then finishes and reports back to the face screen.
            returnResult(passSafetyCheck("13800000004"), modify);
            await(modify::isFinishing);
            returnResult(modify, face);
        }

        // the ticket runs out before the check is confirmed: the wait screen ends as failed
        start.performClick();
        faceCheck(AlertDialog.BUTTON_POSITIVE);
        SdkActivity failed = nextScreen();
        // 31 minutes on the server's clock outlast the ticket, so the wait screen gives up; its
        // result is not handed back, and the next start opens a new check.
        server.store().passTime(31 * 60 * 1000L);
        await(failed::isFinishing);
        assertEquals(WaitResultActivity.RESULT_FAILED, shadowOf(failed).getResultCode());

        start.performClick();
        faceCheck(AlertDialog.BUTTON_POSITIVE);
        SdkActivity wait = nextScreen();
        view(wait, TextView.class, "正在查询验证结果");
        await(wait::isFinishing);
        returnResult(wait, face);
        assertEquals(0, awaitResult("login").getInt("code"));

        // no phone and no e-mail address: a change goes without a code; a try the server turns
        // down keeps its ticket, which runs out before the next try: no error is shown for it
        String other = server.store().addAccount("zhou9", "secret-9");
        server.store().setRealName(other, "周九", "110101199001011234");
        server.store().requireFaceCheck(other);
        // With a null callback, the login's progress is read from the screens instead.
        MiHoYoSDKProxy.getInstance().loginByPassword("zhou9", "secret-9", null);
        click(nextScreen(), "修改实名信息");
        SdkActivity modify = nextScreen();
        // No safety check comes between this change screen and its result, since the account has
        // no phone or e-mail address.
        changeRealNameAfterRefusal(modify, 3, "钱七");
        await(modify::isFinishing);
        assertEquals(ModifyRealPeopleActivity.RESULT_OK, shadowOf(modify).getResultCode());
    }

    /** Answers the face-verification stand-in's check with button. */
    private static void faceCheck(int button) throws InterruptedException {
        // A one-slot array lets the wait's lambda keep the dialog it found, so the click goes to
        // the same dialog the condition checked.
        AlertDialog[] dialog = new AlertDialog[1];
        await(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
                && "Face check".contentEquals(shadowOf(dialog[0]).getTitle()));
        dialog[0].getButton(button).performClick();
    }
}
