/*
 * Checks DexUtils helpers built on Android settings and the package manager. getNamespace maps a
 * settings table and key to the table that actually holds the key. queryIntentActivities reflects
 * whatever activities are registered with Robolectric's shadow package manager.
 */
package app.hook.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelpersTest {

    @Test
    public void getNamespaceFindsWhereKeyMovedTo() {
        // A key asked for under one table resolves to the table where it now lives. A key that
        // already belongs to the asked table, such as screen_brightness under secure, stays where
        // it is.
        assertEquals("global", DexUtils.getNamespace("system", "airplane_mode_on"));
        assertEquals("secure", DexUtils.getNamespace("system", "android_id"));
        assertEquals("system", DexUtils.getNamespace("secure", "apply_ramping_ringer"));
        assertEquals("secure", DexUtils.getNamespace("secure", "screen_brightness"));
    }

    @Test
    public void getNamespaceReadsEverySetGlobalFirst() {
        // moved from Secure to Global
        assertEquals("global", DexUtils.getNamespace("secure", "ntp_server"));
        // moved from Global to Secure
        assertEquals("secure", DexUtils.getNamespace("global", "zen_duration"));
        // listed both as System->Secure and Secure->Global
        assertEquals("global", DexUtils.getNamespace("system", "wifi_on"));
    }

    @Test
    public void queryIntentActivitiesSeesAddedActivity() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Before any ResolveInfo is added, the query returns an empty list rather than null.
        assertEquals(List.of(), DexUtils.queryIntentActivities(intent, 0));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "p";
        ri.activityInfo.name = "p.A";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, ri);
        // After registering one launcher activity for this exact intent, the query returns exactly
        // that ResolveInfo.
        List<?> found = DexUtils.queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        assertEquals("p.A", ((ResolveInfo) found.get(0)).activityInfo.name);
    }
}
