package com.fenrevik.aztec;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;
import java.util.Calendar;

public class Aztec extends Canvas implements Serializable
{
	private String msg="FenreVik.com, Inc.";
	private int flags=0;
	/**
	 * Zero-terminated mode path read by NextZ.
	 */
	private char[] bpat=new char[2048];
	private int core=0;
	private int centery=0;
	private int centerx=0;
	private int nlayers=0;
	private int nwords=0;
	private int ndata=0;
	private int ncheck=0;
	private int gfield=0;
	private int ppoly=0;
	/**
	 * 1664 words fit 32 full-range layers: 19968 modules as 12-bit words.
	 */
	private int[] word=new int[1664];
	private int xin=0;
	/**
	 * Structured append header read by NextC before msg; a zero marks its end.
	 */
	private char[] sah=new char[50];
	private int xsa=0;
	private int symmax=0;
	private int cols=0;
	private int rows=0;
	private int[] len=new int[6];
	private int[] flen=new int[6];
	private int[] ndat=new int[6];
	private int[] fndat=new int[6];
	private String[] pat=new String[6];
	private String[] fpat=new String[6];
	private int backto;
	private int idx=0;
	private int bmsk=0;
	private int pix=0;
	/**
	 * The tables cover GF(4096), the largest field used.
	 */
	private int[] log=new int[5000];
	private int[] alog=new int[5000];
	final static int MINCHKS=2;
	/**
	 * A cost above any reachable path, marking an unused state.
	 */
	final static int EMPTY=30000;
	private boolean isDigit(int ch)
	{
		if (ch>='0'&&ch<='9')
			return true;
		else
			return false;
	}
    private void copyArray(int a[],int b[],int a_start,int b_start,int n)
    {
    int i;
    for (i=0;i<n;i++)
	{     
        b[b_start+i] = a[a_start+i];
	}     
    }
// Properties begin *****************************************************************

	/**
	* dataToEncode - Specifies the input message to encode into Aztec
	* (default="123456789012")
	*/
	public String code="123456789012";
	public void setDataToEncode(String  code){
		this.code=code;
		reBuild=true;
		invalidate();
	}
	public String getDataToEncode(){
		return code;
	}
	/**
	* leftMarginCM- Specifies the amount of space between
	* the left margin and the first bar, in centimeter.
	* This property may be set to zero.
	* (default=0.06cm)
	*/
	public double leftMarginCM=0.06;
	public void setLeftMarginCM(double leftMarginCM){
		this.leftMarginCM=leftMarginCM;
		reBuild=true;
		invalidate();
	}
	public double getLeftMarginCM(){
		return leftMarginCM;
	}
	/**
	* topMargin - The space left clear above the barcode, in centimeter.
	* (default=0.06cm)
	*/
	public double topMarginCM=0.06;
	public void setTopMarginCM(double topMarginCM){
		this.topMarginCM=topMarginCM;
		reBuild=true;
		invalidate();
	}
	public double getTopMarginCM(){
		return topMarginCM;
	}
	protected int leftMarginPixels=0;
	protected int topMarginPixels=0;
	private int endOfCode=0;
	private int suplementTopMargin=0;
	/**
	* backColor - Specifies the background color (default=WHITE)
	*/
	public Color backColor=Color.WHITE;
	public void setBackground(Color backColor){
		this.backColor=backColor;
		invalidate();
	}
	public Color getBackground(){
		return backColor;
	}
	protected int narrowBarPixels=0;
	protected int widthBarPixels=0;
	protected double narrowBarCM=0;
	protected double widthBarCM=0;
	/**
	* resolution - Sets the number of pixels per centimeter (Default = 38)
	*/
	public int resolution=38;
	public void setPixelsPerCM(int  resolution){
		this.resolution=resolution;
		invalidate();
	}
	public int getPixelsPerCM(){
		return resolution;
	}
	protected int barHeightPixels=0;
	/**
	* xDimension - This property is the width of the smallest module, in centimeter.
	* It determines the size of the generated image.
	* (default=0.06cm)
	*/
	public double X=0.06;
	public void setXDimensionCM(double dimension){
		X=dimension;
		reBuild=true;
		invalidate();
	}
	public double getXDimensionCM(){
		return X;
	}
	public int width=140;
	public int height=140;
	public int pWidth=width;
	public int pHeight=height;
	/**
	* autoSize - Sets the size of the control according to the size of the barcode. (Default = true)
	*/
	public boolean autoSize=true;
	public void setAutoSize(boolean autoSize){
		this.autoSize=autoSize;
		invalidate();
	}
	public boolean getAutoSize(){
		return autoSize;
	}
	/**
	* setImageSize - Sets the image size you need for you barcode graphic.
	*/
	public void setImageSize(int imageWidth, int imageHeight)
	{
		autoSize=false;
		setSize(imageWidth,imageHeight);

	}
	public Dimension getPreferredSize() {
		return new Dimension(pWidth,pHeight);
	}
	public Dimension getMinimumSize() {
		return new Dimension(8,8);
	}

	/**
	* barColor - Sets the foreground (bar) color (Default = BLACK)
	*/
	public Color barColor=Color.BLACK;
	public void setForeground(Color barColor){
		this.barColor=barColor;
		invalidate();
	}
	public Color getForeground(){
		return barColor;
	}

	/**
	* rotate - Use this property to rotate the barcode image. (Defult = 0)
	*/
	public int rotate=0;
	public void setRotationAngle(int rotate){
		this.rotate=rotate;
		invalidate();
	}
	public int getRotationAngle(){
		return rotate;
	}

	/**
	* numberOfSymbols - The number of Aztec symbols to create, at least 1 (default=1)
	*/
	public int numOfSym=1;

	/**
	 * Values below 1 become 1.
	 */
	public void setNumberOfSymbols(int numOfSym)
	{	if (numOfSym<1)
			this.numOfSym=1;
		else
			this.numOfSym=numOfSym;
		reBuild=true;
		invalidate();
	}
	public int getNumberOfSymbols()
	{
		return numOfSym;
	}
	/**
	* errorCorrectionLevel - Sets the Error Correction Lavel or size between 0 to 99  (Default =0)
	*/
	public int ecl=0;

	public void setErrorCorrectionLevel(int aztecErrorCorrection)
	{
		// 0 selects the automatic level; the setter keeps values in 0–99.
		if(aztecErrorCorrection<=0)
			ecl=0;
		else if(aztecErrorCorrection>99)
			ecl=99;
		else 
			ecl=aztecErrorCorrection;
		reBuild=true;
		invalidate();
	}
	public int getErrorCorrectionLevel()
	{
		return ecl;
	}
	/**
	* messageAppend - Text added to the structured append header when
	* more than one symbol is created (default= "")
	*/
	public String msgApp="";

	public void setMessageAppend(String messageAppend)
	{
		msgApp=messageAppend;
		reBuild=true;
		invalidate();
	}

	public String getMessageAppend()
	{
		return msgApp;
	}
	/**
	* readerInit - Marks the symbol as a Reader Initialization symbol
	* (default= false)
	*/
	public boolean readerInit=false;

	public void setReaderInitialization( boolean readerInit)
	{
		this.readerInit=readerInit;
		reBuild=true;
		invalidate();
	}
	public boolean getReaderInitialization()
	{
		return readerInit;
	}

	private void calculatePixelSizes() {
		// getting the cm values and convert them into pixels.
		if(leftMarginCM>=0)
			leftMarginPixels=(int)(leftMarginCM*resolution);

		if(topMarginCM>=0)
			topMarginPixels=(int)(topMarginCM*resolution);

		// An X of 0 keeps the previous dotPixels; a module is never smaller than one pixel.
		if(X!=0)
			dotPixels=(int)(X*resolution);
		if(dotPixels<1)
			dotPixels=1;
	}

	protected int currentX=0;
	protected int currentY=0;
	/**
	* xPixels - This property is the width of the smallest bar in pixel.
	*/
	public int dotPixels=0;
	/**
	* applyTilde - When TRUE, characters can be given by their ANSI
	* numeric values using ~d followed by three digits
	* (i.e. to encode "\" (ANSI = 092) the string would be
	* "~d092". To encode tilde (~) (ANSI=126), "~d126".) (default=FALSE)
	*/
	public boolean applyTilde=false;

	public void setApplyTilde(boolean applyTilde){
		this.applyTilde=applyTilde;
		reBuild=true;
		invalidate();
	}
	public boolean getApplyTilde(){
		return applyTilde;
	}
	/* Rebuild notifies control that certain barcode properties have
	* been changed, and so barcode should be regenerated.
	*/
	public boolean reBuild=true;
	private String internalCode="";
	/* bitmap holds the image of the barcode currently generated by control.*/
	private int[][] bitmap;
	/* Properties end *********************************************************************/

