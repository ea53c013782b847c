/*
 * Checks each ResUtil getter against resources defined for the test app, either by reading the
 * resolved value back or by asking Resources which type, name and package an ID belongs to.
 */
package stub.cn.obvifen.sdk.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResUtilTest {
    private Activity mActivity;
    private Resources mResources;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mResources = mActivity.getResources();
    }

    @Test
    public void eachLookupFindsTheAppResourceOfItsType() {
        // String, color and dimension IDs are proven by their values; the other types have no
        // simple value, so assertFound checks the ID's metadata instead.
        assertEquals("Sample text", mResources.getString(ResUtil.getStringId(mActivity, "sample_text")));
        // A null theme makes getColor read the plain resource color.
        assertEquals(0xFF3366CC, mResources.getColor(ResUtil.getColorId(mActivity, "sample_color"), null));
        assertEquals(12, mResources.getDimensionPixelSize(ResUtil.getDimenId(mActivity, "sample_margin")));
        assertFound("layout", "sample_layout", ResUtil.getLayoutId(mActivity, "sample_layout"));
        assertFound("drawable", "sample_drawable", ResUtil.getDrawableId(mActivity, "sample_drawable"));
        assertFound("style", "SampleStyle", ResUtil.getStyleId(mActivity, "SampleStyle"));
        assertFound("id", "sample_id", ResUtil.getId(mActivity, "sample_id"));
        assertFound("anim", "sample_fade", ResUtil.getAnimId(mActivity, "sample_fade"));
        assertFound("attr", "sampleAttr", ResUtil.getAttrId(mActivity, "sampleAttr"));
    }

    @Test
    public void unknownNameGivesZero() {
        // getIdentifier returns 0 for a missing name, and ResUtil passes it through unchanged.
        assertEquals(0, ResUtil.getStringId(mActivity, "no_such_string"));
        // A name of another type is not found under this one.
        assertEquals(0, ResUtil.getColorId(mActivity, "sample_text"));
    }

    /**
     * Checking the package as well shows the lookup used the app's own package name.
     */
    private void assertFound(String type, String name, int id) {
        assertEquals(type, mResources.getResourceTypeName(id));
        assertEquals(name, mResources.getResourceEntryName(id));
        assertEquals(mActivity.getPackageName(), mResources.getResourcePackageName(id));
    }
}
