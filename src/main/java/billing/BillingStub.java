package billing;

import android.os.Binder;

/**
 * Binder base for the in-app billing service interface. */
public abstract class BillingStub extends Binder implements BillingService {
  /**
   * Nothing reads this value; the callers of transact ignore a false return.
   */
  public static final int defaultTransaction;

  static {
    defaultTransaction = 0;
  }
}
