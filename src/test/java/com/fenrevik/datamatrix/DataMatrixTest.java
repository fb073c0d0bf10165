package com.fenrevik.datamatrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrevik.Read;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DataMatrixTest
{
	/** A component with modules 3 pixels wide: the symbol then starts 4 pixels in. */
	static DataMatrix symbol(String code,int encoding,int preferredFormat)
	{
		DataMatrix datamatrix=new DataMatrix();
		datamatrix.setDataToEncode(code);
		datamatrix.encoding=encoding;
		datamatrix.preferredFormat=preferredFormat;
		datamatrix.setXDimensionCM(0.1);
		return datamatrix;
	}

	/** Reads the symbol back and gives its size in modules: "text rows x columns". */
	static String readAndSize(DataMatrix datamatrix) throws Exception
	{
		BufferedImage image=Read.paint(datamatrix);
		return Read.text(() -> Read.paint(datamatrix))+" "+(image.getHeight()-8)/3+"x"+(image.getWidth()-8)/3;
	}

	@Test
	void drawsASymbolThatReadsBack() throws Exception
	{
		DataMatrix datamatrix=new DataMatrix();
		datamatrix.setDataToEncode("Hello, World 2026");
		datamatrix.setXDimensionCM(0.1);
		assertEquals("Hello, World 2026",Read.text(() -> Read.paint(datamatrix)));
	}

	@Test
	void encodationsTakeTheCodewordsTheirRulesGive() throws Exception
	{
		// ASCII: two digits in one codeword, an Upper Shift for a byte above 127.
		assertEquals("123456 10x10",readAndSize(symbol("123456",DataMatrix.E_ASCII,-1)));
		assertEquals("A\u00e91 12x12",readAndSize(symbol("A\u00e91",DataMatrix.E_ASCII,-1)));
		// C40: the last value alone goes to ASCII, whose unlatch is left out when the symbol is full.
		assertEquals("ABCABCABCA 14x14",readAndSize(symbol("ABCABCABCA",DataMatrix.E_C40,-1)));
		// C40: two values left are completed by a Shift 1, and a full symbol needs no unlatch.
		assertEquals("ABCAB 12x12",readAndSize(symbol("ABCAB",DataMatrix.E_C40,-1)));
		// Text: upper case through Shift 3.
		assertEquals("Ab 10x10",readAndSize(symbol("Ab",DataMatrix.E_TEXT,-1)));
		assertEquals("\u00ff\u0000B 12x12",readAndSize(symbol("\u00ff\u0000B",DataMatrix.E_BASE256,-1)));
	}

	@Test
	void preferredFormatIsUsedWhenTheTextFitsIt() throws Exception
	{
		assertEquals("Hello 24x24",readAndSize(symbol("Hello",DataMatrix.E_ASCII,7)));
		assertEquals("Hello 12x26",readAndSize(symbol("Hello",DataMatrix.E_ASCII,26)));
		// too small: the smallest square that holds the text
		assertEquals("ABCDEFGHIJ 16x16",readAndSize(symbol("ABCDEFGHIJ",DataMatrix.E_ASCII,24)));
	}

	@Test
	void tildeGivesACharacterOnlyWithProcessTilde() throws Exception
	{
		DataMatrix datamatrix=symbol("A~d066C",DataMatrix.E_ASCII,-1);
		assertEquals("A~d066C",Read.text(() -> Read.paint(datamatrix)));
		datamatrix.processTilde=true;
		assertEquals("ABC",Read.text(() -> Read.paint(datamatrix)));
	}

	@Test
	void rotationTurnsTheSymbolCounterclockwise() throws Exception
	{
		DataMatrix datamatrix=symbol("Hello",DataMatrix.E_ASCII,26);
		datamatrix.rotate=90;
		BufferedImage image=Read.paint(datamatrix);
		assertEquals(12*3+8,image.getWidth());
		assertEquals(26*3+8,image.getHeight());
		// The solid bottom edge is now the right edge, dark at both ends; the DEMO label turns with
		// the symbol and stays on the left.
		assertEquals(0,image.getRGB(image.getWidth()-6,5)&0xffffff);
		assertEquals(0,image.getRGB(image.getWidth()-6,image.getHeight()-6)&0xffffff);
		assertEquals("Hello",Read.text(() -> Read.paint(datamatrix)));
	}

	@Test
	void textThatFitsNoFormatDrawsNoSymbol()
	{
		for (String code : new String[] {"","9".repeat(3200)})
		{
			DataMatrix datamatrix=symbol(code,DataMatrix.E_ASCII,-1);
			datamatrix.setSize(50,50);
			BufferedImage image=Read.paint(datamatrix);
			assertEquals(50,image.getWidth());
			for (int x=0;x<50;x++)
				for (int y=0;y<50;y++)
					assertEquals(0xffffff,image.getRGB(x,y)&0xffffff);
		}
	}
}
