import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

// This supports adding and removing characters at a cursor
// and scrolling a portion of the text.
// Cut, copy, paste and other operations are not supported.
public class TextInputField implements KeyListener
{
  // The text in this field is divided into three parts.
  // The text to the left of the cursor is stored in "left",
  // the selected text is in "selection",
  // the text to the right is stored in "right".
  public TextSegment left = new TextSegment();
  /**
   * The three segments always concatenate to the full text; the cursor sits between left and
   * selection when selectingLeft is true, and between selection and right otherwise.
   */
  public TextSegment selection = new TextSegment();
  public TextSegment right = new TextSegment();

  // Text selection can occur to the right ("selecting to the right")
  // or to the left ("selecting to the left").
  private boolean selectingLeft = true;
  
  private Color backgroundColor = Color.white;
  private Color borderColor = Color.black;

  private String initialValue;

  private boolean enabled = true;
  
  private Component owner;
  private final Dimension size;

  // This invoked when the user presses enter.
  private ActionListener actionListener;

  /**
   * Stored but not enforced: insertion never checks the length against this value.
   */
  private final int capacity;
  
  // This is the number of pixels that the text is shifted to the
  // left (scrolled).
  private float scrollOffset = 0f;
  
  public TextInputField( int capacityVal, String value, int height,
                  Component ownerVal, Hashtable atable )
  {
    this.capacity = capacityVal;

    int w = getIntProperty( atable, StringDecoder.decodeString( 12214 ), 75 );
    // Four extra pixels give room for the border and the caret insets used in drawField.
    this.size = new Dimension( w, height + 4 );
    
    setOwner( ownerVal );
    setText( value );
    configure( atable );
  }

  private final void configure( Hashtable atable )
  {
    backgroundColor =
        getColorProperty( atable, StringDecoder.decodeString( 12178 ), Color.white );
    borderColor =
        getColorProperty( atable, StringDecoder.decodeString( 12194 ), Color.black );
    initialValue =
        (String) atable.get( StringDecoder.decodeString( 12206 ) );
  }

  private final int getIntProperty( Hashtable atable, String name,
                                    int defaultValue )
  {
    int val;
    try {
      val = Integer.parseInt( atable.get( name ).toString() );
    }
    catch( Exception e ) {
      return defaultValue;
    }
    return val;
  }
  
  private final Color getColorProperty( Hashtable atable, String name,
                                        Color defaultValue )
  {
    Color c;
    try {
      c = DocumentPanel.parseColorCode( atable.get( name ).toString() );
    }
    catch( Exception e ) {
      return defaultValue;
    }
    return c;    
  }

  public void setActionListener( ActionListener listener )
  {
    actionListener = listener;
  }
  
