package com.fenrevik.datamatrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrevik.Read;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The two servlets as web.xml maps them, in Jetty on a free port of 127.0.0.1. */
class ServletTest
{
	/**
	 * Shared by every test; it is only non-null once start has run.
	 */
	static Server server;
	/**
	 * Root URL ending in a slash, so each path here is relative to the webapp root.
	 */
	static String base;

	@BeforeAll
	static void start() throws Exception
	{
		server=new Server();
		// No port is set, so Jetty binds a free one when the server starts.
		ServerConnector connector=new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp=new WebAppContext("src/main/webapp","/");
		// Loads classes parent-first, so the servlets come from the test classpath.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		// Must follow server.start(), since the real port is only known once the connector is
		// open.
		base="http://127.0.0.1:"+connector.getLocalPort()+"/";
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
	}

	/** Answers the request, with the body as a POST when there is one; checks its type. */
	static BufferedImage fetch(String path,String body,String type) throws Exception
	{
		HttpURLConnection connection=(HttpURLConnection)new URL(base+path).openConnection();
		if (body!=null)
		{
			// Makes HttpURLConnection send a POST; the body must be written before the response
			// headers are read below.
			connection.setDoOutput(true);
			try (OutputStream out=connection.getOutputStream())
			{
				out.write(body.getBytes("UTF-8"));
			}
		}
		// getContentType sends the request if it has not gone yet and reads the reply's headers.
		assertEquals(type,connection.getContentType());
		return ImageIO.read(connection.getInputStream());
	}

	static String read(String path) throws Exception
	{
		// Every plain read expects a GIF.
		return Read.text(() -> fetch(path,null,"image/gif"));
	}

	@Test
	void servesDataMatrixPictures() throws Exception
	{
		assertEquals("Hello",read("FenreVikServlet?D=Hello&MODE=C40&PFMT=C12X12"));
		assertEquals("Hi there",read("FenreVikServlet?BARCODE=Hi+there"));
		assertEquals("jpeg 1",Read.text(() -> fetch("FenreVikServlet?D=jpeg+1&I=jpeg&X=0.1",null,"image/jpeg")));
		assertEquals("posted",Read.text(() -> fetch("FenreVikServlet","D=posted&MODE=TEXT","image/gif")));
		assertEquals("NO DATA TO ENCODE",read("FenreVikServlet?MODE=ASCII"));
	}

	@Test
	void colours() throws Exception
	{
		// The symbol's bottom left module is dark; the picture's bottom left corner is background.
		BufferedImage image=fetch("FenreVikServlet?D=A&X=0.1&BC=blue&BGC=%23FFFF00",null,"image/gif");
		// The mask drops the alpha byte so only RGB is compared.
		assertEquals(0x0000ff,image.getRGB(4,image.getHeight()-5)&0xffffff);
		assertEquals(0xffff00,image.getRGB(0,image.getHeight()-1)&0xffffff);
		image=fetch("FenreVikServlet?D=A&X=0.1&BC=nosuchcolour",null,"image/gif");
		// An unknown colour name leaves the modules black.
		assertEquals(0,image.getRGB(4,image.getHeight()-5)&0xffffff);
	}

	@Test
	void pictureSizeModuleSizeAndMargins() throws Exception
	{
		BufferedImage image=fetch("FenreVikServlet?D=Hello&WIDTH=150&HEIGHT=120",null,"image/gif");
		assertEquals(150+"x"+120,image.getWidth()+"x"+image.getHeight());
		image=fetch("FenreVikServlet?D=Hello&W=70&H=50",null,"image/gif");
		assertEquals(70+"x"+50,image.getWidth()+"x"+image.getHeight());
		// "Hello" takes 12x12 modules: X=0.2 gives 7 pixels, IR=100 gives 6 with margins of 6.
		image=fetch("FenreVikServlet?D=Hello&X=0.2",null,"image/gif");
		assertEquals(12*7+8,image.getWidth());
		image=fetch("FenreVikServlet?D=Hello&IR=100",null,"image/gif");
		assertEquals(12*6+24,image.getWidth());
		// MARGIN of 19 pixels on every side, LM of 38 and TM of 0 before it.
		image=fetch("FenreVikServlet?D=Hello&X=0.1&MARGIN=0.5&LM=1&TM=0",null,"image/gif");
		// 36 is the symbol's width here; each side adds 57 pixels.
		assertEquals((36+2*57)+"x"+(36+2*19),image.getWidth()+"x"+image.getHeight());
		// One row above the 19-pixel bottom margin, column 57 is the symbol's first, dark module
		// and column 56 is still white margin.
		assertEquals(0,image.getRGB(57,image.getHeight()-20)&0xffffff);
		assertEquals(0xffffff,image.getRGB(56,image.getHeight()-20)&0xffffff);
	}

	@Test
	void rotationAndTilde() throws Exception
	{
		// C8X18 is 18 modules wide and 8 high: turned, the picture is 8*2+8 wide and 18*2+8 high.
		for (String turn : new String[] {"ROTATE=90","O=270"})
		{
			BufferedImage image=fetch("FenreVikServlet?D=Hi&PFMT=C8X18&"+turn,null,"image/gif");
			assertEquals(24+"x"+44,image.getWidth()+"x"+image.getHeight());
		}
		// PT=Y makes the escape between A and C come back as B.
		assertEquals("ABC",read("FenreVikServlet?D=A%7Ed066C&PT=Y&X=0.1"));
	}

	@Test
	void secureServletServesItsFixedText() throws Exception
	{
		assertEquals("SecureServlet",read("FenreVikSecureServlet"));
		// This servlet takes its picture format from FORMAT, where the other servlet uses I.
		BufferedImage image=fetch("FenreVikSecureServlet?W=90&H=60&FORMAT=jpeg",null,"image/jpeg");
		assertEquals(90+"x"+60,image.getWidth()+"x"+image.getHeight());
	}

	@Test
	void refusesAPictureLargerThan4096Pixels() throws Exception
	{
		// Each path goes one pixel past the limit in one direction; getResponseCode reports the
		// 400 without throwing.
		for (String path : new String[] {"FenreVikServlet?D=Hi&W=4097&H=1","FenreVikSecureServlet?W=1&H=4097"})
			assertEquals(400,((HttpURLConnection)new URL(base+path).openConnection()).getResponseCode());
	}
}
