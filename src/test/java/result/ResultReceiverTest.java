/*
 * Tests ResultReceiver's Parcelable round trip and the binder behind it under Robolectric. A Kept
 * receiver is written to a Parcel and read back through CREATOR. A result sent to the copy's
 * receiver must reach the original's onReceiveResult, and every parcelling of the original or its
 * copy must carry the same binder. That binder must decode raw transactions (descriptor token,
 * code, bundle flag, bundle) and answer the interface query with the descriptor. A foreign binder
 * must come back as a proxy whose onResult throws.
 */
package result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    /**
     * Written first in each raw transaction and expected back from INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

    /** The receiver its owner keeps; built from a parcel with no binder in it yet. */
    static class Kept extends ResultReceiver {
        /**
         * Each call is recorded as code, a space, then the word, for example "3 null" when no
         * Bundle came.
         */
        final List<String> results = new ArrayList<>();

        Kept() {
            super(Parcel.obtain());
        }

        @Override
        protected void onReceiveResult(int code, Bundle bundle) {
            results.add(code + " " + (bundle == null ? null : bundle.getString("palavra")));
        }
    }

    @Test
    public void resultSentThroughAParcelledReceiverReachesTheOriginal() {
        Kept original = new Kept();
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcelled(original));
        Bundle bundle = new Bundle();
        bundle.putString("palavra", "casa");
        // The copy's receiver field is called directly, so the result crosses only the binder.
        copy.receiver.onResult(7, bundle);
        assertEquals(List.of("7 casa"), original.results);
    }

    @Test
    public void oneBinderAnswersTransactionsAndTheDescriptor() throws Exception {
        Kept original = new Kept();
        IBinder binder = parcelled(original).readStrongBinder();
        ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcelled(original));
        // Parcelling the original again gives the same binder, so it is made once and kept.
        assertSame(binder, parcelled(original).readStrongBinder());
        assertSame(binder, parcelled(copy).readStrongBinder());
        // On its own local binder, asInterface returns that binder object itself.
        assertSame(binder, IResultReceiver.Stub.asInterface(binder));

        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(3);
        // A 0 after the code means no Bundle follows, so onReceiveResult gets null.
        data.writeInt(0);
        // Transaction code 1 carries a result; no reply parcel is given.
        assertTrue(binder.transact(1, data, null, 0));
        Bundle bundle = new Bundle();
        bundle.putString("palavra", "lar");
        data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(4);
        // A 1 means a Bundle follows, written by writeToParcel.
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        assertTrue(binder.transact(1, data, null, 0));
        // Results arrive in transaction order.
        assertEquals(List.of("3 null", "4 lar"), original.results);

        Parcel reply = Parcel.obtain();
        assertTrue(binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        // The reply is rewound before the descriptor is read back.
        reply.setDataPosition(0);
        assertEquals(DESCRIPTOR, reply.readString());

        // a binder from elsewhere is only wrapped
        Binder foreign = new Binder();
        IResultReceiver proxy = IResultReceiver.Stub.asInterface(foreign);
        assertSame(foreign, proxy.asBinder());
        // The wrapped foreign binder's proxy cannot deliver a result here.
        assertThrows(UnsupportedOperationException.class, () -> proxy.onResult(1, null));
        assertNull(IResultReceiver.Stub.asInterface(null));
    }

    /**
     * Writes the receiver, then rewinds to position 0 so reads start at the beginning.
     */
    private static Parcel parcelled(ResultReceiver receiver) {
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }
}
