package com.fenrevik.datamatrix;

import com.fenrevik.aztec.Aztec;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * DataMatrix paints an ECC 200 symbol of code, in one encodation for the whole message, with its
 * margins, on an AWT Canvas.
 */
public class DataMatrix extends Canvas implements Serializable
{
	/**
	 * Encodations, numbered as the MODE parameter numbers them.
	 */
	public final static int E_ASCII=0;
	public final static int E_C40=1;
	public final static int E_TEXT=2;
	public final static int E_BASE256=3;
	/**
	 * The ECC 200 formats in the order of preferredFormat, 24 squares then 6 rectangles: symbol
	 * rows and columns, data region rows and columns inside their finder and timing edges, data
	 * codewords, check codewords and interleaved blocks.
	 */
	final static int[][] FORMATS={
		{10,10,8,8,3,5,1},{12,12,10,10,5,7,1},{14,14,12,12,8,10,1},{16,16,14,14,12,12,1},
		{18,18,16,16,18,14,1},{20,20,18,18,22,18,1},{22,22,20,20,30,20,1},{24,24,22,22,36,24,1},
		{26,26,24,24,44,28,1},{32,32,14,14,62,36,1},{36,36,16,16,86,42,1},{40,40,18,18,114,48,1},
		{44,44,20,20,144,56,1},{48,48,22,22,174,68,1},{52,52,24,24,204,84,2},{64,64,14,14,280,112,2},
		{72,72,16,16,368,144,4},{80,80,18,18,456,192,4},{88,88,20,20,576,224,4},{96,96,22,22,696,272,4},
		{104,104,24,24,816,336,6},{120,120,18,18,1050,408,6},{132,132,20,20,1304,496,8},
		{144,144,22,22,1558,620,10},
		{8,18,6,16,5,7,1},{8,32,6,14,10,11,1},{12,26,10,24,16,14,1},{12,36,10,16,22,18,1},
		{16,36,14,16,32,24,1},{16,48,14,22,49,28,1}};
	/**
	 * Row and column offsets of the eight bits of a codeword, most significant first: the usual
	 * shape relative to its last module, then the four corner shapes, where a negative value
	 * counts back from the far edge.
	 */
	final static int[] UTAH={-2,-2,-2,-1,-1,-2,-1,-1,-1,0,0,-2,0,-1,0,0};
	/**
	 * CORNERS[0] is placed at row nrow, column 0. CORNERS[1] is placed at row nrow-2 when ncol%4
	 * is not 0, and CORNERS[2] there when ncol%8 is 4. CORNERS[3] is placed at row nrow+4, column
	 * 2 when ncol%8 is 0.
	 */
	final static int[][] CORNERS={
		{-1,0,-1,1,-1,2,0,-2,0,-1,1,-1,2,-1,3,-1},
		{-3,0,-2,0,-1,0,0,-4,0,-3,0,-2,0,-1,1,-1},
		{-3,0,-2,0,-1,0,0,-2,0,-1,1,-1,2,-1,3,-1},
		{-1,0,-1,-1,0,-3,0,-2,0,-1,1,-3,1,-2,1,-1}};
	/**
	 * Codewords of the symbol, data then check words.
	 */
	private int[] word;
	/**
	 * Mapping matrix of the data regions joined: 0 not yet placed, 1 light, 2 dark.
	 */
	private int[][] matrix;
	/**
	 * Size of the mapping matrix, the symbol without its edges: 32 rows with 14-row regions give
	 * 32/16*14 = 28.
	 */
	private int nrow=0;
	private int ncol=0;
// Properties begin *****************************************************************

