/*
 * Binder interface that delivers an int code and an optional Bundle under a fixed descriptor
 * string. Stub turns incoming transactions into onResult calls on a local implementation.
 * asInterface returns that local object when the binder lives in this process, and otherwise wraps
 * the binder in a Proxy. ParcelHelper reads a parcelable that is preceded by a presence flag.
 */
package result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void onResult(int code, Bundle bundle);

    public static abstract class Stub extends Binder implements IResultReceiver{

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder iBinder){
            // A null binder gives a null interface.
            if (iBinder == null){
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // A local interface is found when the Stub lives in this process, so calls reach it
            // directly without parceling.
            if ((localInterface != null) && (localInterface instanceof IResultReceiver)){
                return (IResultReceiver) localInterface;
            }

            return new Proxy(iBinder);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
            // Only user call codes carry the descriptor header, so only they are checked.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)){
                data.enforceInterface("android.support.v4.os.IResultReceiver");
            }

            // The descriptor query is answered in the reply below.
            if (code != IBinder.INTERFACE_TRANSACTION){

                switch (code){
                    case IBinder.FIRST_CALL_TRANSACTION:
                        // Carries an int then a nullable Bundle; nothing is written to the reply.
                        onResult(data.readInt(), (Bundle)ParcelHelper.readParcelable(data, Bundle.CREATOR));
                        return true;
                }

                // Other codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);

            }

            // Answers INTERFACE_TRANSACTION with the descriptor, so callers can learn which
            // interface this binder implements.
            reply.writeString("android.support.v4.os.IResultReceiver");
            return true;
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder remote){
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // This proxy only hands out its binder; it does not deliver results itself.
            @Override
            public void onResult(int code, Bundle bundle) {
                throw new UnsupportedOperationException();
            }
        }
    }

    abstract class ParcelHelper{
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator){
            // The leading int is a presence flag: zero means null was written, and any other value
            // means the object's fields follow.
            if (parcel.readInt() != 0){
                return creator.createFromParcel(parcel);
            }

            return null;
        }

    }
}
