/*
 * Runs the app-side steps in order: prepare the environment, initialise the library, then print
 * the collected device information and one string resource looked up by name.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.obvifen.commonsdk.msa.MiitHelper;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.TreeMap;

import stub.cn.obvifen.sdk.Core;
import stub.cn.obvifen.sdk.common.utils.ResUtil;

/**
 * The app's part: what an Android app does to use the library, run under Robolectric. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        // Sends android.util.Log output to standard out so the library's log lines show in the
        // test output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Set before getDeviceInfo, which copies this static field into the "oaid" entry.
        MiitHelper.oaid = "00000000-example-oaid";

        Core.init(activity);

        Map<String, String> info = QdDeviceInfo.getInstance(activity).getDeviceInfo();
        // Copied into a TreeMap so entries print sorted by key.
        for (Map.Entry<String, String> entry : new TreeMap<>(info).entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }

        // A missing name would give 0, and getString(0) would throw Resources.NotFoundException.
        int id = ResUtil.getStringId(activity, "sample_text");
        System.out.println("string sample_text: id 0x" + Integer.toHexString(id) + " = "
                + activity.getString(id));
    }
}
