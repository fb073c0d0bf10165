/*
 * Serves a two-dimensional barcode picture over HTTP as GIF or JPEG. doGet picks the output format
 * and calls getChart, which builds a DataMatrix from request parameters and uses convertColor for
 * the two color parameters. doGet then settles the picture size, paints the symbol into an RGB
 * image and streams it with GifEncoder or ImageIO. When no complete size pair is given, the symbol
 * is painted twice: once so it can size itself, and once at the final size. Failures while
 * building or painting become an HTTP error status, and doPost delegates to doGet.
 */
package com.fenrevik.datamatrix;

import com.fenrevik.datamatrix.encoder.GifEncoder;

import java.awt.Color;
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

public class FenreVikServlet extends HttpServlet
{

    private boolean debug = false;
    // the largest picture side, in pixels, that a request may ask for
    private static final int MAX_SIZE = 4096;

    public FenreVikServlet()
    {
    }

    public void init()
        throws ServletException
    {
    }

    /**
     * Builds a fresh DataMatrix and copies each recognised request parameter onto it. Absent
     * parameters leave the object's defaults in place, and a null request gets only the
     * placeholder text. Numbers are parsed with the Integer and Double constructors, so a
     * malformed value throws NumberFormatException out to doGet. Because that exception is an
     * IllegalArgumentException, doGet answers it with 400.
     */
    private DataMatrix getChart(HttpServletRequest request)
    {
        DataMatrix datamatrix = new DataMatrix();
        if(request != null)
        {
            String data = null;
            if(request.getParameter("PFMT") != null)
            {
                String format = request.getParameter("PFMT");
                // Each format is accepted either by its size name, compared case-insensitively, or
                // by its 1-based position, which is stored 0-based. For example, PFMT=c12x12 and
                // PFMT=2 both give preferredFormat 1, and PFMT=27 gives 26 (C12X26). Square sizes
                // are positions 1 to 24 and rectangular ones 25 to 30. No two tests match the same
                // text, so at most one assignment runs, and an unrecognised value leaves
                // preferredFormat unchanged.
                if(format.toUpperCase().compareTo("C10X10") == 0 || format.compareTo("1") == 0)
                    datamatrix.preferredFormat = 0;
                if(format.toUpperCase().compareTo("C12X12") == 0 || format.compareTo("2") == 0)
                    datamatrix.preferredFormat = 1;
                if(format.toUpperCase().compareTo("C14X14") == 0 || format.compareTo("3") == 0)
                    datamatrix.preferredFormat = 2;
                if(format.toUpperCase().compareTo("C16X16") == 0 || format.compareTo("4") == 0)
                    datamatrix.preferredFormat = 3;
                if(format.toUpperCase().compareTo("C18X18") == 0 || format.compareTo("5") == 0)
                    datamatrix.preferredFormat = 4;
                if(format.toUpperCase().compareTo("C20X20") == 0 || format.compareTo("6") == 0)
                    datamatrix.preferredFormat = 5;
                if(format.toUpperCase().compareTo("C22X22") == 0 || format.compareTo("7") == 0)
                    datamatrix.preferredFormat = 6;
                if(format.toUpperCase().compareTo("C24X24") == 0 || format.compareTo("8") == 0)
                    datamatrix.preferredFormat = 7;
                if(format.toUpperCase().compareTo("C26X26") == 0 || format.compareTo("9") == 0)
                    datamatrix.preferredFormat = 8;
                if(format.toUpperCase().compareTo("C32X32") == 0 || format.compareTo("10") == 0)
                    datamatrix.preferredFormat = 9;
                if(format.toUpperCase().compareTo("C36X36") == 0 || format.compareTo("11") == 0)
                    datamatrix.preferredFormat = 10;
                if(format.toUpperCase().compareTo("C40X40") == 0 || format.compareTo("12") == 0)
                    datamatrix.preferredFormat = 11;
                if(format.toUpperCase().compareTo("C44X44") == 0 || format.compareTo("13") == 0)
                    datamatrix.preferredFormat = 12;
                if(format.toUpperCase().compareTo("C48X48") == 0 || format.compareTo("14") == 0)
                    datamatrix.preferredFormat = 13;
                if(format.toUpperCase().compareTo("C52X52") == 0 || format.compareTo("15") == 0)
                    datamatrix.preferredFormat = 14;
                if(format.toUpperCase().compareTo("C64X64") == 0 || format.compareTo("16") == 0)
                    datamatrix.preferredFormat = 15;
                if(format.toUpperCase().compareTo("C72X72") == 0 || format.compareTo("17") == 0)
                    datamatrix.preferredFormat = 16;
                if(format.toUpperCase().compareTo("C80X80") == 0 || format.compareTo("18") == 0)
                    datamatrix.preferredFormat = 17;
                if(format.toUpperCase().compareTo("C88X88") == 0 || format.compareTo("19") == 0)
                    datamatrix.preferredFormat = 18;
                if(format.toUpperCase().compareTo("C96X96") == 0 || format.compareTo("20") == 0)
                    datamatrix.preferredFormat = 19;
                if(format.toUpperCase().compareTo("C104X104") == 0 || format.compareTo("21") == 0)
                    datamatrix.preferredFormat = 20;
                if(format.toUpperCase().compareTo("C120X120") == 0 || format.compareTo("22") == 0)
                    datamatrix.preferredFormat = 21;
                if(format.toUpperCase().compareTo("C132X132") == 0 || format.compareTo("23") == 0)
                    datamatrix.preferredFormat = 22;
                if(format.toUpperCase().compareTo("C144X144") == 0 || format.compareTo("24") == 0)
                    datamatrix.preferredFormat = 23;
                if(format.toUpperCase().compareTo("C8X18") == 0 || format.compareTo("25") == 0)
                    datamatrix.preferredFormat = 24;
                if(format.toUpperCase().compareTo("C8X32") == 0 || format.compareTo("26") == 0)
                    datamatrix.preferredFormat = 25;
                if(format.toUpperCase().compareTo("C12X26") == 0 || format.compareTo("27") == 0)
                    datamatrix.preferredFormat = 26;
                if(format.toUpperCase().compareTo("C12X36") == 0 || format.compareTo("28") == 0)
                    datamatrix.preferredFormat = 27;
                if(format.toUpperCase().compareTo("C16X36") == 0 || format.compareTo("29") == 0)
                    datamatrix.preferredFormat = 28;
                if(format.toUpperCase().compareTo("C16X48") == 0 || format.compareTo("30") == 0)
                    datamatrix.preferredFormat = 29;
            }
            if(request.getParameter("MODE") != null)
            {
                String mode = request.getParameter("MODE");
                // Same scheme as PFMT: a case-insensitive name or a digit from 0 to 4. Any other
                // value keeps the default encoding.
                if(mode.toUpperCase().compareTo("ASCII") == 0 || mode.compareTo("0") == 0)
                    datamatrix.encoding = DataMatrix.E_ASCII;
                if(mode.toUpperCase().compareTo("C40") == 0 || mode.compareTo("1") == 0)
                    datamatrix.encoding = DataMatrix.E_C40;
                if(mode.toUpperCase().compareTo("TEXT") == 0 || mode.compareTo("2") == 0)
                    datamatrix.encoding = DataMatrix.E_TEXT;
                if(mode.toUpperCase().compareTo("BASE256") == 0 || mode.compareTo("3") == 0)
                    datamatrix.encoding = DataMatrix.E_BASE256;
                if(mode.toUpperCase().compareTo("AUTO") == 0 || mode.compareTo("4") == 0)
                    datamatrix.encoding = DataMatrix.E_BASE256;
            }
            // Both colors go through convertColor, so BC=NULL hands null to the setter and an
            // unparseable value becomes black.
            if(request.getParameter("BC") != null)
                datamatrix.setForeground(convertColor(request.getParameter("BC")));
            if(request.getParameter("BGC") != null)
                datamatrix.setBackground(convertColor(request.getParameter("BGC")));
            if(request.getParameter("IR") != null)
                datamatrix.setPixelsPerCM(new Integer(request.getParameter("IR")));
            // O is read after ROTATE, so when both are present O wins.
            if(request.getParameter("ROTATE") != null)
                datamatrix.rotate = new Integer(request.getParameter("ROTATE"));
            if(request.getParameter("O") != null)
                datamatrix.rotate = new Integer(request.getParameter("O"));
            // MARGIN is stored straight into the field, while the left and top margins go through
            // their setters.
            if(request.getParameter("MARGIN") != null)
                datamatrix.marginCM = new Double(request.getParameter("MARGIN"));
            if(request.getParameter("LM") != null)
                datamatrix.setLeftMarginCM(new Double(request.getParameter("LM")));
            if(request.getParameter("TM") != null)
                datamatrix.setTopMarginCM(new Double(request.getParameter("TM")));
            if(request.getParameter("X") != null)
                datamatrix.X = new Double(request.getParameter("X"));
            if(request.getParameter("PT") != null)
            {
                String tilde = request.getParameter("PT");
                // Only Y, YES, TRUE or T, in any letter case, turn tilde processing on. Any other
                // value, including an empty one, turns it off.
                if(tilde.toUpperCase().compareTo("Y") == 0 || tilde.toUpperCase().compareTo("YES") == 0 || tilde.toUpperCase().compareTo("TRUE") == 0 || tilde.toUpperCase().compareTo("T") == 0)
                    datamatrix.processTilde = true;
                else
                    datamatrix.processTilde = false;
            }

            // BARCODE takes precedence over D. With neither, a fixed placeholder text is encoded
            // so that a picture is still produced.
            if(request.getParameter("BARCODE") != null)
                datamatrix.code = request.getParameter("BARCODE");
            else
                if(request.getParameter("D") != null)
                    datamatrix.code = request.getParameter("D");
                else
                    datamatrix.code = "NO DATA TO ENCODE";
        } else
        {
            datamatrix.code = "NO DATA TO ENCODE";
        }
        return datamatrix;
    }

