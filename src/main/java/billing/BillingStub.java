package billing;

import android.os.Binder;

/**
 * Binder base for the in-app billing service interface. */
public abstract class BillingStub extends Binder implements BillingService {
  /**
   * BillingProxy reads this value when transact returns false.
   */
  public static final int defaultTransaction;

  static {
    defaultTransaction = 0;
  }
}
