/*
 * Checks the in-app purchase client's lifetime. After launch the client is set up and bound to
 * exactly one service connection. Running the activity through pause, stop and destroy unbinds
 * that same connection, marks the client disposed, clears the state flag and drops Settings.panel.
 */
package purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import billing2.InAppPurchaseHandler;
import game.Settings;
import java.io.OutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import start.Host;

/** Billing set-up when the GL surface comes up, and disposal when the activity is destroyed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingSetupTest {
  @Test
  public void surfaceBindsTheStoreAndDestroyLetsItGo() throws Exception {
    final Host host = Host.launch(new PrintStream(OutputStream.nullOutputStream()));
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    // The client and its connection are captured before the teardown, because destroy sets
    // Settings.panel to null.
    final InAppPurchaseHandler client = (InAppPurchaseHandler) Settings.panel.service;
    final ServiceConnection connection = client.serviceConnection;
    assertTrue(Settings.stateFlag);
    assertTrue(client.setupDone);
    assertEquals(1, app.getBoundServiceConnections().size());

    // The controller drives the full teardown order, pause then stop then destroy.
    host.controller.pause().stop().destroy();
    // The connection bound at launch must be among the unbound ones, and none may stay bound.
    assertTrue(app.getUnboundServiceConnections().contains(connection));
    assertTrue(app.getBoundServiceConnections().isEmpty());
    assertTrue(client.disposed);
    assertFalse(Settings.stateFlag);
    assertNull(Settings.panel);
  }
}