    /**
     * Resolves a color name or numeric code. The thirteen names are matched case-insensitively to
     * the java.awt.Color constants, and NULL maps to null. Other text goes to Color.decode, which
     * accepts forms such as #FF0000, 0xFF0000 or 16711680, all giving pure red. Anything decode
     * rejects falls back to black instead of failing the request. A null argument throws
     * NullPointerException at the first toUpperCase.
     */
    public Color convertColor(String color)
    {
        if(color.toUpperCase().compareTo("NULL") == 0)
            return null;
        if(color.toUpperCase().compareTo("RED") == 0)
            return Color.red;
        if(color.toUpperCase().compareTo("BLACK") == 0)
            return Color.black;
        if(color.toUpperCase().compareTo("BLUE") == 0)
            return Color.blue;
        if(color.toUpperCase().compareTo("CYAN") == 0)
            return Color.cyan;
        if(color.toUpperCase().compareTo("DARKGRAY") == 0)
            return Color.darkGray;
        if(color.toUpperCase().compareTo("GRAY") == 0)
            return Color.gray;
        if(color.toUpperCase().compareTo("GREEN") == 0)
            return Color.green;
        if(color.toUpperCase().compareTo("LIGHTGRAY") == 0)
            return Color.lightGray;
        if(color.toUpperCase().compareTo("MAGENTA") == 0)
            return Color.magenta;
        if(color.toUpperCase().compareTo("ORANGE") == 0)
            return Color.orange;
        if(color.toUpperCase().compareTo("PINK") == 0)
            return Color.pink;
        if(color.toUpperCase().compareTo("WHITE") == 0)
            return Color.white;
        if(color.toUpperCase().compareTo("YELLOW") == 0)
            return Color.yellow;
        try
        {
            return Color.decode(color);
        }
        catch(Exception exception)
        {
            return Color.black;
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        String format = "gif";
        if(request != null)
        {
            if(request.getParameter("FORMAT") != null)
                format = request.getParameter("FORMAT").toLowerCase();
            if(request.getParameter("I") != null)
                format = request.getParameter("I").toLowerCase();
            if(format.compareTo("gif") != 0)
                format = "jpeg";
        }
        response.setContentType("image/" + format);
        ServletOutputStream servletoutputstream = response.getOutputStream();
        // These headers ask browsers and proxies not to cache the picture, since the same URL path
        // can produce a different symbol for each query.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        try
        {
            int defaultWidth = 80;
            int defaultHeight = 80;
            DataMatrix datamatrix = getChart(request);
            int width;
            int height;
            // Size is chosen in this order: WIDTH with HEIGHT, then W with H, and only if neither
            // pair is complete does the symbol size itself. A lone WIDTH without HEIGHT falls
            // through to the next case. The W/H pair also switches autoSize off.
            if(request != null && request.getParameter("WIDTH") != null && request.getParameter("HEIGHT") != null)
            {
                width = (new Integer(request.getParameter("WIDTH"))).intValue();
                height = (new Integer(request.getParameter("HEIGHT"))).intValue();
            } else
            if(request != null && request.getParameter("W") != null && request.getParameter("H") != null)
            {
                datamatrix.autoSize = false;
                width = (new Integer(request.getParameter("W"))).intValue();
                height = (new Integer(request.getParameter("H"))).intValue();
            } else
            {
                // Paint once at a provisional size so the symbol can compute its own dimensions
                datamatrix.autoSize = true;
                // The 90 by 90 size and byte-indexed image serve only as a scratch surface. After
                // the paint, the width and height are read back from the object, whose size
                // autoSize may have changed.
                datamatrix.setSize(90, 90);
                BufferedImage sizingImage = new BufferedImage(datamatrix.getSize().width, datamatrix.getSize().height, BufferedImage.TYPE_BYTE_INDEXED);
                Graphics graphics = sizingImage.createGraphics();
                datamatrix.paint(graphics);
                datamatrix.invalidate();
                width = datamatrix.getSize().width;
                height = datamatrix.getSize().height;
                graphics.dispose();
            }
            // Only the upper bound is checked. For example, W=5000 with H=100 is refused with 400
            // before the full-size image is allocated.
            if(width > MAX_SIZE || height > MAX_SIZE)
                throw new IllegalArgumentException("Picture larger than " + MAX_SIZE + " pixels");
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2d = image.createGraphics();
            // The final size is set again before painting so the symbol fills the image just
            // allocated. In the autosize case this repeats the size the symbol computed for
            // itself.
            datamatrix.setSize(width, height);
            datamatrix.paint(graphics2d);
            // The format was already lowercased above, so this test sees only gif or jpeg. Either
            // encoder writes directly onto the response stream, with no intermediate buffer.
            if(format.compareToIgnoreCase("gif") == 0)
            {
                GifEncoder gifencoder = new GifEncoder(image, servletoutputstream);
                gifencoder.encode();
            } else
            {
                ImageIO.write(image, "jpeg", servletoutputstream);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // IllegalArgumentException maps to 400; this covers NumberFormatException from any
            // malformed numeric parameter and the size limit above. Any other failure maps to 500.
            // The stack trace is printed first in both cases.
            response.sendError(exception instanceof IllegalArgumentException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * POST is handled exactly like GET and reads the same parameters. Only ServletException is
     * declared, so the IOException that doGet may throw is caught here and printed. On this path
     * the client gets no error status from this method.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException
    {
        try
        {
            doGet(request, response);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