  public void keyPressed( KeyEvent kevent )
  {
    if( !enabled ) {
      return;
    }
    boolean shiftDown = kevent.isShiftDown();
    TextSegment source;
    TextSegment dest;
    source = left;
    dest = right;
    char ch = kevent.getKeyChar();
    int code = kevent.getKeyCode();
    boolean changed = true;

    if( code == KeyEvent.VK_LEFT ) {
      if( !shiftDown ) {
        // Without shift, any selection is folded back into plain text first, so the cursor then
        // moves by one character through ordinary text.
        commitSelection(kevent);
      }
      else if(selectingLeft || selection.text.length() == 0) {
        // Include the cursor in the selection, if
        // we're already selecting to the left,
        // or if no text is currently selected.
        selectingLeft = true;
        source = left;
        // The last character of left joins the front of the selection, so the selection grows
        // leftward.
        dest = selection;
      }
      else {
        // The cursor isn't part of the selection, so don't
        // include the cursor when shifting the cursor beyond
        // the right edge of the selection.
        source = selection;
        // The last selected character returns to right, so the selection shrinks from its right
        // edge.
        dest = right;
      }
      // Move the cursor to the left.
      transferLast( source, dest, 1 );
    }
    else if( code == KeyEvent.VK_RIGHT) {
      if( !shiftDown ) {
        commitSelection(kevent);
      }
      else if( !selectingLeft || selection.text.length() == 0 ) {
        // Include the cursor in the selection, if
        // we're already selecting to the right,
        // or if no text is currently selected.
        selectingLeft = false;
        // The parameter order of transferFirst is (dest, source), so this moves the first
        // character of right onto the end of selection, growing it rightward.
        source = selection;
        dest = right;
      }
      else {
        // The cursor isn't part of the selection, so don't
        // include the cursor when shifting the cursor beyond
        // the left edge of the selection.
        source = left;
        // With the (dest, source) order this moves the first selected character onto the end of
        // left, shrinking the selection from its left edge.
        dest = selection;
      }
      // Move the cursor to the right.
      transferFirst( source, dest, 1 );
    }
    else if( ch == (char)KeyEvent.VK_BACK_SPACE) {
      // With a selection, backspace removes only the selected text, never the character before it.
      if( selection.text.length() > 0 ) {
        clearSelection();
      }
      else { // When no text is selected.
        // Backspace: delete character left of the cursor.
        left.takeLast( 1 );
      }
    }
    else if( ch == (char)KeyEvent.VK_DELETE) {
      if( selection.text.length() > 0 ) {
        clearSelection();
      }
      else { // When no text is selected.
        // Delete: delete character right of the cursor.
        right.takeFirst( 1 );
      }
    }
    else if( ch == '\n' ) {
      if( actionListener != null ) {
        String s = getText();
        actionListener.actionPerformed( new ActionEvent(
          this, 0, s, kevent.getWhen(), kevent.getModifiers() ) );
      }
    }
    else if( code == KeyEvent.VK_HOME ) {
      if( shiftDown ) {
        if( selectingLeft ) { // Cursor left of selection.
          // The cursor is already at the selection's left edge, so everything before it simply
          // joins the selection.
          selection.text = left.text + selection.text;
        }
        else { // Cursor right of selection.
          right.text = selection.text + right.text;
          // The old selection is dropped back into right and the selection becomes everything
          // before the former anchor, so the anchor stays at the old selection start.
          selection.text = left.text;
        }
        selectingLeft = true;
      }
      else { // Not selecting.
        // Put selection into right, making cursor be at the left.
        right.text = left.text + selection.text + right.text;
        selection.text = "";
      }
      left.text = "";
    }
    else if( code == KeyEvent.VK_END ) {
      if( shiftDown ) {
        if( selectingLeft ) {
          left.text = left.text + selection.text;
          // Mirror of Home: the old selection joins left and everything after the cursor becomes
          // the new selection.
          selection.text = right.text;
        }
        else {
          selection.text = selection.text + right.text;
        }
        selectingLeft = false;
      }
      else { // Not selecting.
        // Put selection into left, making cursor be at the right.
        left.text = left.text + selection.text + right.text;
        selection.text = "";
      }
      right.text = "";
    }
    else if( code == KeyEvent.VK_A &&
             kevent.isControlDown() ) { // control key.
      // Select all.
      selection.text = left.text + selection.text + right.text;
      left.text = "";
      right.text = "";
      selectingLeft = false;
      // Leaving changed false keeps the commitSelection call below from undoing the select-all.
      changed = false;
    }
    else if( ch == KeyEvent.CHAR_UNDEFINED ) {
      // Keys with no character, such as shift or control alone, must not fold the selection back
      // into plain text.
      changed = false;
    }
    else {
      // Printable characters are inserted by keyTyped, which replaces the selection.
      changed = false;
    }
    // Text insertion is handled in keyTyped below.
    if( changed ) {
      // Any edit or unshifted movement ends the selection; shifted moves pass through because
      // commitSelection checks shift itself.
      commitSelection(kevent);
    }
    repaintField();
  }

  private final void insertChar( char ch )
  {
    // Typing replaces the selected text, as in most text fields.
    clearSelection();
    // Insert character to the left of the cursor.
    left.text = left.text + ch;
  }
  
  private final void repaintField()
  {
    // Repaint so that cursor will be visible.
    owner.repaint();
  }

