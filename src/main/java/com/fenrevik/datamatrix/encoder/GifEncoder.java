package com.fenrevik.datamatrix.encoder;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
* GifEncoder writes an image to a stream in the GIF format.
*/
public class GifEncoder
{
	private BufferedImage image;
	private OutputStream out;

	/**
	 * image and out are stored as given and used only when encode runs.
	 */
	public GifEncoder(BufferedImage image, OutputStream out)
	{
		this.image=image;
		this.out=out;
	}

	/**
	* encode writes the image, using the GIF writer of javax.imageio.
	*/
	public void encode() throws IOException
	{
		// The stream stays open after writing; the caller closes it.
		ImageIO.write(image,"gif",out);
	}
}
