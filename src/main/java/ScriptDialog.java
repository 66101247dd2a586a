/*
 * Builds an AWT frame from a compact script string and reports user input on it back to an
 * AppContext host. The script is read through one cursor (script, scriptPos): first a title ended
 * by 'õ', then frame options ended by 'ã', then a nested layout that buildLayout turns into
 * containers and controls. Each control goes into the parallel vectors components and
 * componentData, where its data is a list of tagged entries, and it may also get a name in
 * namedComponents and a command string in commandMap. Events pass through action and fireCommands:
 * command strings change other controls through runCommand, and interaction entries decide what
 * notifyChange sends to the host. The static openDialogs list lets static helpers close, update,
 * refresh or focus dialogs, and launch builds a separate editor layout whose thread polls its
 * input area once a second.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ScriptDialog extends TrackedFrame implements MouseListener, KeyListener, ItemListener, WindowListener, ActionListener, Runnable, LayoutHost {
	
	/**
	 * Computed once when the class loads; when set, checkbox options that pick a dark background
	 * swap that background for the foreground colour.
	 */
	private final static boolean debugMode = checkDebugMode();
	
	private final static boolean checkDebugMode() {
		try {
			// An unset property makes getProperty return null and equals throw, and the catch
			// below turns that into false, as it does any other failure.
			return System.getProperty(StringDecoder.decodeString(11793)).equals(StringDecoder.decodeString(11801));
		} catch (Throwable e) {}
		return false;
	}
	
	/**
	 * Every dialog from initScript or the editor constructor is added here, and dispose removes it
	 * again; the static lookups below walk this list by index.
	 */
	static Vector openDialogs = new Vector(10, 5);
	public static void openDialog(String name, String template, AppContext host) {
		// 'õ' ends a string and 'ã' ends an option list in the script format, so these characters
		// are replaced in the caller's text so that it cannot end a field early.
		String namel = name.replace('õ', 'o').replace('ã', 'a');
		String templ = template.replace('õ', 'o').replace('ã', 'a');
		String trailer = StringDecoder.decodeString(11764);
		ScriptDialog sd = openScript(namel+'õ'+'r'+'ã'+'t'+templ+'õ'+'V'+'\u0085'+'s'+StringDecoder.decodeString(11781)+'ã'+StringDecoder.decodeString(11784)+'õ'+'d'+'ã'+trailer+'ã'+'ã'+'ã', host);
		if (host != null) host.registerDialog(sd, true);
	}
	
	private final void checkEscapeKey(KeyEvent e) {
		// Only interactive dialogs track this key; the flag then picks the first field of each
		// message notifyChange builds.
		if ((interactive&&(e.getKeyCode()==KeyEvent.VK_PRINTSCREEN))) escapePressed = true;
	}
	
	private final void addKeyHandler(Component c) {
		// Non-interactive dialogs get no key tracking, so escapePressed stays false for them.
		if (interactive) c.addKeyListener(this);
	}
	
	/**
	 * Guards the hand-off of spareDialog in openScript, so that two callers cannot both take the
	 * same spare instance.
	 */
	private static final Object lock = new Object();
	/**
	 * Set by setSpare and taken and cleared by the next openScript, so each spare is reused once
	 * at most.
	 */
	private static ScriptDialog spareDialog = null;
	/**
	 * True when this instance came from spareDialog; initScript then keeps the frame where it
	 * already is.
	 */
	private boolean reusing;
	
	/**
	 * Returns the text up to the next 'õ' and steps past it; with no 'õ' left, indexOf gives -1
	 * and substring throws.
	 */
	private final String readString() {
		int p = script.indexOf('õ', scriptPos);
		String result = script.substring(scriptPos, p);
		scriptPos = p+1;
		return result;
	}
	private final int readSmallInt() {
		// One character holds a number offset from 'A': 'A' is 0, 'B' is 1 and 'M' is 12.
		int result = script.charAt(scriptPos)-65;
		scriptPos += 1;
		return result;
	}
	private final boolean readBoolean() {
		// Accepts 't' or 'T' as true; any other character is false, and the cursor moves on either
		// way.
		return script.toLowerCase().charAt(scriptPos++)=='t';
	}
	private final char readChar() { return script.charAt(scriptPos++); }
	/**
	 * Returns the raw character value; readColor needs each value to be 0..255, or the Color
	 * constructor throws.
	 */
	private final int readByte() { return script.charAt(scriptPos++); }
	/**
	 * The high character comes first: characters 1 and 44 give 1<<8 | 44 = 300.
	 */
	private final int readShort() { return readByte()<<8 | readByte(); }
	/**
	 * Two shorts, high first, give a 32-bit value; the 'm' frame option uses this for the session
	 * id.
	 */
	private final int readWord() { return readShort()<<16 | readShort(); }
	private final boolean tryEndTag() {
		// Consumes 'ã' only when it is next, so loops over options and over components use it as
		// their stop test.
		if (script.charAt(scriptPos)=='ã') { scriptPos++; return true; }
		return false;
	}
	private final Color readColor() { return new Color(readByte(), readByte(), readByte()); }
	/**
	 * True even when the entry text after the tag is empty, since findEntry returns "" and not
	 * null then.
	 */
	private final boolean hasEntry(int index, String tag) { if (findEntry(index, tag)!=null) return true; return false; }
	/**
	 * Interaction data is a run of entries, each ended by 'ã'. The method returns the text after
	 * the tag in the first entry that starts with it, up to the next 'ã' or the end. For "xyãab9ã"
	 * and tag "ab" it returns "9".
	 */
	private final String findEntry(int index, String tag) {
		String interaction = (String)componentData.elementAt(index);
		if (interaction==null) return null;
		int p = 0;
		while (true) {
			// Reached on the pass after indexOf reported no further match, so a tag found only
			// inside other entries gives null.
			if (p<0) return null;
			p = interaction.indexOf(tag, p);
			// A match counts only at position 0 or right after an 'ã', so a tag inside another
			// entry's text is skipped.
			if (p>=0&&(p==0||interaction.charAt(p-1)=='ã')) break;
			/* skip a match that does not start an entry */
			if (p>=0) p++;
		}
		int pp = p+tag.length();
		p = interaction.indexOf('ã', pp);
		if (p<0) {
			return interaction.substring(pp);
		} else {
			return interaction.substring(pp, p);
		}
	}
	/**
	 * Adding to both vectors together keeps index i of components matched with index i of
	 * componentData, which valueAt, findEntry, action and the copy in setComponentValue all rely
	 * on.
	 */
	private final void registerComponent(Component c, Object data) {
		addKeyHandler(c);
		components.addElement(c); componentData.addElement(data);
	}
	private final String nextName(char type) {
		// '~' marks an explicit name; otherwise the character is put back and a name is made from
		// the type letter and a per-type counter, so the first two fields are "f0" and "f1".
		if (readChar()=='~') {
			return readString();
		} else {
			scriptPos--;
			return ""+type+(counters[type&255]++);
		}
	}
	private final Component getOrCreateButton(Component c, String text, boolean progressButton, boolean autoEnable) {
		// Made only on the first call; later calls return the same component, so the progress
		// choice, text and enabled state come from whichever option first created it.
		if (c==null) {
			if (!progressButton) {
				Button b = new Button(text);
				// Plain buttons listen for actions only in interactive dialogs, while progress
				// buttons below always get the listener.
				if (interactive) b.addActionListener(this);
				if (!autoEnable) b.disable();
				c = b;
			} else {
				ProgressButton pb = new ProgressButton(controller, text);
				pb.setEnabled(autoEnable);
				pb.addActionListener(this);
				c = pb;
			}
		}
		return c;
	}
	
	/**
	 * Reads a layout header, then components until an 'ã' closes this container; a 'p' component
	 * recurses, so the nesting of the script becomes the nesting of panels. The caller adds the
	 * returned container.
	 */
	private final Container buildLayout() {
		Container container = null;
		LayoutManager layout = null;
		String containerBackgroundImage = null;
		int imageWidth = 0;
		int imageHeight = 0;
		
		byte borderLayout = 0;
		byte cardLayout = 0;
		String borderPosition = null;
		
		boolean more = true;
		// The header loop repeats only after 'U', so any number of image entries can come before
		// the single layout letter that ends it.
		while (more) {
			more = false;
		
			switch (readChar()) {
			
			case 'B':
				// 'B' is consumed by this step and the one below together, while any unknown
				// letter is put back: it then names the first component of a BorderLayout.
				scriptPos++;
			default:
				scriptPos--;
				layout = new BorderLayout();
				borderLayout = 1;
				break;
				
			case 'C':
				layout = new CardLayout();
				cardLayout = 1;
				break;
			case 'F':
				layout = new FlowLayout();
				break;
			case 'G':
				// Rows, columns, horizontal gap and vertical gap, one character each: "CBEE" gives
				// GridLayout(2, 1, 4, 4).
				layout = new GridLayout(readSmallInt(), readSmallInt(), readSmallInt(), readSmallInt());
				break;
			case 'P':
				// A ScrollPane keeps its own layout, and both layout flags stay 0, so its children
				// are added without a constraint.
				container = new ScrollPane();
				container.setSize(readShort(), readShort());
				break;
				
			case 'U':
				if (containerBackgroundImage==null) {
					// The first 'U' gives the image resource name and a second 'U' gives its width
					// and height as two shorts.
					containerBackgroundImage = readString();
				} else {
					/* image size info */
					imageWidth = readShort();
					imageHeight = readShort();
				}
				more = true;
				break;
			}
		}
		
		if (container==null) {
			if (containerBackgroundImage!=null) {
				ImagePanel imagePanel = new ImagePanel(layout, controller.loadResource(containerBackgroundImage).getImage());
				// A preferred size is set only when width or height is nonzero.
				if ((imageHeight|imageWidth)!=0) imagePanel.setPreferredSize(imageWidth, imageHeight);
				container = imagePanel;
			} else container = new Panel(layout);
		}
		addKeyHandler(container);
		
		
		/* component vars */
		Component c;
		char type;
		
		boolean toggle;
		boolean recompactFlag;
		// Declared outside the component loop, so a control that does not reset them, such as a
		// checkbox, takes the size and style left by the component before it in this container.
		int fontSize = 12;
		int fontStyle = Font.PLAIN;
		boolean highlighted;
		String interactionString;
		String name;
		String s;
		int init;
		int x;
		int rows;
		Color background, foreground;
		boolean editable;
		
		/* button vars */
		Component bButton;
		String bText;
		boolean bProgress;
		
		/* textfield vars */
		TextField tf;
		Color fieldBackground, fieldForeground;
		
		/* area vars */
		TextArea area;
		
		while (true) {
			// The 'ã' that closes this container's list of components.
			if (tryEndTag()) break;
			
			if (borderLayout!=0) {
				// In a border layout each component is preceded by a position letter. 'C' and any
				// unrecognised letter give the same position, and an unrecognised letter is not
				// consumed but read next as the component type.
				switch (readChar()) {
				case 'N': borderPosition = StringDecoder.decodeString(1706); break;
				case 'E': borderPosition = StringDecoder.decodeString(2242); break;
				case 'S': borderPosition = StringDecoder.decodeString(1712); break;
				case 'W': borderPosition = StringDecoder.decodeString(1758); break;
				case 'C':
					scriptPos++;
				default:
					scriptPos--;
					borderPosition = StringDecoder.decodeString(254);
					break;
				}
			}
		
			c = null;
			interactionString = StringDecoder.decodeString(11679);
			type = readChar();
			switch (type) {
			
			/* label */
			case 'l':
				{
					// Text labels are MenuButtons, so they can take a hand cursor and flag bits
					// and are clickable through mousePressed.
					MenuButton lb = new MenuButton(readString());
					highlighted = false;
					fontSize = 12;
					fontStyle = Font.PLAIN;
					interactionString = StringDecoder.decodeString(11679);
					
					name = nextName(type);
					while (!tryEndTag()) {
						switch (readChar()) {
						case 'b': fontStyle = Font.BOLD; break;
						case 'i': fontStyle = Font.ITALIC; break;
						case 'p': fontStyle = Font.PLAIN; break;
						case 'g': fontSize = readSmallInt(); break;
						case 'f': lb.setForeground(readColor()); break;
						case 'h': lb.setBackground(readColor()); break;
						case 'n': interactionString += StringDecoder.decodeString(11745); break;
						// Stores a reply value after this tag; valueAt returns it for this label,
						// and action sends a final reply on click.
						case 's': interactionString += StringDecoder.decodeString(11630)+readString()+'ã'; lb.setCursor(new Cursor(Cursor.HAND_CURSOR)); break;
						case 'c': lb.toggleFlag(262144); break;
						case 'l': lb.toggleFlag(131072); break;
						case 'r': lb.toggleFlag(524288); break;
						case 'u': lb.toggleFlag(1); break;
						case 't': highlighted = true; break;
						}
					}
					lb.setFont(new Font(StringDecoder.decodeString(11739), fontStyle, fontSize));
					// Applied after the option loop, so it clears any 'h' background whatever the
					// option order.
					if (highlighted) lb.setBackground(null);
					
					c = lb;
					c.addMouseListener(this);
						
					/* register control */
					registerComponent(c, interactionString);
				}
				break;
				
			/* button */
			case 'b':
				// The button is made lazily by the first option that needs it, so 'c' (progress)
				// and '!' (start disabled) must come before 'a', 'h', 'f' or a progress 'k' to
				// take effect.
				bButton = null;
				bText = readString();
				bProgress = false;
				toggle = false;
				recompactFlag = false;
				fontStyle = Font.PLAIN;
				fontSize = 12;
				interactionString = StringDecoder.decodeString(11679);
				
				name = nextName(type);
				while (!tryEndTag()) {
					switch (readChar()) {
					case 'k':
						{
							String key = readString();
							// A progress button treats a key with this prefix as its own
							// configuration. Otherwise the key is stored as an explicit reply
							// value in the interaction data.
							if (bProgress&&key.startsWith(StringDecoder.decodeString(411))) {
								bButton = getOrCreateButton(bButton, bText, bProgress, !toggle);
								((ProgressButton)bButton).configure(key, true, true);
							} else {
								interactionString += StringDecoder.decodeString(11675)+key+'ã';
							}
						}
						break;
					// Command strings in commandMap are split and run by fireCommands when the
					// button fires.
					case 'a': bButton = getOrCreateButton(bButton, bText, bProgress, !toggle); commandMap.put(bButton, readString()); break;
					// Foreground is ignored for progress buttons. Its color bytes are then not
					// consumed either, so those characters are read as further options.
					case 'f': if (!bProgress) { bButton = getOrCreateButton(bButton, bText, bProgress, !toggle); bButton.setForeground(readColor()); } break;
					case 'h': bButton = getOrCreateButton(bButton, bText, bProgress, !toggle); bButton.setBackground(readColor()); break;
					case 'e': recompactFlag = true; break;
					case 'c': bProgress = true; break;
					case 'b': fontStyle = Font.BOLD; break;
					case 'i': fontStyle = Font.ITALIC; break;
					case 'p': fontStyle = Font.PLAIN; break;
					case '!': toggle = true; break;
					case 's': interactionString += StringDecoder.decodeString(11681); break;
					case 'o': interactionString += StringDecoder.decodeString(11706); break;
					case 'n': interactionString += StringDecoder.decodeString(11719); break;
					case 'g': fontSize = readSmallInt(); break;
					// Acts only on a progress button that already exists; otherwise the item
					// string is not read either, and its characters are taken as further options.
					case 'I': if (bButton instanceof ProgressButton) { ProgressButton pb = (ProgressButton)bButton; pb.addItem(readString()); pb.updateLayout(); } break;
					case 'S': interactionString += StringDecoder.decodeString(11729)+readSmallInt()+'ã'; break;
					case 'd': interactionString += StringDecoder.decodeString(11689); break;
					case 'u': interactionString += StringDecoder.decodeString(11698)+readString()+'ã'; break;
					}
				}
				
				// Creates the button here if no option needed it, with the options gathered so
				// far.
				bButton = getOrCreateButton(bButton, bText, bProgress, !toggle);
				bButton.setFont(new Font(StringDecoder.decodeString(11739), fontStyle, fontSize));
				
				if (recompactFlag&&(bButton instanceof ProgressButton)) ((ProgressButton) bButton).setCompact();
				
				/* register control */
				registerComponent(bButton, interactionString);
				
				/* set component */
				c = bButton;
				break;
				
			/* field */
			case 'f':
				// Initial text goes through controller.resolveText; the next character gives the
				// column count.
				tf = new TextField(controller.resolveText(readString()), readSmallInt());
				
				// Black text on white by default.
				fieldBackground = Color.white;
				fieldForeground = Color.black;
				interactionString = StringDecoder.decodeString(11719);
				// -1 keeps the default font unless a 'g' option gives a positive size.
				fontSize = -1;
				
				name = nextName(type);
				while (!tryEndTag()) {
					switch (readChar()) {
					case 'h': fieldBackground = readColor(); break;
					case 'f': fieldForeground = readColor(); break;
					case 'g': fontSize = readSmallInt(); break;
					case 'e': tf.setEditable(readBoolean()); break;
					case 'c': tf.setEchoChar(readChar()); break;
					}
				}
				if (fontSize>0) tf.setFont(new Font(StringDecoder.decodeString(11739), Font.PLAIN, fontSize));
				// Fields get the key listener even in non-interactive dialogs, so Ctrl+A selection
				// in keyPressed works in every dialog.
				tf.addKeyListener(this);
				tf.setBackground(fieldBackground);
				tf.setForeground(fieldForeground);
				
				/* set component */
				c = tf;
			
				/* register control */
				registerComponent(c, interactionString);
				break;
				
			/* dropdown */
			case 'o':
				String caption = StringDecoder.decodeString(11719);
				Choice dd = new Choice();
				int initialIndex = -1;
				String defSel = null;
				boolean customFont = false;
				
				name = nextName(type);
				while (!tryEndTag()) {
					switch (readChar()) {
					
					case 'A':
						// Falls through into 'a', so 'A' also reads a command string; the entry it
						// adds makes initScript fire that dropdown's commands once the layout is
						// built.
						caption += StringDecoder.decodeString(11566)+'ã';
					case 'a':
						dd.addItemListener(this);
						commandMap.put(dd, readString());
						break;
					
					/* select on init */
					case 'c': initialIndex = readSmallInt(); break;
					case 'C': defSel = readString(); break;
					
					case 'g': customFont = true; fontSize = readSmallInt(); break;
					
					case 'd': dd.disable(); break;
					
					case 'f': dd.setForeground(readColor()); break;
					case 'h': dd.setBackground(readColor()); break;
					}
					
				}
				// Uses the size from the dropdown's own 'g', since customFont is set only there.
				if (customFont) dd.setFont(new Font(StringDecoder.decodeString(11739), Font.PLAIN, fontSize));
				
				// After the option list ends, the items follow as strings until a second 'ã'.
				while (!tryEndTag()) {
					dd.add(readString());
				}
				
				/* init */
				if (defSel!=null) dd.select(defSel);
				else if (initialIndex>=0) {
					dd.select(initialIndex);
				}
				
				/* register control */
				registerComponent(dd, caption);
				
				/* set component */
				c = dd;
				break;
				
			/* raw area */
			case 't':
				// The last TextArea constructor argument is the scrollbar mode.
				init = TextArea.SCROLLBARS_NONE;
				// Raw areas start with no entries; only an editable one gets the same entry that
				// fields and checkboxes start with.
				interactionString = "";
				editable = false;
				s = controller.resolveText(readString());
				// Rows come before columns, one character each.
				rows = readSmallInt();
				x = readSmallInt();
				background = Color.white;
				foreground = null;
				fontSize = 12;
				
				name = nextName(type);
				while (!tryEndTag()) {
					switch (readChar()) {
					case 's': init=TextArea.SCROLLBARS_VERTICAL_ONLY; break;
					case 'b': init=TextArea.SCROLLBARS_BOTH; break;
					case 'w': init=TextArea.SCROLLBARS_HORIZONTAL_ONLY; break;
					case 'g': fontSize = readSmallInt(); break;
					case 'h': background = readColor(); break;
					case 'f': foreground = readColor(); break;
					case 'e': editable = true; break;
					}
				}
				
				/* set component */
				area = new TextArea(s, rows, x, init);
				area.addKeyListener(this);
				area.setFont(new Font(StringDecoder.decodeString(11739), Font.PLAIN, fontSize));
				if (background!=null) area.setBackground(background);
				if (foreground!=null) area.setForeground(foreground);
				area.setEditable(editable);
				if (editable) interactionString += StringDecoder.decodeString(11719);
				c = area;
				
				/* register control */
				registerComponent(c, interactionString);
				break;
				
			/* document esque area */
			case 'c':
				{
					// Document areas start with no entries unless a 't' option replaces the whole
					// interaction string.
					interactionString = "";
					s = readString();
					init = -1;
					rows = -1;
					
					boolean breakLines = true;
					
					Color backgroundColor = null;
					Color textColor = null;
					String resName = null;
					int resIndex = 0;
					
					int textSize = -1;
					
					name = nextName(type);
					while (!tryEndTag()) {
						switch (readChar()) {
						case 'n': breakLines = false; break;
						case 'i':
							resName = readString();
							resIndex = readShort();
							break;
						case 's':
							// Preferred width and height as shorts; they are applied only when the
							// width is positive.
							init = readShort();
							rows = readShort();
							break;
						case 'h':
							backgroundColor = readColor();
							break;
						case 'f':
							textColor = readColor();
							break;
						case 't':
							interactionString = readString();
							break;
						case 'z':
							textSize = readSmallInt();
							break;
						}
					}
	
					/* set component */
					DocumentPanel dp = new DocumentPanel(controller, DocumentPanel.estimateHeight(s), DocumentPanel.estimateWidth(s), true, true, false, null, this, this);
					dp.setFrame(this);
					if (textSize>0) dp.currentSize = textSize;
					addKeyHandler(dp.canvas);
					if (resName!=null) dp.setImage(controller.loadResource(resName), resIndex);
					if (backgroundColor!=null) {
						dp.setBackgroundColor(backgroundColor);
						dp.scrollBar.setBackground(backgroundColor);
					}
					if (textColor!=null) {
						dp.setTextColor(textColor);
					}
					if (init>0) {
						dp.setPrefSize(init, rows);
					}
					// Interactive dialogs never break lines, whatever the 'n' option says.
					if (interactive) breakLines = false;
					if (s.length()>0) dp.appendText(s, breakLines, false);
					
					/* register control */
					registerComponent(dp, interactionString);
					c = dp;
				}
				break;
				
			/* check box */
			case 'x':
				interactionString = StringDecoder.decodeString(11719);
				Checkbox cb = new Checkbox();
				
				boolean darkBackground = false;
				
				name = nextName(type);
				while (!tryEndTag()) {
					switch (readChar()) {
					
					case 'l':
						cb.setLabel(readString());
						break;
						
					case 'f':
						cb.setForeground(readColor());
						break;
					case 'h':
						{
							Color cbb = readColor();
							// Colours with a colorSum below 40 count as dark.
							darkBackground = DocumentPanel.colorSum(cbb)<40;
							cb.setBackground(cbb);
						}
						break;
						
					case 's':
						cb.setState(readBoolean());
						break;
					
					case 'S':
						cb.addItemListener(this);
						commandMap.put(cb, readString());
						break;
						
					case 'd':
						cb.disable();
						break;

					case 'r':
						/* radio buttons share a group per index */
						init = readSmallInt();
						Integer k = new Integer(init);
						CheckboxGroup g = (CheckboxGroup)radioGroups.get(k);
						if (g==null) {
							g = new CheckboxGroup();
							radioGroups.put(k, g);
						}
						cb.setCheckboxGroup(g);
						break;
					
					case 'g': fontSize = readSmallInt(); break;
					case 'b': fontStyle = Font.BOLD; break;
					case 'i': fontStyle = Font.ITALIC; break;
					case 'p': fontStyle = Font.PLAIN; break;
					}
				}
				// Runs only in debug mode, after all options.
				if (debugMode&&darkBackground) cb.setBackground(cb.getForeground());
				cb.setFont(new Font(StringDecoder.decodeString(11739), fontStyle, fontSize));
			
				/* register control */
				registerComponent(cb, interactionString);
				
				/* set component */
				c = cb;
				break;
				
			/* positions: subpanel/extension */
			case 'p':
				name = nextName(type);
			
				/* set component */
				c = buildLayout();
				break;
			
			/* default */
			default:
				name = nextName(type);
				// An unknown type still goes through nextName, so an explicit '~' name is consumed
				// and shown in the label.
				c = new Label(StringDecoder.decodeString(11756)+ name+ StringDecoder.decodeString(2374));
				break;
			}
			
			/* add control to container - extra processing */
			if (c!=null) {
			
				/* register component */
				namedComponents.put(name, c);
				if (cardLayout!=0) {
					// In a card layout the component name is the card key, which the card-show
					// command in setComponentValue uses.
					container.add(name, c);
				} else if (borderLayout!=0) {
					container.add(borderPosition, c);
				} else {
					container.add(c);
				}
			}
		}
		
		/* eoc */
		return container;
	}
	
	/**
	 * For an ActionEvent this gives its action command; for a registered component it gives
	 * valueAt; anything else gives a fixed fallback string.
	 */
	public String commandFor(Object o) {
		if (o instanceof ActionEvent) {
			return  ((ActionEvent)o).getActionCommand();
		}
		for (int i = 0; i<components.size(); i++) {
			if (components.elementAt(i)==o) return valueAt(i);
		}
		return StringDecoder.decodeString(261);
	}
	
	private Vector components, componentData;
	private int sessionId;
	private boolean interactive;
	private boolean escapePressed;
	
	/**
	 * Finds the value sent for the control at index i. Fields and areas give trimmed text,
	 * checkboxes one of two fixed strings, dropdowns the selected item, document panels their
	 * buffered text, and buttons and labels a stored reply value when their data has one, else
	 * their visible text. An empty or null value becomes the fallback string.
	 */
	public String valueAt(int i) {
		Object c = components.elementAt(i);
		String interaction = (String)componentData.elementAt(i);
		String caption = null;
		
		if (c instanceof TextField) {
			caption = controller.trimText(((TextField)c).getText());
		}
		if ((c instanceof Button)||(c instanceof ProgressButton)) {
			/* explicit value from interaction data */
			if (interaction.indexOf(StringDecoder.decodeString(11675))!=-1) {
				caption = interaction.substring(
						(interaction.indexOf(StringDecoder.decodeString(11675)))+3,
						interaction.indexOf('ã', interaction.indexOf(StringDecoder.decodeString(11675))+3));
			} else if (c instanceof ProgressButton) {
				caption = ((ProgressButton)c).getText();
			} else {
				caption = ((Button)c).getLabel();
			}
		}
		if (c instanceof TextArea) {
			caption = controller.trimText(((TextArea)c).getText());
		}
		if (c instanceof Checkbox) {
			caption = ((Checkbox)c).getState()?StringDecoder.decodeString(5450):StringDecoder.decodeString(2921);
		}
		if (c instanceof Choice) {
			caption = ((Choice)c).getSelectedItem();
		}
		if ((c instanceof DocumentPanel)) {
			DocumentPanel dp = (DocumentPanel)c;
			caption = dp.canvas.getBufferedText();
		}
		if (c instanceof MenuButton) {
			/* explicit value from interaction data */
			if (interaction.indexOf(StringDecoder.decodeString(11630))!=-1) {
				caption = interaction.substring(
						(interaction.indexOf(StringDecoder.decodeString(11630)))+12,
						interaction.indexOf('ã', interaction.indexOf(StringDecoder.decodeString(11630))+12));
			} else {
				caption = ((MenuButton)c).text;
			}
		}
		if ((caption==null)||(caption.length()==0)) caption = StringDecoder.decodeString(261);
		return caption;
	}
			
	/**
	 * Placed between every field of a message sent to the host.
	 */
	public static final char separator = AppContext.separators.charAt(0);
	/**
	 * Set by a Space or Enter key press in handleEvent and never cleared; while it is set, replies
	 * and closes within 2000 ms of opening are dropped.
	 */
	private boolean ignoreInput;
	private long openedAt;
	/**
	 * Set by the 'w' frame option; when true, pack is skipped so the given size stays.
	 */
	private boolean sizeFixed;
	
	public void notifyChange(Object source, boolean finalBehavior) {
		// Example: opened at t, Enter pressed, a change at t+1500 is dropped, while one at t+2500
		// is sent.
		if (ignoreInput&&((System.currentTimeMillis()-openedAt)<=2000)) return;
		String params;
		
		// Interactive dialogs lead with one of two fixed strings chosen by escapePressed; other
		// dialogs add no leading field.
		params = interactive?(escapePressed?StringDecoder.decodeString(11660):StringDecoder.decodeString(11663))+separator:"";
		
		/* send data back: add caption of pushed button, and iterate interactions */
		if (finalBehavior) {
			// A final reply sends only the command of the source, such as a label's stored value,
			// and no control values.
			params += commandFor(source)+separator;
		} else {
			if ((source instanceof Button)||(source instanceof ProgressButton)||(source instanceof ActionEvent)) {
				params += commandFor(source)+separator;
			} else {
				// Sources that are not buttons or action events send the fallback string as their
				// command.
				params += StringDecoder.decodeString(261)+separator;
			}
			for (int i = 0; i<components.size(); i++) {
				Component component = (Component)components.elementAt(i);
				if (component==null) continue;
				// Controls with an invisible ancestor, such as those on a hidden card, are left
				// out of the message.
				if (!isVisibleChain(component)) continue;
				// Only controls whose data holds this entry add a value, in component order, each
				// followed by the separator.
				if (hasEntry(i, StringDecoder.decodeString(11666))) {
					params += valueAt(i)+separator;
				}
			}
		}
		
		/* rpc */
		sendToHost(params);
	}
	
	private final void sendToHost(String params) {
		// sourceName and sourceId come from the 's' frame option; string joining writes "null"
		// when it was absent.
		if (controller!=null) controller.sendMessage(sourceName+separator+sourceId+separator+params, false, sessionId);
	}
	
	/**
	 * Walks up the parent chain to the top; one invisible level hides the whole branch.
	 */
	private final boolean isVisibleChain(Component component) {
		if (!component.isVisible()) return false;
		Container parent = component.getParent();
		if (parent==null) return true;
		return isVisibleChain(parent);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Wraps the 1.1 event in an old-style Event whose target is the source and whose argument
		// is the action command, so one path serves both event models.
		action(new Event(e.getSource(), 0, e.getActionCommand()), null);
	}

	public boolean action(Event e, Object arg) {
		int i;
		
		// The editor's submit button copies the output area text into the command window at its
		// caret.
		if (e.target==submitButton) {
			if (controller!=null) {
				CommandWindow window = controller.getCommandWindow();
				if (window!=null) {
					window.insertAtCaret(outputArea.getText());
					window.requestFocus();
				}
			}
		} else if (components.contains(e.target)) {
			// Command strings run before the interaction entries below, so a reply already sees
			// the control values those commands changed.
			fireCommands(e.target);
			String interaction = (String)componentData.elementAt(components.indexOf(e.target));

			if (interaction!=null) {
				/* special interactions */
				if (interaction.indexOf(StringDecoder.decodeString(11577))!=-1) {
					AppContext.logMessage(StringDecoder.decodeString(11586));
					try {
						// The text after this tag up to the next 'ã' is taken as `url`; any
						// failure while handling it is ignored.
						int pp = interaction.indexOf(StringDecoder.decodeString(11577))+8;
						String url = interaction.substring(
							pp,
							interaction.indexOf('ã', pp));
						// Text with this prefix goes to controller.navigate; other non-empty text
						// starts a task named after the button's text.
						if (url.startsWith(StringDecoder.decodeString(411))) {
							controller.navigate(null, url);
						} else if (url.length()>0) {
							String urlName = StringDecoder.decodeString(402);
							if (e.target instanceof Button) {
								urlName = ((Button)e.target).getLabel();
							} else if (e.target instanceof ProgressButton) {
								urlName = ((ProgressButton)e.target).getText();
							}
							controller.runTask(StringDecoder.decodeString(11603)+url, StringDecoder.decodeString(11611), urlName);
						}
					} catch (Exception exc) {}
				}
				if (interaction.indexOf(StringDecoder.decodeString(11619))!=-1) {
					try {
						// The text after this tag is a component index; if that component is a
						// TextArea, its text is selected and focused.
						int pp = interaction.indexOf(StringDecoder.decodeString(11619))+10;
						i = Integer.parseInt(interaction.substring(
							pp,
							interaction.indexOf('ã', pp)));
						if (components.elementAt(i) instanceof TextArea) {
							TextArea area = (TextArea)components.elementAt(i);
							area.selectAll();
							area.requestFocus();
						}
					} catch (Exception exc) {}
				}
				/* commands */
				if (interaction.indexOf(StringDecoder.decodeString(11630))!=-1) {
					notifyChange(e.target, true);
				} else if (interaction.indexOf(StringDecoder.decodeString(11643))!=-1) {
					notifyChange(e.target, false);
				}
				/* close */
				if (interaction.indexOf(StringDecoder.decodeString(11651))!=-1) {
					dismissIfIdle();
				}
			}
			
			// True only for registered components; other targets return false.
			return true;
		}
		
		return false;
	}
	
	public static ScriptDialog openScript(String s, AppContext host) {
		ScriptDialog result = null;
		
		synchronized (lock) {
			if (spareDialog==null) {
				result = new ScriptDialog();
			} else {
				result = spareDialog;
			}
			// Read before spareDialog is cleared below, so reusing is true exactly when a spare
			// was taken.
			result.reusing = (spareDialog!=null);
			spareDialog = null;
		}
		
		/* reset existing */
		resetForReuse(result);
		
		// Runs outside the lock, so only the hand-off itself is synchronized.
		result.initScript(s, host);
		
		return result;
	}
	
	/**
	 * Gives a reused dialog fresh component tables and counters, so names, radio groups and the
	 * interactive mode of its previous script do not carry over.
	 */
	private static void resetForReuse(ScriptDialog result) {
		// Resizability is cleared because the 'r' option or a very small packed size turn it on
		// again in initScript.
		if (result.isResizable()) result.setResizable(false);
		result.removeAll();
		result.components = new Vector(10, 10);
		result.componentData = new Vector(10, 10);
		result.namedComponents = new Hashtable();
		result.commandMap = new Hashtable();
		result.counters = new byte[256];
		result.radioGroups = new Hashtable();
		result.escapePressed = false;
		result.interactive = false;
		// initScript adds the listener again only when the new script has the 'a' option, which
		// keeps it from being added twice on reuse.
		result.removeWindowListener(result);
	}
	
	private ScriptDialog() {
		/* c'tor for spare */
		super("");
	}
	
	public void initScript(String s, AppContext host) {
		// The title is everything before the first 'õ'; the cursor then starts just after it.
		setTitle(s.substring(0, s.indexOf('õ')));
		sessionId = 0;
		
		script = s;
		scriptPos = s.indexOf('õ')+1;
		this.controller = host;
		
		// A reused dialog keeps its current position; a new one is placed near the command window.
		if (!reusing) positionFrame(this, host);
		
		// Frame options run until 'ã'; an unknown letter is skipped without reading any argument.
		while (!tryEndTag()) {
			switch (readChar()) {
			case 'w': setSize(readShort(), readShort()); sizeFixed = true; break;
			case 'p': move(readShort(), readShort()); break;
			case 'o': focusName = readString(); break;
			// The session id travels with every message in sendToHost.
			case 'm': sessionId = readWord(); break;
			case 'a': /* interactive */
				interactive = true;
				// The window listener switches between the two cards when the frame gains or loses
				// activation.
				addWindowListener(this); break;
			case 'h': setBackground(readColor()); break;
			case 'f': setForeground(readColor()); break;
			case 's':
				sourceName = readString();
				sourceId = readString();
				break;
			// Sent to the host as it is when the window is destroyed, in handleEvent.
			case 'd': onCloseCommand = readString(); break;
			case 'r': setResizable(true); break;
			}
		}
		
		/* card layout management */
		cards = new Panel[2];
		for (int i = 0; i<cards.length; i++) {
			cards[i] = new Panel();
			cards[i].setLayout(new BoundsConstraintLayout());
		}
		setLayout(new CardLayout());
		cards[0].add(buildLayout());
		add(StringDecoder.decodeString(11446), cards[0]);
		
		Component listButton = new MenuButton(this.controller.getString(87), 17039360);
		listButton.setFont(DocumentPanel.getFontWithFlags(true, false, 30));
		cards[1].add(listButton);
		add(StringDecoder.decodeString(11451), cards[1]);
		
		// Packing needs the components, so it runs after buildLayout and is skipped when 'w' fixed
		// the size.
		if (!sizeFixed) pack();
		for (int i = 0; i<components.size(); i++) {
			// Dropdowns with the 'A' entry have their commands fired once now, after every named
			// component exists, so their targets are found.
			if (hasEntry(i, StringDecoder.decodeString(11566))) {
				fireCommands(components.elementAt(i));
			}
		}
		Dimension fsz = getSize();
		// A frame whose width plus height is below 50 is made resizable so the user can enlarge
		// it.
		if ((fsz.width+fsz.height)<50) setResizable(true);
		// A reused dialog may still be in the list, so it is added only once.
		if (!openDialogs.contains(this)) openDialogs.addElement(this);
		openedAt = System.currentTimeMillis();
	}

	private static void positionFrame(Frame f, AppContext host) {
		// Default spot when there is no host or no command window.
		int x = 100, y = 70;
		
		/* positioning */
		if (host!=null) {
			CommandWindow cw = host.getCommandWindow();
			if (cw!=null) {
				if (cw.pinned) {
					x = 0; y = 0;
				} else {
					Point p = cw.getLocation();
					// Places the dialog 150 pixels up and left of the command window, each
					// coordinate clamped at 0: a window at (120, 400) puts the dialog at (0, 250).
					x = p.x-150; y = p.y-150;
					if (x<0) x = 0;
					if (y<0) y = 0;
				}
			}
		}
		f.move(x,y);
	}
	
	private String focusName = null, onCloseCommand;
	/**
	 * Used only by launch; unlike the spare constructor it adds itself to openDialogs at once.
	 */
	private ScriptDialog(AppContext host, String title) {
		super(title);
		this.controller = host;
		openDialogs.addElement(this);
		openedAt = System.currentTimeMillis();
	}
	
	public static void launch(AppContext host) {
		ScriptDialog dialog = new ScriptDialog(host, StringDecoder.decodeString(11546));
		// This constructor creates no tables, so resetForReuse supplies the vectors and maps
		// before the UI is built.
		resetForReuse(dialog);
		dialog.setResizable(true);
		dialog.buildEditorUi();
		dialog.pack();
		positionFrame(dialog, host);
		host.registerDialog(dialog, false);
		dialog.show();
		(new Thread(dialog, StringDecoder.decodeString(11553))).start();
	}
	
	private AppContext controller;
	private Hashtable namedComponents, commandMap;
	private byte[] counters;
	private Hashtable radioGroups;
	
	private TextArea inputArea, outputArea;
	private Button submitButton;
	
	private DocumentPanel editor;
	
	/**
	 * Input area on top, editor panel in the middle and output area at the bottom of one panel,
	 * with the submit button in a row below; the empty MenuButtons fill the north, west and east
	 * edges of the frame.
	 */
	private final void buildEditorUi() {
		Color backgroundColor = new Color(192, 192, 255);
		
		editor = new DocumentPanel(controller, 1000, 10000, true, true, false, null, this, this);
		editor.setBackgroundColor(backgroundColor);
		editor.currentSize = 16;
		editor.setTextColor(Color.black);
		editor.setPrefSize(250, 200);
		editor.markRebuild();
			
		inputArea = new TextArea("", 6, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
		inputArea.addKeyListener(this);
			
		outputArea = new TextArea("", 2, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
		outputArea.setEditable(false);
		outputArea.addKeyListener(this);
			
		submitButton = new Button(controller.getString(81));
		
		Panel buttonPanel = new Panel(new BorderLayout(5,5));
		Container viewControls = new Panel(new FlowLayout());
		
		buttonPanel.setBackground(backgroundColor);
		setBackground(backgroundColor);
		setLayout(new BorderLayout(5,5));
		buttonPanel.add(StringDecoder.decodeString(1706), inputArea);
		buttonPanel.add(StringDecoder.decodeString(254), editor);
		buttonPanel.add(StringDecoder.decodeString(1712), outputArea);
		viewControls.add(submitButton);
		
		MenuButton lb = new MenuButton("");
		lb.setFont(DocumentPanel.getFontWithFlags(false, false, 1));
		add(StringDecoder.decodeString(1706), lb);
		add(StringDecoder.decodeString(1758), new MenuButton(""));
		add(StringDecoder.decodeString(2242), new MenuButton(""));
		add(StringDecoder.decodeString(254), buttonPanel);
		add(StringDecoder.decodeString(1712), viewControls);
		
		inputArea.setText(controller.getString(78));
		editor.appendPlain(controller.getString(79));
		outputArea.setText(controller.getString(80));
		
		// Selecting the starting text lets the first typing replace it.
		inputArea.selectAll();
	}
	
	public void processEvent(AWTEvent event) {
		/* route window closing through handleEvent */
		if ((event.getSource()==this)&&(event instanceof WindowEvent)&&(event.getID()==WindowEvent.WINDOW_CLOSING)) {
			handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
		} else super.processEvent(event);
	}
	
	public boolean handleEvent(Event event) {
		// Space or Enter sets the ignore flag checked in notifyChange and dismissIfIdle.
		if ((event.id==Event.KEY_PRESS)&&((event.key==' ')||(event.key=='\n'))) {
			ignoreInput = true;
		} else if (event.id==Event.LOST_FOCUS) {
			if (components!=null) {
				for (int i = 0; i<components.size(); i++) {
					Object o = components.elementAt(i);
					if (o instanceof DocumentPanel) {
						((DocumentPanel)o).requestRepaint();
					}
				}
			}
		/* handle closedown */
		} else if (event.id==Event.WINDOW_DESTROY) {
			// The close command goes out before dispose clears the tables.
			if (onCloseCommand!=null) sendToHost(onCloseCommand);
			dispose(); return true;
		}
		return super.handleEvent(event);
	}
	
	private final void dismissIfIdle() {
		// Closes unless a Space or Enter press came before and the dialog is at most 2000 ms old.
		if (!ignoreInput||((System.currentTimeMillis()-openedAt)>2000)) dispose();
	}
	
	public void dispose() {
		// Set first so the editor thread stops at its next check.
		closed = true;
		openDialogs.removeElement(this);
		try {
			AppContext.unregisterWindow(this);
			removeAll();
			// The tables are dropped; handlers that run after this must not expect them, as the
			// null checks in handleEvent and paint show.
			components = null;
			componentData = null;
			namedComponents = null;
			commandMap = null;
			radioGroups = null;
		} catch (Exception e) { e.printStackTrace(); }
		super.dispose();
	}
	
	private final void copyStyle(Component from, Component to) {
		to.setBackground(from.getBackground());
		to.setForeground(from.getForeground());
		to.setFont(from.getFont());
		to.setCursor(from.getCursor());
	}
	
	/**
	 * Copies only the look and settings of a field, label or dropdown; a field's text is not
	 * copied, and any other type throws, which the catch in setComponentValue swallows.
	 */
	private final Component cloneComponent(Component c) {
		if (c instanceof TextField) {
			TextField from = (TextField)c;
			TextField nc = new TextField("", from.getColumns());
			nc.setEditable(from.isEditable());
			if (from.echoCharIsSet()) nc.setEchoChar(from.getEchoChar());
			copyStyle(from, nc);
			return nc;
		} else if (c instanceof MenuButton) {
			MenuButton from = (MenuButton)c;
			MenuButton nc = new MenuButton(from.getText());
			// toggleFlag with the source's whole flag set gives a fresh button the same flags.
			nc.toggleFlag(from.getFlags());
			nc.addMouseListener(this);
			copyStyle(from, nc);
			return nc;
		} else if (c instanceof Choice) {
			Choice from = (Choice)c;
			Choice nc = new Choice();
			for (int i = 0; i<from.countItems(); i++) nc.add(from.getItem(i));
			nc.addItemListener(this);
			copyStyle(from, nc);
			return nc;
		}
		throw new RuntimeException(StringDecoder.decodeString(11525)+c);
	}

	/**
	 * A command has the form name:rest. An empty name sends rest to runScript; otherwise rest is
	 * applied to the named component. A command without ':' does nothing; "f0:X:hi" applies "X:hi"
	 * to the component named f0.
	 */
	public void runCommand(String cmd) {
		int p = cmd.indexOf(':');
		if (p>=0) {
			String c = cmd.substring(0, p);
			String arg = cmd.substring(p+1);
			if (c.length()==0){
				runScript(arg);
			} else {
				Object o = lookupComponent(c);
				if (o!=null) applyCommand(o, arg);
			}
		}
	}
	
	private final Object lookupComponent(String cmd) {
		/* include table component multiples */
		Object o = namedComponents.get(cmd);
		// With no exact match and this suffix, the last six characters are cut off and the base
		// name, then base-1, base-2 and so on are tried; the highest existing one is returned, so
		// with "x", "x-1" and "x-2" present the result is "x-2".
		if ((o==null)&&cmd.endsWith(StringDecoder.decodeString(11518))) {
			int j = 0;
			while (true) {
				String nn = cmd.substring(0, cmd.length()-6);
				if (j>0) nn += '-'+""+j;
				Object on = namedComponents.get(nn);
				if (on!=null) {
					o = on;
				} else break;
				j++;
			}
		}
		return o;
	}
	
	private final void runScript(String cmd) {
		int p = cmd.indexOf(':');
		String par;
		if (p>=0) {
			par = cmd.substring(p+1);
			cmd = cmd.substring(0, p);
			// Only one verb is handled, and only when a controller exists; any other verb is
			// ignored.
			if (StringDecoder.decodeString(11514).equals(cmd)&&(controller!=null)) {
				/* post run */
				AppContext.dispatchCommand(controller, null, this, null, par, false);
			}
		}
	}

	/* command format: <command>[:<value>] */
	public void applyCommand(Object o, String cmd) {
		String val = null;
		// Splits at the first ':' only, so the value may itself contain colons; without one, the
		// value is null.
		int p = cmd.indexOf(':');
		if (p>=0) {
			val = cmd.substring(p+1);
			cmd = cmd.substring(0, p);
		}
		setComponentValue(o, cmd, val);
	}
	
	/**
	 * Changes a control by its type and a command name. Labels, areas and buttons take the value
	 * whatever the command, while fields, document panels, dropdowns and containers act only on
	 * the names they know. Every exception, such as a null value or a bad number, is swallowed.
	 */
	public void setComponentValue(Object o, String cmd, String val) { try {
		Choice dd;
		Container panel;
		if (o instanceof Label) {
			((Label)o).setText(val);
		} else if (o instanceof TextField) {
			if (cmd.equals(StringDecoder.decodeString(11457))) ((TextField)o).setText(val);
		} else if (o instanceof TextArea) {
			((TextArea)o).setText(val);
		} else if (o instanceof DocumentPanel) {
			if (cmd.equals(StringDecoder.decodeString(11457))) {
				((DocumentPanel)o).clearContent();
				((DocumentPanel)o).appendText(val, true, false);
			} else if (cmd.equals(StringDecoder.decodeString(11461))) {
				DocumentPanel dp = (DocumentPanel)o;
				dp.setCaseInsensitive(true);
				dp.appendText(val, true, false);
			}
		} else if (o instanceof Button) {
			((Button)o).setLabel(val);
		} else if (o instanceof ProgressButton) {
			((ProgressButton)o).setText(val);
		} else if (o instanceof Choice) {
			dd = (Choice)o;
			if (cmd.equals(StringDecoder.decodeString(11457))) {
				StringTokenizer st = new StringTokenizer(val, StringDecoder.decodeString(5288));
				dd.removeAll();
				while (st.hasMoreTokens()) dd.add(st.nextToken());
				// Commands of the dropdown are fired again against its new item list.
				fireCommands(dd);
				return;
			}
			if (cmd.equals(StringDecoder.decodeString(11468))) {
				// The first character of the value is a marker: with this prefix the rest is an
				// item name, otherwise the rest is parsed as an index.
				if (val.startsWith(StringDecoder.decodeString(11475))) {
					dd.select(val.substring(1));
				} else {
					dd.select(Integer.parseInt(val.substring(1)));
				}
			} else if (cmd.equals(StringDecoder.decodeString(11477))) {
				Object oo = lookupComponent(val);
				if (oo instanceof TextField) ((TextField)oo).setText(dd.getSelectedItem());
			}
		} else if (o instanceof Container) {
			panel = (Container)o;
			if (cmd.equals(StringDecoder.decodeString(11484))) {
				// The value holds a target count and then a template name; one copy of the
				// template is added per call, and only while the panel has fewer components than
				// the target.
				StringTokenizer st = new StringTokenizer(val, StringDecoder.decodeString(1174));
				int c = Integer.parseInt(st.nextToken());
				int ac = panel.countComponents();
				if (ac<c) {
					String template = st.nextToken();
					String nt = template+StringDecoder.decodeString(402)+ac;
					Component t = (Component)lookupComponent(template);
					Component nc = cloneComponent(t);
					// The copy gets the template's interaction data, so it is reported and handled
					// like the template, but it gets no commandMap entry.
					String interact = (String)componentData.elementAt(components.indexOf(t));
					panel.add("", nc);
					registerComponent(nc, interact);
					namedComponents.put(nt, nc);
					
					if (!sizeFixed) pack();
					AppContext.relayout(this);
				}
			} else if (cmd.equals(StringDecoder.decodeString(11503))) {
				// The cast fails for a container without a CardLayout, and the catch below hides
				// that failure.
				CardLayout layout = (CardLayout)panel.getLayout();
				layout.show(panel, val);
			}
		}
	} catch (Exception e) {}}
	
	/**
	 * Disposing removes the dialog from openDialogs during the loop, so the next entry shifts into
	 * slot i and is looked at next.
	 */
	public static void closeByTitle(String title) {
		for (int i = 0; i<openDialogs.size(); i++) {
			if (title.equals(((ScriptDialog)openDialogs.elementAt(i)).getTitle())) {
				((ScriptDialog)openDialogs.elementAt(i--)).dispose();
			}
		}
	}
	
	/**
	 * Each dialog with a matching title runs the command through runCommand.
	 */
	public static void updateByTitle(String title, int option, String command) {
		for (int i = 0; i<openDialogs.size(); i++) {
			ScriptDialog sd = (ScriptDialog)openDialogs.elementAt(i);
			if (title.equals(sd.getTitle())) {
				sd.runCommand(command);
			}
		}
	}

	
	/**
	 * Focus is requested only on the first paint after the dialog is created.
	 */
	private boolean needsFocus = true;
	
	public void paint(Graphics g) {
		/* request os focus */
		if (needsFocus) {
			needsFocus = false;
			Component c = null;
			// The name from the 'o' frame option wins; failing that, the last document panel in
			// component order gets the focus.
			if (focusName!=null) c = (Component)lookupComponent(focusName);
			if ((c==null)&&(components!=null)) {
				for (int i = 0; i<components.size(); i++) {
					Object o = components.elementAt(i);
					if (o instanceof DocumentPanel) c = (DocumentPanel)o;
				}
			}
			if (c!=null) {
				c.requestFocus();
			}
		}
		
		super.paint(g);
	}
	
	private volatile boolean closed;
	private String sourceName, sourceId;
	
	/* /    Event Handling      / */
	public void mouseClicked(MouseEvent me) {}
	public void mousePressed(MouseEvent me) {
		// Only single clicks reach action, so a double click does not send a second reply.
		if (me.getClickCount()==1) action(new Event(me.getSource(), 0, null), me.getSource());
	}
	public void mouseReleased(MouseEvent me) {}
	public void mouseEntered(MouseEvent me) {}
	public void mouseExited(MouseEvent me) {}
	
	public void windowActivated(WindowEvent e) {
		// Interactive dialogs show the built layout while active and the card with the large
		// button while inactive.
		if (interactive) showCard(true);
	}
	public void windowDeactivated(WindowEvent e) {
		if (interactive) showCard(false);
	}
	private final void showCard(boolean active) {
		if (active) {
			((CardLayout)getLayout()).show(this, StringDecoder.decodeString(11446));
		} else {
			((CardLayout)getLayout()).show(this, StringDecoder.decodeString(11451));
		}
	}
	public void windowClosed(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	
	public void keyTyped(KeyEvent ke) { }
	public void keyPressed(KeyEvent ke) {
		checkEscapeKey(ke);
		
		Component c = ke.getComponent();
		if (c instanceof TextArea) {
			// Tab in a text area moves focus instead of inserting a tab; the event is consumed so
			// no tab character is typed.
			if (ke.getKeyCode()==KeyEvent.VK_TAB) {
				c.nextFocus();
				ke.consume();
			}
		} else if ((ke.getKeyCode()==KeyEvent.VK_A)&&(ke.isControlDown()&&(c instanceof TextField))) {
			((TextField)c).selectAll();
			ke.consume();
		}
	}
	public void keyReleased(KeyEvent ke) {
		checkEscapeKey(ke);
	}
	
	/**
	 * Runs the command string mapped to a control. For buttons each token is one command. For
	 * checkboxes and dropdowns the tokens come in pairs of value and command, so the count must be
	 * even or nextToken throws; a pair runs when its value matches the state string, the selected
	 * item or a fixed token that matches any selection.
	 */
	private final void fireCommands(Object o) {
		String cmd = (String)commandMap.get(o);
		if ((cmd==null)||(cmd.length()<=0)) return;
		StringTokenizer st = new StringTokenizer(cmd, StringDecoder.decodeString(11193));
		String val;
		if ((o instanceof Button)||(o instanceof ProgressButton)) {
			while (st.hasMoreTokens()) runCommand(st.nextToken());
		} else if (o instanceof Checkbox) {
			Checkbox dd = (Checkbox)o;
			while (st.hasMoreTokens()) {
				val = st.nextToken();
				cmd = st.nextToken();
				if (val.equals(dd.getState()?StringDecoder.decodeString(5450):StringDecoder.decodeString(2921))) runCommand(cmd);
			}
		} else if (o instanceof Choice) {
			Choice dd = (Choice)o;
			String sel = dd.getSelectedItem();
			while (st.hasMoreTokens()) {
				val = st.nextToken();
				cmd = st.nextToken();
				if (val.equals(sel)||val.equals(StringDecoder.decodeString(198))) runCommand(cmd);
			}
		}
	}
	
	public void itemStateChanged(ItemEvent ie) {
		// Checkboxes and dropdowns with command strings get this listener, so a change in their
		// state reruns the matching commands.
		fireCommands(ie.getItemSelectable());
	}

	public void run() {
		try {
			String lastText = inputArea.getText();
			
			// Polls once a second until dispose sets closed.
			while (!closed) {
				Thread.sleep(1000);
				String text = inputArea.getText();
				if (!text.equals(lastText)) {
					// '#' typed in the input becomes a newline, with the caret kept where it was.
					if (text.indexOf('#')>=0) {
						text = text.replace('#', '\n');
						int cp = inputArea.getCaretPosition();
						inputArea.setText(text);
						inputArea.setCaretPosition(cp);
					}
					updateEditor(controller.trimText(text));
					// Storing the rewritten text means the setText above does not trigger the same
					// update on the next poll.
					lastText = text;
					// The output shows the text with newlines turned back into '#' and every match
					// of a fixed string removed.
					outputArea.setText(DocumentPanel.replaceAll(text.replace('\n', '#'), StringDecoder.decodeString(11444), ""));
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	private final void updateEditor(String text) {
		// The editor is rebuilt from scratch, so the caret position is saved first and put back
		// after.
		int cp = editor.canvas.getCaretPosition();
		editor.clearContent();
		editor.appendText(text, true, false);
		editor.canvas.setCaretPosition(cp);
	}

	public static void setSpare(ScriptDialog forceInstance) {
		// The next openScript call takes this instance and clears the field.
		ScriptDialog.spareDialog = forceInstance;
	}

	private Panel[] cards;
	private String script;
	private int scriptPos = 0;
	
	public void setComponents(Component[] tabs) {
		// New components go only into the first visible card.
		for (int i = 0; i<cards.length; i++) {
			if (cards[i].isVisible()) {
				FrameLoader.addAllComponents(cards[i], tabs, 0);
				break;
			}
		}
	}
	
	public void setHiddenComponents(Component[] tabComponents) {
		for (int i = 0; i<cards.length; i++) {
			// Removal runs on both cards, whichever is showing.
			FrameLoader.removeAllComponents(cards[i], tabComponents);
		}
	}

	public Dimension getSize2() {
		// Reports the visible card's size, or the frame's when no card is visible, as in the
		// editor dialog, which has no cards.
		for (int i = 0; i<cards.length; i++) {
			if (cards[i].isVisible()) {
				return cards[i].getSize();
			}
		}
		return getSize();
	}

	public Container getContainer() {
		for (int i = 0; i<cards.length; i++) {
			if (cards[i].isVisible()) {
				return cards[i];
			}
		}
		return this;
	}

	public TextConsole getConsole() {
		return null;
	}

	/**
	 * For each open dialog and each pane entry in the record, replaces the text of the named
	 * document panel when it belongs to this host, keeping its caret. With the close flag set, the
	 * dialog is disposed after its first refreshed pane. If no pane matched, the host navigates to
	 * a fixed target; any failure is logged.
	 */
	public static void refreshPanes(StructRecord record, AppContext host) {
		try {
			/* locate text panes */
			StructRecord body = record.getChild(StringDecoder.decodeString(11360));
			Vector vs = body.getValues(StringDecoder.decodeString(11371));
			
			boolean closeDialog = record.getBoolean(StringDecoder.decodeString(11388));
			boolean refreshed = false;
			
			/* refresh all for host */
			for (int i = 0; i<openDialogs.size(); i++) {
				ScriptDialog sd = (ScriptDialog)openDialogs.elementAt(i);
				if (sd!=null) {
					for (int j = 0; j<vs.size(); j++) {
						StructRecord s = (StructRecord)vs.elementAt(j);
						String paneName = s.getString(StringDecoder.decodeString(11394));
						String paneText = s.getString(StringDecoder.decodeString(1034));
						
						/* do pane */
						DocumentPanel dp = (DocumentPanel)sd.lookupComponent(paneName);
						if ((dp!=null)&&(dp.getHost()==host)) {
							refreshed = true;
							// Repainting is off while the content is cleared and refilled, so the
							// change shows in one repaint.
							dp.disableRepaint();
							int cp = dp.canvas.getCaretPosition();
							dp.clearContent();
							dp.appendText(paneText, true, false);
							dp.canvas.setCaretPosition(cp);
							dp.enableRepaint();
							if (closeDialog) {
								// the closed dialog left the list: its slot holds the next one
								AppContext.disposeDialog(sd);
								i--;
								break;
							}
						}
					}
				}
			}
			
			if (!refreshed) host.navigate(StringDecoder.decodeString(11405));
		} catch (Exception e) { host.logError(StringDecoder.decodeString(11437), e, ""); }
	}

	/**
	 * Finds the first open dialog holding a document panel of this host whose name has a fixed
	 * prefix, marks that dialog as spare so the next openScript reuses it, and applies an option
	 * on the command window; without a match nothing happens.
	 */
	public static void focusExisting(CommandWindow cw, AppContext host) {
		String possibleName = StringDecoder.decodeString(11349);
		for (int i = 0; i<openDialogs.size(); i++) {
			ScriptDialog sd = (ScriptDialog)openDialogs.elementAt(i);
			if (sd!=null) {
				Hashtable ht = sd.namedComponents;
				Enumeration e = ht.keys();
				while (e.hasMoreElements()) {
					String name = (String)e.nextElement();
					if (name.startsWith(possibleName)) {
						DocumentPanel dp = (DocumentPanel)ht.get(name);
						if (dp.getHost()==host) {
							ScriptDialog.setSpare(sd);
							cw.applyOption(StringDecoder.decodeString(11355), false, true);
							return;
						}
					}
				}
			}
		}
	}
}
