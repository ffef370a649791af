/*
 * Tests the camera panel of the tablet's meeting screen at a 1280x800 landscape size. cameraPanel
 * joins meeting 1000, shows the action bar with a tap on the plane and opens the panel from the
 * menu. Results are read in four places. The last engine call gives the capture format and source
 * muting. Robolectric gives the last opened camera id. The menu icon's resource name and the
 * newest self-view layer's last setHidden argument give the rest.
 */
package com.calmelio.ctm.android.client.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import android.hardware.Camera;
import android.widget.TextView;

import com.calmelio.ctm.android.client.AppTest;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTCallAdapter;
import com.calmelio.ctm.stubs.cudt.ShadowCUDTVideoLayerLocal;

/** The camera panel of the tablet's meeting screen; the device has a front (0) and a back (1) camera unless told otherwise. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CameraTest extends AppTest {

	private static ShadowCUDTCallAdapter.Call call() {
		return ShadowCUDTCallAdapter.last();
	}

	/** The drawable the Camera menu item shows, by its name. */
	private String icon() {
		// The icon's resource id, as Robolectric recorded it, is turned back into its entry name,
		// so tests compare names like "ic_menu_camera".
		return host.top().getResources().getResourceEntryName(shadowOf(host.menuItem("Camera").getIcon()).getCreatedFromResId());
	}

	private boolean selfViewHidden() {
		// Reads the first argument of the last setHidden call on the newest local video layer.
		return (Boolean) ShadowCUDTVideoLayerLocal.last().getGiven("setHidden")[0];
	}

	/** Joins meeting 1000 and opens the camera panel from the menu, as a user would. */
	private void cameraPanel() {
		join("1000");
		// The tap shows the action bar, whose menu holds the Camera item.
		host.tap("planeViewGroup");
		host.menu("Camera");
	}

	@Test
	public void panelSwitchesTheCameraAndTheSelfViewAndTheMenuIconFollows() {
		cameraPanel();
		// Capture has started once a format is set and the video source is unmuted.
		waitUntil(() -> call().getCaptureFormat() != null && !call().isVideoSrcMuted());
		// Host gives the cameras in the order front, back, so id 0 is the front camera.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(host.find("frontCameraButton").isSelected());
		assertEquals("ic_menu_camera", icon());
		assertFalse(selfViewHidden());
		host.tap("backCameraButton");
		waitUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1);
		assertTrue(host.find("backCameraButton").isSelected());
		assertFalse(host.find("frontCameraButton").isSelected());
		host.tap("displayLocalVideoButton");
		assertTrue(selfViewHidden());
		host.tap("displayLocalVideoButton");
		assertFalse(selfViewHidden());
		// No camera mutes the source, hides the self view and disables its toggle.
		host.tap("noCameraButton");
		waitUntil(() -> call().isVideoSrcMuted());
		assertTrue(selfViewHidden());
		assertFalse(host.find("displayLocalVideoButton").isEnabled());
		assertEquals("ic_menu_camera_muted", icon());
	}

	@Test
	public void blockCameraOnJoinStartsWithoutCameraAndAMissingCameraOffersNoButton() {
		// Given before joining, so Host.launch keeps this front-only set.
		host.cameras(Camera.CameraInfo.CAMERA_FACING_FRONT);
		// Committed before the join, which reads it.
		prefs().edit().putBoolean("blockCameraOnJoin", true).commit();
		cameraPanel();
		// A null format means capture never started.
		assertNull(call().getCaptureFormat());
		assertTrue(host.find("noCameraButton").isSelected());
		assertEquals("ic_menu_camera_muted", icon());
		// the missing back camera's button is blank and takes no tap
		assertEquals("", ((TextView) host.find("backCameraButton")).getText().toString());
		assertFalse(host.find("backCameraButton").isClickable());
		host.tap("frontCameraButton");
		// Choosing the front camera starts capture, even though the meeting was joined without
		// one.
		waitUntil(() -> call().getCaptureFormat() != null && !call().isVideoSrcMuted());
		assertTrue(host.find("frontCameraButton").isSelected());
		assertEquals("ic_menu_camera", icon());
	}
}
