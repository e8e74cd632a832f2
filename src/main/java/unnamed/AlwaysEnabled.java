/*
 * Reports a fixed enabled state: isEnabled returns true on every call.
 */
package unnamed;

public final class AlwaysEnabled{
  public final boolean isEnabled() {
    return true;
  }
}