	/**
	* dataToEncode - Specifies the input message to encode into Data Matrix
	* (default="123456789012")
	*/
	public String code="123456789012";
	/**
	 * The symbol is encoded again at every paint, so a new code takes effect on the next paint.
	 */
	public void setDataToEncode(String  code){
		this.code=code;
		invalidate();
	}
	/**
	* encoding - The encodation of the whole message: E_ASCII, E_C40, E_TEXT or
	* E_BASE256 (default=E_ASCII)
	*/
	public int encoding=E_ASCII;
	/**
	* preferredFormat - The format used when the message fits it, 0 to 23 for the
	* squares 10x10 to 144x144 and 24 to 29 for the rectangles 8x18, 8x32, 12x26,
	* 12x36, 16x36 and 16x48. Otherwise the smallest square that holds the message
	* is used. (default=-1, automatic)
	*/
	public int preferredFormat=-1;
	/**
	* processTilde - When TRUE, characters can be given by their ANSI numeric
	* values using ~d followed by three digits, as in Aztec. (default=FALSE)
	*/
	public boolean processTilde=false;
	/**
	* leftMarginCM- Specifies the amount of space between
	* the left margin and the quiet zone, in centimeter.
	* (default=0.06cm)
	*/
	public double leftMarginCM=0.06;
	public void setLeftMarginCM(double leftMarginCM){
		this.leftMarginCM=leftMarginCM;
		invalidate();
	}
	/**
	* topMargin - The space left clear above the quiet zone, in centimeter.
	* (default=0.06cm)
	*/
	public double topMarginCM=0.06;
	public void setTopMarginCM(double topMarginCM){
		this.topMarginCM=topMarginCM;
		invalidate();
	}
	/**
	* marginCM - The quiet zone kept clear on every side of the symbol, in centimeter.
	* (default=0.06cm)
	*/
	public double marginCM=0.06;
	/**
	* backColor - Specifies the background color (default=WHITE)
	*/
	public Color backColor=Color.WHITE;
	/**
	 * This replaces Component.setBackground: the colour goes to backColor, which paint fills.
	 */
	public void setBackground(Color backColor){
		this.backColor=backColor;
		invalidate();
	}
	/**
	* resolution - Sets the number of pixels per centimeter (Default = 38)
	*/
	public int resolution=38;
	public void setPixelsPerCM(int  resolution){
		this.resolution=resolution;
		invalidate();
	}
	/**
	* xDimension - This property is the width of the smallest module, in centimeter.
	* It determines the size of the generated image.
	* (default=0.06cm)
	*/
	public double X=0.06;
	public void setXDimensionCM(double dimension){
		X=dimension;
		invalidate();
	}
	/**
	* autoSize - Sets the size of the control according to the size of the barcode. (Default = true)
	*/
	public boolean autoSize=true;
	/**
	* barColor - Sets the foreground (bar) color (Default = BLACK)
	*/
	public Color barColor=Color.BLACK;
	/**
	 * Likewise the bar colour goes to barColor, not to the Canvas.
	 */
	public void setForeground(Color barColor){
		this.barColor=barColor;
		invalidate();
	}
	/**
	* rotate - Use this property to rotate the barcode image: 0, 90, 180 or 270. (Defult = 0)
	*/
	public int rotate=0;
	/* Properties end *********************************************************************/

	/**
	* paint paints the symbol, its margins and its quiet zone in the control's area.
	*/
	public void paint(Graphics g) {
		// getting the cm values and convert them into pixels.
		int leftMarginPixels=(int)(leftMarginCM*resolution);
		int topMarginPixels=(int)(topMarginCM*resolution);
		int marginPixels=(int)(marginCM*resolution);
		// The default 0.06cm at 38 pixels per cm gives 2.28, truncated to 2 pixels.
		int dotPixels=(int)(X*resolution);
		if(dotPixels<1)
			dotPixels=1;
		g.setColor(backColor);
		// The whole area is cleared first, so an empty or unfitting message leaves only the
		// background.
		g.fillRect(0,0,getSize().width,getSize().height);
		if (code.length()==0)
			return;
		// With processTilde, the text is expanded before encoding, so ~d066 is a single B.
		int[][] bitmap=createBitMap(processTilde ? Aztec.ProcessTilde(code) : code);
		// Performs no actions if the message fits no format.
		if (bitmap==null)
			return;
		int x=leftMarginPixels+marginPixels;
		int y=topMarginPixels+marginPixels;
		// The margins and the quiet zone are added again on the far sides.
		int xx=(dotPixels*bitmap[0].length)+x+x;
		// A 10x10 symbol with 2-pixel modules and x of 4 gives 20+4+4 = 28 pixels each way.
		int yy=(dotPixels*bitmap.length)+y+y;
		// autoSize resizes the control while painting; width and height swap for 90 and 270.
		if (autoSize)
		{
			if ((rotate==0)||(rotate==180))
				setSize(xx,yy);
			else
				setSize(yy,xx);
		}
		// Rotation turns the xx by yy area counterclockwise, as Aztec.rotate does.
		Graphics2D g2=(Graphics2D)g.create();
		if (rotate==90)
		{
			// The translation keeps the turned area at non-negative coordinates: x across 0..xx
			// lands at y from xx down to 0.
			g2.translate(0,xx);
			g2.rotate(-Math.PI/2);
		}
		else if (rotate==180)
		{
			g2.translate(xx,yy);
			g2.rotate(Math.PI);
		}
		else if (rotate==270)
		{
			g2.translate(yy,0);
			g2.rotate(Math.PI/2);
		}
		g2.setColor(barColor);
		for(int brow=0;brow<bitmap.length;brow++)
		{
			for(int bcol=0;bcol<bitmap[0].length;bcol++)
			{
				if(bitmap[brow][bcol]!=0)
					g2.fillRect(x+(dotPixels*bcol), y+(dotPixels*brow), dotPixels, dotPixels);
			}
		}
		// The label is drawn on g2, so it turns with the symbol.
		Aztec.paintDemo(g2, backColor, barColor, x, y);
		// Only the copy is disposed, so the caller's Graphics keeps its own transform.
		g2.dispose();
	}

