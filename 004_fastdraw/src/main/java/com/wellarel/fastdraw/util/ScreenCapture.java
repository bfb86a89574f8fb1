package com.wellarel.fastdraw.util;

import com.wellarel.commons.util.UnhandledExceptionHandler;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;

/**
 * A class for taking screen snapshots.
 */
public class ScreenCapture 
{
	private static Robot robot;
		
	/**
	 * Robot creation fails in headless or restricted environments; the error is reported and robot
	 * stays null.
	 */
	static
	{
		try{
			robot = new Robot();
		}catch(Exception e){
			UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
			uh.uncaughtException(e);
		}
	}
	
	/**
	 * Gets an Image object containing a snap of the entire screen 	 
	 * @return the snapshot, or null if it could not be taken
	 */
	public static Image getSnapshot()
	{
		try{
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Captures only the default screen size starting at the origin.
			return robot.createScreenCapture(new Rectangle(0, 0, (int) dim.getWidth(), (int) dim.getHeight()));
		}catch(Exception e){
			UnhandledExceptionHandler uh = new UnhandledExceptionHandler();
			uh.uncaughtException(e);
			// Callers get null on any failure, including a robot that could not be created.
			return null;
		}
		
	}

	
}
