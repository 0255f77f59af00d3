/*
 * Carries a result back to a Handler's thread and acts on it according to kind. Kind 0 ends a
 * batch consume started by WorkerRunnable. Kind 1 opens a menu presenter's overflow dropdown. Kind
 * 2 applies a typeface to a weakly held Slot. Every other kind passes the result to a
 * ResultCallback. WorkerRunnable builds the kind 0 and kind 3 instances.
 */
package app.billing.async;

import app.game.Slot;

import billing.Purchase;

import billing2.BillingResult;

import game.Settings;

import android.graphics.Typeface;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import menu.MenuHolder;
import menu.MenuPopup;

import tasks.ResultCallback;

import widget.DropdownPopup;
import widget.MenuPresenter;
import widget.ToolbarMenuListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object result;
    public final Object payload;

    public ResultRunnable(Object result, Object payload, int kind) {
        this.kind = kind;
        this.result = result;
        this.payload = payload;
    }

    // Same as above with the first two arguments swapped
    public ResultRunnable(Object payload, Object result, int kind, boolean swapped) {
        this.kind = kind;
        this.payload = payload;
        this.result = result;
    }

 @Override
 public final void run() {
     Object source = this.result;
     Purchase item;
     switch(this.kind) {
         case 0:
             // Kind 0: source is the consuming WorkerRunnable and payload its BillingResult list.
             // Both lists must be non-empty, or get(0) throws. Only Settings.purchase is cleared.
             item = (Purchase)((ArrayList)((WorkerRunnable)source).input).get(0);
             BillingResult result = (BillingResult)((ArrayList)this.payload).get(0);
            Settings.purchase = null;
             return;
         case 1:
             MenuPresenter holder = (MenuPresenter)source;
             MenuHolder popup = holder.menu;
             View anchorView;
             ActionMenuView menuView;
             if(popup != null && popup.callbackHolder != null && (menuView = (ActionMenuView)popup.callbackHolder.value).t != null) {
                 ToolbarMenuListener toolbarMenu = menuView.t;
                 Toolbar toolbar = toolbarMenu.toolbar;
                 MenuPresenter sub = toolbar.a.s;
                 MenuPopup submenu;
                 if(sub == null || (submenu = sub.overflowPopup) == null || !submenu.isShowing()) {
                     Iterator iterator = ((CopyOnWriteArrayList)toolbar.G.a).iterator();

                     while(iterator.hasNext()) {
                         iterator.next();

                         throw new ClassCastException();
                     }
                 }
             }

             // The dropdown is handled only while the menu view is attached to a window. One
             // already showing is just recorded, one with an anchor is shown and recorded, and one
             // without an anchor is left alone.
             anchorView = holder.menuView;
             if(anchorView != null && anchorView.getWindowToken() != null) {
                 DropdownPopup dropdown = (DropdownPopup)this.payload;
                 if(dropdown.isShowing()) {
                     holder.overflowPopup = dropdown;
                 } else if(dropdown.anchorView != null) {
                     dropdown.showPopup(0, 0, false, false);
                     holder.overflowPopup = dropdown;
                 }
             }

             // Cleared on every path through kind 1, whether or not a popup was shown.
             holder.pendingOpen = null;
             return;
         case 2:
             // Kind 2: the weakly held Slot may be gone, and then the typeface is dropped.
             Slot applier = (Slot)((WeakReference)this.payload).get();
             if(applier != null) {
                 applier.applyTypeface((Typeface)this.result);
             }
             return;
         // Kind 3 instances come from WorkerRunnable, whose result is null when its task threw.
         default:
             ((ResultCallback)this.payload).onResult(this.result);
     }
 }


}