	/*
	* createBitMap encodes msg and returns the symbol's modules, 1 for dark,
	* or null when msg fits no format.
	*/
	private int[][] createBitMap(String msg)
	{
		// ISO-8859-1 gives one byte per character; a character above U+00FF becomes '?'.
		byte[] text=msg.getBytes(StandardCharsets.ISO_8859_1);
		StringBuffer cw=new StringBuffer();
		// open: the codewords end in C40 or Text, and an unlatch must come before any padding.
		// optional: an unlatch that is left out when the symbol is full without it.
		boolean open=false;
		int optional=-1;
		int i;
		if (encoding==E_C40||encoding==E_TEXT)
		{
			// 230 latches to C40 and 239 to Text.
			cw.append((char)(encoding==E_C40 ? 230 : 239));
			StringBuffer v=new StringBuffer();
			// start[i] is where character i's values begin, so trailing characters can be dropped
			// whole.
			int[] start=new int[text.length];
			for (i=0;i<text.length;i++)
			{
				start[i]=v.length();
				C40Values(text[i]&255,v);
			}
			// End of data: a single value left over goes back to ASCII with its character, after an
			// unlatch; two values left over are completed by a Shift 1.
			int n=text.length;
			// "ABCA" gives four values; 4%3 is 1, so the last A goes to ASCII and n becomes 3.
			while (v.length()%3==1)
				v.setLength(start[--n]);
			if (v.length()%3==2)
				v.append((char)0);
			for (i=0;i<v.length();i+=3)
			{
				// Three values in 0..39 pack into at most 64000: A, B, C (14, 15, 16) give 23017,
				// codewords 89 and 233.
				int t=1600*v.charAt(i)+40*v.charAt(i+1)+v.charAt(i+2)+1;
				cw.append((char)(t/256)).append((char)(t%256));
			}
			if (n<text.length)
			{
				// optional holds the index of the unlatch 254.
				optional=cw.length();
				cw.append((char)254);
				EncodeASCII(text,n,cw);
				// The unlatch is needed unless the last character takes the one codeword left.
				if (cw.length()>optional+2)
					optional=-1;
			}
			else
				open=true;
		}
		else if (encoding==E_BASE256)
		{
			cw.append((char)231);
			// Up to 249 bytes take one length codeword, more take two: 300 gives 250 and 50.
			if (text.length>249)
				cw.append((char)(text.length/250+249));
			cw.append((char)(text.length%250));
			for (i=0;i<text.length;i++)
				cw.append((char)(text[i]&255));
			// The length field and the data are randomised by the 255-state algorithm.
			for (i=1;i<cw.length();i++)
			{
				// i+1 is the codeword's 1-based position in the symbol; i starts at 1, so the 231
				// latch stays plain.
				int r=cw.charAt(i)+((149*(i+1))%255)+1;
				cw.setCharAt(i,(char)(r>255 ? r-256 : r));
			}
		}
		else
			EncodeASCII(text,0,cw);

		// The preferred format when the codewords fit it, else the smallest square that holds them.
		int n=cw.length()-(optional<0 ? 0 : 1);
		int f=preferredFormat;
		// An out-of-range or too small preferredFormat falls back to squares 0 to 23; a rectangle
		// is never chosen this way.
		if (f<0||f>=FORMATS.length||FORMATS[f][4]<n)
		{
			f=0;
			while (FORMATS[f][4]<n)
				if (++f==24)
					return null;
		}
		int[] format=FORMATS[f];
		int ndata=format[4];
		// Only reachable when the optional unlatch was left out of n, so optional is a valid index
		// here.
		if (cw.length()>ndata)
			cw.deleteCharAt(optional);
		else if (open&&cw.length()<ndata)
			cw.append((char)254);
		// Padding: 129 first, then pads randomised by the 253-state algorithm.
		if (cw.length()<ndata)
			cw.append((char)129);
		while (cw.length()<ndata)
		{
			// Position p = cw.length()+1: for p = 5, 149*5%253 = 239, and 129+239+1 = 369 wraps to
			// 115.
			int r=129+((149*(cw.length()+1))%253)+1;
			cw.append((char)(r>254 ? r-254 : r));
		}
		// The data words fill the first ndata entries; ReedSolomon fills the rest.
		word=new int[ndata+format[5]];
		for (i=0;i<ndata;i++)
			word[i]=cw.charAt(i);
		ReedSolomon(ndata,format[5],format[6]);

		// Place the codewords in the mapping matrix, then add the finder and timing edges of each
		// data region.
		int rh=format[2];
		int rw=format[3];
		// Each region takes rh+2 rows with its edges: 32 rows give 2 regions of 14, so 28 mapping
		// rows.
		nrow=format[0]/(rh+2)*rh;
		ncol=format[1]/(rw+2)*rw;
		matrix=new int[nrow][ncol];
		PlaceCodewords();
		int[][] bitmap=new int[format[0]][format[1]];
		for (int row=0;row<format[0];row++)
		{
			for (int col=0;col<format[1];col++)
			{
				// r and c are positions inside one region with its edges; matrix values 1 and 2
				// halve to 0 light and 1 dark.
				int r=row%(rh+2);
				int c=col%(rw+2);
				// The solid L runs along the left and the bottom of each region, and the alternating
				// timing edges along its top and right, dark at the top left and the bottom right.
				if (c==0||r==rh+1)
					bitmap[row][col]=1;
				else if (r==0)
					bitmap[row][col]=1-c%2;
				else if (c==rw+1)
					bitmap[row][col]=r%2;
				else
					bitmap[row][col]=matrix[row/(rh+2)*rh+r-1][col/(rw+2)*rw+c-1]/2;
			}
		}
		return bitmap;
	}

