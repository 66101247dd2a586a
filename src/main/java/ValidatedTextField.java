import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * Text component that draws its own text, caret and selection. While an editor field is attached,
 * text, caret, selection and editability are read from and written to that field; otherwise the
 * local buffer, caretPos, selStart and selEnd are used.
 */
public class ValidatedTextField extends Component implements TextFieldHandle, EventHandler {

	private static final long serialVersionUID = 1L;
	private final SpriteCanvas parentPanel;
	private Component forwardTarget; // optional component to forward events to
	
	private Pattern pattern;
	
	private String validText = "";
    private JTextField nativeField; // attached JTextField
    private JTextField editorField; // JTextField reference used by the editor
    private float alignX = 0f;

    
    // fields for text storage and display
    private String buffer; // text buffer when not attached
    private int caretPos; // caret position when not attached
    private int selStart, selEnd; // selection endpoints when not attached
    private boolean editable= true;
    
    private static final Color selectionColor = new Color(128, 128, 255); // highlight color for selected region
    private float scrollOffset = 0; // current horizontal scroll offset


    
    /**
     * text field initialized to the given text
     * @param text initial text
     * @param parent canvas that is repainted and also serves as the editor field
     */
    public ValidatedTextField(String text, SpriteCanvas parent) {
    	// The text is kept in buffer only; validText stays empty until setText or a successful
    	// getValidText, so a pattern that rejects this text falls back to the empty string on the
    	// first paint.
    	buffer= text;
    	parentPanel= parent;
    	this.editorField= parent;
    }
    
    /**
     * set the pattern the text has to match
     * @param pattern regular expression
     */	
    public void setLabel(String pattern) {
        // Throws PatternSyntaxException for an invalid expression, leaving the previous pattern in
        // place. Matching is against the whole text, not a substring.
        this.pattern = Pattern.compile(pattern);
    }

	/**
	 * set a target component to receive forwarded events
	 * @param cmp receiving component
	 */
	public void attachTo(Component cmp) {
		this.forwardTarget= cmp;
	}
    

    public void processEvent(AWTEvent event) {
        // The event is handled here first and then forwarded, so the target sees it after this
        // component has processed it.
        super.processEvent(event);
        
        // forward all events to the target component if a forward
        // component is set
        if(forwardTarget != null)
        	forwardTarget.dispatchEvent(event);
        
        // a plain press of the dead circumflex key inserts a fixed text
        if(event instanceof KeyEvent) {
            KeyEvent ev= (KeyEvent)event;
            if(ev.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX) {
                if(ev.getID() == KeyEvent.KEY_PRESSED
                && !ev.isShiftDown()
                && !ev.isAltDown()
                && !ev.isControlDown()) {
                    // Only the press is handled, so the matching release does not insert the text
                    // a second time.
                    insertText(StringDecoder.decodeString(12220));
                }
            }
        }
        
        // Repaints only while an editor field is attached, since only then can the event have
        // changed the text.
        if(nativeField != null)
        	repaint();
    }

    
    // insert the given text at the current caret position
    public void insertText(String text) {
    	// The selection is removed first so that the caret read below already points at the start
    	// of the deleted range.
    	deleteSelection();
    	
    	// insert text at caret
    	String content= getText();
    	int caret= getCaretPosition();
    	// The caret must lie within 0..length of the text, or substring throws
    	// StringIndexOutOfBoundsException.
    	content= content.substring(0, caret) + text + content.substring(caret);
    	setText(content);
    	setCaretPosition(caret+text.length());
    }

    
    // delete the selected region
    private final void deleteSelection() {
    	String text= getText();
    	int caret= getCaretPosition();
    	int start= getSelectionStart();
    	int stop= getSelectionEnd();
    	// Negative values count as "unset": the caret defaults to 0 and a missing selection end
    	// collapses onto the caret, leaving an empty selection.
    	if(caret < 0) caret= 0;
    	if(start < 0) start= caret;
    	if(stop < 0) stop= caret;
    	if(start != stop) {
	    	// Assumes start <= stop; a reversed selection makes substring throw.
	    	String content= text.substring(0, start) + text.substring(stop);
	    	setText(content);
	    	setCaretPosition(start);
	    	selStart= selEnd= start;
    	}
    }

