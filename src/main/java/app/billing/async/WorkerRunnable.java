/*
 * Does background work and posts the outcome to a Handler as a ResultRunnable. Kind 0 consumes
 * each purchase in input through the helper and collects one BillingResult per purchase in input
 * order. It then resets the client's async state and posts a kind 0 runnable. Kind 1 runs the
 * ResultTask in input and posts its result to the ResultCallback held in helper as kind 3.
 */
package app.billing.async;

import android.os.Handler;

import app.game.ConsumeListener;

import billing.Purchase;

import billing2.BillingClient;
import billing2.BillingException;
import billing2.BillingResult;

import tasks.ResultCallback;
import tasks.ResultTask;

import java.util.ArrayList;
import java.util.Iterator;

public final class WorkerRunnable implements Runnable {
    public final int kind;
    public Object helper;
    public Object input;
    public Handler handler;


    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                ArrayList list = new ArrayList();
                Iterator iterator = ((ArrayList)this.input).iterator();
                BillingHelper helper;

                while(true) {
                    boolean hasNext = iterator.hasNext();
                    helper = (BillingHelper)this.helper;
                    if(!hasNext) {
                        break;
                    }

                    Purchase info = (Purchase)iterator.next();

                    try {
                        helper.consume(info);
                        // A failed purchase adds its exception's result, e.g. code -1010 for a
                        // non-"inapp" item, and the loop goes on with the next purchase.
                        list.add(new BillingResult(0, "Successful consume of sku " + info.sku));
                    } catch (BillingException exception) {
                        list.add(exception.result);
                    }
                }

                ((BillingClient)helper.service).resetAsyncState();
                // resetAsyncState runs in every case, but results are posted only while the helper
                // is not disposed.
                if(!helper.disposed) {
                    ResultRunnable runnable = new ResultRunnable(this, list, 0);
                    this.handler.post(runnable);
                }

                return;
            }
            default: {
                Object result = null;

                try {
                    // Any Exception from the task is swallowed, and the callback still runs, with
                    // null.
                    result = ((ResultTask)this.input).call();
                } catch (Exception e) {
                    // a failed task delivers a null result
                }

                ResultRunnable runnable = new ResultRunnable((ResultCallback)this.helper, result, 3, false);
                this.handler.post(runnable);
                return;
            }
        }
    }


    public WorkerRunnable(BillingHelper helper, ArrayList input, ConsumeListener listener, Handler handler) {
        kind = 0;
        this.helper = helper;
        this.input = input;
        this.handler = handler;
    }

    /**
     * Leaves helper, input and handler null, so the caller must assign all three before run, or
     * the casts and post fail.
     */
    public WorkerRunnable() {
        kind = 1;
    }

}
