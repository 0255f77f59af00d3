/*
 * Handles touches on the game view by updating static position and touch flags in BattleManager
 * and adding EventType values to GameRenderer.pendingActions. Each down, move and up shifts the
 * positions: the old downX/downY move into currentX/currentY, and the new coordinates take their
 * place. The two pairs therefore hold the last two reported points.
 */
package app.game;

import android.view.MotionEvent;
import android.view.View;

import com.galterio.sc.MainActivity;

/**
 * Turns raw touches into BattleManager position state plus queued EventType values. It returns true so the
 * view keeps delivering the move and up events that follow a down.
 */
public final class TouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    public TouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MainActivity activity = this.activity;
        // A null event is refused with false before any state changes.
        if (motionEvent == null) {
            return false;
        }
        int actionType = motionEvent.getActionMasked();
        float eventX = motionEvent.getX();
        float eventY = motionEvent.getY();
        // Cancel ends the touch as an up does, but it queues no click and leaves the positions
        // unchanged.
        if (actionType == MotionEvent.ACTION_CANCEL) {
            activity.renderer.getClass();
            GameRenderer.pendingActions.add(EventType.EVENT_TOUCH_UP);
            BattleManager.isTouching = false;
        } else {
            if (actionType != MotionEvent.ACTION_MOVE) {
                if (actionType == MotionEvent.ACTION_DOWN) {
                    // getClass() throws NullPointerException if renderer is null, before any state
                    // is changed.
                    activity.renderer.getClass();
                    BattleManager.isDragging = false;
                    // On a press, currentX/Y receive the last point of the previous gesture, not
                    // this one.
                    BattleManager.currentX = BattleManager.downX;
                    BattleManager.currentY = BattleManager.downY;
                    BattleManager.downX = eventX;
                    BattleManager.downY = eventY;
                    // GameRenderer.pointerX/Y stay at the press position until the next down and are used
                    // to measure the total travel on release.
                    GameRenderer.pointerX = eventX;
                    GameRenderer.pointerY = eventY;
                    BattleManager.isTouching = true;
                    GameRenderer.pendingActions.add(EventType.EVENT_TOUCH_DOWN);
                } else if (actionType == MotionEvent.ACTION_UP) {
                    view.performClick();
                    activity.renderer.getClass();
                    // Travel since the press is measured as a fraction of screen size: on a screen
                    // 1080 pixels wide, a 54-pixel move gives 0.05.
                    float xInGame = (eventX - GameRenderer.pointerX) / BattleManager.screenWidth;
                    float yInGame = (eventY - GameRenderer.pointerY) / BattleManager.screenHeight;
                    BattleManager.currentX = BattleManager.downX;
                    BattleManager.currentY = BattleManager.downY;
                    BattleManager.downX = eventX;
                    BattleManager.downY = eventY;
                    float dragThreshold = 6f;
                    // With a BattleManager.dragThreshold of 0.01, the limit is 0.06 on each axis.
                    // The comparisons are strict, so a travel of exactly 0.06 is not a click.
                    dragThreshold *= BattleManager.dragThreshold;

                    // A release close to the press position counts as a click.
                    if (xInGame < dragThreshold && xInGame > -dragThreshold
                            && yInGame < dragThreshold && yInGame > -dragThreshold) {
                        // The click is queued before TOUCH_UP, so a reader taking actions in order
                        // sees the click first.
                        GameRenderer.pendingActions.add(EventType.EVENT_TOUCH_CLICK);
                    }
                    GameRenderer.pendingActions.add(EventType.EVENT_TOUCH_UP);
                    BattleManager.isTouching = false;
                }
            } else {
                activity.renderer.getClass();
                // A move counts as a drag only while a touch is in progress, so moves after a
                // cancel or up leave isDragging false.
                BattleManager.isDragging = BattleManager.isTouching;
                BattleManager.currentX = BattleManager.downX;
                BattleManager.currentY = BattleManager.downY;
                BattleManager.downX = eventX;
                BattleManager.downY = eventY;
            }
        }

        // Returns true for every non-null event, including other multi-touch actions that change
        // nothing here.
        return true;
    }

}
