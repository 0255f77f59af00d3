/*
 * Consumes the purchase in Settings.purchase through the helper in Settings.panel. After the
 * helper's disposed and setup checks pass, it hands a one-item list to a WorkerRunnable on a new
 * thread.
 */
package app.game;

import android.os.Handler;

import app.billing.async.BillingHelper;
import app.billing.async.WorkerRunnable;

import billing.Purchase;

import billing2.BillingClient;

import game.Settings;

import java.util.ArrayList;

public final class ConsumeTask implements Runnable {
	
	@Override
    public final void run() { 
		BillingHelper helper = Settings.panel;
		Purchase purchase = Settings.purchase;
		ConsumeListener listener = new ConsumeListener();
		helper.checkNotDisposed();
		helper.checkSetupDone("consume");
		ArrayList list = new ArrayList<>();
		list.add(purchase);
		// new Handler() binds to the calling thread's Looper, so run needs a Looper thread.
		Handler handler = new Handler();
		((BillingClient) helper.service).startAsyncOperation("consume");
		// the consumption itself runs on a worker thread
		new Thread(new WorkerRunnable(helper, list, listener, handler)).start();
	}
	
}
