package com.fenrevik.aztec;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
* IDAImageCreator creates the off-screen image on which a symbol is
* painted before it is rotated.
*/
public class IDAImageCreator
{
	/**
	 * Only the last image made by getImage; getGraphics draws into it.
	 */
	private BufferedImage image;

	/**
	* getImage creates a new image of the given size.
	*/
	public Image getImage(int width, int height)
	{
		image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		return image;
	}

	/**
	* getGraphics returns a graphics object that draws into the last image created.
	*/
	public Graphics getGraphics()
	{
		// Before any getImage, image is null and this throws.
		return image.createGraphics();
	}
}