	/**
	* paintBasis will paints the image in the control's area. The supplied
	* graphics object (g) is the canvas on which to paint the control's image.
	*/
	protected void paintBasis(Graphics g) {
		// getting the cm values and convert them into pixels.
		if(leftMarginCM>=0)
			leftMarginPixels=(int)(leftMarginCM*resolution);
		if(leftMarginPixels<1&&leftMarginPixels>0)
			leftMarginPixels=1;
		if(topMarginCM>=0)
			topMarginPixels=(int)(topMarginCM*resolution);
		if(topMarginPixels<1&&topMarginPixels>0)
			topMarginPixels=1;
		if(X!=0)
			dotPixels=(int)(X*resolution);
		if(dotPixels<1)
			dotPixels=1;
		if (code.length()==0)
			return;
		// fill background with specified color
		g.setColor(backColor);

		int width,height;
		width=getSize().width;
		height=getSize().height;

		if ((rotate==0)||(rotate==180))
			g.fillRect(0,0,width,height);
		else 
			g.fillRect(0,0,height,width);

		/******************* Rebuild of symbol if necessary ***********/
		if((bitmap==null)||(reBuild==true))
		{
			reBuild=false;
			StringBuffer sb=new StringBuffer();
			if (code.length()==0)
				return;

			sb.append(code);
			// Tilde codes are resolved before encoding, so each one counts as a single character.
			if (applyTilde)
				msg=ProcessTilde(sb.toString());						
			else
				msg=sb.toString();
			int k=0;

			for (k=0;k<bpat.length;k++)
				bpat[k]=0;
			for (k=0;k<word.length;k++)
				word[k]=0;
			for (k=0;k<len.length;k++)
				len[k]=0;
			for (k=0;k<flen.length;k++)
				flen[k]=0;
			for (k=0;k<ndat.length;k++)
				ndat[k]=0;
			for (k=0;k<fndat.length;k++)
				fndat[k]=0;
			for (k=0;k<pat.length;k++)
				pat[k]="";
			for (k=0;k<fpat.length;k++)
				fpat[k]="";
			for (k=0;k<log.length;k++)
				log[k]=0;
			for (k=0;k<alog.length;k++)
				alog[k]=0;

			// Create new bitmap from text to be symbolized.
			try
			{
				// FindSize sets rows and cols during this call, so the matrix is allocated
				// afterwards.
				int bm[] = AztecEncode(1,0);
				int bitmap_check[][]=new int[rows][];
				for (k=0;k<rows;k++)
					bitmap_check[k]=new int[cols];
				PlotSymbol(bitmap_check,bm);				
				bitmap=bitmap_check;
			}
			catch(Exception e)
			{
				// Any exception during encoding lands here; bitmap stays null and drawing is
				// skipped.
				g.drawString("Error Correction Level is too high for the amount of data encoded",0,0);
			}
		}

		// Performs no actions if there is no bitmap.
		if (bitmap==null) return;
		//start x off at the left edge, plus left margin offset
		int x=leftMarginPixels;
		//start y off at the top edge, down top margin offset
		int y=topMarginPixels;
		// draw custom size barcode
		for(int brow=0;brow<rows;brow++)
		{ 
			for(int bcol=0;bcol<cols;bcol++)
			{  
				if(bitmap[brow][bcol]!=0)
					paintDot(g, x+(dotPixels*bcol), y+(dotPixels*brow), dotPixels, barColor);
				else
					paintDot(g, x+(dotPixels*bcol), y+(dotPixels*brow), dotPixels, backColor);			
			}
		} 
		// Dropping the bitmap makes each paint or export encode again, even when reBuild is false.
		bitmap=null;
		// Symbol extent including the near margins; pWidth and pHeight add the margin again on the
		// far side.
		currentX=(dotPixels*cols)+leftMarginPixels;
		currentY=(dotPixels*rows)+topMarginPixels;
		// Resize the image
		if ((rotate==0)||(rotate==180))
		{
			pHeight=currentY+topMarginPixels;
			pWidth=currentX+leftMarginPixels;
		}
		else
		{
			pHeight=currentX+leftMarginPixels;
			pWidth=currentY+topMarginPixels;
		}
		if (autoSize) 
		{
			setSize(pWidth,pHeight);
		}
		paintDemo(g, backColor, barColor, leftMarginPixels, topMarginPixels);
	}

	/**
	* paintDemo draws the DEMO label at a symbol's top left corner, only when the
	* current millisecond is below 400.
	*/
	public static void paintDemo(Graphics g, Color backColor, Color barColor, int leftMarginPixels, int topMarginPixels)
	{
		Calendar c= Calendar.getInstance();
		int ms = c.get(Calendar.MILLISECOND);
		if (ms<400)
		{
			Font f=new Font("Arial",Font.PLAIN, 11 );
			g.setFont(f);
			FontMetrics fm=g.getFontMetrics();
			int h=fm.getHeight();
			g.setColor(backColor);
			g.fillRect(leftMarginPixels,0,125,topMarginPixels+h+3);
			g.setColor(barColor);
			g.drawString("FenreVik DEMO", leftMarginPixels, topMarginPixels + h);
		}
	}

	/**
	* Returns a string containing an SVG image of the barcode
	*/
	public String createSVG() 
	{
		StringBuffer sb=new StringBuffer();
		// dotPixels is recomputed from X, so the doubling below does not compound across calls
		// while X is non-zero.
		calculatePixelSizes();
		if (code.length()==0)
			return "";
		if(bitmap==null) 
		{
			if (code.length()==0)
				return "";
			try
			{
				setEncoderProperties();
				int bm[] = AztecEncode(1,0);
				int bitmap_check[][]=new int[rows][];
				for (int k=0;k<rows;k++)
					bitmap_check[k]=new int[cols];
				PlotSymbol(bitmap_check,bm);				
				bitmap=bitmap_check;

			}catch(Exception e) 
			{
				throw new RuntimeException(e);
			}
		}
		dotPixels=dotPixels*2;
		String bc=Integer.toHexString(backColor.getRGB());
		String backColorAux = "#"+bc.substring(2); //Removing the Alfa Channel.
		String bcc=Integer.toHexString(barColor.getRGB());
		String barColorAux = "#"+bcc.substring(2);

		sb.append("<?xml version='1.0' standalone='no' ?>\r\n");
		sb.append("<!DOCTYPE svg PUBLIC '-//W3C//DTD SVG 1.1//EN' 'http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd'>\r\n");
		sb.append("<svg width='"+cols*dotPixels+"' height='"+rows*dotPixels+"' version='1.1' xmlns='http://www.w3.org/2000/svg'>\r\n");
		sb.append("  <g id='svg_barcode'>\r\n"); 
		//Background.
		sb.append("    <g id='background' fill='"+backColorAux+"' stroke='"+backColorAux+"'>\r\n");  
		sb.append("      <rect x='0' y='0' width='"+cols*dotPixels+"' height='"+rows*dotPixels+"' />\r\n");
		sb.append("    </g>\r\n");
		//Code0.
		sb.append("    <g id='pattern' fill='"+barColorAux+"' >\r\n");
		for (int col=0;col<cols;col++)
		{
			for (int row=0;row<rows;row++)
			{
				if(bitmap[row][col]!=0)
					sb.append("    <rect x='"+(col*dotPixels)+"' y='"+(row*dotPixels)+"' width='"+dotPixels+"' height='"+dotPixels+"' />\r\n");
			}
		}
		sb.append("    </g>\r\n");
		Calendar c= Calendar.getInstance();
		int ms = c.get(Calendar.MILLISECOND);
		if (ms<400)
		{
			String fontHeight=Integer.toString(11);
			sb.append("    <text x='"+this.leftMarginPixels+"' y='"+(this.topMarginPixels+11)+"' fill='#000000' font-size ='"+fontHeight+"' font-family ='Arial'>");
			sb.append("FenreVik ");
			sb.append((char) 68);sb.append((char) 69);sb.append((char) 77);sb.append((char) 79);
			sb.append("</text>\r\n");
		}
		sb.append("  </g>\r\n");
		sb.append("</svg>\r\n");
		// Cleaning up the values and variables.
		bitmap=null;
		currentX=(dotPixels*cols);
		currentY=(dotPixels*rows);

		// Resize the image
		if ((rotate==0)||(rotate==180))
		{
			pHeight=currentY+topMarginPixels;
			pWidth=currentX+leftMarginPixels;
		}
		else
		{
			pHeight=currentX+leftMarginPixels;
			pWidth=currentY+topMarginPixels;
		}
		if (autoSize) 
		{
			setSize(pWidth,pHeight);
		}
		return sb.toString();
	}