  private final boolean isPrintable(char ch)
  {
    switch( ch ) {
      // The delete character is above 31, so it is excluded here explicitly.
      case KeyEvent.VK_DELETE: return false;
    }
    if( ch < 32 ) {
      return false;
    }
    return true;
  }
  
  // Move characters from the start of source to the end of dest.
  private final void transferFirst( TextSegment dest,
                                    TextSegment source,
                                    int charCount )
  {
    // Note the parameter order: dest comes first here, unlike transferLast. For example,
    // transferFirst(left, right, 2) with left "ab" and right "cde" leaves "abcd" and "e".
    dest.text = dest.text + source.takeFirst( charCount );
  }

  // Move characters from the end of source to the start of dest.
  private final void transferLast( TextSegment source,
                                   TextSegment dest,
                                   int charCount )
  {
    dest.text = source.takeLast( charCount ) + dest.text;
  }
  
  public void keyReleased (KeyEvent e)
  {
  }

  // Inserts printable characters at the cursor.
  public void keyTyped(KeyEvent e)
  {
    char ch = e.getKeyChar();
    if( isPrintable(ch) ) {
      insertChar( ch );
    }
  }

  private final void clearSelection()
  {
    selection.text = "";
  }

  // Make the text that's selected be included into
  // normal text that's to the left or right of the cursor.
  private final void commitSelection( KeyEvent kevent )
  {
    if(selection.text.length() > 0 &&
       ( kevent == null || !kevent.isShiftDown() ) ) {
      // Include the text selection in the non-selected text
      // to the right or left of the cursor).
      if( selectingLeft ) {
        right.text = selection.text + right.text;
      }
      else {
        left.text = left.text + selection.text;
      }
      selection.text = "";
    }
  }
  
  public void drawField( Graphics g, boolean screenVisible )
  {
    Color origColor = g.getColor();
    FontMetrics fm = g.getFontMetrics();

    Rectangle2D lboundsRect = fm.getStringBounds( left.text, g );
    Rectangle2D sboundsRect = fm.getStringBounds( selection.text, g );
    Rectangle2D rboundsRect = fm.getStringBounds( right.text, g );

    // Get pixel position where caret should be drawn.
    // When selecting to the right, the caret follows the selected text.
    float cursorX = (float)( lboundsRect.getWidth() +
      ( selectingLeft ? 0.0 : sboundsRect.getWidth() ) );
    
    Dimension size = getSize();

    if( backgroundColor != null ) {
      g.setColor( backgroundColor );
      g.fillRect( 0, 0, size.width, size.height );
    }
    if( borderColor != null ) {
      g.setColor( borderColor );
      g.drawRect( 0, 0, size.width - 1, size.height - 1 );
    }

    // Text width is the sum of all three segments; the scroll is recomputed on every paint so the
    // caret stays in view.
    scrollOffset = clampScroll( scrollOffset,
      cursorX,
      (float)(lboundsRect.getWidth()+sboundsRect.getWidth()+
              rboundsRect.getWidth()),
      size.width );
    int baseline = fm.getMaxAscent() + 1;
    // Draw text to be scrolled at 2 pixels so caret will fit
    // within rectangle at original scroll position.
    float xcoord = -scrollOffset + 2f;
    g.setColor( origColor );
    g.drawString( left.text, (int)xcoord, baseline );
    xcoord += lboundsRect.getWidth();
    
    // Draw highlight.
    g.setColor( Color.blue );
    Rectangle2D.Double highlight = new Rectangle2D.Double(
        xcoord + sboundsRect.getX(), baseline + sboundsRect.getY(),
        sboundsRect.getWidth(), sboundsRect.getHeight() );
    // The selection's string bounds are relative to the baseline, so their y is added to baseline
    // to get the top of the highlight.
    g.fillRect( (int)highlight.x, (int)highlight.y, (int)highlight.width, (int)highlight.height );
    g.setColor( Color.white );
    g.drawString( selection.text, (int)xcoord, baseline );
    xcoord += sboundsRect.getWidth();
    
    g.setColor( origColor );
    g.drawString( right.text, (int)xcoord, baseline );
    if( screenVisible && isCursorVisible() ) {
      g.setColor( origColor );
      int cursorTop = 3;
      int cursorBottom = baseline + 1;
      // The caret is clipped to stay 3 pixels inside the bottom edge for short fields.
      if( cursorBottom >= size.height - 3 ) {
        cursorBottom = size.height - 3;
      }
      g.drawLine( (int)( cursorX - scrollOffset + 2f ), cursorTop,
        (int)( cursorX - scrollOffset + 2f ), cursorBottom );
    }
  }
  
