/*
 * AztecExample: paints the Aztec symbol of a text into name.png, at the component's own size, and
 * writes createSVG() to name.svg and createEPS() to name.eps.
 *
 *   java -cp target/classes examples/AztecExample.java "Hello World" aztec
 */
package examples;

import com.fenrevik.aztec.Aztec;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class AztecExample
{
	public static void main(String[] args) throws Exception
	{
		// args[0] is the text to encode and args[1] the base name of the three files written.
		Aztec aztec=new Aztec();
		aztec.setDataToEncode(args[0]);
		// A first paint sets the preferred size to the symbol and its margins.
		aztec.paint(new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).createGraphics());
		// Read after the first paint, so the picture holds the whole symbol and its margins.
		BufferedImage image=new BufferedImage(aztec.getPreferredSize().width,aztec.getPreferredSize().height,BufferedImage.TYPE_INT_RGB);
		aztec.paint(image.createGraphics());
		ImageIO.write(image,"png",new File(args[1]+".png"));
		// The SVG and EPS come from the component itself, not from the painted image.
		Files.writeString(Path.of(args[1]+".svg"),aztec.createSVG());
		Files.writeString(Path.of(args[1]+".eps"),aztec.createEPS());
	}
}
