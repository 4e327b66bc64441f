/*
 * Client side of a binder interface with two remote calls, newSession and warmup. Stub.asInterface
 * turns an IBinder into an ICustomTabsService: a null binder gives null, a local object registered
 * under the descriptor is returned as it is, and any other binder is wrapped in Proxy. Proxy packs
 * each call into a Parcel, sends it with transact and unpacks the boolean reply.
 */
package hd.fashion.nameonpics.nameart.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
   boolean newSession(SessionCallback sessionCallback) throws RemoteException;

   boolean warmup(long flags) throws RemoteException;

   public abstract static class Stub extends Binder implements ICustomTabsService {
      public static ICustomTabsService asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface iin = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // queryLocalInterface finds only an object attached to this binder under the same
            // descriptor, so a binder from another process falls through to Proxy.
            return iin != null && iin instanceof ICustomTabsService?(ICustomTabsService)iin:new ICustomTabsService.Stub.Proxy(binder);
         }
      }

      private static class Proxy implements ICustomTabsService {
         private IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public boolean newSession(SessionCallback sessionCallback) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               // The token and the transaction codes 3 here and 2 in warmup must match what the
               // service side expects for these calls.
               _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
               IBinder callbackBinder;
               if(sessionCallback != null) {
                  callbackBinder = sessionCallback.asBinder();
               } else {
                  callbackBinder = null;
               }

               _data.writeStrongBinder(callbackBinder);
               this.remote.transact(3, _data, _reply, 0);
               // readException rethrows any exception the service reported before the result is
               // read; a nonzero int then means true.
               _reply.readException();
               _result = _reply.readInt() != 0;
            } finally {
               // Both parcels are recycled in finally, so they go back to the pool even when
               // transact or readException throws.
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public boolean warmup(long flags) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
               _data.writeLong(flags);
               this.remote.transact(2, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }
      }
   }
}
