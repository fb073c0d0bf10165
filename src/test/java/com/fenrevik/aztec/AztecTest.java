package com.fenrevik.aztec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrevik.Read;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class AztecTest
{
	/** A component with modules 3 pixels wide after margins of 2. */
	static Aztec symbol(String code)
	{
		Aztec aztec=new Aztec();
		aztec.setDataToEncode(code);
		aztec.setXDimensionCM(0.1);
		aztec.setSize(1,1);
		return aztec;
	}

	/** The symbol's height in modules, from its picture. */
	static int size(Aztec aztec)
	{
		// Height less 2 pixels of margin on each side, in 3-pixel modules: 61 pixels give 19.
		return (Read.paint(aztec).getHeight()-4)/3;
	}

	@Test
	void paintsASymbolThatReadsBackAtEachRotation() throws Exception
	{
		for (int angle : new int[] {0,90,180,270})
		{
			Aztec aztec=symbol("Hello World "+angle);
			aztec.setRotationAngle(angle);
			assertEquals("Hello World "+angle,Read.text(() -> Read.paint(aztec)));
		}
	}

	@Test
	void structuredAppendSplitsTheTextWithAHeaderInEachSymbol() throws Exception
	{
		String text="The quick brown fox jumps over the lazy dog 0123456789";
		Aztec aztec=symbol(text);
		aztec.setNumberOfSymbols(3);
		aztec.setMessageAppend("ID");
		String joined="";
		for (int k=0;k<3;k++)
		{
			// first copies k, as the lambda needs an effectively final variable.
			int first=k;
			// Symbols stand side by side, one light column apart.
			String part=Read.text(() -> {
				BufferedImage picture=Read.paint(aztec);
				// All symbols share one height, so rows is also each symbol's width in modules.
				int rows=(picture.getHeight()-4)/3;
				// A light border of 4 pixels around the symbol gives the reader a quiet zone.
				BufferedImage cut=new BufferedImage(rows*3+8,rows*3+8,BufferedImage.TYPE_INT_RGB);
				Graphics g=cut.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0,0,cut.getWidth(),cut.getHeight());
				// Symbol k starts after k symbols and k one-module gaps: x = 2+k*(rows+1)*3.
				g.drawImage(picture.getSubimage(2+first*(rows+1)*3,2,rows*3,rows*3),4,4,null);
				return cut;
			});
			// Each part opens with six characters: " ID ", the symbol's letter from A, then C.
			assertEquals(" ID "+(char)('A'+k)+"C",part.substring(0,6));
			joined+=part.substring(6);
		}
		// The parts, with their headers removed, join back into the text.
		assertEquals(text,joined);
	}

	@Test
	void findSizeRules()
	{
		String text="ABCDEFGHIJKLMNOPQRST";
		assertEquals(19,size(symbol(text)));
		Aztec aztec=symbol(text);
		aztec.setErrorCorrectionLevel(80);
		assertEquals(27,size(aztec));
		// Reader initialisation allows one compact layer, else full range: 15+4 per layer.
		aztec=symbol(text);
		aztec.setReaderInitialization(true);
		assertEquals(23,size(aztec));
		aztec=symbol("AB");
		aztec.setReaderInitialization(true);
		assertEquals(15,size(aztec));
		// ecl above 100, through the field: 204 is full range with 4 layers, 300 a rune.
		aztec=symbol(text);
		aztec.ecl=204;
		assertEquals(31,size(aztec));
		aztec=symbol("25");
		aztec.ecl=300;
		assertEquals(11,size(aztec));
	}

	/** Dark modules as "row,col", from the x and y of each match in units of 6 pixels. */
	static Set<String> modules(String export,String pattern,int flipHeight)
	{
		Set<String> modules=new TreeSet<>();
		Matcher m=Pattern.compile(pattern).matcher(export);
		// In EPS, y grows upward, so rows count down from the bounding box height; for SVG
		// flipHeight is 0 and y is kept.
		while (m.find())
			modules.add(Math.abs(flipHeight-Integer.parseInt(m.group(2)))/6+","+Integer.parseInt(m.group(1))/6);
		return modules;
	}

	@Test
	void svgAndEpsDrawTheModulesThatPaintDraws() throws Exception
	{
		for (int symbols=1;symbols<=2;symbols++)
		{
			Aztec aztec=symbol("Hello World");
			aztec.setNumberOfSymbols(symbols);
			// createSVG and createEPS draw modules of twice the painted dot, 6 pixels.
			Set<String> svg=modules(aztec.createSVG(),"<rect x='(\\d+)' y='(\\d+)' width='6'",0);
			String eps=aztec.createEPS();
			Matcher box=Pattern.compile("BoundingBox: 0 0 \\d+ (\\d+)").matcher(eps);
			box.find();
			assertEquals(svg,modules(eps,"(\\d+) ([1-9]\\d*) m",Integer.parseInt(box.group(1))));
			Set<String> painted=null;
			// Repeats until the painted set matches or 12 paints pass, as the label may cover
			// modules in one paint.
			for (int i=0;i<12&&!svg.equals(painted);i++)
			{
				// paint again while the DEMO label covers part of the symbol
				Thread.sleep(i==0 ? 0 : 120);
				BufferedImage picture=Read.paint(aztec);
				painted=new TreeSet<>();
				// Each module is sampled 1 pixel into its 3 pixels, after the margin of 2; a blue
				// value below 128 counts as dark.
				for (int row=0;row<(picture.getHeight()-4)/3;row++)
					for (int col=0;col<(picture.getWidth()-4)/3;col++)
						if ((picture.getRGB(3+col*3,3+row*3)&0xff)<128)
							painted.add(row+","+col);
			}
			assertEquals(svg,painted);
		}
	}

	@Test
	void processTildeRules() throws Exception
	{
		Aztec aztec=symbol("A~d066");
		aztec.setApplyTilde(true);
		assertEquals("AB",Read.text(() -> Read.paint(aztec)));
		// above 255, too short a tail, not digits, a final tilde
		assertEquals("\u00ff",Aztec.ProcessTilde("~d300"));
		assertEquals("A~d12",Aztec.ProcessTilde("A~d12"));
		assertEquals("A~dxyzB",Aztec.ProcessTilde("A~dxyzB"));
		assertEquals("AB~",Aztec.ProcessTilde("AB~"));
	}
}
