/*
 * Parcelable holder for an IResultReceiver binder, which lets a result callback travel inside a
 * Parcel. Writing it creates a local Stub on first use, and that Stub's onResult calls
 * onReceiveResult, posting the call to the handler when one is set. Reading it back gives a
 * receiver bound to the written binder, with no handler and not marked local.
 */
package result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int i) {
            return new ResultReceiver[i];
        }
    };
    final boolean local;
    final Handler handler;
    IResultReceiver receiver;

    ResultReceiver(Parcel parcel){
        this.local = false;
        this.handler = null;
        // asInterface gives back the original Stub when the parcel is read in the same process,
        // and a Proxy otherwise.
        this.receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
    }

    /**
     * Does nothing by default; subclasses override it to handle results.
     */
    protected void onReceiveResult(int code, Bundle bundle){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // Synchronized so that concurrent writes create a single wrapper and every parcel carries
        // the same binder.
        synchronized (this){
            if (this.receiver == null){
                this.receiver = new ResultReceiverWrapper();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ResultReceiverWrapper extends IResultReceiver.Stub {

        @Override
        public void onResult(int code, Bundle bundle) {
            if (ResultReceiver.this.handler != null){
                ResultReceiver.this.handler.post(ResultReceiver.this.new ResultRunnable(code, bundle));
            }else {
                ResultReceiver.this.onReceiveResult(code, bundle);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;
        ResultRunnable(int code, Bundle bundle){
            this.resultCode = code;
            this.resultData = bundle;
        }
        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
}
