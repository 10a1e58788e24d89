/*
 * Creates a new Intent holding one integer extra, returned so callers can chain more.
 */
package app.sollario;

import android.content.Intent;

public final class IntentFactory {
  public static Intent intentWithExtra(final String key, final int value) {
    return new Intent().putExtra(key, value);
  }
}
