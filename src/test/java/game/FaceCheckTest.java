package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaRen.sdk.platform.SdkActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J22 face check: a login the server wants a face check for goes through the face-check screen. */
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
        ViewGroup content = (ViewGroup) start.getParent();
        ((ViewGroup) content.getChildAt(content.indexOfChild(start) + 1)).getChildAt(0).performClick();
        start.performClick();
        // the camera permission: the system asks (its own screen), the player allows
        ShadowActivity.PermissionsRequest ask = shadowOf(face).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        face.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // a face that does not match, then a check the player leaves: each a toast, the screen stays
        faceCheck(AlertDialog.BUTTON_NEUTRAL);
        await(() -> "人脸验证失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        start.performClick();
        faceCheck(AlertDialog.BUTTON_NEGATIVE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "已取消人脸验证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(face.isFinishing());

        start.performClick();
        faceCheck(AlertDialog.BUTTON_POSITIVE);
        SdkActivity wait = nextScreen();
        view(wait, TextView.class, "正在查询验证结果");
        await(wait::isFinishing);
        returnResult(wait, face);
        assertEquals(0, awaitResult("login").getInt("code"));
    }

    /** Answers the face-verification stand-in's check with button. */
    private static void faceCheck(int button) throws InterruptedException {
        AlertDialog[] dialog = new AlertDialog[1];
        await(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
                && "Face check".contentEquals(shadowOf(dialog[0]).getTitle()));
        dialog[0].getButton(button).performClick();
    }
}