  public static boolean isCursorVisible()
  {
    long now = System.currentTimeMillis();
    // Toggles every 500 ms, so the caret blinks with a one-second period; callers must repaint
    // periodically for it to blink.
    return ( ( ( now / 500 ) & 1 ) == 0 );
  }

  public Dimension getSize()
  {
    return size;
  }
  
  private final float clampScroll( float scroll,
    float cursorX, float textWidth, int size )
  {
    // Keep the cursor at least 10 pixels inside the visible area,
    // without scrolling further than 10 pixels past the end of the text.
    final float margin = 10.0f;
    float newScroll;
    // Caret closer than 10 pixels to the left edge: scroll so it sits exactly 10 pixels in.
    if( scroll > cursorX - margin ) {
      newScroll = cursorX - margin;
    }
    else if( cursorX > scroll + size - margin ) {
      // Caret within 10 pixels of the right edge: scroll so it sits 10 pixels in. For example,
      // size 75 and caret at 100 give 35.
      newScroll = cursorX + margin - size;
    }
    else newScroll = scroll;
    if( newScroll + size > textWidth + margin ) {
      // Prevents scrolling past 10 pixels beyond the text end; this may go negative for short
      // text, which the next step clamps to zero.
      newScroll = textWidth + margin - size;
    }
    if( newScroll < 0f ) {
      newScroll = 0f;
    }
    return newScroll;
  }

  public int getCursorIndex()
  {
    return left.text.length() +
       ( selectingLeft ? 0 : selection.text.length() );
  }

  public String getText()
  {
    return left.text + selection.text + right.text;
  }
  
  public int getLength()
  {
    return left.text.length() + selection.text.length() +
      right.text.length();
  }
  
  public void setCursorPosition( int newPos )
  {
    if( newPos < 0 ) newPos = 0;
    if( newPos > getLength() ) {
      newPos = getLength();
    }
    int oldPos = getCursorIndex();
    if( newPos == oldPos ) {
      return;
    }
    // With a null event the selection is always folded in, so the text is plain left and right
    // before the move.
    commitSelection(null);
    // Now move the cursor to the new position.
    if( newPos < oldPos ) {
      transferLast( left, right, oldPos - newPos );
    }
    else transferFirst( left, right, newPos - oldPos );
    repaintField();
  }
  
  public void setText( String text )
  {
    // Keeps the previous cursor index; setCursorPosition clamps it to the new length, so the
    // cursor lands at the end when the new text is shorter.
    int cursorPos = getCursorIndex();
    left.text = text;
    selection.text = "";
    right.text = "";
    setCursorPosition( cursorPos );
  }

  public void setOwner( Component ownerVal )
  {
    owner = ownerVal;
  }

  public String getInitialValue()
  {
    return initialValue;
  }

  private static final class TextSegment
  {
    public String text = "";
    
    private TextSegment() {
    }

    public String takeFirst( int count )
    {
      String old = text;
      int oldLength = text.length();
      int charCount = count;
      if( charCount > oldLength ) charCount = oldLength;
      // Zero or negative counts, and an empty segment, return an empty string and leave the text
      // unchanged.
      if( charCount <= 0 ) return "";
      text = text.substring( charCount );
      return old.substring( 0, charCount );
    }
    public String takeLast( int count )
    {
      String old = text;
      int oldLength = text.length();
      int charCount = count;
      if( charCount > oldLength ) charCount = oldLength;
      if( charCount <= 0 ) return "";
      // Counts above the length are clamped, so taking 5 from "abc" returns "abc" and leaves "".
      text = text.substring( 0, oldLength - charCount );
      return old.substring(oldLength - charCount, oldLength);
    }
  }
}
