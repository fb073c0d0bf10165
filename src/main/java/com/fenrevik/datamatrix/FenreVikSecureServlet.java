package com.fenrevik.datamatrix;

import com.fenrevik.datamatrix.encoder.GifEncoder;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A FenreVikSecureServlet is a base implementation for creating Servlets able to serve a Secure Barcodes
*<br><br>
Parameters of the servlet :
<ul>
<li> W <i>integer value</i><br>
Changes the servlet output picture window width. The barcode will fill that area in the picture completely.
<li> H <i>integer value</i><br>
Changes the servlet output picture window height. The barcode will fill that area in the picture completely.
<li> FORMAT or I <i>string</i><br>
Changes the default FORMAT of the generated picture: gif, anything else gives jpeg.
</ul>
*/

public class FenreVikSecureServlet
	extends HttpServlet
{

	private boolean debug = false;
	// the largest picture side, in pixels, that a request may ask for
	private static final int MAX_SIZE = 4096;

	public void init() throws ServletException
	{
	}

	/** Creates the barcode component for a request. */
	private DataMatrix getChart(HttpServletRequest request)
	{
		// configure chart options
		DataMatrix retVal = new DataMatrix();
		retVal.code = "SecureServlet";
		return retVal;
	}

	/**
	 * Handle the GET
	 */
	public void doGet(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException
	{
		String format = "gif";
		if (request != null)
		{
			if (request.getParameter("FORMAT")!=null)
				format = request.getParameter("FORMAT").toLowerCase();
			if (request.getParameter("I")!=null)
				format = request.getParameter("I").toLowerCase();

			// only GIF and JPEG allowed for now
			if (format.compareTo("gif")!=0)
				format="jpeg";
		}

		response.setContentType("image/" + format);
		ServletOutputStream resp = response.getOutputStream();

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		// An Expires date of 0 is the epoch, so the picture is already stale when it arrives.
		response.setDateHeader("Expires", 0);

		try
		{
			int w = 10;
			int h = 10;

			DataMatrix d = getChart(request);

			boolean go = false;

			// WIDTH and HEIGHT are parsed but not applied
			if (request!=null)
				if (request.getParameter("WIDTH")!=null)
					if (request.getParameter("HEIGHT")!=null)
					{
						new Integer(request.getParameter("WIDTH")).intValue();
						new Integer(request.getParameter("HEIGHT")).intValue();
					}

  			// W and H are needed together; if only one is given, the request takes the auto-size
  			// path.
  			if (request != null)
			if ((request.getParameter("W")!=null) && (request.getParameter("H")!=null) )
			{
				go = true;
				w = new Integer(request.getParameter("W"));
				h = new Integer(request.getParameter("H"));
			}

  			// Without both W and H, the component paints once onto a throwaway 170x90 image with
  			// autoSize on. The size it holds after that paint becomes the picture size.
  			if(!go)
			{
				////////////////////////////////
				// Set the autoSize property  //
				// Cool to get the proper     //
				// size of the barcode        //
				////////////////////////////////
				d.autoSize = true;
				d.setSize(170,90);
				BufferedImage bi = new BufferedImage(d.getSize().width,d.getSize().height, BufferedImage.TYPE_BYTE_INDEXED);
				Graphics g = bi.createGraphics();
				d.paint(g);
				d.invalidate();
				w = d.getSize().width;
				h = d.getSize().height;
				g.dispose();
			}

			if (w > MAX_SIZE || h > MAX_SIZE)
				throw new IllegalArgumentException("Picture larger than " + MAX_SIZE + " pixels");
			BufferedImage xi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D xig = xi.createGraphics();

			if (debug)
				System.out.println("Size: " + w + " "  + h);
			d.setSize(w,h);
			d.paint(xig);

			// write the image in the requested format

			if (format.compareToIgnoreCase("gif") == 0)
			{
					d.setSize(w,h);
					GifEncoder xp = new GifEncoder(xi,resp);
					xp.encode();
			}
			else
				ImageIO.write(xi, "jpeg", resp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// NumberFormatException is an IllegalArgumentException, so non-numeric W, H, WIDTH or
			// HEIGHT also yields 400 rather than 500.
			response.sendError(e instanceof IllegalArgumentException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Handle the POST from a client
	 */
	public void doPost(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException
	{

		try
		{
			// POST is served exactly like GET. Exceptions escaping doGet are only logged.
			doGet(request, response);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