	/*
	* EncodeASCII appends text from index from in ASCII: two digits in one codeword,
	* and an Upper Shift before a byte above 127.
	*/
	private void EncodeASCII(byte[] text,int from,StringBuffer cw)
	{
		for (int i=from;i<text.length;i++)
		{
			int c=text[i]&255;
			// A digit pair is 130 plus its value: "12" gives 142, and ++i skips the second digit.
			// A byte above 127 is 235 then the byte less 127: 233 gives 106. Otherwise the
			// codeword is the value plus 1: 'A' gives 66.
			if (isDigit(c)&&i+1<text.length&&isDigit(text[i+1]))
				cw.append((char)(130+(c-'0')*10+text[++i]-'0'));
			else if (c>127)
				cw.append((char)235).append((char)(c-127));
			else
				cw.append((char)(c+1));
		}
	}
	private boolean isDigit(int ch)
	{
		return ch>='0'&&ch<='9';
	}

	/*
	* C40Values appends the C40 or Text values of one character: its value in the basic
	* set, or a shift and its value in that set, after Shift 2 and Upper Shift for a byte
	* above 127.
	*/
	private void C40Values(int c,StringBuffer v)
	{
		if (c>127)
		{
			// Shift 2 then 30 is the Upper Shift; the character goes on as c-128.
			v.append((char)1).append((char)30);
			c-=128;
		}
		// Text is C40 with the cases of the letters swapped.
		if (encoding==E_TEXT&&((c>='a'&&c<='z')||(c>='A'&&c<='Z')))
			c^=32;
		if (c==' ')
			v.append((char)3);
		else if (isDigit(c))
			v.append((char)(c-'0'+4));
		else if (c>='A'&&c<='Z')
			v.append((char)(c-'A'+14));
		else if (c<32)
			v.append((char)0).append((char)c);
		else if (c<='/')
			v.append((char)1).append((char)(c-'!'));
		else if (c<='@')
			v.append((char)1).append((char)(c-':'+15));
		else if (c<='_')
			v.append((char)1).append((char)(c-'['+22));
		else
			v.append((char)2).append((char)(c-'`'));
	}

