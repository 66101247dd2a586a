import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.ImageObserver;

class ImagePanel
  extends Panel
{
  private Image backgroundImage = null;
  private Color[] gradientColors;
  private boolean tiled;
  private int cachedHeight = -1;
  private int cachedWidth = -1;
  private Image buffer = null;
  private Graphics bufferGraphics = null;
  private int preferredWidth;
  private int preferredHeight;
  
  public ImagePanel()
  {
  }

  public ImagePanel( LayoutManager layout )
  {
    this( layout, null );
  }
  
  public ImagePanel( LayoutManager layout, Image image_ )
  {
    super( layout );
    backgroundImage = image_;
  }
  
  public ImagePanel setTiled( boolean value )
  {
    this.tiled = value;
    return this;
  }

  public Image getBackgroundImage()
  {
    return this.backgroundImage;
  }
  
  public boolean imageUpdate( Image img,
                        int infoflags,
                        int x,
                        int y,
                        int newwidth,
                        int newheight )
  {
    // Returning false stops further image updates once the image is complete; true keeps them
    // coming while loading.
    if( ( infoflags & ImageObserver.ALLBITS ) != 0 ) {
      // The image is complete; if this panel has no components,
      // pack the frame so it takes the image's size.
      if( this.getComponentCount() == 0 ) {
        ((Frame) GuiUtil.getTopLevel( this )).pack();
      }
      this.repaint();
      return false;
    }
    return true;
  }

  public void update( Graphics g )
  {
    // Skips the default clear-to-background so the double-buffered paint does not flicker.
    this.paint( g );
  }
  
  public void setGradientColors( Color[] value )
  {
    this.gradientColors = value;
  }

  public void paint( Graphics g )
  {
    Rectangle rect = this.getBounds();
    Image backImage = this.backgroundImage;
    // Get the background from the first parent of this image
    // that has an image that's set, if any.
    Component parentComponent = this;
    // Walks up to the nearest ImagePanel ancestor with a background image, stopping at a window;
    // parentComponent then stays on that owner for positioning below.
    while( parentComponent != null &&
           !( parentComponent instanceof Window ) &&
           backImage == null ) {
      parentComponent = parentComponent.getParent();
      if( parentComponent instanceof ImagePanel ) {
        backImage = ((ImagePanel)parentComponent).getBackgroundImage();
      }
    }
    int width = rect.width;
    int height = rect.height;

    if( width > 0 && height > 0 && ( backImage != null ||
        this.gradientColors != null || this.tiled ) ) {
      // Use double buffering to avoid noticeable flicker.
      if( this.buffer == null || width != this.cachedWidth ||
          height != this.cachedHeight ) {
        this.buffer = null;
        this.bufferGraphics = null;
        this.buffer = this.createImage( width, height );
        this.bufferGraphics = this.buffer.getGraphics();
        this.cachedWidth = width;
        this.cachedHeight = height;
      }
      if( this.gradientColors != null ) {
        DocumentPanel.fillGradient( this.bufferGraphics, 0, 0,
                                    rect.width, rect.height,
                                    this.gradientColors );
      }
      else if( backImage != null ) {
        Dimension size = getSize();
        bufferGraphics.setColor( getBackground() );
        bufferGraphics.fillRect( 0, 0, size.width, size.height );
        // Draw the image where the component that owns it lies,
        // relative to this panel.
        try {
          // Offsets the ancestor's image by the screen distance between the two components, so
          // nested panels show the matching part of one continuous background.
          Point backImageLocation = parentComponent.getLocationOnScreen();
          Point panelLocation = this.getLocationOnScreen();
          Dimension backImageSize = parentComponent.getSize();
          this.bufferGraphics.drawImage(
             backImage,
             backImageLocation.x - panelLocation.x,
             backImageLocation.y - panelLocation.y,
             backImageSize.width, backImageSize.height, this );
        }
        catch( Exception e ) {
          // Draw as much as possible.
          this.bufferGraphics.drawImage(
             backImage, 0, 0, width, height, this );
        }
      }
      else {
        // Tiled with no image or gradient: the buffer is cleared to the background.
        bufferGraphics.setColor( getBackground() );
        bufferGraphics.fillRect( 0, 0, width, height );
      }
      // Children are painted into the buffer on top of the background before the single copy to
      // the screen.
      super.paint( this.bufferGraphics );
      g.drawImage( this.buffer, 0, 0, width, height, null );
    }
    else {
      // No image to display, so paint components
      // directly to graphics object.
      super.paint( g );
    }
    return;
  }

  public Dimension preferredSize()
  {
    if( ( this.backgroundImage != null ) &&
        ( this.getComponentCount() == 0 ) ) {
      // Use the background image's size if this
      // image has no components in it.
      return new Dimension(
          this.preferredWidth > 0 ? this.preferredWidth :
             this.backgroundImage.getWidth( this ),
          this.preferredHeight > 0 ? this.preferredHeight :
             this.backgroundImage.getHeight( this ) );
    }
    else {
      return super.preferredSize();
    }
  }

  public void setPreferredSize( int preferredWidth_,
                                  int preferredHeight_ )
  {
    preferredWidth = preferredWidth_;
    preferredHeight = preferredHeight_;
  }
}
