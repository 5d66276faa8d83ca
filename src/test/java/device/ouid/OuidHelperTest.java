/*
 * Checks that OuidHelper throws before any init, reports not initialized with a null ID while the
 * vendor's ID service package is absent, and, after another init once that package is installed,
 * gives a non-null ID that stays the same across calls.
 */
package device.ouid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OuidHelperTest {

    @Test
    public void ouidNeedsInitThenFollowsTheIdService() {
        Application app = RuntimeEnvironment.getApplication();
        assertThrows(RuntimeException.class, OuidHelper::isInitialized);
        assertThrows(RuntimeException.class, () -> OuidHelper.getOuid(app));

        OuidHelper.init(app);
        assertFalse(OuidHelper.isInitialized());
        assertNull(OuidHelper.getOuid(app));

        PackageInfo service = new PackageInfo();
        service.packageName = "com.heytap.openid";
        // Registering the package with Robolectric's shadow package manager makes the ID service
        // look installed to the app.
        shadowOf(app.getPackageManager()).installPackage(service);
        OuidHelper.init(app);
        assertTrue(OuidHelper.isInitialized());
        String ouid = OuidHelper.getOuid(app);
        assertNotNull(ouid);
        assertEquals(ouid, OuidHelper.getOuid(app));
    }
}