	/*
	* ReedSolomon appends the check codewords of each interleaved block over GF(256)
	* with polynomial 301. Block b holds the data words b, b+nblocks, ...
	*/
	private void ReedSolomon(int ndata,int ncheck,int nblocks)
	{
		int[] log=new int[256];
		int[] alog=new int[255];
		int i,j,b;
		alog[0]=1;
		for (i=1;i<255;i++)
		{
			alog[i]=alog[i-1]*2;
			// The XOR with 301 clears bit 8 and reduces modulo the field polynomial. log[1] stays
			// 0, which is right as alog[0] is 1.
			if (alog[i]>=256)
				alog[i]^=301;
			log[alog[i]]=i;
		}
		// Generator polynomial with roots alpha^1 to alpha^n, highest power first.
		int n=ncheck/nblocks;
		int[] pg=new int[n+1];
		pg[0]=1;
		// Multiplying by (x + alpha^i) in place, from the top down, so each pg[j-1] is still the
		// old coefficient.
		for (i=1;i<=n;i++)
			for (j=i;j>=1;j--)
				pg[j]^=prod(pg[j-1],alog[i],log,alog);
		for (b=0;b<nblocks;b++)
		{
			int[] rem=new int[n+1];
			// Long division of the block's data words, one shift per word; rem[n] is never written
			// and feeds in zeros.
			for (i=b;i<ndata;i+=nblocks)
			{
				int t=word[i]^rem[0];
				for (j=0;j<n;j++)
					rem[j]=rem[j+1]^prod(t,pg[j+1],log,alog);
			}
			// The check words go on with the interleaving of the data words, where word i belongs
			// to block i%nblocks: after 1558 data words the first check word is block 8's.
			i=ndata+(b+nblocks-ndata%nblocks)%nblocks;
			for (j=0;j<n;j++,i+=nblocks)
				word[i]=rem[j];
		}
	}
	private int prod(int x,int y,int[] log,int[] alog)
	{
		if ((x==0)||(y==0))
			return 0;
		// Logs sum to at most 508, so %255 keeps the index inside alog.
		return alog[(log[x]+log[y])%255];
	}

	/*
	* PlaceCodewords walks the mapping matrix diagonally, placing each codeword in the usual
	* shape or, where the walk meets them, in one of the four corner shapes. A bottom right
	* corner left over gets its fixed pattern.
	*/
	private void PlaceCodewords()
	{
		// The walk starts at row 4, column 0, where ECC 200 places the first codeword.
		int chr=0,row=4,col=0;
		do
		{
			if (row==nrow&&col==0)
				PlaceCorner(CORNERS[0],chr++);
			if (row==nrow-2&&col==0&&ncol%4!=0)
				PlaceCorner(CORNERS[1],chr++);
			if (row==nrow-2&&col==0&&ncol%8==4)
				PlaceCorner(CORNERS[2],chr++);
			if (row==nrow+4&&col==2&&ncol%8==0)
				PlaceCorner(CORNERS[3],chr++);
			// sweep upward to the right
			do
			{
				// Positions outside the matrix are skipped, and a module already placed by a
				// corner shape is not placed over.
				if (row<nrow&&col>=0&&matrix[row][col]==0)
					PlaceUtah(row,col,chr++);
				row-=2;
				col+=2;
			} while (row>=0&&col<ncol);
			row++;
			col+=3;
			// sweep downward to the left
			do
			{
				if (row>=0&&col<ncol&&matrix[row][col]==0)
					PlaceUtah(row,col,chr++);
				row+=2;
				col-=2;
			} while (row<nrow&&col>=0);
			row+=3;
			col++;
		} while (row<nrow||col<ncol);
		// When the walk leaves the bottom right 2x2 unfilled, its two diagonal modules go dark and
		// the other two stay light.
		if (matrix[nrow-1][ncol-1]==0)
			matrix[nrow-1][ncol-1]=matrix[nrow-2][ncol-2]=2;
	}
	private void PlaceUtah(int row,int col,int chr)
	{
		for (int bit=0;bit<8;bit++)
			PlaceModule(row+UTAH[2*bit],col+UTAH[2*bit+1],chr,bit);
	}
	private void PlaceCorner(int[] pos,int chr)
	{
		// Adding nrow and ncol before % maps a negative offset to the far edge: -1 is the last
		// row.
		for (int bit=0;bit<8;bit++)
			PlaceModule((pos[2*bit]+nrow)%nrow,(pos[2*bit+1]+ncol)%ncol,chr,bit);
	}
	/**
	 * Places one bit of codeword chr, wrapping a position beyond the top or the left edge.
	 */
	private void PlaceModule(int row,int col,int chr,int bit)
	{
		// A wrap over the top also shifts the column by 4-((nrow+4)%8), the ECC 200 placement
		// rule.
		if (row<0)
		{
			row+=nrow;
			col+=4-((nrow+4)%8);
		}
		if (col<0)
		{
			col+=ncol;
			row+=4-((ncol+4)%8);
		}
		// Stored as 1 light and 2 dark, so 0 still means unplaced; bit 0 is the most significant
		// bit.
		matrix[row][col]=1+((word[chr]>>(7-bit))&1);
	}
}
