/*
 * Looks up the system "activity" binder through ServiceManager on first use and stands in for it
 * as an IBinder, forwarding IBinder calls to the cached binder. getBinder fills the binder cache
 * and registers this object for death notices, while getService wraps that same binder with
 * IActivityManager.Stub.asInterface and caches the proxy. A death notice or a DeadObjectException
 * in transact clears both caches, so the next call looks the service up again. While the lookup
 * yields null, forwarding methods do nothing or return false or null.
 */
package app.activity;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ServiceManager;
import android.os.ShellCallback;

import android.app.IActivityManager;

import java.io.FileDescriptor;

public final class ActivityServiceHolder implements IBinder, IBinder.DeathRecipient {
    /**
     * Cached service binder, null before the first successful lookup and again after the service
     * is dropped.
     */
    public IBinder binder;
    /**
     * Proxy built from binder and cleared together with it whenever the service is dropped.
     */
    public IInterface service;

    public final IInterface getService() {
        IInterface cached = this.service;
        if (cached != null) {
            return cached;
        }
        IBinder binder = getBinder();
        if (binder == null) {
            return null;
        }
        // The proxy wraps the raw service binder, not this holder, so calls made through it do not
        // get the retry in transact.
        IInterface service = IActivityManager.Stub.asInterface(binder);
        this.service = service;
        return service;
    }

    public final IBinder getBinder() {
        IBinder cached = this.binder;
        if (cached != null) {
            return cached;
        }
        IBinder binder = ServiceManager.getService("activity");
        if (binder == null) {
            return null;
        }
        try {
            // A failure to link is swallowed and the binder is cached anyway, in which case only
            // the DeadObjectException path in transact resets the caches.
            binder.linkToDeath(this, 0);
        } catch (Throwable ignored) {
        }
        this.binder = binder;
        return binder;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        IBinder binder = this.binder;
        if (binder != null) {
            binder.unlinkToDeath(this, 0);
            // With both caches cleared, the next getBinder or getService call queries
            // ServiceManager again and links to the new binder.
            this.binder = null;
            this.service = null;
        }
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied(IBinder who) {
        // A late notice for a binder that transact has already dropped leaves the current one.
        if (who == this.binder) {
            binderDied();
        }
    }

    @Override // android.os.IBinder
    public final boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IBinder binder = getBinder();
        if (binder == null) {
            return false;
        }
        try {
            return binder.transact(code, data, reply, flags);
        } catch (DeadObjectException e) {
            // A dead binder drops both caches, then the call is repeated once on a fresh lookup; a
            // DeadObjectException from that second attempt is not caught and reaches the caller.
            this.binder = null;
            this.service = null;
            // Retry once on a freshly looked-up binder
            IBinder freshBinder = getBinder();
            if (freshBinder != null) {
                return freshBinder.transact(code, data, reply, flags);
            }
            return false;
        }
    }

    @Override // android.os.IBinder
    public final void dump(FileDescriptor fd, String[] args) throws RemoteException {
        IBinder binder = getBinder();
        if (binder != null) {
            binder.dump(fd, args);
        }
    }

    @Override // android.os.IBinder
    public final void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        IBinder binder = getBinder();
        if (binder != null) {
            binder.dumpAsync(fd, args);
        }
    }

    @Override // android.os.IBinder
    public final String getInterfaceDescriptor() throws RemoteException {
        IBinder binder = getBinder();
        if (binder != null) {
            return binder.getInterfaceDescriptor();
        }
        return null;
    }

    @Override // android.os.IBinder
    public final boolean isBinderAlive() {
        IBinder binder = getBinder();
        if (binder != null) {
            return binder.isBinderAlive();
        }
        return false;
    }

    @Override // android.os.IBinder
    public final void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
        // The recipient is linked to whichever binder is cached now, so it stays on that binder
        // after a restart.
        IBinder binder = getBinder();
        if (binder != null) {
            binder.linkToDeath(recipient, flags);
        }
    }

    @Override // android.os.IBinder
    public final boolean pingBinder() {
        IBinder binder = getBinder();
        if (binder != null) {
            return binder.pingBinder();
        }
        return false;
    }

    @Override // android.os.IBinder
    public final IInterface queryLocalInterface(String descriptor) {
        IBinder binder = getBinder();
        if (binder != null) {
            return binder.queryLocalInterface(descriptor);
        }
        return null;
    }

    @Override // android.os.IBinder
    public final void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
            ShellCallback shellCallback, ResultReceiver resultReceiver) throws RemoteException {
        IBinder binder = getBinder();
        if (binder != null) {
            binder.shellCommand(in, out, err, args, shellCallback, resultReceiver);
        }
    }

    @Override // android.os.IBinder
    public final boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        IBinder binder = getBinder();
        if (binder != null) {
            return binder.unlinkToDeath(recipient, flags);
        }
        return false;
    }
}
