/*
 * Starts DataMatrixApplet through DataMatrixAppletViewer with NAME=VALUE arguments and checks what
 * reaches its DataMatrix component BC, what the applet shows, and its color and font converters.
 * Each test stores the applet in a field so that close() can dispose the Frame holding it. One
 * test reads a screen capture, so a display is needed.
 */
package com.fenrevik.datamatrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevik.Read;

import examples.DataMatrixAppletViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The applet started by its host, the viewer in examples/. They need a display. */
class DataMatrixAppletTest
{
	/**
	 * Set by each test so that close() can reach the Frame the viewer placed the applet in.
	 */
	DataMatrixApplet applet;

	@AfterEach
	void close()
	{
		((Window)applet.getParent()).dispose();
	}

	@Test
	void startsWithItsParametersAndShowsTheSymbol() throws Exception
	{
		applet=DataMatrixAppletViewer.start(new String[] {"D=Hello","MODE=C40","PFMT=C16X16","X=0.1"});
		assertEquals(DataMatrix.E_C40,applet.BC.encoding);
		// 3 is the index of the 16x16 square in DataMatrix.FORMATS, the format that PFMT=C16X16
		// names.
		assertEquals(3,applet.BC.preferredFormat);
		assertEquals("Hello",Read.text(() -> Read.paint(applet.BC)));
	}

	@Test
	void setParameterAndRefreshChangeWhatItShows() throws Exception
	{
		applet=DataMatrixAppletViewer.start(new String[] {"D=Hello","MODE=C40","PFMT=C16X16","X=0.1"});
		applet.setParameter("D","World");
		applet.setParameter("MODE","TEXT");
		Robot robot=new Robot();
		// Each try calls refresh, syncs the toolkit and decodes a capture of the applet's area on
		// screen, so the check covers what the display shows rather than a fresh paint.
		assertEquals("World",Read.text(() -> {
			applet.refresh();
			Toolkit.getDefaultToolkit().sync();
			return robot.createScreenCapture(new Rectangle(applet.getLocationOnScreen(),applet.getSize()));
		}));
	}

	@Test
	void parametersReachTheComponent() throws Exception
	{
		applet=DataMatrixAppletViewer.start(new String[] {"D=A","BC=red","BGC=#00FF00","LM=0.5","TM=0.3",
			"MARGIN=0.2","X=0.15","ROTATE=180","O=90","IR=50","PT=yes"});
		DataMatrix datamatrix=applet.BC;
		assertEquals(Color.red,datamatrix.barColor);
		assertEquals(Color.green,datamatrix.backColor);
		// The four doubles are joined in one string so a single assertion reports them all.
		assertEquals(0.5+" "+0.3+" "+0.2+" "+0.15,datamatrix.leftMarginCM+" "+datamatrix.topMarginCM+" "
			+datamatrix.marginCM+" "+datamatrix.X);
		// O is read after ROTATE
		assertEquals(90,datamatrix.rotate);
		assertEquals(50,datamatrix.resolution);
		assertTrue(datamatrix.processTilde);
		applet.setParameter("PT","no");
		assertEquals(false,datamatrix.processTilde);
	}

	@Test
	void convertColorAndConvertFont()
	{
		applet=DataMatrixAppletViewer.start(new String[0]);
		assertEquals(Color.orange,applet.convertColor("oRaNgE"));
		assertEquals(new Color(0x12,0x34,0x56),applet.convertColor("#123456"));
		assertNull(applet.convertColor("NULL"));
		assertEquals(Color.black,applet.convertColor("nosuchcolour"));
		assertEquals(new Font("Dialog",Font.BOLD,12),applet.convertFont("Dialog|BOLD|12"));
		assertNull(applet.convertFont("Dialog|BOLD"));
	}
}
