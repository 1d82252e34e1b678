package com.quadalix;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.JTextField;

/** JSMaskedTextField is a JTextField that can allow only a certain
 *  set of characters to be entered.
 */
class JSMaskedTextField extends JTextField
{
  /** Constant {@link String} representing a mask for all
   *  lower case alphabet characters plus space
   */
  public static final String MASK_ALPHA_LCASE = "abcdefghijklmnopqrstuvwxyz ";

  /** Constant {@link String} representing a mask for all
   *  numbers and alphabet characters plus space.
   */
  public static final String MASK_ALPHA_NUMERIC = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ";

  /** Constant {@link String} representing a mask for all
   *  upper case alphabet characters plus space.
   */
  public static final String MASK_ALPHA_UCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";

  /** Constant {@link String} representing a mask for all numeric characters
   *  0-9
   */
  public static final String MASK_NUMERIC = "0123456789";

  /** Constant {@link String} representing a mask for all numeric characters
   *  0-9, plus A-F for hexadecimal characters
   */
  public static final String MASK_HEXADECIMAL = "0123456789ABCDEF";

  /** Cached key events that should always be allowed
   */
  private final int[] ALWAYS_ALLOWED =
  {
    KeyEvent.VK_BACK_SPACE, KeyEvent.VK_DELETE, KeyEvent.VK_UP,
    KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
    KeyEvent.VK_SHIFT, KeyEvent.VK_HOME, KeyEvent.VK_END
  };

  /** Flag to ignore case when validating */
  private boolean ignoringCase = true;

  /** Flag to determine if the masking is enabled or not */
  private boolean isMaskingEnabled = true;

  /** The mask string against which key events are validated */
  private String mask = MASK_ALPHA_NUMERIC;


  /** Creates a new, empty JSMaskedTextField */
  public JSMaskedTextField()
  {
    // The text passed is null, so the superclass does not call the overridden setText before mask
    // is initialized.
    super(null, null, 0);
    Arrays.sort(ALWAYS_ALLOWED);
  }

  /** Creates a new, empty JSMaskedTextField with a given amount of columns */
  public JSMaskedTextField(int columns)
  {
    super(null, null, columns);
    Arrays.sort(ALWAYS_ALLOWED);
  }

  /** Creates a new, empty JSMaskedTextField with a given mask */
  public JSMaskedTextField(String mask)
  {
    super(null, null, 0);
    Arrays.sort(ALWAYS_ALLOWED);
    setMask(mask);
  }

  /** Retrieves the mask for the masked text field */
  public String getMask()
  { return mask; }

  /** Retrieve the current value of isIgnoringCase */
  public boolean isIgnoringCase()
  { return ignoringCase; }

  /** Retrieves the value of isMaskingEnabled */
  public boolean isMaskingEnabled()
  { return isMaskingEnabled;}

/** Sets the value of ignoringCase.
  * When true, case is ignored when considering key events for validation.
  * @param ignoringCase true or false (defaults to true)
  */
  public void setIgnoringCase(boolean ignoringCase)
  { this.ignoringCase=ignoringCase; }


  /** Sets the mask to be used by the JSMasked field.
    * The mask determines which characters may be entered.
    * For an mask of MASK_ALPHA_LCASE, only lower case letters
    * from the alphabet plus space will be allowed to be entered.
    * @param mask the mask to be used for key event validation
    * @see #MASK_ALPHA_LCASE
    * @see #MASK_ALPHA_UCASE
    * @see #MASK_ALPHA_NUMERIC
    * @see #setIgnoringCase(boolean)
    */
  public void setMask(String mask)
  { this.mask = mask; }

  /** Turns masking on or off.
    * @param isMaskingEnabled true, enabling masking, false, disabling masking.
    */
  public void setMaskingEnabled(boolean isMaskingEnabled)
  { this.isMaskingEnabled=isMaskingEnabled; }


  /** Sets the text only if every character of it is in the mask;
    * otherwise the text is left unchanged. */
    public void setText(String text)
    {
      // All or nothing, and case-sensitive even when ignoringCase is true. For example "abc" is
      // rejected with MASK_HEXADECIMAL. An empty string passes and clears the field.
      for (int t=0; t<text.length(); t++)
        if (getMask().indexOf(text.charAt(t))<0) return;

      super.setText(text);
    }

  /** Processes {@link KeyEvent}s.
    * Each {@link KeyEvent} is first validated and consumed
    * if it does not pass validation.
    * Processing is passed on to this field's super when masking
    * is enabled and the key event is allowed. */
  protected void processKeyEvent(KeyEvent e)
  {
    // Pass events straight through when masking is disabled
    if (!isMaskingEnabled()) { super.processKeyEvent(e); return; }

    // Retrieve details of keyboard input
    char typed = e.getKeyChar();
    // Arrow and editing keys are matched by key code. Typed characters are judged by key char,
    // since KEY_TYPED events carry no key code.
    int code = e.getKeyCode();

    // Always allow some events
    for (int i = 0; i < ALWAYS_ALLOWED.length; i++)
      if (ALWAYS_ALLOWED[i] == code)
      {
        super.processKeyEvent(e);
        return;
      }

    // If the key is a back space, send to _super anyway
    if (typed == KeyEvent.VK_BACK_SPACE) super.processKeyEvent(e);

    // If ignore case is selected, take the key code
    // from the event and make it upper and lower case to
    // make sure case is ignored then validate these strings
    // with respect to the mask. Process the event
    // if is OK, otherwise consume it and don't allow it
    // to be entered into the text field.
    if (isIgnoringCase())
    {
      // Both cases must be in the mask. With MASK_HEXADECIMAL, 'a' is consumed because "a" is
      // missing, while digits pass since both cases are equal. Enter is consumed too unless '\n'
      // is in the mask.
      String tString = ""+typed;
      String ucase = tString.toUpperCase();
      String lcase = tString.toLowerCase();
      if (     (getMask().indexOf(ucase)>=0)
            && (getMask().indexOf(lcase)>=0)
         )
        super.processKeyEvent(e);
      else
        e.consume();
    }

    // Consume events if they aren't in the mask
    else if (getMask().indexOf(typed) < 0)
       e.consume();

    // Otherwise, allow event to pass and be processed
    else
       super.processKeyEvent(e);
  }
}
