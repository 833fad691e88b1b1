/*
 * Drives ActivityServiceHolder through Robolectric's service manager. First the activity service
 * is unavailable, and every call falls back to null or false. Then a service is registered: calls
 * reach it, and the connection stays cached until a death notice clears it. The second test plants
 * a binder that throws DeadObjectException on every call, and checks that transact recovers on a
 * freshly fetched binder and that late death notices leave that binder alone.
 */
package app.activity;

import static org.junit.Assert.*;

import android.app.IActivityManager;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityServiceHolderTest {
    /**
     * This is the descriptor the registered service reports. The tests use it to show that a call
     * reached the service rather than a fallback.
     */
    private static final String DESC = "android.app.IActivityManager";

    @Test
    public void fallsBackWithoutServiceThenForwardsAndReconnects() throws Exception {
        ShadowServiceManager.setServiceAvailability("activity", false);
        ActivityServiceHolder h = new ActivityServiceHolder();
        assertNull(h.getService());
        assertNull(h.getInterfaceDescriptor());
        assertNull(h.queryLocalInterface(DESC));
        assertFalse(h.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), null, 0));
        assertFalse(h.pingBinder());
        assertFalse(h.isBinderAlive());
        // The holder passes itself as the death recipient. With no service connected, unlinking
        // yields false instead of throwing.
        assertFalse(h.unlinkToDeath(h, 0));

        ShadowServiceManager.setServiceAvailability("activity", true);
        IActivityManager first = ReflectionHelpers.createNullProxy(IActivityManager.class);
        ShadowServiceManager.addBinderService("activity", IActivityManager.class, first);
        // Once the service becomes available, the same holder connects on demand without being
        // rebuilt.
        assertSame(first, h.getService());
        assertEquals(DESC, h.getInterfaceDescriptor());
        assertSame(first, h.queryLocalInterface(DESC));
        assertTrue(h.pingBinder());
        assertTrue(h.isBinderAlive());

        IActivityManager second = ReflectionHelpers.createNullProxy(IActivityManager.class);
        ShadowServiceManager.addBinderService("activity", IActivityManager.class, second);
        // Registering a second service does not replace the cached one: getService keeps returning
        // first until binderDied clears the binder field, and only then does it fetch second.
        assertSame(first, h.getService());
        h.binderDied();
        assertNull(h.binder);
        assertSame(second, h.getService());
    }

    @Test
    public void transactRetriesOnFreshBinderAfterDeadObject() throws Exception {
        ShadowServiceManager.addBinderService("activity", IActivityManager.class,
                ReflectionHelpers.createNullProxy(IActivityManager.class));
        ActivityServiceHolder h = new ActivityServiceHolder();
        // Every method on this binder throws DeadObjectException, so any call made through it
        // fails.
        IBinder dead = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[] {IBinder.class}, (p, m, a) -> {
                    throw new DeadObjectException();
                });
        h.binder = dead;
        Parcel reply = Parcel.obtain();
        // transact has to succeed even though the planted binder fails. That means it drops the
        // dead binder, fetches the registered one and sends again. The reply then carries the
        // interface descriptor, and h.binder now answers with that same descriptor.
        assertTrue(h.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        reply.setDataPosition(0);
        assertEquals(DESC, reply.readString());
        assertEquals(DESC, h.binder.getInterfaceDescriptor());

        // A late death notice for the dead binder keeps the fresh one; with none cached it does nothing.
        IBinder fresh = h.binder;
        h.binderDied(dead);
        assertSame(fresh, h.binder);
        h.binder = null;
        h.binderDied(dead);
        assertNull(h.binder);
    }
}
