package com.wellarel.fastscout.images;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.util.HashMap;

import javax.swing.ImageIcon;

import org.jdesktop.swingx.image.ColorTintFilter;

/**
 * A class to access image data. Prevents multiple loading of the same data.
 */
public class Images {

	/**
	 * Both caches are static plain HashMaps shared by every caller and never evicted, so one entry
	 * per distinct name stays loaded for the life of the program.
	 */
	private static HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
	private static HashMap<String, Image> images = new HashMap<String, Image>();
	
	/**
	 * Get the named image icon, loading it if not already present.
	 */
	public static ImageIcon getImageIcon(String name) {
		ImageIcon icon = icons.get(name);
		if (icon != null)
			return icon;
		else {
			java.net.URL imgURL = Images.class.getResource(name);
			if (imgURL != null) {
				icon = new ImageIcon(imgURL,
						null);
				icons.put(name, icon);
				return icon;
			} else {
				// A missing resource is reported on stderr and yields null, and nothing is cached,
				// so every later call looks it up again.
				System.err.println("Couldn't find file: " + name);
				return null;
			}   
		}
	}

	/**
	 * Get the named image icon, loading it if not already present.
	 * The image is scaled to the specified width, and then it's
	 * height is set accordingly. 
	 */
	public static ImageIcon getImageIcon(String name, int size) {
		// The cache key is the name with the width appended, so "a.png" at 16 is stored under
		// "a.png16" next to the unscaled "a.png".
		ImageIcon icon = icons.get(name+size);
		if (icon != null)
			return icon;
		else {
			java.net.URL imgURL = Images.class.getResource(name);
			if (imgURL != null) {
				Image image = new ImageIcon(imgURL,
						null).getImage();
						
				// The height keeps the aspect ratio: a 200x100 image at size 50 becomes 50x25. The
				// double math avoids integer truncation before the division.
				icon = new ImageIcon(image.getScaledInstance(size,
										(int)(size * 1.0 * image.getHeight(null) / image.getWidth(null)), 
										Image.SCALE_SMOOTH));
				
				icons.put(name+size, icon);
				return icon;
			} else {
				System.err.println("Couldn't find file: " + name);
				return null;
			}   
		}
	}
  
	/**
	 * Loads the given filename as an image icon if not already loaded.
	 * 
	 * @param name The filename
	 * @return The desired image
	 */
	public static Image getImage(String name) {
		Image image = images.get(name);
		if (image != null)
			return image;
		else {
			java.net.URL imgURL = Images.class.getResource(name);
			if (imgURL != null) {
				image = new ImageIcon(imgURL,
						null).getImage();
				images.put(name, image);
				return image;
			} else {
				System.err.println("Couldn't find file: " + name);
				return null;
			}
		}
	}
	
	/**
	 * Turns an image icon (typically a toolbar image) into a hot image.
	 * 
	 * @param image The image icon to turn hot
	 * @return The hot version of the image icon
	 */
	public static Image getHotImage(Image image) {
		// This is a cyan tint at a mix of 0.25, and the result is a new image each call. Unlike
		// icons, it is not cached.
		ColorTintFilter filter = new ColorTintFilter(java.awt.Color.cyan,.25f);
		if (image instanceof java.awt.image.BufferedImage) {
			return filter.filter((java.awt.image.BufferedImage)image,null);
		}
		else {
			// A non-buffered image is first drawn into a 4-byte ABGR buffer so the filter has a
			// BufferedImage with alpha to work on.
			BufferedImage bi = new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_4BYTE_ABGR);
			Graphics g = bi.getGraphics();
			g.drawImage(image,0,0,null);
			g.dispose();
		
			return filter.filter(bi,null);
		}
	}
	
	/**
	 * Turns a color image icon (typically a toolbar image) into
	 * a gray image to represent a disabled state.
	 * 
	 * @param image The image icon to gray out
	 * @return The grayed out version of the image icon
	 */
	public static Image getDisabledImage(Image image) {		
		// Converting to the gray color space drops the color but keeps the pixel layout, and a new
		// image is returned each call.
		ColorConvertOp filter = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY),null);
		if (image instanceof java.awt.image.BufferedImage) {
			return filter.filter((java.awt.image.BufferedImage)image,null);
		}
		else {
			BufferedImage bi = new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_4BYTE_ABGR);
			Graphics g = bi.getGraphics();
			g.drawImage(image,0,0,null);
			g.dispose();
		
			return filter.filter(bi,null);
		}
	}	
	
}
