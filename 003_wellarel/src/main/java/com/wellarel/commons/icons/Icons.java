/*
 * Loads images and icons from classpath resources named relative to this class and caches each one
 * in a static map, so later calls with the same name return the same object. Scaled icons are
 * cached under the name with the size appended. A grayscale copy can also be made of any image.
 */
package com.wellarel.commons.icons;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class Icons {

	/**
	 * Keys are resource names for unscaled icons, or the name followed by the size for scaled
	 * ones, so "/a.png" at size 16 is stored under "/a.png16".
	 */
	private static HashMap<String,ImageIcon> icons = new HashMap<String,ImageIcon>();
	private static HashMap<String,Image> images = new HashMap<String,Image>();
	
	/**
	 * On a cache miss the name is resolved with Class.getResource, which is relative to this
	 * package unless it starts with '/'. A missing resource prints to stderr and returns null. The
	 * miss is not cached, so each later call looks the resource up again.
	 */
	public static ImageIcon getImageIcon(String name) {
		ImageIcon icon = icons.get(name);
		if (icon != null) return icon;
		URL imgURL = Icons.class.getResource(name);
		if (imgURL != null) {
			icon = new ImageIcon(imgURL, null);
			icons.put(name,icon);
			return icon;
		} else {
			System.err.println("Couldn't find file: " + name);
			return null;
		}
	}
	
	public static Image getImage(String name) {
		Image image = images.get(name);
		if (image != null) return image;
		URL imgURL = Icons.class.getResource(name);
		if (imgURL != null) {
			image = (new ImageIcon(imgURL, null)).getImage();
			images.put(name,image);
			return image;
		} else {
			System.err.println("Couldn't find file: " + name);
			return null;
		}
	}

	public static ImageIcon getImageIcon(String name,int size) {
		ImageIcon icon = icons.get(name + size);
		if (icon != null) return icon;
		URL imgURL = Icons.class.getResource(name);
		if (imgURL != null) {
			Image image = (new ImageIcon(imgURL, null)).getImage();
			// Width is the requested size and height keeps the aspect ratio, so a 64x32 image at
			// size 16 becomes 16x8.
			icon = new ImageIcon(image.getScaledInstance(size,(int) (1.0 * size * image.getHeight(null) / image.getWidth(null)),Image.SCALE_SMOOTH));
			icons.put(name + size,icon);
			return icon;
		} else {
			System.err.println("Couldn't find file: " + name);
			return null;
		}
	}		
	
	/**
	 * ColorConvertOp filters only BufferedImage, so any other image is first drawn onto a
	 * same-sized ABGR buffer and that copy is converted to gray.
	 */
	public static Image getDisabledImage(Image image) {
		BufferedImageOp filter = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		if (image instanceof BufferedImage) return filter.filter((BufferedImage)image,null);
		BufferedImage bi = new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_4BYTE_ABGR);
		Graphics g =bi.getGraphics();
		g.drawImage(image,0,0,null);
		g.dispose();
		return filter.filter(bi,null);
	}
}