	/**
	* createEPS will create an EPS encoded postscript string of 
	* the barcode
	* @return a string containing the EPS data for the current barcode 
	*/
	public String createEPS() 
	{
		StringBuffer sb=new StringBuffer();

		calculatePixelSizes();
		if (code.length()==0)
			return "";
		if(bitmap==null) 
		{
			if (code.length()==0)
				return "";
			try
			{
				setEncoderProperties();
				int bm[] = AztecEncode(1,0);
				int bitmap_check[][]=new int[rows][];
				for (int k=0;k<rows;k++)
					bitmap_check[k]=new int[cols];
				PlotSymbol(bitmap_check,bm);				
				bitmap=bitmap_check;		
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}

		// The EPS output uses twice the dot size
		dotPixels=dotPixels*2;

		int x=dotPixels,y=dotPixels;
		String bc=Integer.toHexString(barColor.getRGB()).substring(2);
		// setrgbcolor takes values from 0 to 1, so 0x80 becomes 128/255 ≈ 0.502.
		float r=(float)Integer.parseInt(bc.substring(0,2),16)/255;
		float g=(float)Integer.parseInt(bc.substring(2,4),16)/255;
		float b=(float)Integer.parseInt(bc.substring(4,6),16)/255;
		String barColorAux = r+" "+g+" "+b;

		String bbc=Integer.toHexString(backColor.getRGB()).substring(2);
		float br=(float)Integer.parseInt(bbc.substring(0,2),16)/255;
		float bg=(float)Integer.parseInt(bbc.substring(2,4),16)/255;
		float bb=(float)Integer.parseInt(bbc.substring(4,6),16)/255;
		String backColorAux = br+" "+bg+" "+bb;

		sb.append("%!PS-Adobe-3.0 EPSF-3.0\r\n");
		sb.append("%%Creator: FenreVik\r\n"); 
		sb.append("%%Title: qrcode\r\n");
		sb.append("%%BoundingBox: 0 0 "+(cols*dotPixels)+" "+(rows*dotPixels)+"\r\n");
		sb.append("%%DocumentData: Clean7Bit\r\n");
		sb.append("%%EndComments\r\n");
		sb.append("%%BeginProlog\r\n");
		sb.append("/bd { bind def } bind def\r\n"); 
		sb.append("/incompound false def\r\n");
		sb.append("/m { moveto } bd\r\n");
		sb.append("/l { lineto } bd\r\n");
		sb.append("/*U { /incompound false def f} bd\r\n");
		sb.append("/k { setrgbcolor } bd\r\n");
		sb.append("/c { curveto } bd\r\n");
		sb.append("/F { incompound not {fill} if } bd\r\n");
		sb.append("/f { closepath F } bd\r\n");
		sb.append("/S { stroke } bd\r\n");
		sb.append("/*u { /incompound true def } bd\r\n");
		sb.append("/K { k } bd\r\n");
		sb.append("%%EndProlog\r\n");
		sb.append("%%BeginSetup\r\n");
		sb.append("%%EndSetup\r\n");

		//Adding background design to use full barcode.
		sb.append(backColorAux+" k\r\n");
		sb.append("0 0 m\r\n");
		sb.append("0 0 l\r\n");
		sb.append((cols*dotPixels)+" 0 l\r\n");
		sb.append((cols*dotPixels)+" "+(rows*dotPixels)+" l\r\n");
		sb.append("0 "+(rows*dotPixels)+" l\r\n");
		sb.append("f\r\n");
		sb.append("*U\r\n");
		sb.append(barColorAux+" k\r\n");  

		// PostScript's origin is bottom left, so vertical positions are subtracted from the full
		// height.
		int yAdd = rows*dotPixels;

		for (int col=0;col<cols;col++)
		{
			for (int row=0;row<rows;row++)
			{  
				if(bitmap[row][col]!=0)
				{  
					sb.append((x+(col*dotPixels-dotPixels))+" "+(yAdd-(y+(row*dotPixels-dotPixels)))+" m\r\n");
					sb.append((x+(col*dotPixels-dotPixels))+" "+(yAdd-(y+(row*dotPixels-dotPixels)))+" l\r\n");
					sb.append((x+(col*dotPixels))+" "+(yAdd-(y+(row*dotPixels-dotPixels)))+" l\r\n");
					sb.append((x+(col*dotPixels))+" "+(yAdd-(y+(row*dotPixels)))+" l\r\n");
					sb.append((x+(col*dotPixels-dotPixels))+" "+(yAdd-(y+(row*dotPixels)))+" l\r\n");
					sb.append("f\r\n");  					  
				}
			}
		}
		sb.append("*U\r\n");
		sb.append("%%Trailer\r\n");
		sb.append("%%EOF\r\n");
		Calendar c= Calendar.getInstance();
		int ms = c.get(Calendar.MILLISECOND);
		if (ms<400)
		{
			String fontHeight=Integer.toString(11);
			sb.append("    <text x='"+this.leftMarginPixels+"' y='"+(this.topMarginPixels+11)+"' fill='#000000' font-size ='"+fontHeight+"' font-family ='Arial'>");
			sb.append("FenreVik ");
			sb.append((char) 68);sb.append((char) 69);sb.append((char) 77);sb.append((char) 79);
			sb.append("</text>\r\n");
		}
		bitmap=null;
		currentX=dotPixels*cols;
		currentY=dotPixels*rows;

		// Resize the image
		if ((rotate==0)||(rotate==180))
		{
			pHeight=currentY+topMarginPixels;
			pWidth=currentX+leftMarginPixels;
		}
		else
		{
			pHeight=currentX+leftMarginPixels;
			pWidth=currentY+topMarginPixels;
		}
		if (autoSize) 
		{
			setSize(pWidth,pHeight);
		}

		return sb.toString();
	}

	// Set Properties in the encoding class
	private void setEncoderProperties()
	{
		setDataToEncode(code);
		setApplyTilde(applyTilde);
		// the encoder reads msg, which paintBasis otherwise sets
		msg=applyTilde ? ProcessTilde(code) : code;
		setReaderInitialization(readerInit);
		setNumberOfSymbols(numOfSym);
		setErrorCorrectionLevel(ecl);
	}

	/**
	* Handles the painting of each dot.
	*/
	private void paintDot(Graphics g, int x, int y, int size, Color color) {

		g.setColor(color);
		g.fillRect(x, y,size,size);
	}
	public void paint(Graphics g) {	
		int width,height;
		Graphics newG=g; //newG is the graphics object that will get the barcode image
		Image newImage=null;			

		if(rotate!=0)
		{
			String versionJDK = System.getProperty("java.version");
			// Version strings starting with 1.0 or 1.1 use the component's createImage.
			if(versionJDK.indexOf("1.0")!= 0 && versionJDK.indexOf("1.1") !=0)
			{
				//Creating the image and graphics to work with images (rotate later)
				IDAImageCreator idaim = new IDAImageCreator();
				newImage = idaim.getImage(getSize().width,getSize().height);
				newG = idaim.getGraphics();
			}
			else{
				//Creating the image and graphics to work with images (rotate later)
				newImage = createImage(getSize().width,getSize().height);
				newG = newImage.getGraphics();
			}
		}
		//Painting on graphics of the primary canvas
		g.setColor(backColor);
		width=getSize().width;
		height=getSize().height;
		g.fillRect(0, 0, width, height);
		// With rotation the symbol is drawn off-screen and rotated afterwards; with rotate 0 it
		// goes straight to g.
		paintBasis(newG);
		//test if rotation is set or not
		if(rotate!=0)
		{	
			newG.dispose();
			//sets the real values to paint the barcode
			int xx=currentX + leftMarginPixels;
			int yy=currentY + topMarginPixels;
			// rotate returns null for other angles or failed pixel grabs, and the unrotated image
			// is drawn instead.
			Image returnImage=rotate(newImage,rotate,xx,yy);
			if (returnImage ==null)
				g.drawImage(newImage,0,0,null);
			else
				g.drawImage(returnImage,0,0,null);
		}		
	}

	/**
	* Rotates the Imagewith the angle.
	*/
	protected Image rotate(Image im1, int angle,int x,int y) {

		// Only the x by y area holding the symbol is rotated, clipped to the image size.
		int w = im1.getWidth(null);
		int h = im1.getHeight(null);
		if (x>w) x=w;
		if (y>h)y=h;
		int arr1[] = new int[w*h];
		int arr2[]=new int[x*y];
		PixelGrabber pg = new PixelGrabber(im1, 0, 0, w, h, arr1, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
			return null;
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
			return null;
		}

		if (angle==90)
		{
			for (int i=0;i<x;i++)
			{	for (int j=0;j<y;j++)
				{
					// At 90 degrees, source column i becomes destination row x-1-i, giving a
					// result y wide and x tall.
					arr2[y*(x-(i+1))+j] = arr1[ j*w+i];
				}
			}
			return Toolkit.getDefaultToolkit().createImage(
				new MemoryImageSource(y, x, arr2, 0, y));
		}	
		else if (angle==180)
		{
			for (int i=0;i<x;i++)
			{	for (int j=0;j<y;j++)
				{							
					arr2[x*(y-(j+1))+(x-(i+1))] = arr1[ j*w+i];
				}
			}
			return Toolkit.getDefaultToolkit().createImage(
				new MemoryImageSource(x, y, arr2, 0, x));

		}	
		else if (angle==270)
		{
			for (int i=0;i<x;i++)
			{
				for (int j=0;j<y;j++)
				{							
					arr2[y*(i)+(y-(j+1))] = arr1[ j*w+i];
				}
			}
			return Toolkit.getDefaultToolkit().createImage(
				new MemoryImageSource(y, x, arr2, 0, y));
		}	
		return null;
	}
	/*
	* ProcessTilde examines the encodeString for Tilde characters
	* and converts them to their ANSI codes. This permits the user 
	* to type \ character as ~d092.
	*/
	public static String ProcessTilde(String encodeString)
	{ 
		int i,in_length;
		char c;
		in_length=encodeString.length();
		String outBuffer="";
		boolean Status=true;
		for(i=0;i<in_length;i++)
		{
			Status=true;
			c=encodeString.charAt(i);
			if (c=='~')
			{
				if ((i<in_length-1))
				{
					if(encodeString.charAt(i+1)=='d')
					{
						// Needs three characters after "~d"; a shorter tail keeps the tilde, and
						// the rest is copied as text.
						if (i<in_length-4)
						{
							try
							{
								int i1=Integer.parseInt(encodeString.substring(i+2,i+5));
								// Values above 255 become 255, so "~d300" gives char 255.
								if(i1>255)
									i1=255;
								outBuffer=outBuffer+(char)i1;
								i+=4;
								Status=false;
							}
							catch(Exception e)
							{
								System.err.println("Error in Apply Tilde "+e.toString());
							}
						}
					}
				}
				if(Status)
					outBuffer=outBuffer+'~';
			}
			else
			{
				outBuffer=outBuffer+c;
			}
		}
		return outBuffer;
	}
	/*
	* PlotSymbol converts the packed bit rows produced by AztecEncode
	* into a matrix of 0's and 1's for plotting.
	*/
	private void PlotSymbol(int pitems[][],int iws[])
	{
		int row,col,bit,item,byt;
		row=0;
		col=0;
		bit=0;
		item=0;
		byt=0;
		for (row=0;row<rows;row++)
		{
			for (col=0;col<cols;col++)
			{
				// Each row starts a fresh int of 8 modules, highest bit first, matching SetBit's
				// packing.
				if (col%8==0)
				{
					byt=iws[item++];
					bit=128;
				}
				if (col<cols)
				{
					if ((byt&bit)!=0)
					{
						pitems[row][col]=1;
					}
					else
					{
						pitems[row][col]=0;
					}

					bit=bit>>1;
				}
			}
		}
		return;
	}
	/*
	* AztecEncode creates an Aztec bitmap array from the input string.
	*/
	private int[] AztecEncode(int build,int UnusedParamaterPlaceHolder)
	{
		int i,ngtot=0,svecl=ecl;
		int savedWords;
		int minecl=24;
		String h="AA";
		String s1=" ";
		int zz=1;
		int[] iws;
		for (i=0;i<sah.length;i++)
			sah[i]=0;		  		  		  	 
		// Level 300 skips BestPattern; FindSize sizes it without data layers.
		if (ecl!=300)
		{
			xin=0;
			zz=BestPattern(20000);
		}
		if (zz!=0)
		{
			do 
			{
				zz=FindSize();
				if ((zz!=0)&&(nlayers!=0))
				{
					h="AA";
					for (i=0;i<sah.length;i++)
						sah[i]=0;
					/******* Create list of control sequences to be processed **********/
					if (numOfSym>1)
					{
						// The append text is wrapped in spaces ahead of the index and count
						// letters.
						if (msgApp.length()!=0)
						{
							s1=" ";
							for (i=0;i<sah.length;i++)		
							{
								if(sah[i]==0x00)
								{
									System.arraycopy(s1.toCharArray(),0,sah,i,s1.length());
									break;
								}		
							}
							for (i=0;i<sah.length;i++)		
							{
								if(sah[i]==0x00)
								{
									System.arraycopy(msgApp.toCharArray(),0,sah,i,msgApp.length());
									break;
								}
							}
							for (i=0;i<sah.length;i++)		
							{
								if(sah[i]==0)
								{
									System.arraycopy(s1.toCharArray(),0,sah,i,s1.length());
									break;
								}
							}
						}
						// The count letter is 'A' plus numOfSym-1, so three symbols give "AC".
						i=h.charAt(1);
						i+=(numOfSym-1);
						h=h.charAt(0)+"";
						h=h+(char)i;
						for (i=0;i<sah.length;i++)		
						{
							if(sah[i]==0x00)
							{
								System.arraycopy(h.toCharArray(),0,sah,i,h.length());
								break;
							}
						}
						h=null;
					}
					/********************************************************************/

					savedWords=nwords;		  
					// Codeword width and Galois field follow the layer count: 6 bits up to 2
					// layers, 8 up to 8, 10 up to 22, and 12 beyond. ppoly is the field's
					// reduction polynomial. nwords turns from bits into words and is restored
					// after the trial.
					if (nlayers<=2)
					{
						nwords=nwords/6;
						gfield=64;
						ppoly=67;
					}
					else if (nlayers<=8)
					{
						nwords=nwords/8;
						gfield=256;
						ppoly=301;
					}
					else if (nlayers<=22)
					{
						nwords=nwords/10;
						gfield=1024;
						ppoly=1033;
					}
					else
					{
						nwords=nwords/12;
						gfield=4096;
						ppoly=4201;
					}

					do {
						ngtot=0;
						xin=0;
						if (numOfSym>1)
						{
							for (i=1;(i<numOfSym)&&(zz!=0);i++)
							{
								BestPattern(symmax);
								HLEncode();
								// A symbol left with fewer than MINCHKS check words counts as not
								// fitting.
								if (ncheck<MINCHKS)
								{
									zz=0;
								}
							}
							if (zz!=0)
								BestPattern(20000);
						}
						if (zz!=0)
						{
							HLEncode();
							if (ncheck < MINCHKS)
								if (ecl >= 100 && numOfSym > 1)
								{ 
									ngtot = 1;
									symmax++;
								}
								else {zz=0;}
						}
					} while ( ngtot != 0 );
					nwords=savedWords;
				}
				// A failed fit at level 0 or a percentage level raises ecl, with 0 jumping to 24.
				// The retry continues until a size fits or ecl reaches 99. svecl restores the
				// caller's level at the end.
				if ( zz == 0 && ecl < 99 )
				{
					if (ecl!=0)
						ecl += 1;
					else
						ecl = minecl;
					ngtot=1;
				}
				else{ngtot=0;}
			} while ( ngtot != 0 );
		}

		// Create the bitmap if it is intended
		iws = new int[zz];
		if (zz != 0 && build !=0)
		{
			if (nlayers != 0 )
			{
				for (i=0;i<sah.length;i++)
					sah[i]=0x00;
				h = "AA";
				// Structured append header for multiple symbols
				if (numOfSym > 1)
				{
					if (msgApp.length()!= 0)
					{
						s1 =" ";
						for (i=0;i<sah.length;i++)		
						{
							if(sah[i]==0x00)
							{
								System.arraycopy(s1.toCharArray(),0,sah,i,s1.length());
								break;
							}		
						}
						for (i=0;i<sah.length;i++)		
						{
							if(sah[i]==0x00)
							{
								System.arraycopy(msgApp.toCharArray(),0,sah,i,msgApp.length());
								break;
							}
						}
						for (i=0;i<sah.length;i++)		
						{
							if(sah[i]==0x00)
							{
								System.arraycopy(s1.toCharArray(),0,sah,i,s1.length());
								break;
							}
						}
					}
					// Symbol index and symbol count characters
					i = h.charAt(1);
					i += (numOfSym - 1);
					h = h.charAt(0)+"";
					h = h + (char) i;
					for (i=0;i<sah.length;i++)		
					{
						if(sah[i]==0x00)
						{
							System.arraycopy(h.toCharArray(),0,sah,i,h.length());
							break;
						}												
					}
					h = null;
				}
				if (nlayers <= 2)
				{
					nwords = nwords/6;
					gfield = 64;
					ppoly = 67;
				}
				else if (nlayers<=8)
				{
					nwords = nwords/8;
					gfield = 256;
					ppoly = 301;
				}
				else if (nlayers <=22)
				{
					nwords = nwords/10;
					gfield =1024;
					ppoly=1033;
				}
				else 
				{
					nwords =nwords/12;
					gfield = 4096;
					ppoly = 4201;
				}
				xin=0;

				// Each earlier symbol takes at most symmax bits of the message, and the last
				// symbol takes the rest.
				if (numOfSym > 1) 
				{
					for (i = 1; i < numOfSym; i++)
					{
						BestPattern(symmax);
						HLEncode();
						if (ReedSolomon() != 0)
						{
							CreateBitMap(iws);
							// Move the center past this symbol and its gap for the next symbol.
							centerx += ( rows + 1 );
							for (int j=0;j<sah.length;j++)		
							{
								if(sah[j]==0x00)
								{
									// The symbol index letter sits two places before the end of
									// the header, just before the count letter.
									int ii=sah[j-2];
									ii++;
									sah[j-2]=(char)ii;
									break;
								}
							}
						}
					}
					BestPattern(20000);
				}
				HLEncode();
				if (ReedSolomon()==0) zz=0;
			}
			if (zz != 0)
				CreateBitMap(iws);
		}
		// Clean up ecl value
		ecl=svecl;
		return(iws);
	}

	/*
	* BestPattern optimizes the sequences of characters, taking in
	* account the active mode and bytes used in shifts.
	*/
	private int BestPattern(int limt)
	{
		// Finds the cheapest mode path. States are 0 upper, 1 lower, 2 mixed, 3 punctuation, 4
		// digit and 5 byte shift. len holds each state's bit cost, and pat holds its path as mode
		// letters and decimal character counts. The search stops once the cheapest state reaches
		// limt bits, so a message can be cut between symbols.
		int st,sb=0,i,cio1=0,cio2,xio,mem;
		// p[from][to] is the latch cost in bits; sets is the number of bits per character in each
		// mode.
		int p[][]={{0,5,5,10,5,10},{10,0,5,10,5,10},{5,5,0,5,10,10},{5,10,10,0,10,15},{4,9,9,14,0,14},{0,0,0,0,0,0}};
		int sets[]={5,5,5,5,4,8};
		int zz;
		xio=xin;
		xsa=0;

		// initialize automata states to empty, including separator states
		for (i=0;i<6;i++)
		{
			len[i]=EMPTY;
			pat[i]="";
			fpat[i]="";
			ndat[i]=0;
		}
		// mode U start state
		len[0]=0;
		backto=1;
		st=0;
		while (len[st]<limt && (cio1=NextC())>=0)
		{
			// Leaving byte shift returns to backto, which is upper, lower or mixed.
			if ( len[5] < len[backto] )
			{ 
				SwitchSets(5,backto);
				len[backto]=len[5]+p[5][backto]; 
			}
			for (sb=0;sb<5;sb++)
			{ for (st=0;st<6;st++)
				{ if (len[st]>len[sb]+p[sb][st])
					{ SwitchSets(sb,st);
					len[st]=len[sb]+p[sb][st]; 
					if(st==5) 
					{ if (sb<=2) backto = sb; 
					else backto = 0;
					}
					}
				}
			}
			for (sb=0;sb<6;sb++)
				flen[sb]=EMPTY;
			cio2=0;
			for (sb=0;sb<6;sb++)
			{
				mem=member(cio1,sb);
				if (mem!=0)
				{
					fpat[sb]=pat[sb];fndat[sb]=ndat[sb]+1;
					flen[sb]=len[sb]+sets[sb];
					// A byte run of 32 or more needs the 11-bit extended length, so reaching 32
					// adds 11 bits.
					if (sb==5 && fndat[5]==32) 
						flen[5]=flen[5]+11;
					// 257 is the punctuation FLG code. A 3-bit digit count and 4 bits per digit
					// follow from the input.
					if (mem==257)
					{
						flen[sb] = flen[sb] + 3;
						cio2 = 3;
						zz = NextC();
						if (zz > 0x30 && zz < 0x38)
						{
							while (zz > 0x30)
							{
								flen[sb] = flen[sb] + 4;
								cio2 = cio2 + 4;
								NextC();
								zz--;
							}
						}  
					}
					else if (mem > 257)
					{
						flen[sb] = flen[sb] + sets[sb];
						fndat[sb]++;
						if (sb==5 && fndat[5] == 32)
							flen[5] = flen[5] + 11;
					}
				}
			}
			// it is time to evaluate shifts
			if (member(cio1,0)!=0)
			{
				// **MB**
				if (flen[1]>len[1]+10)
					SwitchShift(1,"u",10);
				// **MS**
				if (flen[4]>len[4]+9)
					SwitchShift(4,"u",9);
			}
			// Punctuation shifts also pay cio2, the extra FLG digit bits.
			if (member(cio1,3)!=0)
			{
				// **PB**
				for (sb=0;sb<3;sb++)
					if (flen[sb]>len[sb]+10+cio2)
						SwitchShift(sb,"p",10+cio2);
				// **PS**
				if (flen[4]>len[4]+9+cio2)
					SwitchShift(4,"p",9+cio2);

			}
			st=0;
			for (sb=0;sb<6;sb++)
			{
				len[sb]=flen[sb];
				if (len[sb]<len[st]) st=sb;
				ndat[sb] = fndat[sb];
				pat[sb] = fpat[sb];
				// bpat holds 2048 chars, so a longer path fails the encode.
				if (pat[sb].length() > 2044)
				{
					return 0;
				}
			}
		}

		// -2 from NextC marks an invalid escape, and the message cannot be encoded.
		if (cio1==-2) {zz=0;}
		else
		{
			if (ndat[st] != 0)
			{
				pat[st] = pat[st] + ndat[st];
			}
			char[] s=pat[st].toCharArray();
			for (i=0;i<bpat.length;i++)
			{
				bpat[i]=0;
			}
			System.arraycopy(s,0,bpat,0,s.length);
			ndata = len[st];
			// xin is rewound so HLEncode rereads the same characters.
			xin = xio;
			zz = 1;
		}
		return zz;
	}
	/**
	 * Rounds a bit count down to whole codewords, using 6, 8, 10 or 12 bits per word depending on
	 * capacity. For example, 385 bits with 8-bit words gives 384.
	 */
	private static int BitCapacity( int nbits)
	{
		int ib;
		if (nbits <= 382) ib = 6;
		else if (nbits <= 2046) ib = 8;
		else if (nbits <= 10234) ib = 10;
		else ib = 12;
		// rounded-down to whole codewords
		return nbits - (nbits % ib);
	}
	/*
	*  FindSize determines the Aztec symbol size from the bit counts
	*  for Normal or Compact symbols.
	*/
	private int FindSize()
	{
		int i;
		long itot=0;
		if (numOfSym > 1 )
		{
			// Each symbol gets an equal share plus 20 bits: the two latch codes and two header
			// letters HLEncode adds, at 5 bits each. msgApp adds two spaces plus 5 bits per
			// character.
			ndata = ( ndata / numOfSym ) + 20;
			if (msgApp.length() != 0)
				ndata += 10 + 5 * msgApp.length();
			// Per-symbol bit budget passed to BestPattern when the message is split.
			symmax = ndata - 10;
		}
		nwords = 0;
		nlayers = 0;
		core = 0;
		// ecl values of 100 and above pick the size directly. setErrorCorrectionLevel caps at 99,
		// so these values only arrive through the public field.
		if (ecl < 100) 
		{
			// Level 0 allows about 23% check bits plus 18 bits: 100 data bits give 118/0.77 = 153
			// total bits.
			if (ecl == 0)
				itot = ( (long)((ndata+18)/0.77));
			else
				itot = ndata + (ecl * ndata +99 - ecl)/(100-ecl);
			// Compact symbols are used while data is at most 512 bits and the total at most 608,
			// except with reader initialization. A total of at most 102 bits is always compact.
			if ( ( !readerInit && ndata <= 512 && itot <= 608 ) || itot <=102 )
			{
				do 
				{
					nlayers++;
					// Compact layer L adds 32*(L+2)+8 modules: 104 for one layer, 240 for two.
					nwords += 32 *( nlayers + 2 )+ 8;
				} while ( BitCapacity( nwords ) < itot );
			}
			else
			{
				do 
				{  
					nlayers++;
					// Full-range layer L adds 32*(L+3) modules: 128 for one layer, 288 for two.
					nwords += 32 * (nlayers + 3);
				} while ( BitCapacity( nwords ) < itot );

				// Full range stops at 32 layers, or 22 with reader initialization. Beyond that
				// nwords=0 means no size fits.
				if ((!readerInit && nlayers <= 32) || nlayers <=22 ) core = 1;
				else nwords = 0;
			}
		} 
		else
		{
			// 101–104 give compact symbols of 1–4 layers; 201–232 give full range with 1–32
			// layers.
			if (ecl >=101 && ecl <= 104)
			{ core = 0;
			nlayers = ecl - 100;
			}
			else if (ecl >= 201 && ecl <= 232)
			{ core = 1;
			nlayers = ecl - 200;
			}
			else if (ecl == 300)
			{ nwords = 7;
			numOfSym = 1;
			}
			if (readerInit && ( ( core == 0 && nlayers > 1 )||( nlayers > 22 )) )  
				nlayers = 0;
			if (nlayers != 0)
			{
				for ( i = 1; i <= nlayers; i++ )
				{
					if (core != 0) nwords = nwords + (i+3) * 32;
					else nwords = nwords + (i+2) * 32 + 8;
				}
				if (BitCapacity(nwords) < ndata) nwords = 0;
			}
		}
		if (nwords != 0)
		{
			// Compact symbols are 11+4L modules wide, so 15 for one layer. Full range is 15+4L
			// plus two grid lines per 30 modules beyond 2, so five layers give 35+2 = 37.
			if (core == 0)  rows = 11 + (nlayers << 2);
			else 
			{rows = 15 + (nlayers*4); 
			rows = rows + 2*((rows-2)/30);
			}
			// Symbols sit side by side with one light column between them.
			cols = numOfSym*rows + numOfSym-1;
			centerx = centery = rows >> 1;
		}
		// Packed bitmap size in ints, with rows padded to whole bytes: 19x19 gives 3*19 = 57. A
		// result of 0 means no size fits.
		if (nwords != 0) itot = ((cols+7)>>3) * rows;
		else itot = 0;
		return (int) itot;
	}

	/**
	 * Appends the low nbit bits of data, most significant first, with Aztec bit stuffing. The word
	 * being filled carries a leading 1 as a fill marker, so word[ndata]==1 means it is empty.
	 * Completed words hold plain values.
	 */
	void Stuff(int nbit, int data)
	{
		nbit++;
		while(--nbit != 0)
		{
			word[ndata] += word[ndata] + ((data >> (nbit - 1)) % 2);
			// The marker reached bit gfield, so the word is complete: drop the marker and start
			// the next word with a fresh one.
			if (word[ndata] >= gfield) 
			{ word[ndata] -= gfield;
			word[++ndata] = 1;
			}
			// Marker plus b-1 zero bits, where b is the codeword width: a 1 is stuffed so no
			// codeword is all zeros. With gfield 64 the word becomes 000001. The stuffed bit is
			// extra, and the next data bit starts the new word.
			if (word[ndata] == gfield/2) 
			{
				word[ndata] = 1;
				word[++ndata] = 1;
			}
			// Marker plus b-1 one bits: a 0 is stuffed so no codeword is all ones. With 6-bit
			// words this gives 111110, which is gfield-2 = 62.
			if (word[ndata] == gfield-1) 
			{
				word[ndata] = gfield-2;
				word[++ndata] = 1;
			}
		}
	}
	/**
	 * Emits the next input character in mode st. member returns code+1, so 0 means the character
	 * is not in the set. Returns 1 when two codes were used, so the caller's counter skips one.
	 */
	private int MStuff(int st)
	{
		int Ignore=0,ssb,s;
		int sets[]={5,5,5,5,4,8};
		ssb = NextC();
		s=member(ssb,st);
		if (s>0) Stuff(sets[st],s-1);
		if (s==257)
		{	int os,c;
		// **XB** extended shift parameter
		// **XS**
		os=NextC()-0x30;
		Stuff(3,os);
		if (os>0 && os<8)
		{	while(os>0)
		{
			c=member(NextC(),4);
			if(c>0)	Stuff(4,c-1);
			os--;
		}
		}
		}
		else if (s>257) 
		{
			Stuff(sets[st],(s>>8)-1); return 1;}

		return Ignore;
	}
	/**
	 * Reads the next path token from bpat. A mode letter comes back as itself; a decimal count
	 * comes back plus 256 so it never equals a letter, so "12" gives 268.
	 */
	private int NextZ()
	{
		int C;
		C=bpat[pix++];
		if(C>=0x30 && C<=0x39)
		{
			C-=0x30;
			while(bpat[pix]>=0x30 && bpat[pix]<=0x39)
			{
				C=C*10+bpat[pix++]-0x30;
			}
			C+=256;
		}
		return C;
	}
	/*
	* HLEncode encodes the input text stream using Aztec high-level
	* encoding. This includes the selection of starting mode,
	* intermodal transitions, and shifts.
	*/
	void HLEncode()
	{
		// Replays the BestPattern path as stuffed codewords, with zu as the latched mode.
		// Lowercase 'p' and 'u' are one-character shifts that leave zu unchanged.
		int zn,zm,zu=0,zp;
		xsa=0;
		ndata=0;
		pix=0;
		// Start the first word with Stuff's fill marker.
		word[0]=0x01;
		if (numOfSym>1)
		{
			// Two codes of 29 (latch mixed, then latch upper) precede the structured append
			// header.
			Stuff(5,29);
			Stuff(5,29);
		}
		do {
			zn=NextZ();
			if (zn!=0)
			{
				switch(zu)
				{
				case 0: if (zn<256)
							{
				// **UX**
				if (zn==0x70) {Stuff(5,0); MStuff(3);}
				// **UL**
				if (zn==0x4c) {Stuff(5,28); zu=1;}
				// **UM**
				if (zn==0x4d) {Stuff(5,29); zu=2;}
				// **UD**
				if (zn==0x44) {Stuff(5,30); zu=4;}
				// **US**
				if (zn==0x42) {Stuff(5,31); zu=5;}
								 } 
								 else {for (zm=256;zm<zn;zm++) {zm+=MStuff(0);}}
								 break;
				case 1: if (zn<256)
							{
				// **LX**
				if (zn==0x70) {Stuff(5,0); MStuff(3);}
				// **LU**
				if (zn==0x75) {Stuff(5,28); MStuff(0);}
				// **LM**
				if (zn==0x4d) {Stuff(5,29); zu=2;}
				// **LD**
				if (zn==0x44) {Stuff(5,30); zu=4;}
				// **LS**
				if (zn==0x42) {Stuff(5,31); zu=5;}
								 } 
								 else {for (zm=256;zm<zn;zm++) {zm+=MStuff(1);}}
								 break;
				case 2: // Mixed mode base
								 if (zn<256)
								 {
				// **MX**
				if (zn==0x70) {Stuff(5,0); MStuff(3);}
				// **ML**
				if (zn==0x4c) {Stuff(5,28); zu=1;}
				// **MU**
				if (zn==0x55) {Stuff(5,29); zu=0;}
				// **MP**
				if (zn==0x50) {Stuff(5,30); zu=3;}
				// **MS**
				if (zn==0x42) {Stuff(5,31); zu=5;}
								  }
								  else {for (zm=256;zm<zn;zm++) {zm+=MStuff(2);}}
								  break;
				case 3:			// Mode punc base
													if (zn<256)
													{
				// **PU**
				if (zn==0x55) {Stuff(5,31); zu=0;}
													}
													else {for (zm=256;zm<zn;zm++) {zm+=MStuff(3);}}
													break;
				case 4:		 // Mode digit base
										 if (zn<256)
										 {
				// **DX**
				if (zn==0x70) {Stuff(4,0); MStuff(3);}
				// **DU**
				if (zn==0x55) {Stuff(4,14); zu=0;}
				// **DS**
				if (zn==0x75) {Stuff(4,15); MStuff(0);}
										 }
										 else {for (zm=256;zm<zn;zm++) {zm+=MStuff(4);}}
										 break;
				default:	 // Not in a mode case
									 if (zn<256)
									 { 
				// **BU**
				if (zn==0x55) {zu=0;}
				// **BL**
				if (zn==0x4c) {zu=1;}
				// **BM**
				if (zn==0x4d) {zu=2;}
									 }
									 else
									 {
										 zp=zn-256;
										 // **BS**
										 if (zp<32)
											 Stuff(5,zp);
										 else
										 {
											 Stuff(5,0);
											 Stuff(11,zp-31);
										 }
										 for (zm=0;zm<zp;zm++) zm+=MStuff(5);

									 }
									 break;
				}
			}
		} while(bpat[pix]!=0) ;

		// Finish off, padding with 1's to a full Final codeword
		while (word[ndata] > 1)
			Stuff(1,1);
		// ncheck is the capacity left after the data. AztecEncode treats fewer than MINCHKS check
		// words as not fitting.
		ncheck = nwords - ndata;
		return ;
	}
	/**
	 * Field multiply through the tables; exponents wrap modulo the field size minus one, for
	 * example 63 in GF(64).
	 */
	private int prod(int x, int y,int tableSize)
	{
		if ((x==0)||(y==0))
			return 0;
		else
			return(alog[(log[x] + log[y]) % (tableSize - 1)]);  
	}
	/*
	* ReedSolomon performs Reed Solomon encoding based upon the
	* Galois Field engine table.
	*/
	int ReedSolomon()
	{
		// Appends ncheck check words over GF(gfield) after word[0..ndata-1], with generator roots
		// alpha^1 to alpha^ncheck. Tables are rebuilt on every call because gfield differs between
		// data and the mode message. pg allows up to 499 check words.
		int pg[]=new int[500];
		int i,j2,k,okay=1;
		int temp=0;
		// prod returns 0 for a zero factor, so log[0] is never used.
		log[0]=1-gfield;
		alog[0]=1;
		for (i=1;i<gfield;i++)
		{
			alog[i]=alog[i-1]*2;
			if(alog[i]>=gfield)
			{
				// Reduce by the field polynomial: in GF(16) with 0x13, alog[4] = 16^0x13 = 3.
				alog[i]^=ppoly;
			}
			log[alog[i]]=i;
		}
		for (i=1;i<=ncheck;i++) (pg[i])=0;
		(pg[0])=1;
		for(i=1;i<=ncheck;i++)
		{
			pg[i]=pg[i-1];
			for(k=i-1;k>=1;k--)
			{
				pg[k]=pg[k-1]^prod(pg[k],alog[i],gfield);
			}

			pg[0]=prod(pg[0],alog[i],gfield);
		}
		// One word past the checks is cleared too, because the shift below reads word[ndata+k+1].
		for(i=ndata;i<=ndata+ncheck;i++) word[i]=0;
		for(j2=0;j2<ndata;j2++)
		{
			temp=word[ndata]^word[j2];
			for(k=0;k<ncheck;k++)
			{
				word[ndata+k]=word[ndata+k+1]^prod(temp,(pg[ncheck-k-1]),gfield);
			}
		}
		return okay;
	}
	/**
	 * Sets a module given relative to the current symbol center. Rows pack (cols+7)/8 bytes with
	 * the leftmost module in bit 7. With centerx 9 and xx 0, this is byte 1 with mask 0x40.
	 */
	private void SetBit(int xx, int yy, int BMapArr[])
	{
		BMapArr[((xx+centerx)/8)+(((cols+7)/8)*(yy+centery))] |= 1<<(7-((xx+centerx)%8));

	}
	/**
	 * Places mode-message bits from 4-bit words starting at word[0], most significant bit first.
	 */
	private void NextMM( int x, int y, int BMapArr[])
	{
		if ((word[idx] & bmsk) != 0)
			SetBit( x, y, BMapArr );
		if (bmsk > 1)
			bmsk = bmsk >> 1;
		else 
		{
			bmsk = 8;  idx++;
		}
	}
	/**
	 * Places data bits from the last codeword backwards, least significant bit first. Once idx
	 * goes negative the remaining modules stay light.
	 */
	private void NextDat( int x, int y, int BMapArr[])
	{
		if (idx >= 0) 
		{
			if ((word[idx] & bmsk ) !=0)
				SetBit( x, y, BMapArr );
			if ( bmsk < gfield/2)
				bmsk = bmsk << 1;
			else 
			{ bmsk = 1;  idx--; }
		}
	}

	/*
	* CreateBitMap generates the symbol bitmap, including finder and
	* orientation patterns, and data words.
	*/
	private void CreateBitMap(int BMapArr[])
	{
		int mi,mj,Nlines,K,k,cg,dd;
		int cpx,cpy;
		// Bullseye radius is 5 for compact and 7 for full range, with dark squares at even
		// distances from the center.
		Nlines = (core != 0 ? 7 : 5);
		dd = Nlines;
		for (mi = 0; mi < Nlines; mi+=2)
		{
			for (mj = -mi; mj <= mi; mj++)
			{
				SetBit( mi,  mj, BMapArr );
				SetBit( -mi, mj, BMapArr );
				SetBit( mj,  mi, BMapArr );
				SetBit( mj, -mi, BMapArr );
			}
		}
		/* orientation marks at the corners */
		SetBit(-Nlines, -Nlines+1, BMapArr );
		SetBit(-Nlines, -Nlines, BMapArr );
		SetBit(-Nlines+1, -Nlines, BMapArr );
		SetBit( Nlines, -Nlines, BMapArr );
		SetBit( Nlines, -Nlines+1, BMapArr );
		SetBit( Nlines, Nlines - 1, BMapArr );
		if (core != 0) 
		{ 
			// The full-range grid has lines every 16 modules through the center, with dots on
			// every second module.
			Nlines = rows >> 2; /* reference grid in core */
				for (cpx = -Nlines; cpx <= Nlines; cpx++)
					for (cpy = -Nlines; cpy <= Nlines; cpy++)
					{
						if ((cpx%8 != 0) && (cpy%8 != 0))
							continue;
						SetBit( cpx + cpx, cpy + cpy, BMapArr );
					}
		} 
		// data words are placed from the last one backwards
		idx = nwords - 1;
		bmsk = 1;

		for (K=0;K < nlayers; K++)
		{  
			// each layer covers two rings, skipping reference grid lines
			cg = dd + 1;
			// In full range a ring or side position at a multiple of 16 lies on a grid line and is
			// skipped.
			if ( core != 0 && ( cg % 16 ) == 0 ) cg++;
			dd = cg + 1;
			if ( core != 0 && (dd % 16 ) == 0 ) dd++;
			for (k=1-cg;k<=dd;k++)
			{ if (core!=0) if (k%16 == 0) continue;
				NextDat( k, -cg, BMapArr );
				NextDat( k, -dd, BMapArr );
			}
			for (k=1-cg;k<=dd;k++)
			{ if (core!=0) if (k%16 == 0) continue;
				NextDat( cg, k, BMapArr );
				NextDat( dd, k, BMapArr );
			}
			for(k=cg-1;k>=-dd;k--)
			{ if (core!=0) if (k % 16 == 0) continue;
				NextDat( k, cg,         BMapArr );
				NextDat( k, dd,        BMapArr );
			}
			for (k=cg-1;k>=-dd;k--) 
			{ if (core!=0) if (k % 16 == 0) continue;
				NextDat( -cg, k, BMapArr );
				NextDat( -dd, k, BMapArr );
			}
		}
		// Backup all settings
		mi = gfield;
		mj = ppoly;
		if ( core != 0 )
		{   /* full-size symbol */
			// Full-range mode message: layers-1 and data words-1 packed into four 4-bit words,
			// then 6 check words, 40 bits in all.
			word[0] = (nlayers-1) >> 1;
			word[1] = (8 * ((nlayers - 1)%2))+((ndata - 1) >> 8);
			word[2] = ((ndata - 1)>>4) & 0xf;
			word[3] = (ndata - 1) & 0xf;
			/* reader initialization if requested */
			if ( readerInit ) word[1] = word[1] | 4;
			ndata = 4; 
			ncheck = 6;
			gfield = 16; 
			ppoly = 0x13;
			ReedSolomon();  /* 6 RS words */
			bmsk = 8;  
			idx = 0;
			// mode message around the core
			for (k = -5; k <  0; k++) NextMM( k, -7, BMapArr );
				for (k =  1; k < 6; k++) NextMM( k, -7, BMapArr );
					for (k = -5; k <  0; k++) NextMM( 7, k, BMapArr );
						for (k =  1; k < 6; k++) NextMM( 7, k, BMapArr );
							for (k =  5; k > 0; k--) NextMM( k,  7, BMapArr );
								for (k = -1; k >-6; k--) NextMM( k,  7, BMapArr );
									for (k =  5; k > 0; k--) NextMM( -7, k, BMapArr );
										for (k = -1; k >-6; k--) NextMM( -7, k, BMapArr );
		} 
		else    /* compact */
		{
			if ( nlayers != 0 ){
				// Compact mode message: layers-1 in 2 bits and data words-1 in 6 bits, as two
				// nibbles plus 5 check words, 28 bits in all.
				word[0] = ((nlayers-1)<<2)+( (ndata - 1) >> 4);
				word[1] = ((ndata - 1) & 0xf);
				if (readerInit) word[0] = word[0]|2;
			} else {
				// With no layers, msg is read as a number mod 256. A non-numeric msg throws
				// NumberFormatException, which the callers catch.
				int rune = Integer.parseInt(msg) % 256;
				word[0] = rune/16;
				word[1] = rune%16; }              
			ndata = 2; 
			ncheck = 5;
			gfield = 16; 
			ppoly  = 0x13;
			ReedSolomon( );   /* 5 RS words */
			// The seven rune words (2 data plus 5 check) are XOR-ed with 1010 binary.
			if ( nlayers == 0) 
				for(k=0;k<7;k++) word[k]=word[k]^10;
			bmsk = 8;  
			idx = 0;
			for (k = -3; k <= 3; k++) NextMM( k, -5, BMapArr );
				for (k = -3; k <= 3; k++) NextMM( 5,  k, BMapArr );
					for (k =  3; k >=-3; k--) NextMM( k,  5, BMapArr );
						for (k =  3; k >=-3; k--) NextMM( -5, k, BMapArr );
		}
		// Restore the data field for later symbols.
		gfield = mi;
		ppoly = mj;
		return ;
	}

	/*
	* NextC returns the next input character to be encoded, combining
	* CR LF and punctuation-space pairs into single codes.
	*/
	private int NextC()
	{
		// Reads the header in sah first, then msg, and returns -1 at the end. The pairs CR LF, ".
		// ", ", " and ": " become 256–259. With flags set, ESC ESC stays a literal ESC, and ESC 0
		// or ESC 1–6 followed by that many digits becomes 260. Any other follower gives -1 in the
		// header or -2 in msg.
		int c;
		if (sah[xsa]!=0)
		{
			c=sah[xsa++];
			if ( c == 0x0d && sah[xsa] == 0x0a )  	{ c = 256; xsa++; }
			if ( c == 0x2e && sah[xsa] == 0x20 )  	{ c = 257;++xsa; }
			if ( c == 0x2c && sah[xsa] == 0x20 )  	{ c = 258; ++xsa; }
			if ( c == 0x3a && sah[xsa] == 0x20 )  	{ c = 259; ++xsa; }
			if ( flags == 1 && c == 0x1b )
			{
				switch ( msg.charAt(xin) )
				{
				case 0x1b: xin++; break;
				case 0x30: c = 260; break;
				case 0x31: case 0x32: case 0x33: case 0x34: case 0x35: case 0x36:
					int i;
					for(i=1;i<=msg.charAt(xin)-0x30;i++)
					{
						if (msg.charAt(xin+i) < 0x30 || msg.charAt(xin+i) >0x39 )
							i=10;					
					}
					if (i<10)
						c = 260;
					else 
						c=-1; 
					break;
				default : c = -1; break;
				}
			}		 
		}
		else if (xin<msg.length())
		{
			c=msg.charAt(xin++);
			// Pairs merge only when a following character exists.
			if (xin<msg.length())
			{
				if ( c == 0x0d && msg.charAt(xin) == 0x0a )  	{ c = 256; xin++; }
				if ( c == 0x2e && msg.charAt(xin) == 0x20 )  	{ c = 257; xin++; }
				if ( c == 0x2c && msg.charAt(xin) == 0x20 )  	{ c = 258; xin++; }
				if ( c == 0x3a && msg.charAt(xin) == 0x20 )  	{ c = 259; xin++; }
				if ( flags != 0 && c == 0x1b )
				{
					int i;
					switch ( msg.charAt(xin) )
					{
					case 0x1b: xin++; break;
					case 0x30: c = 260; break;
					case 0x31: case 0x32: case 0x33: case 0x34: case 0x35: case 0x36:
						for(i=1;i<=msg.charAt(xin)-0x30;i++)
						{
							if (msg.charAt(xin+i) < 0x30 || msg.charAt(xin+i) >0x39 )
								i=10;					
						}
						if (i<10)
							c = 260;
						else 
							c=-2; 
						break;	
					default : c = -2; break;
					}
				}
			}
		}
		else
		{
			c=-1;
		}
		return c;
	}
	/*
	* member tests whether the input Unicode value is a member of the indicated
	* character set.
	*/
	private int member(int c, int s)
	{
		// Returns 0 when c is not in set s, otherwise its code plus 1. Values above 256 carry a
		// second code plus 1 in the high byte: ". " in digit mode gives 2*256+14, meaning codes 13
		// then 1.
		int r;
		r=0;
		switch (s)
		{
		case 0: if (c==0x20)				r=2;
				else if (c>=0x41 && c<=0x5a)	r=(c-0x41)+3;
				break;
		case 1: if (c==0x20)				r=2;
				else if(c>=0x61 && c<=0x7a) 	r=(c-0x61)+3;
				break;
		case 2:
			if (c==0x20) r=2;
			else if (c>=0x01 && c<=0x0d) r=(c-0x01)+3;
			else if (c>=0x1b && c<=0x1f) r=(c-0x1b)+16;
				else switch(c)
			{
				case 0x40: r=21; break;
				case 0x5c: r=22; break;
				case 0x5e: r=23; break;
				case 0x5f: r=24; break;
				case 0x60: r=25; break;
				case 0x7c: r=26; break;
				case 0x7e: r=27; break;
				case 0x7f: r=28; break;
				// CR LF in mixed mode takes two codes, 14 then 11.
				case 0x100: r=3087; break; }
			break;
		case 3: 
			// 260 (an escape) maps to 257, the FLG code.
			if (c==0x104) r=0x101;
			else if (c==0x0d) r=2;
			else if (c>=0x100 && c<=0x103) r=(c-0x100)+3;
			else if (c>=0x21 && c<=0x2f) r=(c-0x21)+7;
			else if (c>=0x3a && c<=0x3f) r=(c-0x3a)+0x16;
				else switch(c)
				{
				case 0x5b: r=28; break;
				case 0x5d: r=29; break;
				case 0x7b: r=30; break;
				case 0x7d: r=31; break;
				}
			break;
		case 4: if (c==0x20) r=2;
				else if (c>=0x30 && c<=0x39) r=(c-0x30)+3;
				else if (c==0x2c) r=13;
				else if (c==0x2e) r=14;
				else if (c==0x101) r=2*256+14;
				else if (c==0x102) r=2*256+13;
				break;
		// Any value below 256 is one byte; merged pairs expand back into their two bytes.
		case 5:	if (c<0x100) r=c+1;
				else if (c==0x100) r=11*256+14;
				else if (c==0x101) r=33*256+47;
				else if (c==0x102) r=33*256+45;
				else if (c==0x103) r=33*256+59;
				break;
		default: break;
		}
		return r;
	}
	/*
	*  SwitchSets records a latch from one mode state to another,
	*  flushing any pending byte count first.
	**/
	private void SwitchSets( int from, int to)
	{
	// Copies from's path into to, appending from's pending count and the latch letters. A pair
	// such as "MP" means two latches.
	pat[to] = pat[from];
	if (ndat[from] != 0)
	{
		pat[to] = pat[to] + ndat[from];
	}
	String sw[][]={{"","L","M","MP","D","B"},{"MU","","M","MP","D","B"},{"U","L","","P","UD","B"},{"U","UL","UM","","UD","UB"},{"U","UL","UM","UMP","","UB"},{"U","L","M","P","D",""}};
	pat[to] = pat[to] + sw[from][to];
	ndat[to] = 0;
	return ;
	}

	/**
	 * Records a one-character shift on the next path: the count resets, and cost replaces the
	 * usual character cost.
	 */
	private void SwitchShift(int st,String Punc,int cost)
	{
		fpat[st] = pat[st];
		if (ndat[st] != 0)
		{
			fpat[st] = fpat[st] + ndat[st];
		}
		fpat[st] = fpat[st] + Punc;
		fndat[st] = 0;
		flen[st] = len[st] + cost;
	}
}
