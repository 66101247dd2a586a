/*
 * Builds an AWT frame where the user spreads a positive budget and a negative budget over a fixed
 * list of named items, then sends the result to the controller. addItem fills the name,
 * description and count arrays; the dialog is packed, shown and populated only when the last
 * expected item arrives. Typing in the search field filters the list by name prefix, and picking a
 * list entry copies it into the field. The plus and minus buttons act on the item whose name
 * exactly matches the field, moving budget between the pool and that item's count, and every
 * change rebuilds the summary text. Confirm sends the title, names and counts to the controller
 * and closes the frame.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

class SelectionDialog extends TrackedFrame
        implements ItemListener, KeyListener, FocusListener, LayoutHost {
    /**
     * itemCount fixes the array sizes; visibleLimit is the starting positive budget and the
     * summary row count; perItemLimit and negativeLimit cap one item's positive count and negative
     * magnitude.
     */
    private int itemCount, visibleLimit, perItemLimit, negativeLimit;
    /**
     * plusBudget plus the sum of positive counts stays equal to visibleLimit, and minusBudget plus
     * the sum of negative magnitudes stays equal to its starting value.
     */
    private int plusBudget, minusBudget;
    private String title;
    private AppContext controller;
    private DocumentPanel reportArea;
    private DocumentPanel statusArea;
    private DocumentPanel inputArea;
    private List itemList;
    private TextField searchField;
    private Button plusButton, minusButton, confirmButton;
    private int[] counts;
    private String[] names;
    private String[] descriptions;
    /**
     * Number of items added so far; entries at and above it are still null.
     */
    private int filledCount;
    /**
     * Tracks the shortest name added, starting from 100; applyFilter uses it to decide when a
     * filter is too short to list.
     */
    private int minLength = 100;
    /**
     * The panel exposed through the LayoutHost methods, so components added by FrameLoader go into
     * it rather than into the frame directly.
     */
    private Panel content = new Panel();

    public SelectionDialog(int itemCount, int visibleLimit, int minusBudget, int perItemLimit,
                         int negativeLimit, String title, AppContext controller) {
        // The window title is the controller's string 53 followed by the given title.
        super(new StringBuffer(String.valueOf(controller.getString(53))).append(title).toString());
        this.itemCount = itemCount;
        this.visibleLimit = visibleLimit;
        this.perItemLimit = perItemLimit;
        this.negativeLimit = negativeLimit;
        this.title = title;
        this.controller = controller;
        setBackground(Color.lightGray);
        setResizable(false);
        move(30, 20);
        setLayout(new BoundsConstraintLayout(64, 0, 0));
        content.setLayout(new BoundsConstraintLayout(64, 0, 0));
        Container outerPanel = new Panel(new BorderLayout());
        content.add(outerPanel);
        add(content);
        Container topPanel = new Panel(new BorderLayout(6, 6));
        outerPanel.add(StringDecoder.decodeString(254), topPanel);
        // Four MenuButton.createButton(6, 6) components fill the outer panel's remaining regions
        // around the top panel.
        outerPanel.add(StringDecoder.decodeString(1706), MenuButton.createButton(6, 6));
        outerPanel.add(StringDecoder.decodeString(1712), MenuButton.createButton(6, 6));
        outerPanel.add(StringDecoder.decodeString(2242), MenuButton.createButton(6, 6));
        outerPanel.add(StringDecoder.decodeString(1758), MenuButton.createButton(6, 6));
        Container bottomPanel = new Panel(new BorderLayout(6, 6));
        Container gridPanel = new Panel(new GridLayout(1, 2, 6, 6));
        topPanel.add(StringDecoder.decodeString(254), gridPanel);
        // Starting state: no items filled, the negative budget as given, the positive budget equal
        // to visibleLimit.
        this.filledCount = 0;
        this.minusBudget = minusBudget;
        this.plusBudget = visibleLimit;
        this.counts = new int[itemCount];
        this.names = new String[itemCount];
        this.descriptions = new String[itemCount];
        // The three text areas share one configuration and differ only in preferred size and
        // background.
        this.inputArea = new DocumentPanel(controller, 30, 300, true, true, false, null, this, this);
        this.inputArea.setPrefSize(580, 95);
        this.statusArea = new DocumentPanel(controller, 30, 300, true, true, false, null, this, this);
        this.statusArea.setPrefSize(200, 80);
        this.reportArea = new DocumentPanel(controller, 30, 300, true, true, false, null, this, this);
        this.reportArea.setPrefSize(200, 60);
        this.reportArea.setBackground(Color.lightGray);
        topPanel.add(StringDecoder.decodeString(1706), this.inputArea);
        Font labelFont = DocumentPanel.getCachedFont(0, 0, 16);
        this.itemList = new List(14);
        this.itemList.setFont(labelFont);
        this.itemList.addItemListener(this);
        // A placeholder entry shown until the first filter pass clears the list; names added by
        // addItem are appended after it.
        this.itemList.add(controller.getString(54));
        Container leftPanel = new Panel(new BorderLayout(6, 6));
        Container listPanel = new Panel(new BorderLayout(6, 6));
        Panel rightPanel = new Panel(new BorderLayout(6, 6));
        MenuButton headingLabel = new MenuButton(controller.getString(55));
        headingLabel.setFont(DocumentPanel.getCachedFont(0, 0, 20));
        headingLabel.setBackground(Color.lightGray);
        headingLabel.setForeground(Color.blue);
        leftPanel.add(StringDecoder.decodeString(1706), headingLabel);
        leftPanel.add(StringDecoder.decodeString(254), listPanel);
        listPanel.add(StringDecoder.decodeString(1706), rightPanel);
        Font buttonFont = DocumentPanel.getCachedFont(0, 0, 18);
        this.searchField = new TextField();
        this.plusButton = new Button(StringDecoder.decodeString(15560));
        this.minusButton = new Button(StringDecoder.decodeString(15140));
        this.plusButton.setForeground(Color.green);
        this.minusButton.setForeground(Color.red);
        this.plusButton.setFont(buttonFont);
        this.minusButton.setFont(buttonFont);
        this.searchField.setFont(buttonFont);
        // The dialog listens to the field for keys (refiltering) and focus (select all).
        this.searchField.addKeyListener(this);
        this.searchField.addFocusListener(this);
        Container buttonRow = new Panel(new BorderLayout(3, 3));
        buttonRow.add(StringDecoder.decodeString(1758), this.minusButton);
        buttonRow.add(StringDecoder.decodeString(2242), this.plusButton);
        buttonRow.add(StringDecoder.decodeString(254), this.searchField);
        rightPanel.add(StringDecoder.decodeString(1706), buttonRow);
        rightPanel.add(StringDecoder.decodeString(254), this.statusArea);
        rightPanel.setBackground(Color.lightGray);
        listPanel.add(StringDecoder.decodeString(254), this.itemList);
        this.confirmButton = new Button(controller.getString(56));
        this.confirmButton.setFont(buttonFont);
        bottomPanel.add(StringDecoder.decodeString(254), this.reportArea);
        bottomPanel.add(StringDecoder.decodeString(1712), this.confirmButton);
        gridPanel.add(leftPanel);
        gridPanel.add(bottomPanel);
        // The input area starts with the controller's string 99.
        this.inputArea.appendText(controller.getString(99), true, false);
    }

    /**
     * The event argument is not read, which lets addItem call this with null to refresh the
     * status.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        String selected = this.itemList.getSelectedItem();
        // Entries that begin with the StringDecoder marker string are not copied into the search
        // field; the status still refreshes.
        if (selected != null && !selected.startsWith(StringDecoder.decodeString(2800))) {
            this.searchField.setText(selected);
        }
        updateStatus();
    }

    private final void applyFilter() {
        // Matching is a case-insensitive prefix test over every name, so an empty field matches
        // all items; it assumes all names are filled.
        String filter = this.searchField.getText().trim().toLowerCase();
        Vector filtered = new Vector();
        for (int i = 0; i < this.names.length; i++) {
            String name = this.names[i];
            if (name.toLowerCase().startsWith(filter)) {
                filtered.addElement(name);
            }
        }
        this.itemList.clear();
        // With more than 100 items, if the matches exceed the visible rows and the filter is
        // shorter than the shortest name, only a message with the match count is shown; for
        // example 300 items, shortest name 4, 14 rows and filter ab matching 40 shows the count
        // 40.
        if (this.itemList.getRows() < filtered.size() && filter.length() < this.minLength && this.itemCount > 100) {
            this.itemList.addItem(this.controller.getString(101));
            this.itemList.addItem(new StringBuffer(StringDecoder.decodeString(15555))
                    .append(filtered.size())
                    .append(this.controller.getString(102)).toString());
            return;
        }
        if (filtered.size() == 0) {
            this.itemList.addItem(this.controller.getString(100));
            return;
        }
        for (int j = 0; j < filtered.size(); j++) {
            this.itemList.addItem((String) filtered.elementAt(j));
        }
    }

    public void updateStatus() {
        String prefix = StringDecoder.decodeString(15546);
        // The status describes the item whose name exactly matches the field, ignoring case, or
        // falls back to the controller's string 103.
        int idx = findIndex();
        String statusText;
        if (idx >= 0) {
            statusText = new StringBuffer(String.valueOf(prefix)).append(this.descriptions[idx]).toString();
        } else {
            statusText = new StringBuffer(String.valueOf(prefix)).append(this.controller.getString(103)).toString();
        }
        this.statusArea.canvas.clearText();
        this.statusArea.appendText(statusText, true, false);
    }

    public void updateSummary() {
        String prefix = this.controller.getString(104);
        String plusPart = new StringBuffer(String.valueOf(this.controller.getString(105))).append(this.plusBudget).append(StringDecoder.decodeString(15521)).toString();
        String minusPart = new StringBuffer(String.valueOf(this.controller.getString(106))).append(this.minusBudget).append(StringDecoder.decodeString(15521)).toString();
        // At most seven summary rows: visibleLimit 10 gives 7, and each item with a positive count
        // uses one.
        int lines = this.visibleLimit > 7 ? 7 : this.visibleLimit;
        for (int i = 0; i < this.itemCount; i++) {
            // Items with a zero count are left out of both parts.
            if (this.counts[i] > 0) {
                plusPart = new StringBuffer(String.valueOf(plusPart))
                        .append(AppContext.displayName(this.names[i], false, StringDecoder.decodeString(13783), StringDecoder.decodeString(2738)))
                        .append(StringDecoder.decodeString(15534))
                        .append(this.counts[i])
                        .append(StringDecoder.decodeString(15538)).toString();
                lines--;
            } else if (this.counts[i] < 0) {
                minusPart = new StringBuffer(String.valueOf(minusPart))
                        .append(AppContext.displayName(this.names[i], false, StringDecoder.decodeString(13783), StringDecoder.decodeString(2738)))
                        .append(StringDecoder.decodeString(15534))
                        .append(this.counts[i])
                        .append(StringDecoder.decodeString(15538)).toString();
            }
        }
        // Pads the positive part with one filler string per unused row, so 7 rows with 3 positive
        // items adds 4 fillers.
        for (int j = lines; j > 0; j--) {
            plusPart = new StringBuffer(String.valueOf(plusPart)).append(StringDecoder.decodeString(4481)).toString();
        }
        // Clearing and appending happen under the dialog's lock so two summary updates cannot
        // interleave their text.
        synchronized (this) {
            this.reportArea.canvas.clearText();
            this.reportArea.appendText(new StringBuffer(String.valueOf(prefix)).append(plusPart)
                    .append(StringDecoder.decodeString(15542)).append(minusPart).toString(), true, false);
        }
    }

    public void addItem(String name, String description) {
        // Items beyond itemCount are ignored.
        if (this.filledCount < this.itemCount) {
            this.itemList.add(name);
            this.names[this.filledCount] = name;
            this.descriptions[this.filledCount] = description;
            this.counts[this.filledCount] = 0;
            this.filledCount++;
            // Only names shorter than the current minimum lower it, so names of 100 characters or
            // more leave it at 100.
            if (name.length() < this.minLength) {
                this.minLength = name.length();
            }
            // The last expected item shows the dialog and runs the first status, summary and
            // filter passes, in that order.
            if (this.filledCount == this.itemCount) {
                pack();
                show();
                itemStateChanged(null);
                updateSummary();
                applyFilter();
            }
        }
    }

    private final int findIndex() {
        String text = this.searchField.getText();
        if (text != null) {
            // Returns the first name equal to the field text ignoring case, or -1 when nothing
            // matches or the text is null.
            for (int i = 0; i < this.names.length; i++) {
                if (text.equalsIgnoreCase(this.names[i])) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public boolean action(Event event, Object arg) {
        if (event.target == this.confirmButton) {
            this.controller.sendSelection(this.title, this.names, this.counts);
            dispose();
            return true;
        } else if (event.target == this.plusButton || event.target == this.minusButton) {
            // When the field names no item, the press changes nothing and goes to the superclass.
            int idx = findIndex();
            if (idx < 0) {
                return super.action(event, arg);
            }
            if (event.target == this.plusButton) {
                // A count at zero or above can only rise while positive budget remains and it is
                // below perItemLimit; for perItemLimit 3, plusBudget 2 and count 0, a press gives
                // count 1 and budget 1.
                if (this.counts[idx] >= 0) {
                    if (this.plusBudget > 0 && this.counts[idx] < this.perItemLimit) {
                        this.counts[idx]++;
                        this.plusBudget--;
                    }
                } else {
                    // Raising a negative count refunds the negative budget, so count -2 becomes -1
                    // and minusBudget grows by 1.
                    this.counts[idx]++;
                    this.minusBudget++;
                }
            } else if (this.counts[idx] <= 0) {
                // Mirror of the plus rule: a count at or below zero drops only while negative
                // budget remains and its magnitude is below negativeLimit.
                if (this.minusBudget > 0 && -this.counts[idx] < this.negativeLimit) {
                    this.counts[idx]--;
                    this.minusBudget--;
                }
            } else {
                // Lowering a positive count returns one unit to the positive budget.
                this.counts[idx]--;
                this.plusBudget++;
            }
            updateSummary();
        }
        // Plus and minus presses reach the superclass after the summary update.
        return super.action(event, arg);
    }

    public boolean handleEvent(Event event) {
        // Closing the window disposes the dialog.
        if (event.id == Event.WINDOW_DESTROY) {
            // The destroy event is still passed on to the superclass after disposing.
            dispose();
        }
        return super.handleEvent(event);
    }

    public void keyPressed(KeyEvent keyEvent) {
    }

    public void keyReleased(KeyEvent keyEvent) {
        // Refilters on every key release, so the list follows the field as the user types.
        applyFilter();
    }

    public void keyTyped(KeyEvent keyEvent) {
    }

    public void focusGained(FocusEvent focusEvent) {
        // Selecting the whole text lets the next typing replace the previous search.
        this.searchField.selectAll();
    }

    public void focusLost(FocusEvent focusEvent) {
    }


    @Override // LayoutHost
    public void setComponents(Component[] components) {
        // Components go into the content panel, not the frame.
        FrameLoader.addAllComponents(content, components, 0);
    }

    @Override // LayoutHost
    public Dimension getSize2() {
        return content.getSize();
    }

    @Override // LayoutHost
    public void setHiddenComponents(Component[] components) {
        FrameLoader.removeAllComponents(content, components);
    }

    @Override // LayoutHost
    public Container getContainer() {
        return content;
    }

    @Override // LayoutHost
    public TextConsole getConsole() {
        // This host provides no console.
        return null;
    }
}
