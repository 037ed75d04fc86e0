/*
 * AWT panel that paints one given image at its top-left corner, unscaled.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

class ImagePanel extends Panel{

	Image image;
	
	public void paint(Graphics g){
		// With a null observer, no repaint follows while the image is still loading.
		g.drawImage(image, 0, 0, null);
	}
	
	public ImagePanel(Image image){
		super();
		this.image = image;
	}

}
