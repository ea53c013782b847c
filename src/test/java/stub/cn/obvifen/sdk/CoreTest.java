/*
 * Checks that Core.init, given a context, writes exactly one loader log entry and then one debug
 * entry naming the context's class loader, and that a null context writes neither.
 */
package stub.cn.obvifen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void initRunsNativeMainThenLogsClassLoader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Core.init(activity);

        // Robolectric clears ShadowLog between tests, so these counts cover only this call to
        // init.
        List<ShadowLog.LogItem> loader = ShadowLog.getLogsForTag("qdsdk_loader");
        assertEquals(1, loader.size());
        assertEquals("stand-in loader ran for com.obvifen.commonsdk", loader.get(0).msg);
        List<ShadowLog.LogItem> core = ShadowLog.getLogsForTag(Core.class.getName());
        assertEquals(1, core.size());
        assertEquals(Log.DEBUG, core.get(0).type);
        // The class loader logged is the one of the activity passed to init, under Core's class
        // name as tag.
        assertEquals("[getClassLoader] => " + activity.getClassLoader(), core.get(0).msg);
    }

    @Test
    public void initWithNullContextMakesNoNativeCall() {
        Core.init(null);

        assertTrue(ShadowLog.getLogsForTag("qdsdk_loader").isEmpty());
        assertTrue(ShadowLog.getLogsForTag(Core.class.getName()).isEmpty());
    }
}
