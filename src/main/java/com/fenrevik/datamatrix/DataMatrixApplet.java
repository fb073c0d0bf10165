/*
 * Hosts a DataMatrix component in an applet and configures it from the page's param tags. init
 * creates the component if none is set yet and adds it to the center of a BorderLayout. It then
 * passes each listed parameter name through initParam to setParameter, which parses the string and
 * writes fields or setters on the component held in BC. setParameter can be called again later to
 * change the same component, and refresh repaints it together with the applet. The helper methods
 * turn strings into colors, pipe-separated font specs and numbers, falling back to defaults on
 * input they cannot read.
 */
package com.fenrevik.datamatrix;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

/** A class that creates the DataMatrixApplet applet<br><br>
Example:
<applet code="com.fenrevik.datamatrix.DataMatrixApplet.class" width=300 height=300>
<param name="D" value="Hello">
</applet>
*/

public class DataMatrixApplet
	extends Applet
{

	/**
	 * Every parameter writes to this component. init creates one only while this is still null, so
	 * a component assigned before init is kept along with its settings.
	 */
	public DataMatrix BC = null;
	/**
	 * When true, getParameter ignores the page's param tags and returns the caller's default, so
	 * initParam gets an empty string and sets nothing.
	 */
	public boolean isStandalone = false;

	/** Construct the applet */
	public DataMatrixApplet()
	{
		// BorderLayout lets init place the barcode component in the Center region, where it is
		// sized to fill the applet.
		this.setLayout(new BorderLayout());
	}

	/**
	 * Paints the component onto the applet's graphics first, so that paint runs while autoSize
	 * still holds its earlier value, and only then clears the flag.
	 */
	public void start()
	{
		BC.paint(this.getGraphics());
		BC.autoSize = false;
	}

	public void refresh()
	{
		// Repaints the component on its own graphics, then repaints the applet and all its
		// children so changed settings show.
		BC.paint(BC.getGraphics());
		paintAll(getGraphics());
	}

	/** Initialize the applet */
	public void init()
	{
		if (BC == null)
			BC = new DataMatrix();

		this.add("Center", BC);

		initParam("N");
		initParam("X");
		initParam("I");
		initParam("H");
		initParam("BAR_COLOR");
		initParam("BC");
		initParam("BACK_COLOR");
		initParam("BGC");
		initParam("BARCODE");
		initParam("D");
		initParam("ROTATE");
		initParam("O");
		initParam("IR");
		initParam("LM");
		initParam("TM");
		initParam("MARGIN");
		initParam("PFMT");
		initParam("PT");
		initParam("MODE");
	}

	/** init a parameter from the param tag */
	private void initParam(String param)
	{
		// A missing tag and an empty value both give an empty string and return early, so the
		// component keeps its own setting.
		String s = getStringParam(param, "");
		if (s.length() == 0)
			return;
		setParameter(param, s);
	}

	/** process a parameter */
	public void setParameter(String name, String value)
	{
		// Names are matched exactly and case-sensitively, and every branch is tested, so an
		// unmatched name changes nothing. Numbers are parsed without a catch, so a value such as
		// X=abc throws NumberFormatException out to the caller.
		if (value == null)
			return;
		if (name.compareTo("ROTATE") == 0)
			BC.rotate = (int)(new Double(value).doubleValue());

		if (name.compareTo("X") == 0)
			BC.setXDimensionCM(new Double(value));

		if (name.compareTo("MARGIN") == 0)
			BC.marginCM = new Double(value);

		if (name.compareTo("BAR_COLOR") == 0)
			BC.barColor = convertColor(value);

		if (name.compareTo("BACK_COLOR") == 0)
			BC.backColor = convertColor(value);

		if (name.compareTo("BARCODE") == 0)
			BC.setDataToEncode(value);

		if (name.compareTo("D") == 0)
			BC.setDataToEncode(value);

		if (name.compareTo("BC") == 0)
			BC.barColor = convertColor(value);

		if (name.compareTo("BGC") == 0)
			BC.backColor = convertColor(value);

		if (name.compareTo("ROTATE") == 0)
			BC.rotate = (int)(new Double(value).doubleValue());

		if (name.compareTo("LM") == 0)
			BC.leftMarginCM = new Double(value);

		if (name.compareTo("TM") == 0)
			BC.topMarginCM = new Double(value);

		// IR must be a whole number; a value like 1.5 throws NumberFormatException.
		if (name.compareTo("IR") == 0)
			BC.setPixelsPerCM(new Integer(value));

		if (name.compareTo("O") == 0)
			BC.rotate = (int)(new Double(value).doubleValue());

		if (name.compareTo("PT") == 0)
			{
				// Y, YES, TRUE or T, in any case, turn tilde processing on. Any other value, such
				// as N or 1, turns it off.
				if ((value.toUpperCase().compareTo("Y")==0) || (value.toUpperCase().compareTo("YES")==0) || (value.toUpperCase().compareTo("TRUE")==0) || (value.toUpperCase().compareTo("T")==0))
					BC.processTilde = true;
				else
					BC.processTilde = false;
			}

		if (name.compareTo("MODE") == 0)
		{
			// Each mode is accepted by name in any case or by its digit. Digits must match
			// exactly, so " 1" or "01" match nothing and leave the encoding as it was.
			if ((value.toUpperCase().compareTo("ASCII")==0) || (value.compareTo("0")==0)   )
				BC.encoding = DataMatrix.E_ASCII;

			if ((value.toUpperCase().compareTo("C40")==0) || (value.compareTo("1")==0))
				BC.encoding = DataMatrix.E_C40;

			if ((value.toUpperCase().compareTo("TEXT")==0) || (value.compareTo("2")==0)  )
				BC.encoding = DataMatrix.E_TEXT;

			if ((value.toUpperCase().compareTo("BASE256")==0) || (value.compareTo("3")==0) )
				BC.encoding = DataMatrix.E_BASE256;

			if ((value.toUpperCase().compareTo("AUTO")==0) || (value.compareTo("4")==0) )
				BC.encoding = DataMatrix.E_BASE256;
		}

		if (name.compareTo("PFMT") == 0)
		{
			// -1 means automatic format selection
			BC.preferredFormat = -1;

			// The field is reset to -1 just above, so a value matching no line here leaves
			// automatic selection in place. Each name or number maps to that number minus one:
			// C10X10 or 1 gives 0, C32X32 or 10 gives 9, and C16X48 or 30 gives 29. Square sizes
			// come first, then rectangular ones from 25.
			if ((value.toUpperCase().compareTo("C10X10")  == 0) || (value.compareTo("1") == 0)) BC.preferredFormat  = 0;
			if ((value.toUpperCase().compareTo("C12X12")  == 0) || (value.compareTo("2") == 0)) BC.preferredFormat  = 1;
			if ((value.toUpperCase().compareTo("C14X14")  == 0) || (value.compareTo("3") == 0)) BC.preferredFormat  = 2;
			if ((value.toUpperCase().compareTo("C16X16")  == 0) || (value.compareTo("4") == 0)) BC.preferredFormat  = 3;
			if ((value.toUpperCase().compareTo("C18X18")  == 0) || (value.compareTo("5") == 0)) BC.preferredFormat  = 4;
			if ((value.toUpperCase().compareTo("C20X20")  == 0) || (value.compareTo("6") == 0)) BC.preferredFormat  = 5;
			if ((value.toUpperCase().compareTo("C22X22")  == 0) || (value.compareTo("7") == 0)) BC.preferredFormat  = 6;
			if ((value.toUpperCase().compareTo("C24X24")  == 0) || (value.compareTo("8") == 0)) BC.preferredFormat  = 7;
			if ((value.toUpperCase().compareTo("C26X26")  == 0) || (value.compareTo("9") == 0)) BC.preferredFormat  = 8;
			if ((value.toUpperCase().compareTo("C32X32") == 0) || (value.compareTo("10") == 0)) BC.preferredFormat  = 9;
			if ((value.toUpperCase().compareTo("C36X36") == 0) || (value.compareTo("11") == 0)) BC.preferredFormat  = 10;
			if ((value.toUpperCase().compareTo("C40X40") == 0) || (value.compareTo("12") == 0)) BC.preferredFormat  = 11;
			if ((value.toUpperCase().compareTo("C44X44") == 0) || (value.compareTo("13") == 0)) BC.preferredFormat  = 12;
			if ((value.toUpperCase().compareTo("C48X48") == 0) || (value.compareTo("14") == 0)) BC.preferredFormat  = 13;
			if ((value.toUpperCase().compareTo("C52X52") == 0) || (value.compareTo("15") == 0)) BC.preferredFormat  = 14;
			if ((value.toUpperCase().compareTo("C64X64") == 0) || (value.compareTo("16") == 0)) BC.preferredFormat  = 15;
			if ((value.toUpperCase().compareTo("C72X72") == 0) || (value.compareTo("17") == 0)) BC.preferredFormat  = 16;
			if ((value.toUpperCase().compareTo("C80X80") == 0) || (value.compareTo("18") == 0)) BC.preferredFormat  = 17;
			if ((value.toUpperCase().compareTo("C88X88") == 0) || (value.compareTo("19") == 0)) BC.preferredFormat  = 18;
			if ((value.toUpperCase().compareTo("C96X96") == 0) || (value.compareTo("20") == 0)) BC.preferredFormat  = 19;
			if ((value.toUpperCase().compareTo("C104X104") == 0) || (value.compareTo("21") == 0)) BC.preferredFormat  = 20;
			if ((value.toUpperCase().compareTo("C120X120") == 0) || (value.compareTo("22") == 0)) BC.preferredFormat  = 21;
			if ((value.toUpperCase().compareTo("C132X132") == 0) || (value.compareTo("23") == 0)) BC.preferredFormat  = 22;
			if ((value.toUpperCase().compareTo("C144X144") == 0) || (value.compareTo("24") == 0)) BC.preferredFormat  = 23;
			if ((value.toUpperCase().compareTo("C8X18") == 0) || (value.compareTo("25") == 0)) BC.preferredFormat  = 24;
			if ((value.toUpperCase().compareTo("C8X32") == 0) || (value.compareTo("26") == 0)) BC.preferredFormat  = 25;
			if ((value.toUpperCase().compareTo("C12X26") == 0) || (value.compareTo("27") == 0)) BC.preferredFormat  = 26;
			if ((value.toUpperCase().compareTo("C12X36") == 0) || (value.compareTo("28") == 0)) BC.preferredFormat  = 27;
			if ((value.toUpperCase().compareTo("C16X36") == 0) || (value.compareTo("29") == 0)) BC.preferredFormat  = 28;
			if ((value.toUpperCase().compareTo("C16X48") == 0) || (value.compareTo("30") == 0)) BC.preferredFormat  = 29;
		}
	}

	// helpers
	//////////////////////////////////////////////////////////////
	// Converts strings into valid Colors. Returns Color.black  //
	// if needed                                                //
	//////////////////////////////////////////////////////////////
	public Color convertColor(String c)
	{
		// Names are matched in any case. NULL returns null rather than a color, and setParameter
		// stores that null as it is.
		if (c.toUpperCase().compareTo("NULL") == 0)
			return null;

		if (c.toUpperCase().compareTo("RED") == 0)
			return Color.red;

		if (c.toUpperCase().compareTo("BLACK") == 0)
			return Color.black;

		if (c.toUpperCase().compareTo("BLUE") == 0)
			return Color.blue;

		if (c.toUpperCase().compareTo("CYAN") == 0)
			return Color.cyan;

		if (c.toUpperCase().compareTo("DARKGRAY") == 0)
			return Color.darkGray;

		if (c.toUpperCase().compareTo("GRAY") == 0)
			return Color.gray;

		if (c.toUpperCase().compareTo("GREEN") == 0)
			return Color.green;

		if (c.toUpperCase().compareTo("LIGHTGRAY") == 0)
			return Color.lightGray;

		if (c.toUpperCase().compareTo("MAGENTA") == 0)
			return Color.magenta;

		if (c.toUpperCase().compareTo("ORANGE") == 0)
			return Color.orange;

		if (c.toUpperCase().compareTo("PINK") == 0)
			return Color.pink;

		if (c.toUpperCase().compareTo("WHITE") == 0)
			return Color.white;

		if (c.toUpperCase().compareTo("YELLOW") == 0)
			return Color.yellow;

		// extended colors support

		try
		{
	        // Any value not named above goes to Color.decode, which reads numeric forms such as
	        // #FF0000 or 0xFF0000. Text it cannot parse falls through to black.
	        return Color.decode(c);
		}
		catch(Exception e)
		{
		}

		// default fallback color
		return Color.black;
	}

	//////////////////////////////////////////////////////////////
	// Converts strings into valid Fonts                        //
	// <fontname>|<style>|<size>                                //
	// with <fontname> such as TimesRoman, Dialog, etc			//
	// with <style> = BOLD, ITALIC or nothing or anything else  //
	// with <size> as a string							        //
	//////////////////////////////////////////////////////////////
	public Font convertFont(String f)
	{
		// Expects name|style|size: Dialog|BOLD|12 gives a bold 12-point Dialog font.
		String[] sl = convertList(f);

		// error case for the short string
		if (sl == null)
			return null;

		// Fewer than three parts returns null; parts after the third are ignored.
		if (sl.length < 3)
			return null;

		int style = Font.PLAIN;
		// Style is matched case-sensitively, so "bold" or any other text stays PLAIN. BOLD and
		// ITALIC cannot be combined.
		if (sl[1].compareTo("BOLD")==0)
			style = Font.BOLD ;
		if (sl[1].compareTo("ITALIC")==0)
			style = Font.ITALIC;

		try
		{
	        return new Font(
	        			sl[0],
	        			style,
	        			(new Integer(sl[2])).intValue()
	        			);
		}
		catch(Exception e)
		{
			// A size that is not an integer, as in Dialog|BOLD|big, returns null.
			return null;
		}
	}

	//////////////////////////////////////////////////////////////
	// handy function to get a String from the HTML parameter //
	//////////////////////////////////////////////////////////////
	protected String getStringParam(String name, String def)
	{
		return (getParameter(name, def));
	}

	//////////////////////////////////////////////////////////////
	// Our own getParameter() method that honor isStandalone    //
	// If isStandalone is set, uses the provided defaults       //
	//////////////////////////////////////////////////////////////
	private String getParameter(String name, String def)
	{
		if (isStandalone) return def;

		// The Applet getParameter returns null for a missing tag, and that null is replaced by the
		// default here.
		if (getParameter(name) != null)
			return getParameter(name);
		else
			return def;
	}

	//////////////////////////////////////////////////////////////
	// get a list of components from a HTML string  via | 		//
	//////////////////////////////////////////////////////////////
	private String[] convertList(String s)
	{
		// Holds up to 500 parts. A string with more parts than that throws
		// ArrayIndexOutOfBoundsException.
		String vl[] = new String[500]; // very large :)
		int j = 0;
		// Splits at each pipe and keeps empty parts between pipes, but drops a trailing empty
		// part. For example, a||b gives a, empty, b, while a| gives just a.
		int i = s.indexOf("|");
		while(i>=0)
		{
			vl[j++] = s.substring(0,i);
			s = s.substring(i+1,s.length());
			i = s.indexOf("|");
		}
		if (s.compareTo("")!=0)
			vl[j++] = s;
		// An empty string yields no parts and returns null.
		if (j == 0)
			return null;
		// Copies only the used slots, so the returned array's length equals the part count.
		String ss[] = new String[j];
		for(i=0;i<j;i++)
			ss[i] = vl[i];
		return ss;
	}

	//////////////////////////////////////////////////////////////
	// handy function to get a Integer from HTML param 			//
	//////////////////////////////////////////////////////////////
	private Integer getIntParam(String name, Integer def)
	{
		Integer retval;

		try
		{
			// A missing or empty parameter returns the default directly. A value that does not
			// parse, such as 12px, also falls back to the default through the catch.
			String num = getParameter(name, "");
			if (num.compareTo("") == 0)
				return def;
			else
				retval = new Integer(num);

		}
		catch (Exception e)
		{
			retval = def;
		}
		return retval;
	}

	//////////////////////////////////////////////////////////////
	// handy function to get a Double from HTML param 			//
	//////////////////////////////////////////////////////////////
	private Double getDoubleParam(String name, Double def)
	{
		Double retval;
		try
		{
			// Follows the same rule as getIntParam: 2.5 gives 2.5, while empty or unparsable text
			// gives def.
			String num = getParameter(name,"");
			if (num.compareTo("") == 0)
				return def;
			else
				retval = new Double(num);

		}
		catch (Exception e)
		{
			retval = def;
		}
		return retval;
	}


}