    public void paint(Graphics g) {
    	g.setFont(getFont());
    	
    	// Reading through getValidText may reset the field to the last text that matched the
    	// pattern, so an invalid edit is undone on the next paint.
    	String buf= getValidText();
    	int caret= getCaretPosition();
    	int start= getSelectionStart();
    	int stop= getSelectionEnd();
    	
    	if(caret < 0) caret= 0;
    	if(start < 0) start= caret;
    	if(stop < 0) stop= caret;
    	// When the caret sits at the selection start the caret is drawn before the selection,
    	// otherwise after it.
    	boolean atStart = (caret == start);
    	
    	String head= buf.substring(0, start);
    	String sel= buf.substring(start, stop);
    	String tail= buf.substring(stop, buf.length());
    	
    	Graphics2D gfx= (Graphics2D)g;
    	FontMetrics fm= g.getFontMetrics();
    	
    	Rectangle2D headRect=	fm.getStringBounds(head, gfx);
    	Rectangle2D selRect=	fm.getStringBounds(sel, gfx);
    	Rectangle2D tailRect=	fm.getStringBounds(tail, gfx);
    	
    	// Example: head 40 px, selection 25 px wide, caret at the selection end gives a caret x of
    	// 65 before scrolling.
    	float selPos= (float)(headRect.getWidth() + (atStart ? 0 : selRect.getWidth()));
    	Dimension dim= getSize();
    	float textLen= (float)(headRect.getWidth() + selRect.getWidth() + tailRect.getWidth());
    	
    	// The offset is recomputed on every paint so the caret stays visible as text is typed or
    	// deleted.
    	scrollOffset= clampScroll(scrollOffset, selPos, textLen, dim.width);
    	int y= 2 + fm.getMaxAscent();
    	float xPos= -scrollOffset;
    	// Right alignment applies only when the whole text plus the 2 px margin fits; longer text
    	// is always scrolled from the left.
    	if(textLen + 2 < dim.width)
	    	if(getAlignmentX() > 0.99f)
	    		xPos += dim.width - textLen - 2;
    	if(nativeField != null) {
	    	if(TextInputField.isCursorVisible()) {
		    	gfx.setColor(getForeground());
		    	gfx.drawLine((int)(selPos + xPos), 3, (int)(selPos + xPos), y + 2);
	    	}
	    	
	    	// Registers the canvas for timed repaints so the blinking caret keeps being redrawn
	    	// while an editor field is attached.
	    	AppContext.display.repaintTimer.register(parentPanel);
    	}
    	
    	gfx.setColor(getForeground());
    	gfx.drawString(head, xPos, y);
    	xPos += headRect.getWidth();
    	
    	gfx.setColor(selectionColor);
    	// The selection bounds come from font metrics, so getY is negative (above the baseline)
    	// and the box covers the glyphs' ascent and descent.
    	gfx.fill(new Rectangle2D.Double(
    		xPos + selRect.getX(),
    		y + selRect.getY(),
    		selRect.getWidth(),
    		selRect.getHeight()));
    	gfx.setColor(Color.white);
    	gfx.drawString(sel, xPos, y);
    	xPos += selRect.getWidth();
    	
    	gfx.setColor(getForeground());
    	gfx.drawString(tail, xPos, y);
    }
    
    
    private final int getSelectionEnd() {
    	if(nativeField != null)
    		return nativeField.getSelectionEnd();
    	return selEnd;
    }
    
    
    private final int getSelectionStart() {
    	if(nativeField != null)
    		return nativeField.getSelectionStart();
    	return selStart;
    }

    
    /**
     * set the text for this text field
     * @param text new text value
     */
	public void setText(String text) {
		// Any text set in code is accepted as the new fallback, even if it does not match the
		// pattern.
		validText= text;
    	buffer= text;
    	if(nativeField != null)
    		nativeField.setText(text);
	}


