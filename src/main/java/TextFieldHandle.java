/*
 * Operations that canvas callers use on an embedded text field, such as the one addTextField
 * returns: text, caret, editability, colours, focus, label and font size.
 */
import java.awt.Color;
import java.awt.Component;

public interface TextFieldHandle {
  Component getComponent ();
  int getCaretPosition ();
  String getText ();
  void setText (String text);
  void setCaretPosition (int pos);
  boolean isEditable ();
  void setEditable (boolean truth);
  void setBackground (Color c);
  void requestFocus ();
  void selectAll ();
  void setForeground (Color c);
  void attachTo (Component c);
  void setLabel (String text);
  void setFontSize (float point);
}
