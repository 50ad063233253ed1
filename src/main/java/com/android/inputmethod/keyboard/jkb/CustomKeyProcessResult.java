/*
 * Mutable result holder whose defaults mean: not consumed, not handled, not repeatable, no key
 * code (-1) and no output text.
 */
package com.android.inputmethod.keyboard.jkb;

public class CustomKeyProcessResult {
  public boolean consumed = false;
  public boolean keyHandled = false;
  public boolean repeatable = false;
  public int keyCode = -1;
  public String outputText = null;

}
