/*
 * Sends billing requests to a remote binder. Each call writes the interface token, the integer 3
 * and its string arguments into a pooled parcel, transacts with a fixed code and reads the reply.
 * remote must be set before any call.
 */
package billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy for the in-app billing service binder. */
public final class BillingProxy implements BillingService {
  public IBinder remote;

  @Override
  public final IBinder asBinder() {
    return remote;
  }

  public final int isBillingSupported(String packageName, String itemType) throws RemoteException {
    Parcel params = Parcel.obtain();
    Parcel responses = Parcel.obtain();
    int response = 0;
    try {
      params.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
      params.writeInt(3);
      params.writeString(packageName);
      params.writeString(itemType);

      // Flags 0 makes a blocking two-way call; readException rethrows any exception the service
      // wrote, before the result int is read.
      remote.transact(1, params, responses, 0);
      responses.readException();
      response = responses.readInt();
    } finally {
      // Both parcels go back to the pool even when transact or readException throws.
      responses.recycle();
      params.recycle();
    }
    return response;
  }

  public final int consumePurchase(String packageName, String purchaseToken) throws RemoteException {
    Parcel params = Parcel.obtain();
    Parcel responses = Parcel.obtain();
    int status = 0;
    try {
      params.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
      params.writeInt(3);
      params.writeString(packageName);
      params.writeString(purchaseToken);

      // Writes its arguments like isBillingSupported but uses transaction code 5.
      remote.transact(5, params, responses, 0);
      responses.readException();
      status = responses.readInt();
    } finally {
      responses.recycle();
      params.recycle();
    }
    return status;
  }

  /**
   * Sends only the token and 3, with no string arguments, using code 7.
   */
  public final Bundle getPurchaseConfig() throws RemoteException {
    Parcel params = Parcel.obtain();
    Parcel responses = Parcel.obtain();
    Bundle config = null;
    try {
      params.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
      params.writeInt(3);

      remote.transact(7, params, responses, 0);
      responses.readException();
      // A nonzero leading int marks a Bundle in the reply; zero returns null.
      config = (Bundle) (responses.readInt() != 0 ? Bundle.CREATOR.createFromParcel(
          responses) : null);
    } finally {
      responses.recycle();
      params.recycle();
    }
    return config;
  }
}