	/**
	 * get the current value of the text field
	 * @return current text
	 */
	public String getText() {
    	if(nativeField != null)
    		return nativeField.getText();
		return buffer;
	}

	
	// return the text, restoring the last valid text if it doesn't match the pattern
	private String getValidText() {
    	// The text is checked against the pattern on each read. A failing text is replaced by the
    	// last accepted one; a passing text becomes the new fallback.
    	String txt= getText();
		if(pattern != null
		&& !pattern.matcher(txt).matches()) {
			setText(validText);
			return validText;
		}
		validText= txt;
		return txt;
	}
	
	
	// modify the given scroll offset so that the given caret position is visible
	private final float clampScroll(float scrollPos, float caret, float textLen, int winSize) {
		// Example: window 100, text 300, offset 0, caret at 150: the offset becomes 150 + 2 - 100
		// = 52. At most textLen + 2 - winSize, and never below 0.
		float newPos= scrollPos;
		// trim seek position to fall within a 2 pixel margin around the text input window
		if(newPos > caret - 2)
			newPos= caret - 2;
		else if(newPos + winSize < caret + 2)
			newPos= caret + 2 - winSize;
		
		// make sure we don't scroll past the end
		if(newPos + winSize > textLen + 2)
			newPos= textLen + 2 - winSize;
		if(newPos < 0)
			newPos= 0;
		
		return newPos;
	}

	
    /**
     * set the caret position for this text field
     * @param pos new caret position
     */
	public void setCaretPosition(int pos) {
		caretPos= pos;
		if(nativeField != null)
			nativeField.setCaretPosition(pos);
	}

	
    /**
     * get the caret position for this text field
     * @return current caret position in the text field
     */
	public int getCaretPosition() {
		if(nativeField != null)
			return nativeField.getCaretPosition();
		return caretPos;
	}
	
	/**
	 * Repaints go to the parent canvas because this component draws inside it, not as its own
	 * native peer.
	 */
	public void repaint(long tm, int x, int y, int width, int height) {
		if(parentPanel == null)
			super.repaint(tm,x,y,width,height);
		else
			parentPanel.repaint();
	}
	
	public Component getComponent() {
		return this;
	}
	
	public boolean isEditable() {
		return editable;
	}

	
    /**
     * select the entire contents of the field
     */
	public void selectAll() {
		if(nativeField != null)
			nativeField.selectAll();
		else {
			selStart= 0;
			// Caret is placed at the end, matching a selection made by dragging forward.
			selEnd= buffer.length();
			caretPos= selEnd;
		}
	}

	
    /**
     * return the X-axis alignment value
     * @return horizontal alignment
     */
	public float getAlignmentX() {
		return alignX;
	}

	
    /**
     * set the X-axis alignment for this text field
     * @param alignment new horizontal alignment
     */
	public void setFontSize(float alignment) {
		// Despite the name, this sets the horizontal alignment read by paint; values above 0.99
		// right-align text that fits.
		this.alignX= alignment;
	}
	
	
	public void setEditable(boolean editable) {
		this.editable= editable;
		if(nativeField != null)
			nativeField.setEditable(editable);
	}
	

	// detach the editor text field and copy current state
	public void detachEditor() {
		if(nativeField != null) {
			// State is copied back before releasing the field so editing can continue in the local
			// buffer without losing text, caret or selection.
			buffer= nativeField.getText();
			caretPos= nativeField.getCaretPosition();
			selStart= nativeField.getSelectionStart();
			selEnd= nativeField.getSelectionEnd();
			
			nativeField= null;
		}
	}

	
	// attach the text field to an editor and set the contents of the
	// editor to our cached values
	public void attachEditor() {
		// Start is set before end, so the order of the two selection calls below matters for the
		// range the field ends up with.
		nativeField= editorField;
		nativeField.setFont(getFont());
		// Setting the text first lets the caret and selection positions fall within the new text
		// length.
		nativeField.setText(buffer);
		nativeField.setCaretPosition(caretPos);
		nativeField.setSelectionStart(selStart);
		nativeField.setSelectionEnd(selEnd);
		// An empty selection leaves the caret where it was cached.
		if(selStart == selEnd)
			nativeField.setCaretPosition(caretPos);
		nativeField.setEditable(editable);
	}


}
